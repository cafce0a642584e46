/*
 * Dagger module handing the injected AuthorizationServiceImpl to anything that requests
 * AuthorizationService; it is unscoped, so it adds no sharing of its own.
 */
package app.service.di

import com.kotlin.business.service.AuthorizationService
import com.nk.mytest.service.impl.AuthorizationServiceImpl
import dagger.Module
import dagger.Provides

@Module
class AuthorizationServiceModule {

    @Provides
    fun provideAuthorizationService(authorizationService : AuthorizationServiceImpl): AuthorizationService {
        return authorizationService
    }
}
