/*
 * Fills the seven injectable service fields of a CartPresenter from Dagger providers. The
 * constructor, or the create factory, which only forwards its arguments in the same order, stores
 * one Provider per field. Later, injectMembers asks each provider for a value and hands it to the
 * matching static inject method, which writes it straight onto the presenter. The static methods
 * can also be called on their own to set a single field, and the InjectedFieldSignature annotation
 * on each names the presenter field it writes.
 */
package com.zenvidex.xstore.talrinor.home.persenter;

import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.GoodsSearchService;
import com.kotlin.business.service.ShareApi;
import com.kotlin.ordercenter.service.CartService;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.altaria.service.SettingConfigApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class CartPresenterMembersInjector implements dagger.MembersInjector<CartPresenter> {
  /**
   * Each provider is held instead of its value, so every injectMembers call asks the provider
   * again. Whether that yields a shared object or a fresh one depends on how the binding is scoped
   * elsewhere.
   */
  private final Provider<CartService> cartService;

  /**
   * Field names follow the presenter's fields rather than the service types: goodsConfigService
   * supplies a GoodsApi, commonService an ApiService, settingService a SettingConfigApi and
   * shareService a ShareApi.
   */
  private final Provider<GoodsApi> goodsConfigService;

  private final Provider<ApiService> commonService;

  private final Provider<SettingConfigApi> settingService;

  private final Provider<GoodsSearchService> goodsSearchService;

  private final Provider<AuthorizationService> authorizationService;

  private final Provider<ShareApi> shareService;

  /**
   * All seven parameters have distinct types, so passing one in the wrong position fails to
   * compile instead of wiring the wrong service.
   */
  public CartPresenterMembersInjector(Provider<CartService> cartService,
      Provider<GoodsApi> goodsConfigService, Provider<ApiService> commonService,
      Provider<SettingConfigApi> settingService, Provider<GoodsSearchService> goodsSearchService,
      Provider<AuthorizationService> authorizationService,
      Provider<ShareApi> shareService) {
    this.cartService = cartService;
    this.goodsConfigService = goodsConfigService;
    this.commonService = commonService;
    this.settingService = settingService;
    this.goodsSearchService = goodsSearchService;
    this.authorizationService = authorizationService;
    this.shareService = shareService;
  }

  @Override
  public void injectMembers(CartPresenter instance) {
    injectCartService(instance, cartService.get());
    injectGoodsConfigService(instance, goodsConfigService.get());
    injectCommonService(instance, commonService.get());
    injectSettingService(instance, settingService.get());
    injectGoodsSearchService(instance, goodsSearchService.get());
    injectAuthorizationService(instance, authorizationService.get());
    injectShareService(instance, shareService.get());
  }

  public static dagger.MembersInjector<CartPresenter> create(Provider<CartService> cartService,
      Provider<GoodsApi> goodsConfigService, Provider<ApiService> commonService,
      Provider<SettingConfigApi> settingService, Provider<GoodsSearchService> goodsSearchService,
      Provider<AuthorizationService> authorizationService,
      Provider<ShareApi> shareService) {
    return new CartPresenterMembersInjector(cartService, goodsConfigService, commonService, settingService, goodsSearchService, authorizationService, shareService);
  }

  /**
   * The field is assigned directly, so CartPresenter.authorizationService must stay visible within
   * this package; making it private breaks compilation here.
   */
  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.authorizationService")
  public static void injectAuthorizationService(CartPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.cartService")
  public static void injectCartService(CartPresenter instance, CartService cartService) {
    instance.cartService = cartService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.commonService")
  public static void injectCommonService(CartPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.goodsConfigService")
  public static void injectGoodsConfigService(CartPresenter instance,
      GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.goodsSearchService")
  public static void injectGoodsSearchService(CartPresenter instance,
      GoodsSearchService goodsSearchService) {
    instance.goodsSearchService = goodsSearchService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.settingService")
  public static void injectSettingService(CartPresenter instance, SettingConfigApi settingService) {
    instance.settingService = settingService;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.persenter.CartPresenter.shareService")
  public static void injectShareService(CartPresenter instance, ShareApi shareService) {
    instance.shareService = shareService;
  }
}
