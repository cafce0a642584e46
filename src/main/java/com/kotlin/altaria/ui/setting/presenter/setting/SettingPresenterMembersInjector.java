/*
 * Sets the dependency fields of an existing SettingPresenter from seven Providers that are stored
 * at construction. injectMembers calls get() on each Provider and passes the value on. The
 * lifecycle owner and context go through BasePresenterMembersInjector's static helpers, which set
 * inherited base-presenter fields. The five service values go through this class's own static
 * setters. The Providers are the only shared state, and get() is called on every one of them again
 * each time injectMembers runs.
 */
package com.kotlin.altaria.ui.setting.presenter.setting;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.ManagerApi;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.altaria.service.SettingConfigApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Fills the injectable fields of a SettingPresenter that already exists; it never constructs one.
 * Its injectMembers overrides the method declared by MembersInjector.
 */
@DaggerGenerated
@QualifierMetadata
public final class SettingPresenterMembersInjector implements MembersInjector<SettingPresenter> {
  /**
   * Supplies the LifecycleOwner for the base presenter's lifecycle field. Like every Provider
   * here, it is read only inside injectMembers and never at construction.
   */
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  private final Provider<SettingConfigApi> settingService;

  private final Provider<GoodsApi> goodsConfigService;

  private final Provider<ManagerApi> managerService;

  private final Provider<ApiService> commonService;

  private final Provider<AuthorizationService> authorizationService;

  /**
   * Only stores the Providers and resolves nothing, so a binding that cannot yet supply a value
   * causes no problem until injectMembers runs.
   */
  public SettingPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<SettingConfigApi> settingService,
      Provider<GoodsApi> goodsConfigService, Provider<ManagerApi> managerService,
      Provider<ApiService> commonService, Provider<AuthorizationService> authorizationService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.settingService = settingService;
    this.goodsConfigService = goodsConfigService;
    this.managerService = managerService;
    this.commonService = commonService;
    this.authorizationService = authorizationService;
  }

  @Override
  public void injectMembers(SettingPresenter instance) {
    // The two inherited fields are filled first through the base injector's helpers, because the
    // setters in this class only reach fields declared on SettingPresenter itself.
    BasePresenterMembersInjector.lifecycleProvider(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.context(instance, context.get());
    // Each service is fetched with get() and assigned without a null check, so a Provider that
    // returns null leaves that field null.
    injectSettingService(instance, settingService.get());
    injectGoodsConfigService(instance, goodsConfigService.get());
    injectManagerService(instance, managerService.get());
    injectCommonService(instance, commonService.get());
    injectAuthorizationService(instance, authorizationService.get());
  }

  /**
   * Returns a new injector typed as the MembersInjector interface and takes the same arguments, in
   * the same order, as the constructor.
   */
  public static MembersInjector<SettingPresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<SettingConfigApi> settingService, Provider<GoodsApi> goodsConfigService,
      Provider<ManagerApi> managerService, Provider<ApiService> commonService,
      Provider<AuthorizationService> authorizationService) {
    return new SettingPresenterMembersInjector(lifecycleOwner, context, settingService, goodsConfigService, managerService, commonService, authorizationService)
;  }

  /**
   * Writes straight to the field, so settingService on SettingPresenter must not be private; the
   * annotation records that field's fully qualified name. The method can also be called alone to
   * set just this one dependency, the same way this class calls BasePresenterMembersInjector's
   * helpers.
   */
  @InjectedFieldSignature("com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter.settingService")
  public static void injectSettingService(SettingPresenter instance, SettingConfigApi settingService
      ) {
    instance.settingService = settingService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter.goodsConfigService")
  public static void injectGoodsConfigService(SettingPresenter instance,
      GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter.managerService")
  public static void injectManagerService(SettingPresenter instance, ManagerApi managerService) {
    instance.managerService = managerService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter.commonService")
  public static void injectCommonService(SettingPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter.authorizationService")
  public static void injectAuthorizationService(SettingPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }
}
