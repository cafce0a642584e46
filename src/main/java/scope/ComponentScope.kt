package scope

import javax.inject.Scope

/**
 * Dagger scope: one instance per built component (feature components).
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ComponentScope
