package app.service.di

import com.kotlin.business.service.PrinterJobService
import com.nk.mytest.service.impl.MultipartUploadServiceImpl
import l6.h_2
import l6.i_2

@h_2
class ProductServiceModule {

    /**
     * Returns the given MultipartUploadServiceImpl unchanged, typed as PrinterJobService.
     */
    @i_2
    fun provideProductService(service: MultipartUploadServiceImpl): PrinterJobService {
        return service
    }
}
