/*
 * Injects the presenter into a BaseMvpIntentService. create wraps a presenter provider. Each
 * injectMembers call takes one presenter and stores it through injectPresenter, which assigns the
 * service's field directly. The type parameter keeps the provider's presenter type matched to the
 * service's.
 */
package com.kotlin.base.ui.activity;

import com.kotlin.base.presenter.BasePresenter;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class BaseMvpIntentServiceMembersInjector<T extends BasePresenter<?>> implements MembersInjector<BaseMvpIntentService<T>> {
    private final Provider<T> presenterProvider;

    public BaseMvpIntentServiceMembersInjector(Provider<T> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static <T extends BasePresenter<?>> MembersInjector<BaseMvpIntentService<T>> create(Provider<T> presenterProvider) {
        return new BaseMvpIntentServiceMembersInjector<>(presenterProvider);
    }

    @InjectedFieldSignature("com.kotlin.base.ui.activity.BaseMvpIntentService.mPresenter")
    public static <T extends BasePresenter<?>> void injectPresenter(BaseMvpIntentService<T> service, T presenter) {
        service.presenter = presenter;
    }

    @Override
    public void injectMembers(BaseMvpIntentService<T> service) {
        // get() is called once per injection. Whether the service gets a new or a shared presenter
        // depends on how the provider is bound.
        injectPresenter(service, this.presenterProvider.get());
    }
}
