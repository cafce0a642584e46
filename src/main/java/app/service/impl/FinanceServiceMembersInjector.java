/*
 * Fills the repository field of a FinanceServiceImpl that is already constructed: injectMembers
 * asks the provider kept since construction for a FinanceRepository and passes it to the static
 * injectRepository, which writes the field directly.
 */
package app.service.impl;

import com.kotlin.business.respository.FinanceRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class FinanceServiceMembersInjector implements dagger.MembersInjector<FinanceServiceImpl> {
  private final Provider<FinanceRepository> repositoryProvider;

  public FinanceServiceMembersInjector(Provider<FinanceRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<FinanceServiceImpl> create(
      Provider<FinanceRepository> repositoryProvider) {
    return new FinanceServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(FinanceServiceImpl instance) {
    // The provider is asked again on each call, and calling twice on one object replaces the
    // earlier repository.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.business.service.impl.FinanceServiceImpl.repository")
  public static void injectRepository(FinanceServiceImpl instance, FinanceRepository repository) {
    // There is no null check here, so a null repository is stored as given.
    instance.repository = repository;
  }
}
