package dagger.internal;

import java.util.Map;

import inject.Lazy;
import javax.inject.Provider;

/**
 * Provides a {@link Map} whose values are of type {@code Provider<V>}.
 */
public final class n_2<K, V> extends a_2<K, V, Provider<V>>
        implements Lazy<Map<K, Provider<V>>> {

    /**
     * Private, so instances come only from the builder's c().
     */
    private n_2(Map<K, Provider<V>> contributingMap) {
        super(contributingMap);
    }

    /** Returns a new builder for the given number of entries. */
    public static <K, V> b_2<K, V> c(int size) {
        // size is handed straight to the superclass builder's constructor.
        return new b_2<>(size);
    }

    /**
     * Returns a {@link Map} containing all contributed entries, with keys mapped to the provided
     * {@code Provider<V>}.
     */
    @Override
    public Map<K, Provider<V>> get() {
        return b();
    }

    /**
     * Builder for maps whose values are of type {@code Provider<V>}.
     */
    public static final class b_2<K, V> extends a_2.a_3<K, V, Provider<V>> {
        private b_2(int size) {
            super(size);
        }

        /**
         * Builds from the inherited a; each call yields a new n_2.
         */
        public n_2<K, V> c() {
            return new n_2<>(a);
        }

        /**
         * Puts the given entry into the map that will be returned from the built instance.
         */
        @Override
        public b_2<K, V> a(K key, Provider<V> providerOfValue) {
            // Returns this as b_2 so chained calls keep the subtype rather than the superclass
            // builder.
            super.a(key, providerOfValue);
            return this;
        }

        /**
         * Associates all elements of the provided {@code providerOfMap} with the built instance.
         */
        @Override
        public b_2<K, V> b(Provider<Map<K, Provider<V>>> providerOfMap) {
            super.b(providerOfMap);
            return this;
        }
    }
}
