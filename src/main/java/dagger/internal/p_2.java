package dagger.internal;

import inject.Lazy;
import javax.inject.Provider;

/**
 * A {@link Provider} implementation that creates {@link Lazy} instances using a given {@link
 * Provider} of the same type argument.
 */
public final class p_2<T> implements Provider<Lazy<T>> {

  private final Provider<T> a;

  private p_2(Provider<T> provider) {
    this.a = provider;
  }

  public static <T> Provider<Lazy<T>> a(Provider<T> provider) {
    return new p_2<>(Preconditions.b(provider));
  }

  @Override
  public Lazy<T> get() {
    // Each call builds a new memoizing Lazy unless a is already Lazy, so separate Lazy values
    // compute independently.
    return g_2.a(a);
  }
}
