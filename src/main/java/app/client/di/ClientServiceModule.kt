/*
 * Dagger module that supplies the graph's AddressServiceImpl wherever MapSearchService is
 * injected, with no scope of its own.
 */
package app.client.di

import address.service.impl.AddressServiceImpl
import com.zenvidex.xstore.service.MapSearchService
import dagger.Module
import dagger.Provides

@Module
class ClientServiceModule {

    @Provides
    fun provideClientService(clientService: AddressServiceImpl): MapSearchService {
        return clientService
    }
}
