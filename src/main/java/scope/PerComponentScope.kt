package scope

import javax.inject.Scope

/**
 * Dagger scope: one instance per built component (ActivityComponent / ServiceComponent).
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerComponentScope
