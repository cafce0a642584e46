/*
 * Sets the repository field of a GoodsConfigServiceImpl to a SettingRepository taken from a
 * provider. Build the injector once with create, then call injectMembers for each instance; the
 * static injectRepository can also be called directly when a repository is already at hand.
 */
package app.altaria.inject;

import com.kotlin.altaria.data.respository.SettingRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;
import dagger.MembersInjector;
import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class GoodsConfigServiceMembersInjector implements MembersInjector<GoodsConfigServiceImpl> {
  /**
   * Queried again on every injectMembers call, so whether instances share one repository depends
   * on how this provider is scoped.
   */
  private final Provider<SettingRepository> repositoryProvider;

  public GoodsConfigServiceMembersInjector(Provider<SettingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<GoodsConfigServiceImpl> create(
      Provider<SettingRepository> repositoryProvider) {
    return new GoodsConfigServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(GoodsConfigServiceImpl instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.altaria.service.impl.GoodsConfigServiceImpl.repository")
  public static void injectRepository(GoodsConfigServiceImpl instance,
      SettingRepository repository) {
    // Plain field assignment with no null check, so a null repository is stored as is.
    instance.repository = repository;
  }
}
