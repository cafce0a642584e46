/*
 * Supplies a StockCartSearchPresenter with its lifecycle owner, context, stock service and
 * authorization service. The lifecycle owner and context go through static helpers of
 * BasePresenterMembersInjector, while stockService and authorizationService are set by this
 * class's own static methods. The create method only forwards its four providers to the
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

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class StockCartSearchPresenterMembersInjector implements dagger.MembersInjector<StockCartSearchPresenter> {
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  private final Provider<StockCartApiImpl> stockService;

  private final Provider<AuthorizationService> authorizationService;

  public StockCartSearchPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<StockCartApiImpl> stockService,
      Provider<AuthorizationService> authorizationService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.stockService = stockService;
    this.authorizationService = authorizationService;
  }

  @Override
  public void injectMembers(StockCartSearchPresenter instance) {
    // The LifecycleOwner value is passed to injectLifecycleProvider here, while the home
    // presenter's injector passes its value to injectLifecycleOwner instead. A change to one of
    // those base helpers therefore does not reach all three presenters.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.injectContext(instance, context.get());
    // The stockService field is typed as the concrete StockCartApiImpl class, so the binding graph
    // has to be able to provide that exact type.
    injectStockService(instance, stockService.get());
    injectAuthorizationService(instance, authorizationService.get());
  }

  public static dagger.MembersInjector<StockCartSearchPresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<StockCartApiImpl> stockService,
      Provider<AuthorizationService> authorizationService) {
    return new StockCartSearchPresenterMembersInjector(lifecycleOwner, context, stockService, authorizationService);
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.StockCartSearchPresenter.authorizationService")
  public static void injectAuthorizationService(StockCartSearchPresenter instance,
      AuthorizationService authorizationService) {
    // This is a plain field write with no checks, so a null argument simply clears the field.
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.StockCartSearchPresenter.stockService")
  public static void injectStockService(StockCartSearchPresenter instance,
      StockCartApiImpl stockService) {
    instance.stockService = stockService;
  }
}
