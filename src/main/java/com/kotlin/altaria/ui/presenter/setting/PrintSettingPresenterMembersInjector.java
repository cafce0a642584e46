/*
 * Sets six fields on a PrintSettingPresenter. The lifecycle owner and context go through
 * BasePresenterMembersInjector, then settingService, goodsConfigService, authorizationService and
 * commonService go through this class's own static setters. The injector keeps one Provider per
 * field, fixed at construction, and reads each one once per injectMembers call, in that order.
 */
package com.kotlin.altaria.ui.presenter.setting;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.altaria.service.PrintApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class PrintSettingPresenterMembersInjector implements MembersInjector<PrintSettingPresenter> {
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PrintApi> settingServiceProvider;

  private final Provider<GoodsApi> goodsConfigServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  /**
   * The six providers are never replaced after the constructor, so one injector can fill many
   * presenters, each getting whatever its providers return at that moment.
   */
  private final Provider<ApiService> commonServiceProvider;

  public PrintSettingPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<PrintApi> settingServiceProvider,
      Provider<GoodsApi> goodsConfigServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ApiService> commonServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.settingServiceProvider = settingServiceProvider;
    this.goodsConfigServiceProvider = goodsConfigServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.commonServiceProvider = commonServiceProvider;
  }

  @Override
  public void injectMembers(PrintSettingPresenter instance) {
    // Base-class fields go in before the subclass ones; with six sequential get() calls, a failure
    // at the fourth, for example, leaves lifecycle, context and settingService set while
    // goodsConfigService, authorizationService and commonService keep their earlier values.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectSettingService(instance, settingServiceProvider.get());
    injectGoodsConfigService(instance, goodsConfigServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
  }

  /**
   * Takes the providers in the order the constructor expects and passes them on unchanged; no
   * provider is called until injectMembers runs.
   */
  public static MembersInjector<PrintSettingPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<PrintApi> settingServiceProvider,
      Provider<GoodsApi> goodsConfigServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<ApiService> commonServiceProvider) {
    return new PrintSettingPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, settingServiceProvider, goodsConfigServiceProvider, authorizationServiceProvider, commonServiceProvider);
  }

  /**
   * The annotation string names the target field; the setter writes it with no null check, so a
   * null settingService from the caller is stored as null.
   */
  @InjectedFieldSignature("com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter.settingService")
  public static void injectSettingService(PrintSettingPresenter instance,
      PrintApi settingService) {
    instance.settingService = settingService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter.goodsConfigService")
  public static void injectGoodsConfigService(PrintSettingPresenter instance,
      GoodsApi goodsConfigService) {
    instance.goodsConfigService = goodsConfigService;
  }

  @InjectedFieldSignature("com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter.authorizationService")
  public static void injectAuthorizationService(PrintSettingPresenter instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  /**
   * Like the other setters, this overwrites any value the field already had, so calling it after
   * injectMembers replaces the injected commonService.
   */
  @InjectedFieldSignature("com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter.commonService")
  public static void injectCommonService(PrintSettingPresenter instance,
      ApiService commonService) {
    instance.commonService = commonService;
  }
}
