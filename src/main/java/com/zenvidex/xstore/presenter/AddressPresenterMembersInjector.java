/*
 * Sets the fields an AddressViewPresenter receives by injection. Two inherited base-presenter
 * fields go through BasePresenterMembersInjector, then its own appService is set. An instance made
 * by create(...) pulls one value from each provider per injectMembers call. The static
 * injectAppService lets a component set the field with a value it already holds, as
 * ActivityInjectorComponent does.
 */
package com.zenvidex.xstore.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.zenvidex.xstore.service.MapSearchService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class AddressPresenterMembersInjector implements MembersInjector<AddressViewPresenter> {
  /**
   * Providers are only stored here; get() is called on each one once per injectMembers call.
   */
  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<MapSearchService> appServiceProvider;

  public AddressPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<MapSearchService> appServiceProvider) {
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
    this.appServiceProvider = appServiceProvider;
  }

  @Override
  public void injectMembers(AddressViewPresenter instance) {
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectAppService(instance, appServiceProvider.get());
  }

  public static MembersInjector<AddressViewPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<MapSearchService> appServiceProvider) {
    return new AddressPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, appServiceProvider);
  }

  /**
   * Writes the field directly, so appService has to be reachable from this package; no null check
   * is made on the value.
   */
  @InjectedFieldSignature("com.zenvidex.xstore.presenter.AddressViewPresenter.appService")
  public static void injectAppService(AddressViewPresenter instance, MapSearchService appService) {
    instance.appService = appService;
  }
}
