/*
 * Fills the four injectable fields of an existing GoodsSettingPresenter from Dagger Provider
 * objects held since construction. injectMembers first passes the lifecycle owner and context to
 * BasePresenterMembersInjector for the inherited fields. It then sets this class's own two service
 * fields through the public static setters, which a caller holding a single value can also use
 * directly.
 */
package com.kotlin.altaria.ui.presenter.goods;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.altaria.service.GoodsApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class GoodsSettingPresenterMembersInjector implements MembersInjector<GoodsSettingPresenter> {
  /**
   * Each Provider is read again on every injectMembers call, so whether two presenters share one
   * instance depends on how the provider was bound, not on this class.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<GoodsApi> goodsConfigServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  public GoodsSettingPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<GoodsApi> goodsConfigServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.goodsConfigServiceProvider = goodsConfigServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
  }

  @Override
  public void injectMembers(GoodsSettingPresenter instance) {
    // If any get() throws, fields assigned by earlier lines stay set and later ones keep their
    // prior values, so this order decides what a partly injected presenter holds.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectGoodsConfigService(instance, goodsConfigServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
  }

  public static MembersInjector<GoodsSettingPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<GoodsApi> goodsConfigServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    return new GoodsSettingPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, goodsConfigServiceProvider, authorizationServiceProvider);
  }

  /**
   * Writes the presenter's field directly, so that field must be reachable from this package; a
   * null value is stored as is, and a null instance throws NullPointerException.
   */
  @InjectedFieldSignature("com.kotlin.altaria.ui.presenter.goods.GoodsSettingPresenter.goodsConfigService")
  public static void injectGoodsConfigService(GoodsSettingPresenter instance,
      GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.presenter.goods.GoodsSettingPresenter.authorizationService")
  public static void injectAuthorizationService(GoodsSettingPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }
}
