/*
 * Sets four dependencies on a CateGoryPresenter. The lifecycle owner and context go through the
 * shared base presenter injector, then the category API and the authorization service go through
 * this class's own static setters. Each Provider is stored unchanged at construction, and get() is
 * called on it only inside injectMembers, once per injected presenter. The fixed order places the
 * base presenter fields before the presenter-specific services.
 */
package com.kotlin.goodscenter.ui.create.present;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.goodscenter.service.CategoryApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class CateGoryPresenterMembersInjector
    implements MembersInjector<CateGoryPresenter> {
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CategoryApi> categoriesServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  /**
   * Stores the four providers as given, with no check. A null provider surfaces only when
   * injectMembers calls get() on it, as a NullPointerException.
   */
  public CateGoryPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<CategoryApi> categoriesServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.categoriesServiceProvider = categoriesServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
  }

  /**
   * Equivalent to calling the constructor; the parameter order matches it exactly.
   */
  public static MembersInjector<CateGoryPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<CategoryApi> categoriesServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    return new CateGoryPresenterMembersInjector(lifecycleOwnerProvider, contextProvider,
        categoriesServiceProvider, authorizationServiceProvider);
  }

  @Override
  public void injectMembers(CateGoryPresenter instance) {
    // Runs top to bottom with one get() per provider. If, say, the category provider throws, the
    // lifecycle owner and context are already set on the instance, and both services keep their
    // previous values.
    BasePresenterMembersInjector.injectLifecycleOwner(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectCategoriesService(instance, categoriesServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.create.present.CateGoryPresenter.categoriesService")
  public static void injectCategoriesService(CateGoryPresenter instance,
      CategoryApi categoriesService) {
    // A plain assignment, so CateGoryPresenter.categoriesService must be non-private for this
    // same-package write to compile.
    instance.categoriesService = categoriesService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.create.present.CateGoryPresenter.authorizationService")
  public static void injectAuthorizationService(CateGoryPresenter instance,
      AuthorizationService authorizationService) {
    // Same pattern for authorizationService. Since it is public static, a caller can set this one
    // field without touching the other three.
    instance.authorizationService = authorizationService;
  }
}
