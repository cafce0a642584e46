/*
 * Fills eleven fields of an OrderPresenter. The lifecycle owner and context go through
 * BasePresenterMembersInjector, followed by nine of the class's own fields: cartService,
 * orderService, financeService, staffService, printService, authorizationService, shareService,
 * commonService and searchService. Each value comes from a Provider fixed at construction and is
 * read once per injectMembers call, in that order. create and the public constructor build the
 * same injector, and the public static setters let a caller assign any one field alone.
 */
package com.kotlin.purchaseorder.ui.order.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.FinanceService;
import com.kotlin.business.service.ShareService;
import com.kotlin.goodscenter.service.SearchApi;
import com.kotlin.purchaseorder.service.PurchaseCartService;
import com.kotlin.purchaseorder.service.PurchaseOrderService;
import com.kotlin.altaria.service.PrintApi;
import com.kotlin.usercenter.service.StaffService;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class OrderPresenterMembersInjector implements MembersInjector<OrderPresenter> {
  /**
   * Holding providers rather than values defers resolution: no get() runs until injectMembers, and
   * each later call to it reads the providers again.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PurchaseCartService> cartServiceProvider;

  private final Provider<PurchaseOrderService> orderServiceProvider;

  private final Provider<FinanceService> financeServiceProvider;

  private final Provider<StaffService> staffServiceProvider;

  /**
   * printServiceProvider supplies PrintApi, and searchServiceProvider below supplies SearchApi;
   * each provider's type must match the presenter field its setter writes, or the assignment will
   * not compile.
   */
  private final Provider<PrintApi> printServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<ShareService> shareServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  private final Provider<SearchApi> searchServiceProvider;

  /**
   * All eleven provider types are distinct, so arguments passed in the wrong order fail to compile
   * instead of putting one service in another's field.
   */
  public OrderPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<PurchaseCartService> cartServiceProvider,
      Provider<PurchaseOrderService> orderServiceProvider,
      Provider<FinanceService> financeServiceProvider, Provider<StaffService> staffServiceProvider,
      Provider<PrintApi> printServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareService> shareServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SearchApi> searchServiceProvider) {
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
  }

  @Override
  public void injectMembers(OrderPresenter instance) {
    // Eleven sequential get() calls run here; if the seventh, printServiceProvider, throws,
    // lifecycle, context and the cart, order, finance and staff services are set, while print,
    // authorization, share, common and search keep their earlier values.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectCartService(instance, cartServiceProvider.get());
    injectOrderService(instance, orderServiceProvider.get());
    injectFinanceService(instance, financeServiceProvider.get());
    injectStaffService(instance, staffServiceProvider.get());
    injectPrintService(instance, printServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
    injectShareService(instance, shareServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
    // searchService is assigned last, so it stays at its prior value whenever any earlier provider
    // throws.
    injectSearchService(instance, searchServiceProvider.get());
  }

  public static MembersInjector<OrderPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<PurchaseCartService> cartServiceProvider,
      Provider<PurchaseOrderService> orderServiceProvider,
      Provider<FinanceService> financeServiceProvider, Provider<StaffService> staffServiceProvider,
      Provider<PrintApi> printServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareService> shareServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SearchApi> searchServiceProvider) {
    // Passes the providers on unchanged; nothing is fetched from them here.
    return new OrderPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, cartServiceProvider, orderServiceProvider, financeServiceProvider, staffServiceProvider, printServiceProvider, authorizationServiceProvider, shareServiceProvider, commonServiceProvider, searchServiceProvider);
  }

  /**
   * Assigns the field directly with no null check; a null argument is stored as null, and a null
   * instance throws NullPointerException at the assignment.
   */
  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.cartService")
  public static void injectCartService(OrderPresenter instance,
      PurchaseCartService cartService) {
    instance.cartService = cartService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.orderService")
  public static void injectOrderService(OrderPresenter instance,
      PurchaseOrderService orderService) {
    instance.orderService = orderService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.financeService")
  public static void injectFinanceService(OrderPresenter instance,
      FinanceService financeService) {
    instance.financeService = financeService;
  }

  /**
   * Like every setter here, this overwrites the field, so calling it after injectMembers replaces
   * the injected staffService.
   */
  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.staffService")
  public static void injectStaffService(OrderPresenter instance, StaffService staffService) {
    instance.staffService = staffService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.printService")
  public static void injectPrintService(OrderPresenter instance, PrintApi printService) {
    instance.printService = printService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.authorizationService")
  public static void injectAuthorizationService(OrderPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.shareService")
  public static void injectShareService(OrderPresenter instance, ShareService shareService) {
    instance.shareService = shareService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.commonService")
  public static void injectCommonService(OrderPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  /**
   * The annotation records the field this setter writes; both that string and the body name
   * OrderPresenter.searchService.
   */
  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter.searchService")
  public static void injectSearchService(OrderPresenter instance, SearchApi searchService) {
    instance.searchService = searchService;
  }
}
