package autodispose2.android;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class a_2 {

    @Nullable
    private static volatile functions.BooleanSupplier a;

    static volatile boolean b;

    /**
     * Call the currently set checker function or call the fallback if no checker is set.
     *
     * @param defaultChecker the checker to fall back to if no checker was set.
     * @return the result of the set checker, or of the default checker if none is set.
     */
    public static boolean c(functions.BooleanSupplier defaultChecker) {
        // defaultChecker is required even when a checker is set.
        Objects.requireNonNull(defaultChecker, "defaultChecker == null");
        // A single volatile read, so a concurrent e() cannot null the checker between the check
        // and the call.
        functions.BooleanSupplier f = a;
        try {
            if (f == null) {
                return defaultChecker.getAsBoolean();
            }
            return f.getAsBoolean();
        } catch (Throwable ex) {
            // Checked exceptions are rethrown wrapped in a RuntimeException; others pass through
            // unchanged.
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ex);
        }
    }

    public static void e(@Nullable functions.BooleanSupplier newChecker) {
        // After b(), every change throws, including clearing via d().
        if (b) {
            throw new IllegalStateException("Plugins can't be changed anymore");
        }
        a = newChecker;
    }

    private a_2() {
        // no instances
    }

    public static boolean a() {
        return b;
    }

    public static void b() {
        // This lock is one-way; nothing here resets it.
        b = true;
    }

    /**
     * Removes the checker callback set via {@link #e(functions.BooleanSupplier)}.
     */
    public static void d() {
        e(null);
    }
}
