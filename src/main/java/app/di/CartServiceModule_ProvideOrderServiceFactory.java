/*
 * Supplies a CartService by passing a CartServiceImpl from the injected provider to the module's
 * provideCartService method. get resolves the implementation first and then delegates; the static
 * provideOrderService lets callers skip the factory object when they already hold both arguments.
 */
package app.di;

import com.kotlin.ordercenter.service.CartService;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.inject.Provider;
import service.order.CartServiceImpl;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CartServiceModule_ProvideOrderServiceFactory implements Factory<CartService> {
  private final CartServiceModule module;

  /**
   * Resolved on each get before the module method runs, and the factory keeps no result between
   * calls.
   */
  private final Provider<CartServiceImpl> providerProvider;

  public CartServiceModule_ProvideOrderServiceFactory(CartServiceModule module,
      Provider<CartServiceImpl> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public CartService get() {
    return provideOrderService(module, providerProvider.get());
  }

  public static CartServiceModule_ProvideOrderServiceFactory create(CartServiceModule module,
      Provider<CartServiceImpl> providerProvider) {
    return new CartServiceModule_ProvideOrderServiceFactory(module, providerProvider);
  }

  public static CartService provideOrderService(CartServiceModule instance,
      CartServiceImpl provider) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null CartService never reaches a caller.
    return Preconditions.checkNotNullFromProvides(instance.provideCartService(provider));
  }
}
