/*
 * Dagger module that binds ClientApi to ClientServiceImpl, so code asking for ClientApi gets the
 * injected implementation.
 */
package app.provider

import app.elritor.ClientServiceImpl
import com.kotlin.clientcenter.service.ClientApi
import dagger.Module
import dagger.Provides

@Module
class ClientServiceProvider {
    @Provides
    fun provideClientService(
        clientService: ClientServiceImpl
    ): ClientApi = clientService
}
