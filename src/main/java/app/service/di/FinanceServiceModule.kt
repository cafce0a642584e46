package app.service.di

import app.service.impl.FinanceServiceImpl
import com.kotlin.business.service.FinanceService
import l6.h_2
import l6.i_2

@h_2
class FinanceServiceModule {

    /**
     * Returns the given FinanceServiceImpl unchanged, typed as FinanceService.
     */
    @i_2
    fun provideFinanceService(financeService: FinanceServiceImpl): FinanceService {
        return financeService
    }
}
