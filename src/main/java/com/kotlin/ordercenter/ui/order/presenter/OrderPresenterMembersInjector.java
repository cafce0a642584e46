/*
 * Populates twelve dependencies of an existing OrderPresenter from javax.inject providers,
 * following Dagger's MembersInjector contract. The providers are fixed when the injector is built,
 * either through the constructor or the static create factory that forwards to it. injectMembers
 * is the only place values are resolved: it asks every provider once and writes the results to the
 * presenter in a fixed order. The lifecycle owner and context are handed to the shared
 * base-presenter injector before the ten order-specific services. Each static inject method sets
 * one field and can be called on its own.
 */
package com.kotlin.ordercenter.ui.order.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.FinanceService;
import com.kotlin.business.service.ShareApi;
import com.kotlin.goodscenter.service.SearchApi;
import com.kotlin.ordercenter.service.CartService;
import com.kotlin.ordercenter.service.OrderService;
import com.kotlin.altaria.service.PrintApi;
import com.kotlin.altaria.service.SettingConfigApi;
import com.kotlin.usercenter.service.StaffService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class OrderPresenterMembersInjector implements MembersInjector<OrderPresenter> {
  /**
   * The twelve provider fields are final and assigned only in the constructor; holding providers
   * defers resolution until injectMembers, so a provider may return a different object on each
   * injection.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CartService> cartServiceProvider;

  private final Provider<OrderService> orderServiceProvider;

  private final Provider<FinanceService> financeServiceProvider;

  private final Provider<StaffService> staffServiceProvider;

  private final Provider<PrintApi> printServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<ShareApi> shareServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  /**
   * Supplies the goodscenter SearchApi, the one service here taken from that package;
   * injectMembers stores it through injectSearchService.
   */
  private final Provider<SearchApi> searchServiceProvider;

  private final Provider<SettingConfigApi> settingServiceProvider;

  public OrderPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<CartService> cartServiceProvider,
      Provider<OrderService> orderServiceProvider, Provider<FinanceService> financeServiceProvider,
      Provider<StaffService> staffServiceProvider, Provider<PrintApi> printServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareApi> shareServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SearchApi> searchServiceProvider,
      Provider<SettingConfigApi> settingServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.cartServiceProvider = cartServiceProvider;
    this.orderServiceProvider = orderServiceProvider;
    this.financeServiceProvider = financeServiceProvider;
    this.staffServiceProvider = staffServiceProvider;
    this.printServiceProvider = printServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.shareServiceProvider = shareServiceProvider;
    this.commonServiceProvider = commonServiceProvider;
    this.searchServiceProvider = searchServiceProvider;
    this.settingServiceProvider = settingServiceProvider;
  }

  /**
   * Static factory taking the same twelve providers in the same order as the constructor and
   * forwarding them unchanged; each call builds a separate injector. Every parameter type is
   * distinct, so misordered arguments are caught at compile time.
   */
  public static MembersInjector<OrderPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<CartService> cartServiceProvider, Provider<OrderService> orderServiceProvider,
      Provider<FinanceService> financeServiceProvider,
      Provider<StaffService> staffServiceProvider, Provider<PrintApi> printServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareApi> shareServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SearchApi> searchServiceProvider,
      Provider<SettingConfigApi> settingServiceProvider) {
    return new OrderPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, cartServiceProvider, orderServiceProvider, financeServiceProvider, staffServiceProvider, printServiceProvider, authorizationServiceProvider, shareServiceProvider, commonServiceProvider, searchServiceProvider, settingServiceProvider);
  }

  @Override
  public void injectMembers(OrderPresenter instance) {
    // Base lifecycle owner and context are set first, then cart, order, finance, staff, print,
    // authorization, share, common, search and setting services. With twelve providers, each
    // injection makes twelve get() calls; three presenters injected means thirty-six calls.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    // Cart and order services are both set here, so the presenter receives the CartService binding
    // as well as OrderService.
    injectCartService(instance, cartServiceProvider.get());
    injectOrderService(instance, orderServiceProvider.get());
    injectFinanceService(instance, financeServiceProvider.get());
    injectStaffService(instance, staffServiceProvider.get());
    // The value stored is whatever the print provider returns, with no null check; a failing get()
    // throws out of injectMembers and leaves the later fields unset.
    injectPrintService(instance, printServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
    injectShareService(instance, shareServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
    injectSearchService(instance, searchServiceProvider.get());
    injectSettingService(instance, settingServiceProvider.get());
  }

  /**
   * Writes the cartService field directly, so that field must be visible from this package; the
   * annotation names the fully qualified field targeted.
   */
  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.cartService")
  public static void injectCartService(OrderPresenter instance, CartService cartService) {
    instance.cartService = cartService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.orderService")
  public static void injectOrderService(OrderPresenter instance, OrderService orderService) {
    instance.orderService = orderService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.financeService")
  public static void injectFinanceService(OrderPresenter instance, FinanceService financeService) {
    instance.financeService = financeService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.staffService")
  public static void injectStaffService(OrderPresenter instance, StaffService staffService) {
    instance.staffService = staffService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.printService")
  public static void injectPrintService(OrderPresenter instance, PrintApi printService) {
    instance.printService = printService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.authorizationService")
  public static void injectAuthorizationService(OrderPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.shareService")
  public static void injectShareService(OrderPresenter instance, ShareApi shareService) {
    instance.shareService = shareService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.commonService")
  public static void injectCommonService(OrderPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.searchService")
  public static void injectSearchService(OrderPresenter instance, SearchApi searchService) {
    instance.searchService = searchService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.order.presenter.OrderPresenter.settingService")
  public static void injectSettingService(OrderPresenter instance,
      SettingConfigApi settingService) {
    // Final step of injectMembers. The presenter's settingService holds a provider value only
    // after the whole injection sequence has run.
    instance.settingService = settingService;
  }
}
