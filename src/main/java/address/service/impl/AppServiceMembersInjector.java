/*
 * Sets the repository field of an AppServiceImpl that already exists: injectMembers asks the
 * stored provider for an AddressRepository and passes it to the static injectRepository, which
 * AppServiceFactory also calls right after building an instance.
 */
package address.service.impl;

import com.zenvidex.xstore.data.respository.AddressRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class AppServiceMembersInjector implements MembersInjector<AppServiceImpl> {
  private final Provider<AddressRepository> repositoryProvider;

  public AppServiceMembersInjector(Provider<AddressRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<AppServiceImpl> create(Provider<AddressRepository> repositoryProvider) {
    return new AppServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(AppServiceImpl instance) {
    // The provider is asked on every call, so each object gets whatever the provider yields at
    // that moment.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.zenvidex.xstore.service.impl.AppServiceImpl.repository")
  public static void injectRepository(AppServiceImpl instance, AddressRepository repository) {
    // A plain field write with no null check, so a null repository is stored as given.
    instance.repository = repository;
  }
}
