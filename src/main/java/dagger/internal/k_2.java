package dagger.internal;

import inject.Lazy;

/**
 * A {@link Factory} whose scope is a single instance given to it at creation.
 */
public final class k_2<T> implements Factory<T>, Lazy<T> {
    /**
     * One shared factory serves every null instance, so null never allocates a new factory.
     */
    private static final k_2<Object> b = new k_2<>(null);

    private final T a;

    private k_2(T instance) {
        this.a = instance;
    }

    /**
     * Returns a factory that always provides the given instance when {@link #get()} is called; a
     * shared factory providing null is returned for a null instance.
     */
    public static <T> Factory<T> b(T instance) {
        return instance == null ? c() : new k_2<>(instance);
    }

    /**
     * Returns a factory that always provides the given instance when {@link #get()} is called.
     *
     * <p>Throws a {@link NullPointerException} if {@code instance} is null. If the value can be
     * null, then {@link #b(Object)} should be used instead.
     */
    public static <T> Factory<T> a(T instance) {
        return new k_2<>(Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    @SuppressWarnings("unchecked")
    private static <T> k_2<T> c() {
        // Casting to any T holds because this shared instance only ever returns null.
        return (k_2<T>) b;
    }

    @Override
    public T get() {
        // Returns the same object on every call.
        return a;
    }
}
