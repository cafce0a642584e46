/*
 * Dagger module binding SearchApi to SearchServiceImpl, so injecting SearchApi yields that
 * implementation.
 */
package goods.module

import com.kotlin.goodscenter.service.SearchApi
import com.kotlin.goodscenter.service.impl.SearchServiceImpl
import dagger.Module
import dagger.Provides

@Module
class GoodsServiceModule {

    /**
     * 提供商品服务类实例方法
     */
    @Provides
    fun provideGoodsService(service: SearchServiceImpl): SearchApi = service
}
