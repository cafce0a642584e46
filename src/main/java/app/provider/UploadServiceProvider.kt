/*
 * Dagger module that meets ClientRawApi requests with the UploadServiceImpl instance Dagger builds
 * through its @Inject constructor.
 */
package app.provider

import app.elritor.UploadServiceImpl
import com.kotlin.clientcenter.service.ClientRawApi
import dagger.Module
import dagger.Provides

@Module
class UploadServiceProvider {

    @Provides
    fun provideUploadService(uploadService: UploadServiceImpl): ClientRawApi = uploadService
}
