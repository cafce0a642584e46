/*
 * Dagger module binding PrintApi to PrintConfigServiceImpl. Dagger fills the repository field of
 * that class before the instance is provided.
 */
package settings.di.module

import app.altaria.inject.PrintConfigServiceImpl
import com.kotlin.altaria.service.PrintApi
import dagger.Module
import dagger.Provides

@Module
class PrintConfigServiceModule {
    @Provides
    fun providePrintConfigService(printConfigServiceImpl: PrintConfigServiceImpl): PrintApi {
        return printConfigServiceImpl
    }

}
