/*
 * Dagger module that supplies CompanyService by returning the injected CompanyServiceImpl
 * unchanged, so the interface resolves to that class.
 */
package app.di.module

import app.service.impl2.CompanyServiceImpl
import com.kotlin.usercenter.service.CompanyService
import dagger.Module
import dagger.Provides

@Module
class CompanyServiceModule {
    @Provides
    fun provideCompanyService(companyService: CompanyServiceImpl): CompanyService {
        return companyService
    }

}
