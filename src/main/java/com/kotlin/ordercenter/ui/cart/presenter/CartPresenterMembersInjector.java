/*
 * Fills nine dependencies of an existing CartPresenter from javax.inject providers, following
 * Dagger's MembersInjector contract. The constructor, or the static create factory that forwards
 * to it, captures the providers once. After that, injectMembers calls get() on each provider
 * exactly once and assigns the result to the matching presenter field. The lifecycle owner and
 * context are routed through the base-presenter injector before the seven cart-specific services.
 * The public static inject methods let a caller set any single field without building an injector.
 */
package com.kotlin.ordercenter.ui.cart.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.GoodsSearchService;
import com.kotlin.business.service.ShareApi;
import com.kotlin.ordercenter.service.CartService;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.altaria.service.SettingConfigApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class CartPresenterMembersInjector implements MembersInjector<CartPresenter> {
  /**
   * Like the other eight provider fields, it is final and set only in the constructor, so the
   * sources an injector draws from cannot change after it is created.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CartService> cartServiceProvider;

  private final Provider<GoodsApi> goodsConfigServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  private final Provider<SettingConfigApi> settingServiceProvider;

  private final Provider<GoodsSearchService> goodsSearchServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<ShareApi> shareServiceProvider;

  public CartPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<CartService> cartServiceProvider,
      Provider<GoodsApi> goodsConfigServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<SettingConfigApi> settingServiceProvider,
      Provider<GoodsSearchService> goodsSearchServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareApi> shareServiceProvider) {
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

  /**
   * Static factory with the same nine parameters in the same order as the constructor; it keeps no
   * cache, so each call returns a new injector over the given providers.
   */
  public static MembersInjector<CartPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<CartService> cartServiceProvider, Provider<GoodsApi> goodsConfigServiceProvider,
      Provider<ApiService> commonServiceProvider,
      Provider<SettingConfigApi> settingServiceProvider,
      Provider<GoodsSearchService> goodsSearchServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ShareApi> shareServiceProvider) {
    return new CartPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, cartServiceProvider, goodsConfigServiceProvider, commonServiceProvider, settingServiceProvider, goodsSearchServiceProvider, authorizationServiceProvider, shareServiceProvider);
  }

  @Override
  public void injectMembers(CartPresenter instance) {
    // Steps run in a fixed order: base lifecycle owner, base context, then the cart, goods config,
    // common, setting, goods search, authorization and share services. Nine providers mean nine
    // get() calls per injection, so injecting two presenters makes eighteen calls.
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

  /**
   * Assigns straight to the presenter's cartService field, so that field must not be private; the
   * annotation names the exact field this setter targets.
   */
  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.cartService")
  public static void injectCartService(CartPresenter instance, CartService cartService) {
    instance.cartService = cartService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.goodsConfigService")
  public static void injectGoodsConfigService(CartPresenter instance,
      GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.commonService")
  public static void injectCommonService(CartPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  /**
   * Stores whatever is passed, null included; no check here guarantees settingService is set
   * before the presenter uses it.
   */
  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.settingService")
  public static void injectSettingService(CartPresenter instance,
      SettingConfigApi settingService) {
    instance.settingService = settingService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.goodsSearchService")
  public static void injectGoodsSearchService(CartPresenter instance,
      GoodsSearchService goodsSearchService) {
    instance.goodsSearchService = goodsSearchService;
  }

  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.authorizationService")
  public static void injectAuthorizationService(CartPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  /**
   * Last setter called by injectMembers. Code that reads shareService before injection finishes
   * sees the field's earlier value.
   */
  @InjectedFieldSignature("com.kotlin.ordercenter.ui.cart.presenter.CartPresenter.shareService")
  public static void injectShareService(CartPresenter instance, ShareApi shareService) {
    instance.shareService = shareService;
  }
}
