/*
 * Assembles a HomeServiceComponent whose single inject method fills a StockApiImpl with a new
 * StockServiceRepository and a new GoodsRepository. Builder needs a ServiceComponent before
 * build() succeeds, while the ignore setters only reject null. Injection draws nothing from the
 * ServiceComponent. No state is kept between calls, so every inject call sets two newly created
 * repositories.
 */
package com.zenvidex.xstore.talrinor.home.injection.component;

import com.kotlin.base.injection.component.ServiceComponent;
import com.kotlin.goodscenter.data.respository.GoodsRepository;
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository;
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl;
import com.zenvidex.xstore.talrinor.home.service.StockServiceMembersInjector;

import di.module.CommonServiceModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

import app.service.di.AuthorizationServiceModule;
import app.service.di.ManagerServiceModule;
import app.service.di.SearchGoodsServiceModule;
import app.service.di.ShareServiceModule;

import app.di.SecondaryStockHomeServiceModule;

@DaggerGenerated
public final class StockSearchServiceComponent {
  private StockSearchServiceComponent() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * The builder's only stored state; build() throws via checkBuilderRequirement while it is
     * unset.
     */
    private ServiceComponent appComponent;

    private Builder() {
    }

    // Modules this component does not use: the argument is only checked for null.
    @Deprecated
    public Builder ignoreDataModule(AuthorizationServiceModule dataModule) {
      Preconditions.checkNotNull(dataModule);
      return this;
    }

    @Deprecated
    public Builder ignoreNetworkModule(CommonServiceModule networkModule) {
      Preconditions.checkNotNull(networkModule);
      return this;
    }

    @Deprecated
    public Builder ignoreCacheModule(SearchGoodsServiceModule cacheModule) {
      Preconditions.checkNotNull(cacheModule);
      return this;
    }

    @Deprecated
    public Builder ignoreConfigModule(ManagerServiceModule configModule) {
      Preconditions.checkNotNull(configModule);
      return this;
    }

    /**
     * Checks appComponent, then returns a new implementation on every call.
     */
    public HomeServiceComponent build() {
      Preconditions.checkBuilderRequirement(appComponent, ServiceComponent.class);
      return new StockSearchServiceComponentImpl(appComponent);
    }

    /**
     * Rejects null at once; calling again replaces the earlier ServiceComponent.
     */
    public Builder appComponent(ServiceComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    @Deprecated
    public Builder ignoreLoggingModule(ShareServiceModule loggingModule) {
      Preconditions.checkNotNull(loggingModule);
      return this;
    }

    @Deprecated
    public Builder ignoreTrackingModule(SecondaryStockHomeServiceModule trackingModule) {
      Preconditions.checkNotNull(trackingModule);
      return this;
    }
  }

  /**
   * Keeps no module or repository fields, so repeated inject calls share no repository through
   * this component.
   */
  private static final class StockSearchServiceComponentImpl implements HomeServiceComponent {
    private final StockSearchServiceComponentImpl selfComponent = this;

    private StockSearchServiceComponentImpl(ServiceComponent appComponentParam) {

    }

    /**
     * Sets the stock repository first and the goods repository second, then returns the same
     * instance.
     */
    private StockApiImpl injectFilterService(StockApiImpl instance) {
      StockServiceMembersInjector.injectStockRepository(instance, new StockServiceRepository());
      StockServiceMembersInjector.injectGoodsRepository(instance, new GoodsRepository());
      return instance;
    }

    /**
     * Changes stockService in place; injecting the same instance twice replaces both repositories
     * with new ones the second time.
     */
    @Override
    public void inject(StockApiImpl stockService) {
      injectFilterService(stockService);
    }
  }
}
