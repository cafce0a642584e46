/*
 * Fills ten dependency fields of an existing ClientPresenter: two inherited base-presenter fields
 * and eight services declared on ClientPresenter. The constructor only stores one Provider per
 * field. injectMembers then calls get() on each one, in the order the fields are declared, and
 * passes every value to a static setter. The base fields go through BasePresenterMembersInjector's
 * injectLifecycleProvider and injectContext, and the rest go through this class's own setters.
 * Each of those setters writes a single field and can also be called alone.
 */
package com.kotlin.suppliercenter.ui.client.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.FinanceService;
import com.kotlin.business.service.ShareApi;
import com.kotlin.business.service.TagApi;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.suppliercenter.service.ClientService;
import com.kotlin.usercenter.service.StaffService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ClientPresenterMembersInjector implements MembersInjector<ClientPresenter> {
  /**
   * These Providers are kept unresolved, and get() is called on them only inside injectMembers,
   * once per field per call.
   */
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  private final Provider<ClientService> clientService;

  private final Provider<StaffService> staffService;

  private final Provider<GoodsApi> goodsConfigService;

  private final Provider<TagApi> tagService;

  private final Provider<ApiService> commonService;

  private final Provider<FinanceService> financeService;

  private final Provider<AuthorizationService> authorizationService;

  private final Provider<ShareApi> shareService;

  /**
   * Parameter order is lifecycle owner, context, then the eight services in the order the fields
   * are declared above.
   */
  public ClientPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<ClientService> clientService,
      Provider<StaffService> staffService, Provider<GoodsApi> goodsConfigService,
      Provider<TagApi> tagService, Provider<ApiService> commonService,
      Provider<FinanceService> financeService, Provider<AuthorizationService> authorizationService,
      Provider<ShareApi> shareService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.clientService = clientService;
    this.staffService = staffService;
    this.goodsConfigService = goodsConfigService;
    this.tagService = tagService;
    this.commonService = commonService;
    this.financeService = financeService;
    this.authorizationService = authorizationService;
    this.shareService = shareService;
  }

  @Override
  public void injectMembers(ClientPresenter instance) {
    // The inherited lifecycle and context fields are set through the base injector before any of
    // the eight ClientPresenter fields is written.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.injectContext(instance, context.get());
    // Each get() result is assigned with no null check. If one Provider throws, the fields already
    // set keep their new values and the remaining fields are left as they were.
    injectClientService(instance, clientService.get());
    injectStaffService(instance, staffService.get());
    injectGoodsConfigService(instance, goodsConfigService.get());
    injectTagService(instance, tagService.get());
    injectCommonService(instance, commonService.get());
    injectFinanceService(instance, financeService.get());
    injectAuthorizationService(instance, authorizationService.get());
    injectShareService(instance, shareService.get());
  }

  /**
   * Returns a new injector typed as MembersInjector, and the arguments pass straight to the
   * constructor in the same order.
   */
  public static MembersInjector<ClientPresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<ClientService> clientService, Provider<StaffService> staffService,
      Provider<GoodsApi> goodsConfigService, Provider<TagApi> tagService,
      Provider<ApiService> commonService, Provider<FinanceService> financeService,
      Provider<AuthorizationService> authorizationService, Provider<ShareApi> shareService) {
    return new ClientPresenterMembersInjector(lifecycleOwner, context, clientService, staffService, goodsConfigService, tagService, commonService, financeService, authorizationService, shareService)
;  }

  /**
   * Each static setter below assigns one field directly, so the matching ClientPresenter field
   * must be reachable from this package and therefore not private. The annotation carries that
   * field's fully qualified name.
   */
  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.clientService")
  public static void injectClientService(ClientPresenter instance, ClientService clientService) {
    instance.clientService = clientService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.staffService")
  public static void injectStaffService(ClientPresenter instance, StaffService staffService) {
    instance.staffService = staffService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.goodsConfigService")
  public static void injectGoodsConfigService(ClientPresenter instance,
      GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.tagService")
  public static void injectTagService(ClientPresenter instance, TagApi tagService) {
    instance.tagService = tagService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.commonService")
  public static void injectCommonService(ClientPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.financeService")
  public static void injectFinanceService(ClientPresenter instance, FinanceService financeService) {
    instance.financeService = financeService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.authorizationService")
  public static void injectAuthorizationService(ClientPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  /**
   * Adding or removing a dependency means keeping the Provider field, the constructor, create,
   * injectMembers and a setter like this one all in step.
   */
  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter.shareService")
  public static void injectShareService(ClientPresenter instance, ShareApi shareService) {
    instance.shareService = shareService;
  }
}
