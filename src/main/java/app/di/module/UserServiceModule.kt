/*
 * Dagger module that binds LoginService to UserServiceImpl; a request for LoginService returns the
 * Dagger-constructed UserServiceImpl.
 */
package app.di.module

import app.service.impl2.UserServiceImpl
import com.kotlin.usercenter.service.LoginService
import dagger.Module
import dagger.Provides

@Module
class UserServiceModule {
    @Provides
    fun provideUserService(userService: UserServiceImpl): LoginService {
        return userService
    }

}
