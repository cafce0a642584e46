/*
 * Dagger module exposing the Android Service it was created with, bound under PerComponentScope.
 */
package di.module

import android.app.Service
import dagger.Module
import dagger.Provides
import scope.PerComponentScope

/**
 * service管理
 */
@Module
class ServiceContextModule(private val service: Service) {

    @PerComponentScope
    @Provides
    fun getService(): Service {
        return service
    }
}
