package com.kotlin.base.ui.fragment;

import com.kotlin.base.presenter.BasePresenter;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.e_2;
import dagger.internal.q_2;

import javax.inject.Provider;

import injection.FieldInjector;

/**
 * Sets the presenter field of a BaseRightDialogMvpFragment from the given Provider; T fixes the
 * presenter type per fragment.
 */
@e_2
@q_2
public final class BaseRightDialogMvpFragmentInjector<T extends BasePresenter<?>> implements FieldInjector<com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment<T>> {
  private final Provider<T> presenterProvider;

  public BaseRightDialogMvpFragmentInjector(Provider<T> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static <T extends BasePresenter<?>> FieldInjector<com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment<T>> create(
      Provider<T> presenterProvider) {
    return new BaseRightDialogMvpFragmentInjector<T>(presenterProvider);
  }

  @Override
  public void injectMembers(BaseRightDialogMvpFragment<T> instance) {
    // get() is called once per injection, so each fragment gets whatever the provider returns at
    // that moment.
    injectMPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so a presenter already in hand can be set without a provider.
   */
  @InjectedFieldSignature("com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment.mPresenter")
  public static <T extends BasePresenter<?>> void injectMPresenter(
      BaseRightDialogMvpFragment<T> instance, T presenter) {
    instance.mPresenter = presenter;
  }
}
