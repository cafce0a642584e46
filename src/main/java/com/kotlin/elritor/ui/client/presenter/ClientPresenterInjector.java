/*
 * Dagger-generated member injector that fills eleven dependency fields of a ClientPresenter, each
 * from its own provider. The constructor keeps the providers, and injectMembers() resolves each
 * one once per call and writes the result. It first sets the base presenter's lifecycle and
 * context through BasePresenterMembersInjector, then nine ClientPresenter fields through the
 * static inject helpers. Those helpers are public and static, so a field can also be set without
 * an injector instance.
 */
package com.kotlin.elritor.ui.client.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.business.service.AuthorizationService;
import com.kotlin.business.service.FinanceService;
import com.kotlin.business.service.ShareApi;
import com.kotlin.business.service.TagApi;
import com.kotlin.clientcenter.service.ClientApi;
import com.kotlin.base.service.ApiService;
import com.kotlin.altaria.service.GoodsApi;
import com.kotlin.altaria.service.SettingConfigApi;
import com.kotlin.usercenter.service.StaffService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ClientPresenterInjector implements MembersInjector<ClientPresenter> {
    /**
     * Each provider field is final and is set only by the constructor, so an injector's sources
     * never change after it is created.
     */
    private final Provider<LifecycleOwner> lifecycleOwnerProvider;

    private final Provider<Context> contextProvider;

    private final Provider<ClientApi> clientServiceProvider;

    private final Provider<StaffService> staffServiceProvider;

    private final Provider<GoodsApi> goodsConfigServiceProvider;

    private final Provider<TagApi> tagServiceProvider;

    private final Provider<ApiService> commonServiceProvider;

    private final Provider<FinanceService> financeServiceProvider;

    private final Provider<AuthorizationService> authorizationServiceProvider;

    private final Provider<ShareApi> shareServiceProvider;

    private final Provider<SettingConfigApi> settingServiceProvider;

    /**
     * The providers are positional: provider3 to provider11 are ClientApi, StaffService, GoodsApi,
     * TagApi, ApiService, FinanceService, AuthorizationService, ShareApi and SettingConfigApi.
     * Because every type differs, passing an argument in the wrong place fails to compile.
     */
    public ClientPresenterInjector(Provider<LifecycleOwner> provider, Provider<Context> provider2, Provider<ClientApi> provider3, Provider<StaffService> provider4, Provider<GoodsApi> provider5, Provider<TagApi> provider6, Provider<ApiService> provider7, Provider<FinanceService> provider8, Provider<AuthorizationService> provider9, Provider<ShareApi> provider10, Provider<SettingConfigApi> provider11) {
        this.lifecycleOwnerProvider = provider;
        this.contextProvider = provider2;
        this.clientServiceProvider = provider3;
        this.staffServiceProvider = provider4;
        this.goodsConfigServiceProvider = provider5;
        this.tagServiceProvider = provider6;
        this.commonServiceProvider = provider7;
        this.financeServiceProvider = provider8;
        this.authorizationServiceProvider = provider9;
        this.shareServiceProvider = provider10;
        this.settingServiceProvider = provider11;
    }

    @Override
    public void injectMembers(ClientPresenter clientPresenter) {
        // The lifecycle owner is passed to the base injector's injectLifecycleProvider. Both base
        // fields are set before any ClientPresenter field.
        BasePresenterMembersInjector.injectLifecycleProvider(clientPresenter, this.lifecycleOwnerProvider.get());
        BasePresenterMembersInjector.injectContext(clientPresenter, this.contextProvider.get());
        // Each get() happens at this point, so a provider that creates new instances gives this
        // presenter its own object on every injectMembers call.
        injectClientService(clientPresenter, this.clientServiceProvider.get());
        injectStaffService(clientPresenter, this.staffServiceProvider.get());
        injectGoodsConfigService(clientPresenter, this.goodsConfigServiceProvider.get());
        injectTagService(clientPresenter, this.tagServiceProvider.get());
        injectCommonService(clientPresenter, this.commonServiceProvider.get());
        injectFinanceService(clientPresenter, this.financeServiceProvider.get());
        injectAuthorizationService(clientPresenter, this.authorizationServiceProvider.get());
        injectShareService(clientPresenter, this.shareServiceProvider.get());
        // settingService is the last field written; no value is read back or checked for null
        // here.
        injectSettingService(clientPresenter, this.settingServiceProvider.get());
    }

    /**
     * Static factory that takes the providers in the same order as the constructor.
     */
    public static MembersInjector<ClientPresenter> create(Provider<LifecycleOwner> provider, Provider<Context> provider2, Provider<ClientApi> provider3, Provider<StaffService> provider4, Provider<GoodsApi> provider5, Provider<TagApi> provider6, Provider<ApiService> provider7, Provider<FinanceService> provider8, Provider<AuthorizationService> provider9, Provider<ShareApi> provider10, Provider<SettingConfigApi> provider11) {
        return new ClientPresenterInjector(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11);
    }


    /**
     * Writes the field directly, so the field named in the annotation must be accessible from this
     * package.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.authorizationService")
    public static void injectAuthorizationService(ClientPresenter clientPresenter, AuthorizationService authorizationService) {
        clientPresenter.authorizationService = authorizationService;
    }


    /**
     * The ClientApi value goes into clientService, the first of the nine ClientPresenter fields
     * that injectMembers sets.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.clientService")
    public static void injectClientService(ClientPresenter clientPresenter, ClientApi clientApi) {
        clientPresenter.clientService = clientApi;
    }


    /**
     * The value from commonServiceProvider goes into the field commonService.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.commonService")
    public static void injectCommonService(ClientPresenter clientPresenter, ApiService apiService) {
        clientPresenter.commonService = apiService;
    }


    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.financeService")
    public static void injectFinanceService(ClientPresenter clientPresenter, FinanceService financeService) {
        clientPresenter.financeService = financeService;
    }


    /**
     * The GoodsApi value goes into the field named goodsConfigService.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.goodsConfigService")
    public static void injectGoodsConfigService(ClientPresenter clientPresenter, GoodsApi goodsApi) {
        clientPresenter.goodsConfigService = goodsApi;
    }


    /**
     * The SettingConfigApi value goes into settingService.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.settingService")
    public static void injectSettingService(ClientPresenter clientPresenter, SettingConfigApi settingConfigApi) {
        clientPresenter.settingService = settingConfigApi;
    }


    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.shareService")
    public static void injectShareService(ClientPresenter clientPresenter, ShareApi shareService) {
        clientPresenter.shareService = shareService;
    }


    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.staffService")
    public static void injectStaffService(ClientPresenter clientPresenter, StaffService staffService) {
        clientPresenter.staffService = staffService;
    }


    @InjectedFieldSignature("com.kotlin.elritor.ui.client.presenter.ClientPresenter.tagService")
    public static void injectTagService(ClientPresenter clientPresenter, TagApi tagService) {
        clientPresenter.tagService = tagService;
    }
}
