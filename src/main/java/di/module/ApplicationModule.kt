/*
 * Dagger module that hands the BaseApplication it was constructed with to any injection site
 * asking for a Context, as a singleton binding.
 */
package di.module

import android.content.Context
import com.kotlin.base.common.BaseApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * 全局Application管理
 */
@Module
class ApplicationModule(context: BaseApplication) {

    private val application = context

    @Singleton
    @Provides
    fun getApplication(): Context {
        return application
    }
}
