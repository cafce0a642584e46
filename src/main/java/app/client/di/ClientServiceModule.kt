package app.client.di

import address.service.impl.AddressServiceImpl
import com.zenvidex.xstore.service.MapSearchService
import l6.h_2
import l6.i_2

@h_2
class ClientServiceModule {

    /**
     * Returns the given AddressServiceImpl unchanged, typed as MapSearchService.
     */
    @i_2
    fun provideClientService(clientService: AddressServiceImpl): MapSearchService {
        return clientService
    }
}
