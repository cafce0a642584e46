package dagger.internal;

import inject.Lazy;
import javax.inject.Provider;

/**
 * A {@link Provider} implementation that memoizes the result of a call to {@link #get()}.
 *
 * <p>This class uses double-checked locking, which will protect against double initialization by
 * concurrent calls to get.
 */
public final class g_2<T> implements Provider<T>, Lazy<T> {
    /**
     * Marks "not yet computed"; a private object rather than null lets a null result be memoized
     * too.
     */
    private static final Object c = new Object();

    private volatile Provider<T> a;
    private volatile Object b = c;

    private g_2(Provider<T> provider) {
        this.a = provider;
    }

    /** Returns the provider itself if it is already lazy, else a memoizing wrapper around it. */
    public static <P extends Provider<T>, T> Lazy<T> a(P provider) {
        // Any Lazy, such as k_2, is returned unwrapped so its own caching stays in place.
        if (provider instanceof Lazy) {
            @SuppressWarnings("unchecked") // safe to assume T from provider.get()
                    Lazy<T> lazy = (Lazy<T>) provider;
            return lazy;
        }
        return new g_2<T>(Preconditions.b(provider));
    }

    /** Returns the provider itself if it already memoizes, else a memoizing wrapper around it. */
    public static <P extends Provider<T>, T> Provider<T> b(P provider) {
        Preconditions.b(provider);
        // Only g_2 is passed through unchanged; every other provider gets exactly one memoizing
        // wrapper.
        if (provider instanceof g_2) {
            return provider;
        }
        return new g_2<T>(provider);
    }

    /**
     * Returns {@code newInstance}.
     *
     * <p>If a scoped provider tries to re-entrantly get its own value during initialization and
     * gets a different result, this method will throw a {@link IllegalStateException}.
     */
    private static Object c(Object currentInstance, Object newInstance) {
        // A re-entrant get() on the same thread can store a value before the outer call returns; b
        // is then no longer the sentinel.
        boolean isReentrant = currentInstance != c;
        if (isReentrant && currentInstance != newInstance) {
            // This should only be possible if the user implemented a provider incorrectly that
            // returns different instances for sequential calls to Provider.get in an attempt to
            // mimic scoping.
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + currentInstance
                            + " & "
                            + newInstance
                            + ". This is likely "
                            + "due to a circular dependency.");
        }
        return newInstance;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    @Override
    public T get() {
        Object result = b;
        if (result == c) {
            synchronized (this) {
                // Re-read under the lock, since another thread may have stored a value after the
                // first check.
                result = b;
                if (result == c) {
                    // If this throws, b keeps the sentinel and a stays set, so the next call
                    // retries.
                    result = a.get();
                    b = c(b, result);
                    /* Null out the reference to the provider. We are never going to need it again, so we
                     * can make it eligible for GC. */
                    a = null;
                }
            }
        }
        return (T) result;
    }
}
