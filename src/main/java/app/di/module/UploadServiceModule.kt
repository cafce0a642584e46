/*
 * Dagger module that exposes UploadServiceImpl as SimpleStringService, so injecting
 * SimpleStringService yields that Dagger-constructed class.
 */
package app.di.module

import app.service.impl2.UploadServiceImpl
import com.kotlin.usercenter.service.SimpleStringService
import dagger.Module
import dagger.Provides

@Module
class UploadServiceModule {
    @Provides
    fun provideUploadService(uploadService: UploadServiceImpl): SimpleStringService {
        return uploadService
    }

}
