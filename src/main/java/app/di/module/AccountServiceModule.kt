/*
 * Dagger module that binds AccountService to AccountServiceImpl, so injecting the interface yields
 * the Dagger-built implementation.
 */
package app.di.module

import app.service.impl2.AccountServiceImpl
import com.kotlin.usercenter.service.AccountService
import dagger.Module
import dagger.Provides

@Module
class AccountServiceModule {
    @Provides
    fun provideAccountService(accountService: AccountServiceImpl): AccountService {
        return accountService
    }

}
