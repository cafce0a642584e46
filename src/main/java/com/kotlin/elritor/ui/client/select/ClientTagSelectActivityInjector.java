/*
 * Dagger-generated member injector for ClientTagSelectActivity. injectMembers() passes a
 * TagPresenter to the base activity's presenter field through BaseMvpActivityMembersInjector, then
 * sets the activity's clientService from a ClientApi provider.
 */
package com.kotlin.elritor.ui.client.select;

import com.kotlin.base.ui.activity.BaseMvpActivityMembersInjector;
import com.kotlin.business.ui.present.TagPresenter;
import com.kotlin.clientcenter.service.ClientApi;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ClientTagSelectActivityInjector implements MembersInjector<ClientTagSelectActivity> {
    /**
     * Provider of the TagPresenter that injectMembers passes to injectPresenter.
     */
    private final Provider<TagPresenter> activityInjector;

    private final Provider<ClientApi> clientServiceProvider;

    /**
     * The providers are only stored here; get() runs on each of them on every injectMembers call.
     */
    public ClientTagSelectActivityInjector(Provider<TagPresenter> provider, Provider<ClientApi> provider2) {
        this.activityInjector = provider;
        this.clientServiceProvider = provider2;
    }

    @Override
    public void injectMembers(ClientTagSelectActivity clientTagSelectActivity) {
        BaseMvpActivityMembersInjector.injectPresenter(clientTagSelectActivity, this.activityInjector.get());
        injectClientService(clientTagSelectActivity, this.clientServiceProvider.get());
    }

    public static MembersInjector<ClientTagSelectActivity> create(Provider<TagPresenter> provider, Provider<ClientApi> provider2) {
        return new ClientTagSelectActivityInjector(provider, provider2);
    }


    /**
     * Sets the field directly, so clientService must be accessible from this package.
     */
    @InjectedFieldSignature("com.kotlin.elritor.ui.client.select.ClientTagSelectActivity.clientService")
    public static void injectClientService(ClientTagSelectActivity clientTagSelectActivity, ClientApi clientApi) {
        clientTagSelectActivity.clientService = clientApi;
    }
}
