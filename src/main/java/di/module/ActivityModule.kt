/*
 * Dagger module exposing the Activity it was constructed with, bound under PerComponentScope.
 */
package di.module

import android.app.Activity
import dagger.Module
import dagger.Provides
import scope.PerComponentScope

/**
 * activity管理
 */
@Module
class ActivityModule(private val activity: Activity) {

    @PerComponentScope
    @Provides
    fun getActivity(): Activity {
        return activity
    }
}
