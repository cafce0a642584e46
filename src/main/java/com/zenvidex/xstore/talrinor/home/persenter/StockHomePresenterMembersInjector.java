/*
 * Populates a StockHomePresenter. The base presenter's lifecycle owner and context are set through
 * BasePresenterMembersInjector, then its stockService and authorizationService through the static
 * methods below. Each injectMembers call fetches all four values from the stored providers. The
 * create method just forwards the providers to the constructor.
 */
package com.zenvidex.xstore.talrinor.home.persenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.zenvidex.xstore.talrinor.home.service.StockService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class StockHomePresenterMembersInjector implements dagger.MembersInjector<StockHomePresenter> {
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  /**
   * The two search presenter injectors supply a StockCartApiImpl, but this one supplies the
   * StockService type for the presenter's stockService field.
   */
  private final Provider<StockService> stockService;

  private final Provider<AuthorizationService> authorizationService;

  public StockHomePresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<StockService> stockService,
      Provider<AuthorizationService> authorizationService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.stockService = stockService;
    this.authorizationService = authorizationService;
  }

  @Override
  public void injectMembers(StockHomePresenter instance) {
    // This injector calls injectLifecycleOwner where the search presenter injectors call
    // injectLifecycleProvider; both pass the value of their lifecycleOwner provider.
    BasePresenterMembersInjector.injectLifecycleOwner(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.injectContext(instance, context.get());
    injectStockService(instance, stockService.get());
    injectAuthorizationService(instance, authorizationService.get());
  }

  public static dagger.MembersInjector<StockHomePresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<StockService> stockService,
      Provider<AuthorizationService> authorizationService) {
    return new StockHomePresenterMembersInjector(lifecycleOwner, context, stockService, authorizationService);
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.StockHomePresenter.authorizationService")
  public static void injectAuthorizationService(StockHomePresenter instance,
      AuthorizationService authorizationService) {
    // There is no validation: whatever the caller or provider supplies, including null, becomes
    // the field value.
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.StockHomePresenter.stockService")
  public static void injectStockService(StockHomePresenter instance, StockService stockService) {
    instance.stockService = stockService;
  }
}
