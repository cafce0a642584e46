/*
 * Dagger-generated member injector that fills the dependency fields of a ClientFinancePresenter
 * from four providers. injectMembers() first sets the base presenter's lifecycle owner and context
 * through BasePresenterMembersInjector. It then sets the presenter's own financeService and
 * commonService through the static helpers.
 */
package com.kotlin.elritor.ui.client.detail.finance.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.service.ApiService;
import com.kotlin.business.service.FinanceService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ClientFinancePresenterInjector implements MembersInjector<ClientFinancePresenter> {
    private final Provider<LifecycleOwner> lifecycleOwnerProvider;

    private final Provider<Context> contextProvider;

    private final Provider<FinanceService> financeServiceProvider;

    private final Provider<ApiService> commonServiceProvider;

    /**
     * The providers are only stored here. get() is called on each of them only when injectMembers
     * runs, once per call.
     */
    public ClientFinancePresenterInjector(Provider<LifecycleOwner> provider, Provider<Context> provider2, Provider<FinanceService> provider3, Provider<ApiService> provider4) {
        this.lifecycleOwnerProvider = provider;
        this.contextProvider = provider2;
        this.financeServiceProvider = provider3;
        this.commonServiceProvider = provider4;
    }

    @Override
    public void injectMembers(ClientFinancePresenter financePresenter) {
        // Fields of the base presenter are set first, then the fields declared on
        // ClientFinancePresenter.
        BasePresenterMembersInjector.injectLifecycleOwner(financePresenter, this.lifecycleOwnerProvider.get());
        BasePresenterMembersInjector.injectContext(financePresenter, this.contextProvider.get());
        injectFinanceService(financePresenter, this.financeServiceProvider.get());
        injectCommonService(financePresenter, this.commonServiceProvider.get());
    }

    /**
     * Static factory that takes the same four providers, in the same order, as the constructor.
     */
    public static MembersInjector<ClientFinancePresenter> create(Provider<LifecycleOwner> provider, Provider<Context> provider2, Provider<FinanceService> provider3, Provider<ApiService> provider4) {
        return new ClientFinancePresenterInjector(provider, provider2, provider3, provider4);
    }


    /**
     * Assigns the field directly, so the field must be accessible from this package. The
     * annotation names the exact field this helper writes.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.detail.finance.presenter.ClientFinancePresenter.commonService")
    public static void injectCommonService(ClientFinancePresenter financePresenter, ApiService apiService) {
        financePresenter.commonService = apiService;
    }


    @InjectedFieldSignature("com.kotlin.elritor.ui.client.detail.finance.presenter.ClientFinancePresenter.financeService")
    public static void injectFinanceService(ClientFinancePresenter financePresenter, FinanceService financeService) {
        financePresenter.financeService = financeService;
    }
}
