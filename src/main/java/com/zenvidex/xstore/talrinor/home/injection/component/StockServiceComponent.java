/*
 * Assembles a HomeActivityComponent whose single inject method fills a StockCartApiImpl with a new
 * GoodsRepository and a new StockServiceRepository. Builder needs a ServiceComponent before
 * build() succeeds, while the ignore setters only reject null. Injection draws nothing from the
 * ServiceComponent. No state is kept between calls, so every inject call sets two newly created
 * repositories.
 */
package com.zenvidex.xstore.talrinor.home.injection.component;

import com.kotlin.base.injection.component.ServiceComponent;
import com.kotlin.goodscenter.data.respository.GoodsRepository;
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository;
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl;
import com.zenvidex.xstore.talrinor.home.service.StockCartSearchServiceMembersInjector;

import di.module.CommonServiceModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

import app.service.di.AuthorizationServiceModule;
import app.service.di.ManagerServiceModule;
import app.service.di.SearchGoodsServiceModule;
import app.service.di.ShareServiceModule;

import app.di.StockHomeServiceModule;

@DaggerGenerated
public final class StockServiceComponent {
  private StockServiceComponent() {}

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
    public HomeActivityComponent build() {
      Preconditions.checkBuilderRequirement(appComponent, ServiceComponent.class);
      return new StockServiceComponentImpl(appComponent);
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
    public Builder ignoreTrackingModule(StockHomeServiceModule trackingModule) {
      Preconditions.checkNotNull(trackingModule);
      return this;
    }
  }

  /**
   * Keeps no module or repository fields, so repeated inject calls share no repository through
   * this component.
   */
  private static final class StockServiceComponentImpl implements HomeActivityComponent {
    private final StockServiceComponentImpl self = this;

    private StockServiceComponentImpl(ServiceComponent appComponentParam) {

    }

    /**
     * Sets the goods repository first and the stock repository second, then returns the same
     * instance.
     */
    private StockCartApiImpl injectStockService(StockCartApiImpl instance) {
      StockCartSearchServiceMembersInjector.injectGoodsRepository(instance, new GoodsRepository());
      StockCartSearchServiceMembersInjector.injectStockRepository(instance, new StockServiceRepository());
      return instance;
    }

    /**
     * Changes stockCartSearchService in place; injecting the same instance twice replaces both
     * repositories with new ones the second time.
     */
    @Override
    public void inject(StockCartApiImpl stockCartSearchService) {
      injectStockService(stockCartSearchService);
    }
  }
}
