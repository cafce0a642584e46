/*
 * Dagger binding that satisfies FinanceService requests with the graph's FinanceServiceImpl,
 * returned unchanged.
 */
package app.service.di

import app.service.impl.FinanceServiceImpl
import com.kotlin.business.service.FinanceService
import dagger.Module
import dagger.Provides

@Module
class FinanceServiceModule {

    @Provides
    fun provideFinanceService(financeService: FinanceServiceImpl): FinanceService {
        return financeService
    }
}
