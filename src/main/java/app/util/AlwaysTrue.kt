package app.util

import androidx.annotation.RestrictTo

/**
 * Localized lambda implementation which always returns true.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object AlwaysTrue : (Any) -> Boolean, () -> Boolean {
    /**
     * The argument is ignored, so any value, including Unit, yields true.
     */
    override fun invoke(ignored: Any): Boolean {
        return true
    }

    /**
     * The no-argument form lets the same singleton serve as a supplier.
     */
    override fun invoke(): Boolean {
        return true
    }
}
