/*
 * Dagger module binding GoodsApi to GoodsServiceImpl; despite the user wording in its names, only
 * goods types are involved.
 */
package goods.module

import com.kotlin.goodscenter.service.GoodsApi
import com.kotlin.goodscenter.service.impl.GoodsServiceImpl
import dagger.Module
import dagger.Provides

@Module
class UserServiceModule {

    /**
     * 提供商品服务类实例方法
     */
    @Provides
    fun provideUserService(userService: GoodsServiceImpl): GoodsApi = userService
}
