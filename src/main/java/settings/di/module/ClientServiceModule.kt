/*
 * Dagger module binding SettingConfigApi to SettingServiceImpl, which Dagger builds through its
 * @Inject constructor and then field-injects.
 */
package settings.di.module

import app.altaria.inject.SettingServiceImpl
import com.kotlin.altaria.service.SettingConfigApi
import dagger.Module
import dagger.Provides

@Module
class ClientServiceModule {
    @Provides
    fun provideClientService(clientService: SettingServiceImpl): SettingConfigApi {
        return clientService
    }

}
