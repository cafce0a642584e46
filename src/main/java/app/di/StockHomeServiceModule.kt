/*
 * Dagger module that supplies StockCartApiImpl wherever StockCartApi is injected; Dagger
 * constructs the implementation it receives as the parameter.
 */
package app.di

import com.zenvidex.xstore.talrinor.home.service.StockCartApi
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl
import dagger.Module
import dagger.Provides

@Module
class StockHomeServiceModule {
    @Provides
    fun provideStockHomeService(
        stockHomeService: StockCartApiImpl
    ): StockCartApi {
        return stockHomeService
    }
}
