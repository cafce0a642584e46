/*
 * Dagger module that lets code inject GoodsSearchService while receiving GoodsDetailServiceImpl;
 * the graph itself must be able to supply the impl.
 */
package app.service.di

import app.service.impl.GoodsDetailServiceImpl
import com.kotlin.business.service.GoodsSearchService
import dagger.Module
import dagger.Provides

@Module
class SearchGoodsServiceModule {

    @Provides
    fun provideSearchGoodsService(searchGoodsService : GoodsDetailServiceImpl): GoodsSearchService {
        return searchGoodsService
    }
}
