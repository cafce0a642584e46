/*
 * Fills the two injectable fields of a GoodsTagSelectActivity from Dagger providers. The tag
 * presenter is handed to the base MVP activity injector, and the goods API is written straight
 * into goodsService. The providers are kept from construction and asked for values only when
 * injectMembers runs, so each injected activity gets whatever the providers return at that moment.
 */
package com.kotlin.goodscenter.ui.create.activity;

import com.kotlin.base.ui.activity.BaseMvpActivityMembersInjector;
import com.kotlin.business.ui.present.TagPresenter;
import com.kotlin.goodscenter.service.GoodsApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class GoodsTagSelectActivityMembersInjector
    implements MembersInjector<GoodsTagSelectActivity> {
  private final Provider<TagPresenter> presenterProvider;

  private final Provider<GoodsApi> goodsServiceProvider;

  public GoodsTagSelectActivityMembersInjector(Provider<TagPresenter> presenterProvider,
      Provider<GoodsApi> goodsServiceProvider) {
    this.presenterProvider = presenterProvider;
    this.goodsServiceProvider = goodsServiceProvider;
  }

  public static MembersInjector<GoodsTagSelectActivity> create(
      Provider<TagPresenter> presenterProvider, Provider<GoodsApi> goodsServiceProvider) {
    return new GoodsTagSelectActivityMembersInjector(presenterProvider, goodsServiceProvider);
  }

  @Override
  public void injectMembers(GoodsTagSelectActivity instance) {
    // The presenter goes through the base activity's injector, so this class never writes that
    // field itself. goodsService is set afterwards; if its provider throws, the presenter is
    // already assigned.
    BaseMvpActivityMembersInjector.injectPresenter(instance, presenterProvider.get());
    injectGoodsService(instance, goodsServiceProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.goodscenter.ui.create.activity.GoodsTagSelectActivity.goodsService")
  public static void injectGoodsService(
      GoodsTagSelectActivity instance, GoodsApi goodsService) {
    // A direct field write, so goodsService must be visible from this package. Being public and
    // static, it can also be called on an activity without building an injector.
    instance.goodsService = goodsService;
  }
}
