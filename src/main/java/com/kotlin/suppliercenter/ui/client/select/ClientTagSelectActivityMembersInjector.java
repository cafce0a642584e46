package com.kotlin.suppliercenter.ui.client.select;

import com.kotlin.base.ui.activity.BaseMvpActivityMembersInjector;
import com.kotlin.business.ui.present.TagPresenter;
import com.kotlin.suppliercenter.service.ClientService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.e_2;
import dagger.internal.q_2;

import javax.inject.Provider;

import l6.g_2;

/**
 * Injects a ClientTagSelectActivity: the TagPresenter goes through the base activity's setter,
 * then its own ClientService is set.
 */
@e_2
@q_2
public final class ClientTagSelectActivityMembersInjector implements g_2<ClientTagSelectActivity> {
  private final Provider<TagPresenter> presenter;

  private final Provider<ClientService> clientService;

  public ClientTagSelectActivityMembersInjector(Provider<TagPresenter> presenter,
      Provider<ClientService> clientService) {
    this.presenter = presenter;
    this.clientService = clientService;
  }

  public static g_2<ClientTagSelectActivity> create(Provider<TagPresenter> presenter,
      Provider<ClientService> clientService) {
    return new ClientTagSelectActivityMembersInjector(presenter, clientService);
  }

  @Override
  public void injectMembers(ClientTagSelectActivity instance) {
    // The base activity's presenter is set before clientService, the same supertype-first order
    // the presenter injectors use.
    BaseMvpActivityMembersInjector.injectPresenter(instance, presenter.get());
    injectClientService(instance, clientService.get());
  }

  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.select.ClientTagSelectActivity.clientService")
  public static void injectClientService(ClientTagSelectActivity instance,
      ClientService clientService) {
    instance.clientService = clientService;
  }
}
