package app.service.di

import com.kotlin.business.service.ManagerService
import com.nk.mytest.service.impl.ProductServiceImpl
import l6.h_2
import l6.i_2

@h_2
class ServiceModule {

    /**
     * Returns the given ProductServiceImpl unchanged, typed as ManagerService.
     */
    @i_2
    fun provideService(service: ProductServiceImpl): ManagerService {
        return service
    }

}
