/*
 * Fills the four dependency fields of an existing ClientFinancePresenter and never constructs one.
 * injectMembers calls get() on each stored Provider and hands the result on. The lifecycle owner
 * and context go to BasePresenterMembersInjector's static helpers for the inherited fields, then
 * the finance and common services go to this class's setters. The Providers are read at each
 * injection, not at construction.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.FinanceService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ClientFinancePresenterMembersInjector implements MembersInjector<ClientFinancePresenter> {
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  private final Provider<FinanceService> financeService;

  private final Provider<ApiService> commonService;

  public ClientFinancePresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<FinanceService> financeService,
      Provider<ApiService> commonService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.financeService = financeService;
    this.commonService = commonService;
  }

  @Override
  public void injectMembers(ClientFinancePresenter instance) {
    // Inherited fields come first, because the two setters below only write fields declared on
    // ClientFinancePresenter itself.
    BasePresenterMembersInjector.lifecycleProvider(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.context(instance, context.get());
    injectFinanceService(instance, financeService.get());
    injectCommonService(instance, commonService.get());
  }

  /**
   * Takes the same arguments, in the same order, as the constructor and returns the injector typed
   * as the MembersInjector interface.
   */
  public static MembersInjector<ClientFinancePresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<FinanceService> financeService, Provider<ApiService> commonService) {
    return new ClientFinancePresenterMembersInjector(lifecycleOwner, context, financeService, commonService)
;  }

  /**
   * Writing the field directly requires financeService to be non-private on
   * ClientFinancePresenter, and whatever value is passed, null included, is stored unchecked.
   */
  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.detail.finance.presenter.ClientFinancePresenter.financeService")
  public static void injectFinanceService(ClientFinancePresenter instance,
      FinanceService financeService) {
    instance.financeService = financeService;
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.detail.finance.presenter.ClientFinancePresenter.commonService")
  public static void injectCommonService(ClientFinancePresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }
}
