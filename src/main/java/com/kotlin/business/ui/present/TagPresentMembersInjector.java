/*
 * Fills a TagPresent's injected fields from four Dagger providers. injectMembers sets the
 * lifecycle owner and context through BasePresenterMembersInjector, then the tag service and
 * authorization service through the static setters below. Each injection requests one value from
 * every provider.
 */
package com.kotlin.business.ui.present;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.TagApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class TagPresentMembersInjector implements dagger.MembersInjector<TagPresent> {
  private final Provider<TagApi> tagServiceProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Stores the providers without calling them; values are fetched only when injectMembers runs.
   */
  public TagPresentMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<TagApi> tagServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    this.tagServiceProvider = tagServiceProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;

    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
  }

  public static dagger.MembersInjector<TagPresent> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<TagApi> tagServiceProvider,
      Provider<AuthorizationService> authorizationServiceProvider) {
    return new TagPresentMembersInjector(lifecycleOwnerProvider, contextProvider, tagServiceProvider, authorizationServiceProvider);
  }

  @Override
  public void injectMembers(TagPresent instance) {
    // Base fields come first, then tagService, then authorizationService.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectTagService(instance, tagServiceProvider.get());
    injectAuthorizationService(instance, authorizationServiceProvider.get());
  }

  /**
   * Assigns the field directly, so authorizationService must stay visible to this package; the
   * annotation names that field.
   */
  @InjectedFieldSignature("com.kotlin.business.ui.present.TagPresent.authorizationService")
  public static void injectAuthorizationService(TagPresent instance,
      AuthorizationService authorizationService) {
    instance.authorizationService = authorizationService;
  }

  @InjectedFieldSignature("com.kotlin.business.ui.present.TagPresent.tagService")
  public static void injectTagService(TagPresent instance, TagApi tagService) {
    instance.tagService = tagService;
  }
}
