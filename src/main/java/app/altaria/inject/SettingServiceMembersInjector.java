/*
 * Sets the repository field of a SettingServiceImpl to a SettingInfoRepository supplied by a
 * provider. The injector is built once through create, and each injectMembers call pulls a
 * repository and hands it to the static injectRepository, which can also be called on its own.
 */
package app.altaria.inject;

import com.kotlin.altaria.data.respository.SettingInfoRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;
import dagger.MembersInjector;
import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class SettingServiceMembersInjector implements MembersInjector<SettingServiceImpl> {
  /**
   * Consulted anew for each injected instance, so sharing depends on how the provider is scoped.
   */
  private final Provider<SettingInfoRepository> repositoryProvider;

  public SettingServiceMembersInjector(Provider<SettingInfoRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SettingServiceImpl> create(
      Provider<SettingInfoRepository> repositoryProvider) {
    return new SettingServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(SettingServiceImpl instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.altaria.service.impl.SettingServiceImpl.repository")
  public static void injectRepository(SettingServiceImpl instance,
      SettingInfoRepository repository) {
    instance.repository = repository;
  }
}
