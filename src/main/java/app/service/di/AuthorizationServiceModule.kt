package app.service.di

import com.kotlin.business.service.AuthorizationService
import com.nk.mytest.service.impl.AuthorizationServiceImpl
import l6.h_2
import l6.i_2

@h_2
class AuthorizationServiceModule {

    /**
     * Returns the given AuthorizationServiceImpl unchanged, typed as AuthorizationService.
     */
    @i_2
    fun provideAuthorizationService(authorizationService : AuthorizationServiceImpl): AuthorizationService {
        return authorizationService
    }
}
