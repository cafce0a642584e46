/*
 * Fills a TestPresenter's injected fields from three Dagger providers: the lifecycle owner and
 * context through BasePresenterMembersInjector, then cloudService through the static setter. Each
 * injection requests one value from every provider.
 */
package com.kotlin.business.ui.present;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.PrinterJobService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class TestPresenterMembersInjector implements dagger.MembersInjector<TestPresenter> {
  private final Provider<PrinterJobService> cloudServiceProvider;

  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Providers are kept unread until injectMembers asks each one for a value.
   */
  public TestPresenterMembersInjector(Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<Context> contextProvider, Provider<PrinterJobService> cloudServiceProvider) {
    this.cloudServiceProvider = cloudServiceProvider;

    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.contextProvider = contextProvider;
  }

  public static dagger.MembersInjector<TestPresenter> create(
      Provider<LifecycleOwner> lifecycleOwnerProvider, Provider<Context> contextProvider,
      Provider<PrinterJobService> cloudServiceProvider) {
    return new TestPresenterMembersInjector(lifecycleOwnerProvider, contextProvider, cloudServiceProvider);
  }

  @Override
  public void injectMembers(TestPresenter instance) {
    BasePresenterMembersInjector.injectLifecycleProvider(instance, lifecycleOwnerProvider.get());
    BasePresenterMembersInjector.injectContext(instance, contextProvider.get());
    injectCloudService(instance, cloudServiceProvider.get());
  }

  /**
   * Writes cloudService directly, so that field must stay visible to this package.
   */
  @InjectedFieldSignature("com.kotlin.business.ui.present.TestPresenter.cloudService")
  public static void injectCloudService(TestPresenter instance,
      PrinterJobService cloudService) {
    instance.cloudService = cloudService;
  }
}
