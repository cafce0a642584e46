/*
 * Dagger module binding ApiService to CommonServiceImpl, so injecting ApiService yields that
 * Dagger-built class.
 */
package di.module

import app.common.service.CommonServiceImpl
import com.kotlin.base.service.ApiService
import dagger.Module
import dagger.Provides

@Module
class CommonServiceModule {
    @Provides
    fun provideCommonService(commonService: CommonServiceImpl): ApiService {
        return commonService
    }
}
