/*
 * Dagger module that answers requests for PrinterJobService with the graph-built
 * MultipartUploadServiceImpl, passed through unchanged.
 */
package app.service.di

import com.kotlin.business.service.PrinterJobService
import com.nk.mytest.service.impl.MultipartUploadServiceImpl
import dagger.Module
import dagger.Provides

@Module
class ProductServiceModule {

    @Provides
    fun provideProductService(service: MultipartUploadServiceImpl): PrinterJobService {
        return service
    }
}
