/*
 * Sets the repository field of a PrintSettingServiceImpl to a PrintRepository drawn from a
 * provider. create wraps the provider once, and injectMembers resolves it for each target; the
 * static injectRepository performs only the field write, for callers that already hold a
 * repository.
 */
package app.altaria.inject;

import com.kotlin.altaria.data.respository.PrintRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;
import dagger.MembersInjector;
import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class PrintSettingServiceMembersInjector implements MembersInjector<PrintSettingServiceImpl> {
  /**
   * Resolved on every injectMembers call rather than once at construction, so the provider's own
   * scoping decides whether targets share one repository.
   */
  private final Provider<PrintRepository> repositoryProvider;

  public PrintSettingServiceMembersInjector(Provider<PrintRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PrintSettingServiceImpl> create(
      Provider<PrintRepository> repositoryProvider) {
    return new PrintSettingServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(PrintSettingServiceImpl instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.altaria.service.impl.PrintSettingServiceImpl.repository")
  public static void injectRepository(PrintSettingServiceImpl instance,
      PrintRepository repository) {
    instance.repository = repository;
  }
}
