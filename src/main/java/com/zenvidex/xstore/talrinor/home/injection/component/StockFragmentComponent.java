/*
 * Assembles a HomeFragmentComponent that supplies presenters to StockCartSearchFragment,
 * StockCategorySearchFragment and StockFragment. Builder needs an ActivityComponent and accepts an
 * optional AuthorizationServiceModule; the ignore setters only reject null. Each fragment
 * injection builds its presenter from scratch. The presenter's lifecycle owner and context come
 * from the ActivityComponent. It also gets a stock service: StockCartApiImpl for the cart and
 * category presenters, StockApiImpl for StockPresenter. Last, it gets an AuthorizationService that
 * dataModule provides around a new AuthorizationServiceImpl. No presenter, service or repository
 * is kept between calls.
 */
package com.zenvidex.xstore.talrinor.home.injection.component;

import com.kotlin.base.injection.component.ActivityComponent;
import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.ui.fragment.BaseMvpFragmentInjector;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.goodscenter.data.respository.GoodsRepository;
import com.nk.mytest.service.impl.AuthorizationServiceImpl;
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository;
import com.zenvidex.xstore.talrinor.home.persenter.StockCartSearchPresenter;
import com.zenvidex.xstore.talrinor.home.persenter.StockCartSearchPresenterFactory;
import com.zenvidex.xstore.talrinor.home.persenter.StockCartSearchPresenterMembersInjector;
import com.zenvidex.xstore.talrinor.home.persenter.StockCategorySearchPresenter;
import com.zenvidex.xstore.talrinor.home.persenter.StockCategorySearchPresenterFactory;
import com.zenvidex.xstore.talrinor.home.persenter.StockCategorySearchPresenterMembersInjector;
import com.zenvidex.xstore.talrinor.home.persenter.StockHomePresenterMembersInjector;
import com.zenvidex.xstore.talrinor.home.persenter.StockPresenter;
import com.zenvidex.xstore.talrinor.home.persenter.StockPresenterFactory;
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl;
import com.zenvidex.xstore.talrinor.home.service.StockApiImplFactory;
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl;
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImplFactory;
import com.zenvidex.xstore.talrinor.home.service.StockCartSearchServiceMembersInjector;
import com.zenvidex.xstore.talrinor.home.service.StockServiceMembersInjector;
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockCartSearchFragment;
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockCategorySearchFragment;
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockFragment;

import di.module.CommonServiceModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

import app.service.di.AuthorizationServiceModule;
import servicemodule.AuthorizationServiceModuleFactory;
import app.service.di.ManagerServiceModule;
import app.service.di.SearchGoodsServiceModule;
import app.service.di.ShareServiceModule;
import app.service.di.TagServiceModule;

import app.di.SecondaryStockHomeServiceModule;
import app.di.StockHomeServiceModule;

@DaggerGenerated
public final class StockFragmentComponent {
  private StockFragmentComponent() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Optional: build() constructs a default AuthorizationServiceModule when dataModule(...) was
     * not called; it is the only module this component keeps.
     */
    private AuthorizationServiceModule dataModule;

    /**
     * Required: build() throws via checkBuilderRequirement if appComponent(...) was not called.
     */
    private ActivityComponent appComponent;

    private Builder() {
    }

    // Modules this component does not use: the argument is only checked for null.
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
     * Defaults dataModule and then checks appComponent; none of the ignore methods changes what
     * gets built.
     */
    public HomeFragmentComponent build() {
      if (dataModule == null) {
        this.dataModule = new AuthorizationServiceModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, ActivityComponent.class);
      return new StockFragmentComponentImpl(dataModule, appComponent);
    }

    public Builder appComponent(ActivityComponent appComponent) {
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

    @Deprecated
    public Builder ignoreStatsModule(SecondaryStockHomeServiceModule statsModule) {
      Preconditions.checkNotNull(statsModule);
      return this;
    }

    /**
     * Rejects null at once; a later call overrides an earlier one.
     */
    public Builder dataModule(AuthorizationServiceModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    @Deprecated
    public Builder ignoreReportModule(TagServiceModule reportModule) {
      Preconditions.checkNotNull(reportModule);
      return this;
    }
  }

  /**
   * Holds only dataModule and appComponent; every presenter, service and repository is made on
   * demand, once per injection.
   */
  private static final class StockFragmentComponentImpl implements HomeFragmentComponent {
    private final AuthorizationServiceModule dataModule;

    private final ActivityComponent appComponent;

    private final StockFragmentComponentImpl self = this;

    private StockFragmentComponentImpl(AuthorizationServiceModule dataModuleParam,
        ActivityComponent appComponentParam) {

      this.appComponent = appComponentParam;
      this.dataModule = dataModuleParam;
    }

    /**
     * Base fields come first, each checked by checkNotNullFromComponent; then a StockCartApiImpl
     * and an AuthorizationService are built, each by its own create call, and set on the
     * presenter.
     */
    private StockCartSearchPresenter injectCartPresenter(StockCartSearchPresenter instance) {
      BasePresenterMembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(appComponent.getLifecycleOwner()));
      BasePresenterMembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.getContext()));
      StockCartSearchPresenterMembersInjector.injectStockService(instance, createStockService());
      StockCartSearchPresenterMembersInjector.injectAuthorizationService(instance, createBusinessService());
      return instance;
    }

    /**
     * Sets a fresh GoodsRepository and a fresh StockServiceRepository on the cart API instance and
     * returns it for chaining.
     */
    private StockCartApiImpl injectStockService(StockCartApiImpl instance) {
      StockCartSearchServiceMembersInjector.injectGoodsRepository(instance, new GoodsRepository());
      StockCartSearchServiceMembersInjector.injectStockRepository(instance, new StockServiceRepository());
      return instance;
    }

    /**
     * Wired like the cart presenter, including the same StockCartApiImpl type from
     * createStockService, but the fields are set through
     * StockCategorySearchPresenterMembersInjector.
     */
    private StockCategorySearchPresenter injectCategoryPresenter(
        StockCategorySearchPresenter instance) {
      BasePresenterMembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(appComponent.getLifecycleOwner()));
      BasePresenterMembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.getContext()));
      StockCategorySearchPresenterMembersInjector.injectStockService(instance, createStockService());
      StockCategorySearchPresenterMembersInjector.injectAuthorizationService(instance, createBusinessService());
      return instance;
    }

    /**
     * Unlike the two search presenters, StockPresenter gets a StockApiImpl from
     * createFilterService, set through StockHomePresenterMembersInjector.
     */
    private StockPresenter injectFilterPresenter(StockPresenter instance) {
      BasePresenterMembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(appComponent.getLifecycleOwner()));
      BasePresenterMembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.getContext()));
      StockHomePresenterMembersInjector.injectStockService(instance, createFilterService());
      StockHomePresenterMembersInjector.injectAuthorizationService(instance, createBusinessService());
      return instance;
    }

    /**
     * Counterpart of injectStockService for StockApiImpl; here the stock repository is set before
     * the goods repository.
     */
    private StockApiImpl injectFilterService(StockApiImpl instance) {
      StockServiceMembersInjector.injectStockRepository(instance, new StockServiceRepository());
      StockServiceMembersInjector.injectGoodsRepository(instance, new GoodsRepository());
      return instance;
    }

    /**
     * Passes dataModule and a new AuthorizationServiceImpl to the factory, and the module decides
     * which AuthorizationService comes back. Worked count: one StockFragment injection makes three
     * objects with new, two in injectFilterService (a StockServiceRepository and a
     * GoodsRepository) and the AuthorizationServiceImpl here; a cart injection also makes three.
     */
    private AuthorizationService createBusinessService() {
      return AuthorizationServiceModuleFactory.provideAuthorizationService(dataModule, new AuthorizationServiceImpl());
    }

    /**
     * The presenter is fully built and injected before injectMPresenter stores it in the fragment.
     */
    private StockCartSearchFragment injectCartFragment(StockCartSearchFragment instance) {
      BaseMvpFragmentInjector.injectMPresenter(instance, createCartPresenter());
      return instance;
    }

    private StockCategorySearchFragment injectCategoryFragment(
        StockCategorySearchFragment instance) {
      BaseMvpFragmentInjector.injectMPresenter(instance, createCategoryPresenter());
      return instance;
    }

    private StockFragment injectStockFragment2(StockFragment instance) {
      BaseMvpFragmentInjector.injectMPresenter(instance, createFilterPresenter());
      return instance;
    }

    /**
     * Obtains the presenter from its factory and then runs field injection; the injected result is
     * what the fragment receives.
     */
    private StockCartSearchPresenter createCartPresenter() {
      return injectCartPresenter(StockCartSearchPresenterFactory.newInstance());
    }

    private StockCartApiImpl createStockService() {
      return injectStockService(StockCartApiImplFactory.newInstance());
    }

    private StockCategorySearchPresenter createCategoryPresenter() {
      return injectCategoryPresenter(StockCategorySearchPresenterFactory.newInstance());
    }

    private StockPresenter createFilterPresenter() {
      return injectFilterPresenter(StockPresenterFactory.newInstance());
    }

    private StockApiImpl createFilterService() {
      return injectFilterService(StockApiImplFactory.newInstance());
    }

    /**
     * Interface methods only forward to the private inject helpers; the fragment passed in is
     * changed in place.
     */
    @Override
    public void injectCartSearchFragment(StockCartSearchFragment stockCartSearchFragment) {
      injectCartFragment(stockCartSearchFragment);
    }

    @Override
    public void injectStockFragment(StockFragment stockFragment) {
      injectStockFragment2(stockFragment);
    }

    @Override
    public void injectCategorySearchFragment(StockCategorySearchFragment stockCategorySearchFragment) {
      injectCategoryFragment(stockCategorySearchFragment);
    }
  }
}
