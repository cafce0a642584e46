/*
 * Dagger module returning the injected ShareQrServiceImpl as the ShareApi implementation for
 * dependents.
 */
package app.service.di

import app.service.impl.ShareQrServiceImpl
import com.kotlin.business.service.ShareApi
import dagger.Module
import dagger.Provides

@Module
class ShareServiceModule {

    @Provides
    fun provideShareService(shareService: ShareQrServiceImpl): ShareApi {
        return shareService
    }

}
