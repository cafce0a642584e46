/*
 * Dagger module that returns the LifecycleOwner passed to its constructor wherever one is
 * injected, with no scope.
 */
package di.module

import androidx.lifecycle.LifecycleOwner
import dagger.Module
import dagger.Provides

@Module
class LifecycleModule(lifecycleProvider: LifecycleOwner) {

    private val lifecycleOwner: LifecycleOwner = lifecycleProvider

    @Provides
    fun getLifecycleOwner(): LifecycleOwner {
        return lifecycleOwner
    }

}
