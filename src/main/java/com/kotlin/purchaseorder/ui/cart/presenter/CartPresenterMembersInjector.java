/*
 * Wires nine fields of a CartPresenter from Dagger providers. The two inherited fields go through
 * BasePresenterMembersInjector. Seven of the class's own fields follow through static setters:
 * cartService, goodsConfigService, commonService, settingService, goodsSearchService,
 * authorizationService and shareService. Each provider is kept from construction and called once
 * per injectMembers, in the order listed. The setters are public, so a caller holding one value
 * can set a single field without building the injector.
 */
package com.kotlin.purchaseorder.ui.cart.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.GoodsSearchService;
import com.kotlin.business.service.ShareService;
import com.kotlin.purchaseorder.service.PurchaseCartService;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.altaria.service.SettingConfigApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class CartPresenterMembersInjector implements MembersInjector<CartPresenter> {
  /**
   * Providers are stored rather than their values, so building the injector never calls get();
   * resolution waits until injectMembers runs.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PurchaseCartService> cartServiceProvider;

  private final Provider<GoodsApi> goodsConfigServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  /**
   * settingServiceProvider supplies SettingConfigApi here, so a change to that field's type in
   * CartPresenter must be matched in this field, the constructor, create and injectSettingService
   * together.
   */
  private final Provider<SettingConfigApi> settingServiceProvider;

  private final Provider<GoodsSearchService> goodsSearchServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<ShareService> shareServiceProvider;

  /**
   * All nine provider types differ, so passing two arguments in the wrong order fails to compile
   * instead of wiring one service into another's field.
   */
  public CartPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<PurchaseCartService> cartServiceProvider,
      Provider<GoodsApi> goodsConfigServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SettingConfigApi> settingServiceProvider,
      Provider<GoodsSearchService> goodsSearchServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareService> shareServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.cartServiceProvider = cartServiceProvider;
    this.goodsConfigServiceProvider = goodsConfigServiceProvider;
    this.commonServiceProvider = commonServiceProvider;
    this.settingServiceProvider = settingServiceProvider;
    this.goodsSearchServiceProvider = goodsSearchServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.shareServiceProvider = shareServiceProvider;
  }

  @Override
  public void injectMembers(CartPresenter instance) {
    // The nine get() calls run in sequence; if the sixth, settingServiceProvider, throws,
    // lifecycle, context, cartService, goodsConfigService and commonService are set, while
    // settingService, goodsSearchService, authorizationService and shareService keep whatever they
    // held before.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectCartService(instance, cartServiceProvider.get());
    injectGoodsConfigService(instance, goodsConfigServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
    injectSettingService(instance, settingServiceProvider.get());
    injectGoodsSearchService(instance, goodsSearchServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
    injectShareService(instance, shareServiceProvider.get());
  }

  public static MembersInjector<CartPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<PurchaseCartService> cartServiceProvider,
      Provider<GoodsApi> goodsConfigServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SettingConfigApi> settingServiceProvider,
      Provider<GoodsSearchService> goodsSearchServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareService> shareServiceProvider) {
    // Passes the nine providers through unchanged; calling this or the constructor gives
    // equivalent injectors.
    return new CartPresenterMembersInjector(lifecycleOwnerProvider, contextProvider,
        cartServiceProvider, goodsConfigServiceProvider, commonServiceProvider, settingServiceProvider, goodsSearchServiceProvider, authorizationServiceProvider, shareServiceProvider);
  }

  /**
   * Writes the field directly with no check, so a null cartService is stored, and a second call
   * replaces the earlier value.
   */
  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.cartService")
  public static void injectCartService(CartPresenter instance,
      PurchaseCartService cartService) {
    instance.cartService = cartService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.goodsConfigService")
  public static void injectGoodsConfigService(CartPresenter instance, GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.commonService")
  public static void injectCommonService(CartPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.settingService")
  public static void injectSettingService(CartPresenter instance,
      SettingConfigApi settingService) {
    instance.settingService = settingService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.goodsSearchService")
  public static void injectGoodsSearchService(CartPresenter instance,
      GoodsSearchService goodsSearchService) {
    instance.goodsSearchService = goodsSearchService;
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.authorizationService")
  public static void injectAuthorizationService(CartPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  /**
   * shareService is assigned last by injectMembers, so it keeps its prior value whenever any
   * earlier provider call throws.
   */
  @InjectedFieldSignature("com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter.shareService")
  public static void injectShareService(CartPresenter instance, ShareService shareService) {
    instance.shareService = shareService;
  }
}
