package app.service.di

import app.service.impl.PaymentVerifyServiceImpl
import com.kotlin.business.service.ManagerApi
import l6.h_2
import l6.i_2

@h_2
class ManagerServiceModule {

    /**
     * Returns the given PaymentVerifyServiceImpl unchanged, typed as ManagerApi.
     */
    @i_2
    fun provideManagerService(managerService: PaymentVerifyServiceImpl): ManagerApi {
        return managerService
    }
}
