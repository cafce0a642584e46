/*
 * Injects the presenter into a BaseMvpService. create wraps a presenter provider. Each
 * injectMembers call takes one presenter and stores it through injectPresenter, which writes the
 * service's field directly. The shared type parameter keeps the provider and the service on the
 * same presenter type.
 */
package com.kotlin.base.ui.activity;

import com.kotlin.base.presenter.BasePresenter;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class BaseMvpServiceMembersInjector<T extends BasePresenter<?>> implements MembersInjector<BaseMvpService<T>> {
    private final Provider<T> presenterProvider;

    public BaseMvpServiceMembersInjector(Provider<T> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static <T extends BasePresenter<?>> MembersInjector<BaseMvpService<T>> create(Provider<T> presenterProvider) {
        return new BaseMvpServiceMembersInjector<>(presenterProvider);
    }

    @InjectedFieldSignature("com.kotlin.base.ui.activity.BaseMvpService.mPresenter")
    public static <T extends BasePresenter<?>> void injectPresenter(BaseMvpService<T> service, T presenter) {
        service.presenter = presenter;
    }

    @Override
    public void injectMembers(BaseMvpService<T> service) {
        // One get() per call. Injecting again replaces the presenter with the provider's next
        // result.
        injectPresenter(service, this.presenterProvider.get());
    }
}
