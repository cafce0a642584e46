/*
 * Injects an AttrsPresenter with four values taken from providers: lifecycle owner and context
 * through BasePresenterMembersInjector, then the attribute API and the authorization service
 * through the two static setters below. Nothing is fetched at construction. injectMembers calls
 * get() on each provider once, in a fixed order, and writes the result into the matching field.
 */
package com.kotlin.goodscenter.ui.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.goodscenter.service.AttrApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class AttrsPresenterMembersInjector
    implements MembersInjector<AttrsPresenter> {
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AttrApi> attrServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  /**
   * Keeps the four providers for later use. They are not validated here, so a bad provider only
   * fails at the first injectMembers call.
   */
  public AttrsPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<AttrApi> attrServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.attrServiceProvider = attrServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
  }

  public static MembersInjector<AttrsPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<AttrApi> attrServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    // Adds nothing beyond the constructor; it exists so callers can obtain the injector through
    // the MembersInjector interface type.
    return new AttrsPresenterMembersInjector(lifecycleOwnerProvider, contextProvider,
        attrServiceProvider, authorizationServiceProvider);
  }

  @Override
  public void injectMembers(AttrsPresenter instance) {
    // Base fields first, then attrService, then authorizationService. A provider that throws
    // partway leaves the earlier fields written and the later ones untouched.
    BasePresenterMembersInjector.injectLifecycleOwner(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectAttrService(instance, attrServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.AttrsPresenter.attrService")
  public static void injectAttrService(AttrsPresenter instance,
      AttrApi attrService) {
    // Writes the field directly, so AttrsPresenter.attrService must be accessible from this
    // package.
    instance.attrService = attrService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.AttrsPresenter.authorizationService")
  public static void injectAuthorizationService(AttrsPresenter instance,
      AuthorizationService authorizationService) {
    // Independent of injectAttrService; either can be called alone on an existing presenter.
    instance.authorizationService = authorizationService;
  }
}
