/*
 * Injects a VerifiedRepository into an existing ManagerServiceImpl: the constructor keeps a
 * provider, injectMembers asks it for a repository on each call, and the static injectRepository
 * writes that value straight into the field.
 */
package app.service.impl;

import com.kotlin.business.respository.VerifiedRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class ManagerServiceMembersInjector implements dagger.MembersInjector<ManagerServiceImpl> {
  private final Provider<VerifiedRepository> repositoryProvider;

  public ManagerServiceMembersInjector(Provider<VerifiedRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<ManagerServiceImpl> create(
      Provider<VerifiedRepository> repositoryProvider) {
    return new ManagerServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ManagerServiceImpl instance) {
    // The provider is asked once per injectMembers call; calling again overwrites whatever
    // repository the object held before.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.business.service.impl.ManagerServiceImpl.repository")
  public static void injectRepository(ManagerServiceImpl instance,
      VerifiedRepository repository) {
    // No null check is done, so a null repository is stored as given.
    instance.repository = repository;
  }
}
