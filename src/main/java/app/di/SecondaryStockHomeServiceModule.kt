/*
 * Dagger module that supplies StockApiImpl wherever StockApi is injected; Dagger constructs the
 * implementation it receives as the parameter.
 */
package app.di

import com.zenvidex.xstore.talrinor.home.service.StockApi
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl
import dagger.Module
import dagger.Provides

@Module
class SecondaryStockHomeServiceModule {
    @Provides
    fun provideSecondaryStockHomeService(
        stockHomeService: StockApiImpl
    ): StockApi {
        return stockHomeService
    }
}
