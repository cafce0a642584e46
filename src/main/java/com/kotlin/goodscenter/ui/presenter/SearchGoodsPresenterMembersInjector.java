/*
 * Injects a SearchGoodsPresenter with five dependencies drawn from providers kept since
 * construction. The lifecycle owner and context go through BasePresenterMembersInjector, then the
 * category API, the tag API and the altaria goods API are written by this class's static setters.
 * Only the altaria GoodsApi appears here, under the name goodsConfigService. injectMembers calls
 * each provider's get() once per injected presenter, in a fixed order.
 */
package com.kotlin.goodscenter.ui.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.TagApi;
import com.kotlin.goodscenter.service.CategoryApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class SearchGoodsPresenterMembersInjector
    implements MembersInjector<SearchGoodsPresenter> {
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  /**
   * The same goodscenter CategoryApi type that CateGoryPresenter receives, here written to
   * SearchGoodsPresenter.categoriesService.
   */
  private final Provider<CategoryApi> categoriesServiceProvider;

  /**
   * TagApi comes from the business package, not goodscenter.
   */
  private final Provider<TagApi> tagServiceProvider;

  /**
   * Fully qualified because the altaria GoodsApi shares its simple name with the goodscenter
   * interface. Only the altaria one is used in this class.
   */
  private final Provider<com.kotlin.altaria.service.GoodsApi> goodsConfigServiceProvider;

  public SearchGoodsPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<CategoryApi> categoriesServiceProvider,
      Provider<TagApi> tagServiceProvider,
      Provider<com.kotlin.altaria.service.GoodsApi> goodsConfigServiceProvider) {
    // Stores the five providers exactly as passed; none is called or checked until injection.
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.categoriesServiceProvider = categoriesServiceProvider;
    this.tagServiceProvider = tagServiceProvider;
    this.goodsConfigServiceProvider = goodsConfigServiceProvider;
  }

  public static MembersInjector<SearchGoodsPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<CategoryApi> categoriesServiceProvider, Provider<TagApi> tagServiceProvider,
      Provider<com.kotlin.altaria.service.GoodsApi> goodsConfigServiceProvider) {
    // Same argument order as the constructor: lifecycle owner, context, categories, tags, then
    // goods config.
    return new SearchGoodsPresenterMembersInjector(lifecycleOwnerProvider, contextProvider,
        categoriesServiceProvider, tagServiceProvider, goodsConfigServiceProvider);
  }

  @Override
  public void injectMembers(SearchGoodsPresenter instance) {
    // Fields are written in this order, so a throwing provider leaves the earlier fields set and
    // the later ones as they were. For example, a failing tag provider leaves goodsConfigService
    // untouched.
    BasePresenterMembersInjector.injectLifecycleOwner(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectCategoriesService(instance, categoriesServiceProvider.get());
    injectTagService(instance, tagServiceProvider.get());
    injectGoodsConfigService(instance, goodsConfigServiceProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.SearchGoodsPresenter.categoriesService")
  public static void injectCategoriesService(SearchGoodsPresenter instance,
      CategoryApi categoriesService) {
    // A direct field write, so categoriesService must be non-private in SearchGoodsPresenter.
    instance.categoriesService = categoriesService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.SearchGoodsPresenter.tagService")
  public static void injectTagService(SearchGoodsPresenter instance,
      TagApi tagService) {
    // Can be called alone to swap the tag API on an already built presenter.
    instance.tagService = tagService;
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.presenter.SearchGoodsPresenter.goodsConfigService")
  public static void injectGoodsConfigService(SearchGoodsPresenter instance,
      com.kotlin.altaria.service.GoodsApi goodsConfigService) {
    // The parameter is the altaria GoodsApi, matching the fully qualified provider field.
    instance.goodsConfigService = goodsConfigService;
  }
}
