/*
 * Supplies AppServiceImpl objects to the dependency graph: each get call builds one with the
 * no-argument constructor, then sets its repository field from the provider through
 * AppServiceMembersInjector.injectRepository.
 */
package address.service.impl;

import com.zenvidex.xstore.data.respository.AddressRepository;

import dagger.internal.Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class AppServiceFactory implements Factory<AppServiceImpl> {
  private final Provider<AddressRepository> repositoryProvider;

  public AppServiceFactory(Provider<AddressRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppServiceImpl get() {
    // Construction comes first and injection second, so the constructor never sees the repository.
    AppServiceImpl instance = newInstance();
    AppServiceMembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static AppServiceFactory create(Provider<AddressRepository> repositoryProvider) {
    return new AppServiceFactory(repositoryProvider);
  }

  /**
   * The object returned here has no repository set; a caller using it alone must inject it.
   */
  public static AppServiceImpl newInstance() {
    return new AppServiceImpl();
  }
}
