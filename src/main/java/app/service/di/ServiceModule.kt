/*
 * Dagger module binding ManagerService to ProductServiceImpl, which the graph must be able to
 * construct.
 */
package app.service.di

import com.kotlin.business.service.ManagerService
import com.nk.mytest.service.impl.ProductServiceImpl
import dagger.Module
import dagger.Provides

@Module
class ServiceModule {

    @Provides
    fun provideService(service: ProductServiceImpl): ManagerService {
        return service
    }

}
