/*
 * Dagger module binding GoodsApi to GoodsConfigServiceImpl. Neither the method nor the class has a
 * scope annotation, so each injection gets a fresh instance.
 */
package settings.di.module

import app.altaria.inject.GoodsConfigServiceImpl
import com.kotlin.altaria.service.GoodsApi
import dagger.Module
import dagger.Provides

@Module
class GoodsConfigServiceModule {
    @Provides
    fun provideGoodsConfigService(goodsConfigServiceImpl: GoodsConfigServiceImpl): GoodsApi {
        return goodsConfigServiceImpl
    }

}
