/*
 * Fills a GoodsScanPresenter's injected fields from five Dagger providers. injectMembers first
 * sets the lifecycle owner and context through the shared BasePresenterMembersInjector helpers,
 * then sets the manager, goods search and common service fields through the static methods below.
 * Each injection calls get() once on every provider, so whether instances are shared depends on
 * how the providers are bound.
 */
package com.kotlin.business.ui.present;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.GoodsSearchService;
import com.kotlin.business.service.ManagerApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class GoodsScanPresenterMembersInjector implements dagger.MembersInjector<GoodsScanPresenter> {
  private final Provider<ManagerApi> managerServiceProvider;

  private final Provider<GoodsSearchService> goodsSearchServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Providers are only stored here; nothing is requested from them until injectMembers runs.
   */
  public GoodsScanPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<ManagerApi> managerServiceProvider,
      Provider<GoodsSearchService> goodsSearchServiceProvider,
      Provider<ApiService> commonServiceProvider) {
    this.managerServiceProvider = managerServiceProvider;
    this.goodsSearchServiceProvider = goodsSearchServiceProvider;
    this.commonServiceProvider = commonServiceProvider;

    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Builds the same injector as the constructor and takes its parameters in the same order.
   */
  public static dagger.MembersInjector<GoodsScanPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<ManagerApi> managerServiceProvider,
      Provider<GoodsSearchService> goodsSearchServiceProvider,
      Provider<ApiService> commonServiceProvider) {
    return new GoodsScanPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, managerServiceProvider, goodsSearchServiceProvider, commonServiceProvider);
  }

  @Override
  public void injectMembers(GoodsScanPresenter instance) {
    // Base presenter fields are written before the presenter's own, so the context and lifecycle
    // owner are already in place when the service fields are set.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectManagerService(instance, managerServiceProvider.get());
    injectGoodsSearchService(instance, goodsSearchServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
  }

  /**
   * Writes the field directly, so commonService must stay visible to this package; the annotation
   * names the field it fills.
   */
  @InjectedFieldSignature("com.kotlin.business.ui.present.GoodsScanPresenter.commonService")
  public static void injectCommonService(GoodsScanPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.business.ui.present.GoodsScanPresenter.goodsSearchService")
  public static void injectGoodsSearchService(GoodsScanPresenter instance,
      GoodsSearchService goodsSearchService) {
    instance.goodsSearchService = goodsSearchService;
  }

  /**
   * Sets managerService the same way, and it is the first service field injectMembers writes.
   */
  @InjectedFieldSignature("com.kotlin.business.ui.present.GoodsScanPresenter.managerService")
  public static void injectManagerService(GoodsScanPresenter instance, ManagerApi managerService) {
    instance.managerService = managerService;
  }
}
