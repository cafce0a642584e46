/*
 * Fills a BasePresenter's two injected fields, its lifecycle owner and its Android context, from
 * Dagger providers. create wraps a pair of providers in a MembersInjector. Each injectMembers call
 * takes one value from each provider and passes it to the static setters, which write straight
 * into the presenter's fields. Injectors for presenter subclasses reuse these same static setters,
 * so the base fields are set in the same way everywhere.
 */
package com.kotlin.base.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.ui2.BaseView;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class BasePresenterMembersInjector<T extends BaseView> implements MembersInjector<BasePresenter<T>> {
    private final Provider<LifecycleOwner> lifecycleProvider;
    private final Provider<Context> context;

    public BasePresenterMembersInjector(Provider<LifecycleOwner> lifecycleProvider, Provider<Context> context) {
        this.lifecycleProvider = lifecycleProvider;
        this.context = context;
    }

    @Override
    public void injectMembers(BasePresenter<T> presenter) {
        // get() runs once per injection, so whether a presenter gets a new or a shared object
        // depends on the provider's binding. The lifecycle owner is written before the context.
        injectLifecycleProvider(presenter, this.lifecycleProvider.get());
        injectContext(presenter, this.context.get());
    }

    public static <T extends BaseView> MembersInjector<BasePresenter<T>> create(Provider<LifecycleOwner> lifecycleProvider, Provider<Context> context) {
        return new BasePresenterMembersInjector<>(lifecycleProvider, context);
    }

    @InjectedFieldSignature("com.kotlin.base.presenter.BasePresenter.context")
    public static <T extends BaseView> void injectContext(BasePresenter<T> presenter, Context context) {
        presenter.context = context;
    }

    @InjectedFieldSignature("com.kotlin.base.presenter.BasePresenter.lifecycleProvider")
    public static <T extends BaseView> void injectLifecycleProvider(BasePresenter<T> presenter, LifecycleOwner lifecycleProvider) {
        presenter.lifecycleProvider = lifecycleProvider;
    }
}
