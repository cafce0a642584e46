/*
 * Injects a StockCategorySearchPresenter the same way the cart search presenter is injected. The
 * base presenter fields are filled first through BasePresenterMembersInjector, then stockService
 * and authorizationService through this class's static methods. The class keeps four providers and
 * reads each one again on every injectMembers call. The create method merely forwards them to the
 * constructor in the same order.
 */
package com.zenvidex.xstore.talrinor.home.persenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Same shape as the cart search injector, but for StockCategorySearchPresenter. Its stockService
 * field takes a StockCartApiImpl, not a StockService.
 */
@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class StockCategorySearchPresenterMembersInjector implements dagger.MembersInjector<StockCategorySearchPresenter> {
  /**
   * Providers are stored rather than values, so nothing is resolved at construction; each value is
   * fetched only when injectMembers runs.
   */
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  private final Provider<StockCartApiImpl> stockService;

  private final Provider<AuthorizationService> authorizationService;

  public StockCategorySearchPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<StockCartApiImpl> stockService,
      Provider<AuthorizationService> authorizationService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.stockService = stockService;
    this.authorizationService = authorizationService;
  }

  @Override
  public void injectMembers(StockCategorySearchPresenter instance) {
    // The base presenter's lifecycle and context fields are filled before this presenter's own two
    // fields, and this injector reads none of them back.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.injectContext(instance, context.get());
    injectStockService(instance, stockService.get());
    injectAuthorizationService(instance, authorizationService.get());
  }

  public static dagger.MembersInjector<StockCategorySearchPresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<StockCartApiImpl> stockService,
      Provider<AuthorizationService> authorizationService) {
    return new StockCategorySearchPresenterMembersInjector(lifecycleOwner, context, stockService, authorizationService);
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.StockCategorySearchPresenter.authorizationService")
  public static void injectAuthorizationService(StockCategorySearchPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  /**
   * This is a direct field write, so the field must be reachable from this package, and the name
   * recorded in the annotation must stay in step with any rename.
   */
  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.StockCategorySearchPresenter.stockService")
  public static void injectStockService(StockCategorySearchPresenter instance,
      StockCartApiImpl stockService) {
    instance.stockService = stockService;
  }
}
