/*
 * Yields a StockApi by passing a StockApiImpl from the provider into the module's
 * provideSecondaryStockHomeService. Building the factory through create only stores the module and
 * provider; nothing is resolved until get, which first pulls the implementation and then lets the
 * module decide what to return.
 */
package app.di;

import com.zenvidex.xstore.talrinor.home.service.StockApi;
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class StockHomeRepositoryFactory implements Factory<StockApi> {
  private final SecondaryStockHomeServiceModule module;

  /**
   * Called once per get, with no caching, so every lookup repeats both the provider call and the
   * module call.
   */
  private final Provider<StockApiImpl> providerProvider;

  public StockHomeRepositoryFactory(SecondaryStockHomeServiceModule module,
      Provider<StockApiImpl> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public StockApi get() {
    return provideStockHomeRepository(module, providerProvider.get());
  }

  public static StockHomeRepositoryFactory create(SecondaryStockHomeServiceModule module,
      Provider<StockApiImpl> providerProvider) {
    return new StockHomeRepositoryFactory(module, providerProvider);
  }

  public static StockApi provideStockHomeRepository(SecondaryStockHomeServiceModule instance,
      StockApiImpl provider) {
    // A null return from the module method is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSecondaryStockHomeService(provider));
  }
}
