/*
 * Produces a StockCartApi: get asks the provider for a StockCartApiImpl, passes it to the module's
 * provideStockHomeService, and returns the result after a null check. The static methods separate
 * construction from provisioning, so either a factory instance or the bare provision call can be
 * used.
 */
package app.di;

import com.zenvidex.xstore.talrinor.home.service.StockCartApi;
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class StockHomeServiceModule_ProvideStockHomeServiceFactory implements Factory<StockCartApi> {
  /**
   * Its provision method runs on every get; the factory caches nothing, so each get repeats the
   * module call.
   */
  private final StockHomeServiceModule module;

  private final Provider<StockCartApiImpl> providerProvider;

  public StockHomeServiceModule_ProvideStockHomeServiceFactory(StockHomeServiceModule module,
      Provider<StockCartApiImpl> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public StockCartApi get() {
    return provideStockHomeService(module, providerProvider.get());
  }

  public static StockHomeServiceModule_ProvideStockHomeServiceFactory create(
      StockHomeServiceModule module, Provider<StockCartApiImpl> providerProvider) {
    return new StockHomeServiceModule_ProvideStockHomeServiceFactory(module, providerProvider);
  }

  public static StockCartApi provideStockHomeService(StockHomeServiceModule instance,
      StockCartApiImpl provider) {
    // Throws a NullPointerException when the module returns null, so get never returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideStockHomeService(provider));
  }
}
