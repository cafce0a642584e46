/*
 * Dagger module that satisfies PromotionApi with the injected ClientService instance, passed
 * through unchanged.
 */
package app.marketing

import com.kotlin.marketing.service.PromotionApi
import marketingimpl.ClientService
import dagger.Module
import dagger.Provides

@Module
class MarketingServiceModule {
    @Provides
    fun provideMarketingService(clientService: ClientService): PromotionApi {
        return clientService
    }
}
