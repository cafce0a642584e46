/*
 * Injects a GoodsPresenter with eleven dependencies, each taken from its own Provider held since
 * construction. injectMembers first hands the lifecycle owner and context to
 * BasePresenterMembersInjector, then calls the nine static setters of this class in field order.
 * Two unrelated interfaces both named GoodsApi are involved: the goodscenter one feeds
 * goodsService and the altaria one feeds goodsConfigService. Likewise, GoodsSearchService and
 * SearchApi are separate types written to separate fields. Each setter is a single field
 * assignment, so the presenter's fields must be reachable from this package.
 */
package com.kotlin.goodscenter.ui.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.GoodsSearchService;
import com.kotlin.business.service.ManagerApi;
import com.kotlin.business.service.ShareService;
import com.kotlin.goodscenter.service.GoodsApi;
import com.kotlin.goodscenter.service.SearchApi;
import com.kotlin.usercenter.service.StaffService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class GoodsPresenterMembersInjector
    implements MembersInjector<GoodsPresenter> {
  /**
   * Together with contextProvider, this feeds fields set through BasePresenterMembersInjector. The
   * other nine providers each map to one static setter below.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  /**
   * The goodscenter GoodsApi, imported by simple name. Its altaria counterpart is held in
   * goodsConfigServiceProvider.
   */
  private final Provider<GoodsApi> goodsServiceProvider;

  /**
   * The business-package search service, kept apart from searchServiceProvider, which supplies the
   * goodscenter SearchApi.
   */
  private final Provider<GoodsSearchService> searchGoodsServiceProvider;

  /**
   * The altaria GoodsApi is written fully qualified because the goodscenter GoodsApi already
   * holds the simple name through the import. Importing both would clash.
   */
  private final Provider<com.kotlin.altaria.service.GoodsApi> goodsConfigServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  private final Provider<ManagerApi> managerServiceProvider;

  private final Provider<ShareService> shareServiceProvider;

  private final Provider<StaffService> staffServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<SearchApi> searchServiceProvider;

  /**
   * Stores all eleven providers without calling or checking them. A null provider fails only when
   * injectMembers reaches its get() call.
   */
  public GoodsPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<GoodsApi> goodsServiceProvider,
      Provider<GoodsSearchService> searchGoodsServiceProvider,
      Provider<com.kotlin.altaria.service.GoodsApi> goodsConfigServiceProvider,
      Provider<ApiService> commonServiceProvider, Provider<ManagerApi> managerServiceProvider,
      Provider<ShareService> shareServiceProvider, Provider<StaffService> staffServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<SearchApi> searchServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.goodsServiceProvider = goodsServiceProvider;
    this.searchGoodsServiceProvider = searchGoodsServiceProvider;
    this.goodsConfigServiceProvider = goodsConfigServiceProvider;
    this.commonServiceProvider = commonServiceProvider;
    this.managerServiceProvider = managerServiceProvider;
    this.shareServiceProvider = shareServiceProvider;
    this.staffServiceProvider = staffServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.searchServiceProvider = searchServiceProvider;
  }

  public static MembersInjector<GoodsPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<GoodsApi> goodsServiceProvider,
      Provider<GoodsSearchService> searchGoodsServiceProvider,
      Provider<com.kotlin.altaria.service.GoodsApi> goodsConfigServiceProvider,
      Provider<ApiService> commonServiceProvider,
      Provider<ManagerApi> managerServiceProvider, Provider<ShareService> shareServiceProvider,
      Provider<StaffService> staffServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<SearchApi> searchServiceProvider) {
    // Passes the eleven providers through in the same order the constructor declares them.
    return new GoodsPresenterMembersInjector(lifecycleOwnerProvider, contextProvider,
        goodsServiceProvider, searchGoodsServiceProvider, goodsConfigServiceProvider,
        commonServiceProvider, managerServiceProvider, shareServiceProvider, staffServiceProvider,
        authorizationServiceProvider, searchServiceProvider);
  }

  @Override
  public void injectMembers(GoodsPresenter instance) {
    // Eleven get() calls in total: two values go to the base injector and nine to this class's
    // setters. If one provider throws, every field before it is already assigned and every field
    // after it keeps its prior value.
    BasePresenterMembersInjector.injectLifecycleOwner(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectGoodsService(instance, goodsServiceProvider.get());
    injectSearchGoodsService(instance, searchGoodsServiceProvider.get());
    // Uses the altaria provider. Reordering this line against injectGoodsService changes only
    // which value is fetched first, not which field receives it.
    injectGoodsConfigService(instance, goodsConfigServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
    injectManagerService(instance, managerServiceProvider.get());
    injectShareService(instance, shareServiceProvider.get());
    injectStaffService(instance, staffServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
    // Runs last, so searchService is the only field left unset if any earlier provider throws.
    injectSearchService(instance, searchServiceProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.goodsService")
  public static void injectGoodsService(GoodsPresenter instance, GoodsApi goodsService) {
    // A direct assignment, so GoodsPresenter.goodsService must be visible from this package. The
    // same holds for each setter below.
    instance.goodsService = goodsService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.searchGoodsService")
  public static void injectSearchGoodsService(GoodsPresenter instance,
      GoodsSearchService searchGoodsService) {
    instance.searchGoodsService = searchGoodsService;
  }

  /**
   * This takes the altaria GoodsApi, not the goodscenter one used by injectGoodsService.
   * Passing the other type will not compile.
   */
  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.goodsConfigService")
  public static void injectGoodsConfigService(GoodsPresenter instance,
      com.kotlin.altaria.service.GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.commonService")
  public static void injectCommonService(GoodsPresenter instance, ApiService commonService) {
    // commonService receives the base-package ApiService, not one of the goodscenter or business
    // APIs.
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.managerService")
  public static void injectManagerService(GoodsPresenter instance,
      ManagerApi managerService) {
    // managerService gets the business-package ManagerApi.
    instance.managerService = managerService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.shareService")
  public static void injectShareService(GoodsPresenter instance, ShareService shareService) {
    // Each setter is public static, so any one field can be replaced on an existing presenter
    // without re-running injectMembers.
    instance.shareService = shareService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.staffService")
  public static void injectStaffService(GoodsPresenter instance, StaffService staffService) {
    // StaffService comes from the usercenter package, the only dependency here from that module.
    instance.staffService = staffService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.authorizationService")
  public static void injectAuthorizationService(GoodsPresenter instance,
      AuthorizationService authorizationService) {
    // Same shape as the authorization setters in the other presenter injectors, but it targets
    // GoodsPresenter's own field.
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.GoodsPresenter.searchService")
  public static void injectSearchService(GoodsPresenter instance, SearchApi searchService) {
    // The goodscenter SearchApi, separate from searchGoodsService set earlier.
    instance.searchService = searchService;
  }
}
