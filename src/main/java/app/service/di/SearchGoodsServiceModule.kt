package app.service.di

import app.service.impl.GoodsDetailServiceImpl
import com.kotlin.business.service.GoodsSearchService
import l6.h_2
import l6.i_2

@h_2
class SearchGoodsServiceModule {

    /**
     * Returns the given GoodsDetailServiceImpl unchanged, typed as GoodsSearchService.
     */
    @i_2
    fun provideSearchGoodsService(searchGoodsService : GoodsDetailServiceImpl): GoodsSearchService {
        return searchGoodsService
    }
}
