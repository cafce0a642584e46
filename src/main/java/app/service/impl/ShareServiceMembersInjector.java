/*
 * Completes a ShareServiceImpl after construction by setting its repository: injectMembers
 * requests a ShareQrRepository from the stored provider and passes it to the static
 * injectRepository, which assigns the field.
 */
package app.service.impl;

import com.kotlin.business.respository.ShareQrRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class ShareServiceMembersInjector implements dagger.MembersInjector<ShareServiceImpl> {
  private final Provider<ShareQrRepository> repositoryProvider;

  public ShareServiceMembersInjector(Provider<ShareQrRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<ShareServiceImpl> create(Provider<ShareQrRepository> repositoryProvider) {
    return new ShareServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ShareServiceImpl instance) {
    // A new provider request happens on every call, and a repeat call replaces the earlier value.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.business.service.impl.ShareServiceImpl.repository")
  public static void injectRepository(ShareServiceImpl instance, ShareQrRepository repository) {
    // A plain assignment with no checks; a null repository is stored as given.
    instance.repository = repository;
  }
}
