/*
 * Fills the service fields of an already-built PromotionPresenter from seven javax.inject
 * providers, following Dagger's MembersInjector contract. The constructor, or the static create
 * factory that forwards to it, captures the providers. Each injectMembers call then pulls one
 * value from every provider and stores it on the presenter. The lifecycle owner and context go
 * through the shared base-presenter injector first, then the five promotion-specific services are
 * set through the static inject methods, which a caller can also use alone to set one field.
 */
package com.kotlin.marketing.ui.base.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.ShareApi;
import com.kotlin.business.service.TagApi;
import com.kotlin.clientcenter.service.ClientApi;
import com.kotlin.marketing.service.PromotionApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class PromotionPresenterMembersInjector implements MembersInjector<PromotionPresenter> {
  /**
   * Providers are held instead of values, so nothing is resolved until injectMembers runs, and
   * every later injection asks each provider again.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PromotionApi> marketingServiceProvider;

  private final Provider<ShareApi> shareServiceProvider;

  private final Provider<TagApi> tagServiceProvider;

  private final Provider<ApiService> commonServiceProvider;

  private final Provider<ClientApi> clientServiceProvider;

  public PromotionPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<PromotionApi> marketingServiceProvider,
      Provider<ShareApi> shareServiceProvider, Provider<TagApi> tagServiceProvider,
      Provider<ApiService> commonServiceProvider, Provider<ClientApi> clientServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.marketingServiceProvider = marketingServiceProvider;
    this.shareServiceProvider = shareServiceProvider;
    this.tagServiceProvider = tagServiceProvider;
    this.commonServiceProvider = commonServiceProvider;
    this.clientServiceProvider = clientServiceProvider;
  }

  /**
   * Static factory that only forwards the seven providers to the constructor in the same order;
   * all seven parameter types differ, so a swapped argument fails to compile instead of wiring the
   * wrong service.
   */
  public static MembersInjector<PromotionPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<PromotionApi> marketingServiceProvider, Provider<ShareApi> shareServiceProvider,
      Provider<TagApi> tagServiceProvider, Provider<ApiService> commonServiceProvider,
      Provider<ClientApi> clientServiceProvider) {
    return new PromotionPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, marketingServiceProvider, shareServiceProvider, tagServiceProvider, commonServiceProvider, clientServiceProvider);
  }

  @Override
  public void injectMembers(PromotionPresenter instance) {
    // Base fields are set before the presenter's own services; each get() result is stored exactly
    // as returned with no null check, and injecting the same presenter twice overwrites all seven
    // fields with new provider results.
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectMarketingService(instance, marketingServiceProvider.get());
    injectShareService(instance, shareServiceProvider.get());
    injectTagService(instance, tagServiceProvider.get());
    injectCommonService(instance, commonServiceProvider.get());
    injectClientService(instance, clientServiceProvider.get());
  }

  /**
   * The annotation records the fully qualified field this setter writes; the direct assignment
   * means marketingService must be reachable from code in this package.
   */
  @InjectedFieldSignature("com.kotlin.marketing.ui.base.presenter.PromotionPresenter.marketingService")
  public static void injectMarketingService(PromotionPresenter instance,
      PromotionApi marketingService) {
    instance.marketingService = marketingService;
  }

  @InjectedFieldSignature("com.kotlin.marketing.ui.base.presenter.PromotionPresenter.shareService")
  public static void injectShareService(PromotionPresenter instance, ShareApi shareService) {
    instance.shareService = shareService;
  }

  @InjectedFieldSignature("com.kotlin.marketing.ui.base.presenter.PromotionPresenter.tagService")
  public static void injectTagService(PromotionPresenter instance, TagApi tagService) {
    instance.tagService = tagService;
  }

  @InjectedFieldSignature("com.kotlin.marketing.ui.base.presenter.PromotionPresenter.commonService")
  public static void injectCommonService(PromotionPresenter instance, ApiService commonService) {
    instance.commonService = commonService;
  }

  @InjectedFieldSignature("com.kotlin.marketing.ui.base.presenter.PromotionPresenter.clientService")
  public static void injectClientService(PromotionPresenter instance, ClientApi clientService) {
    // Last of the five presenter-specific setters; like the others it stores whatever it is given,
    // null included, and runs only when called.
    instance.clientService = clientService;
  }
}
