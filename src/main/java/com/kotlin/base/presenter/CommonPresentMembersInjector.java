/*
 * Sets the fields of a BarCodePresenter: the lifecycle owner and context it inherits from
 * BasePresenter, plus its ApiService. Each injectMembers call takes one value from each of the
 * three providers. The two inherited fields go through BasePresenterMembersInjector's static
 * setters, so base-field injection stays in one place; only the service field is written here.
 */
package com.kotlin.base.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.service.ApiService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class CommonPresentMembersInjector implements MembersInjector<BarCodePresenter> {
    private final Provider<LifecycleOwner> lifecycleProvider;
    private final Provider<Context> context;
    private final Provider<ApiService> commonService;

    public CommonPresentMembersInjector(Provider<LifecycleOwner> lifecycleProvider, Provider<Context> context, Provider<ApiService> commonService) {
        this.lifecycleProvider = lifecycleProvider;
        this.context = context;
        this.commonService = commonService;
    }

    @Override
    public void injectMembers(BarCodePresenter presenter) {
        // The base fields are filled first, then the subclass's own service. A change to how
        // BasePresenter's fields are set therefore reaches this class as well.
        BasePresenterMembersInjector.injectLifecycleProvider(presenter, this.lifecycleProvider.get());
        BasePresenterMembersInjector.injectContext(presenter, this.context.get());
        injectCommonService(presenter, this.commonService.get());
    }

    public static MembersInjector<BarCodePresenter> create(Provider<LifecycleOwner> lifecycleProvider, Provider<Context> context, Provider<ApiService> commonService) {
        return new CommonPresentMembersInjector(lifecycleProvider, context, commonService);
    }

    @InjectedFieldSignature("com.kotlin.base.presenter.CommonPresent.commonService")
    public static void injectCommonService(BarCodePresenter presenter, ApiService commonService) {
        presenter.commonService = commonService;
    }
}
