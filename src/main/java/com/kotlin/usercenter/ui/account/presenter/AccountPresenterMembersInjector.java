/*
 * Fills five dependency fields of an existing AcountPresenter. The lifecycle owner and context go
 * through BasePresenterMembersInjector's static helpers into inherited fields, while the account,
 * common and login services go through this class's setters. injectMembers calls get() on every
 * stored Provider each time it runs, so nothing is resolved at construction.
 */
package com.kotlin.usercenter.ui.account.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.usercenter.service.AccountService;
import com.kotlin.usercenter.service.LoginService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class AccountPresenterMembersInjector implements MembersInjector<AcountPresenter> {
  private final Provider<LifecycleOwner> lifecycleOwner;

  private final Provider<Context> context;

  private final Provider<AccountService> accountService;

  private final Provider<ApiService> commonService;

  /**
   * Typed as LoginService, this Provider is written into AcountPresenter's userService field by
   * injectUserService.
   */
  private final Provider<LoginService> userService;

  public AccountPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwner,
      Provider<Context> context, Provider<AccountService> accountService,
      Provider<ApiService> commonService, Provider<LoginService> userService) {
    this.lifecycleOwner = lifecycleOwner;
    this.context = context;
    this.accountService = accountService;
    this.commonService = commonService;
    this.userService = userService;
  }

  @Override
  public void injectMembers(AcountPresenter instance) {
    // Base fields are set first, then the three fields declared on AcountPresenter, and each get()
    // value is assigned without a null check.
    BasePresenterMembersInjector.lifecycleProvider(instance, lifecycleOwner.get());
    BasePresenterMembersInjector.context(instance, context.get());
    injectAccountService(instance, accountService.get());
    injectCommonService(instance, commonService.get());
    injectUserService(instance, userService.get());
  }

  /**
   * Takes the same parameters, in the same order, as the constructor and returns the injector as
   * the MembersInjector interface.
   */
  public static MembersInjector<AcountPresenter> create(
      Provider<LifecycleOwner> lifecycleOwner, Provider<Context> context,
      Provider<AccountService> accountService, Provider<ApiService> commonService,
      Provider<LoginService> userService) {
    return new AccountPresenterMembersInjector(lifecycleOwner, context, accountService, commonService, userService)
;  }

  /**
   * Assigns the field directly, so accountService must be non-private in AcountPresenter; the
   * annotation holds that field's fully qualified name. It can be called alone to set just this
   * one field.
   */
  @InjectedFieldSignature("com.kotlin.usercenter.ui.account.presenter.AcountPresenter.accountService")
  public static void injectAccountService(AcountPresenter instance, AccountService accountService) {
    instance.accountService = accountService;
  }

  @InjectedFieldSignature("com.kotlin.usercenter.ui.account.presenter.AcountPresenter.commonService")
  public static void injectCommonService(AcountPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.usercenter.ui.account.presenter.AcountPresenter.userService")
  public static void injectUserService(AcountPresenter instance, LoginService userService) {
    instance.userService = userService;
  }
}
