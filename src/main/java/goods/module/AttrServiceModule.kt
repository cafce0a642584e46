/*
 * Dagger module binding AttrApi to AttrServiceImpl, so every injection of AttrApi receives an
 * instance Dagger builds.
 */
package goods.module

import com.kotlin.goodscenter.service.AttrApi
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import dagger.Module
import dagger.Provides

@Module
class AttrServiceModule {

    /**
     * 提供商品属性服务类实例方法
     */
    @Provides
    fun provideAttrService(attrService: AttrServiceImpl): AttrApi = attrService
}
