/*
 * Sets the presenter field on a BaseRightDialogMvpFragment through Dagger's MembersInjector
 * contract. A javax.inject Provider is held by the injector. injectMembers obtains a presenter
 * from it and hands the presenter to the static injectMPresenter, which stores it.
 * injectMPresenter can be called separately whenever a presenter is already available.
 */
package com.kotlin.base.ui.fragment;

import com.kotlin.base.presenter.BasePresenter;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class BaseRightDialogMvpFragmentInjector<T extends BasePresenter<?>> implements MembersInjector<com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment<T>> {
  private final Provider<T> presenterProvider;

  public BaseRightDialogMvpFragmentInjector(Provider<T> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  /**
   * Builds the injector and exposes it only as a MembersInjector for this fragment type.
   */
  public static <T extends BasePresenter<?>> MembersInjector<com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment<T>> create(
      Provider<T> presenterProvider) {
    return new BaseRightDialogMvpFragmentInjector<T>(presenterProvider);
  }

  @Override
  public void injectMembers(BaseRightDialogMvpFragment<T> instance) {
    // Each injection asks the Provider again, so the presenter a fragment receives depends on what
    // the Provider returns at that point.
    injectMPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment.mPresenter")
  public static <T extends BasePresenter<?>> void injectMPresenter(
      BaseRightDialogMvpFragment<T> instance, T presenter) {
    // Direct assignment, so the fragment's mPresenter field has to stay accessible from this
    // package.
    instance.mPresenter = presenter;
  }
}
