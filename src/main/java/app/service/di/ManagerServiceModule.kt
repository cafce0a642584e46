/*
 * Dagger module supplying PaymentVerifyServiceImpl, built by the graph, wherever ManagerApi is
 * injected.
 */
package app.service.di

import app.service.impl.PaymentVerifyServiceImpl
import com.kotlin.business.service.ManagerApi
import dagger.Module
import dagger.Provides

@Module
class ManagerServiceModule {

    @Provides
    fun provideManagerService(managerService: PaymentVerifyServiceImpl): ManagerApi {
        return managerService
    }
}
