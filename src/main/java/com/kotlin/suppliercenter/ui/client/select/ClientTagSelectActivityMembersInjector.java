/*
 * Fills the two injectable fields of an existing ClientTagSelectActivity. The TagPresenter goes
 * through BaseMvpActivityMembersInjector's static injectPresenter into the inherited presenter
 * field, and the ClientService goes into the activity's own field. Both Providers are read with
 * get() only when injectMembers runs.
 */
package com.kotlin.suppliercenter.ui.client.select;

import com.kotlin.base.ui.activity.BaseMvpActivityMembersInjector;
import com.kotlin.business.ui.present.TagPresenter;
import com.kotlin.suppliercenter.service.ClientService;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ClientTagSelectActivityMembersInjector implements MembersInjector<ClientTagSelectActivity> {
  private final Provider<TagPresenter> presenter;

  private final Provider<ClientService> clientService;

  public ClientTagSelectActivityMembersInjector(Provider<TagPresenter> presenter,
      Provider<ClientService> clientService) {
    this.presenter = presenter;
    this.clientService = clientService;
  }

  public static MembersInjector<ClientTagSelectActivity> create(Provider<TagPresenter> presenter,
      Provider<ClientService> clientService) {
    return new ClientTagSelectActivityMembersInjector(presenter, clientService);
  }

  @Override
  public void injectMembers(ClientTagSelectActivity instance) {
    // The inherited presenter is set before the activity's own service field.
    BaseMvpActivityMembersInjector.injectPresenter(instance, presenter.get());
    injectClientService(instance, clientService.get());
  }

  /**
   * Writes the field directly, so clientService must not be private in ClientTagSelectActivity,
   * and a null argument is stored as is.
   */
  @InjectedFieldSignature("com.kotlin.suppliercenter.ui.client.select.ClientTagSelectActivity.clientService")
  public static void injectClientService(ClientTagSelectActivity instance,
      ClientService clientService) {
    instance.clientService = clientService;
  }
}
