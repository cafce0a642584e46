/*
 * Injects the presenter into a BaseMvpActivity. create wraps a provider of presenters. Each
 * injectMembers call takes one presenter from that provider and stores it through injectPresenter,
 * which writes the activity's presenter field directly. The shared type parameter ties the
 * provider's presenter type to the activity's, so a mismatched provider does not compile.
 */
package com.kotlin.base.ui.activity;

import com.kotlin.base.presenter.BasePresenter;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class BaseMvpActivityMembersInjector<T extends BasePresenter<?>> implements MembersInjector<BaseMvpActivity<T>> {
    private final Provider<T> presenterProvider;

    public BaseMvpActivityMembersInjector(Provider<T> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static <T extends BasePresenter<?>> MembersInjector<BaseMvpActivity<T>> create(Provider<T> presenterProvider) {
        return new BaseMvpActivityMembersInjector<>(presenterProvider);
    }

    @InjectedFieldSignature("com.kotlin.base.ui.activity.BaseMvpActivity.mPresenter")
    public static <T extends BasePresenter<?>> void injectPresenter(BaseMvpActivity<T> activity, T presenter) {
        activity.presenter = presenter;
    }

    @Override
    public void injectMembers(BaseMvpActivity<T> activity) {
        // One get() per injection, so repeated injection of the same activity replaces its
        // presenter with whatever the provider returns next.
        injectPresenter(activity, this.presenterProvider.get());
    }
}
