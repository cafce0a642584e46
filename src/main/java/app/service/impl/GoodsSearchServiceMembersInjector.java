/*
 * Gives a GoodsSearchServiceImpl its GoodsDetailRepository after construction: the provider is
 * held from creation, injectMembers pulls one repository from it per call, and the static
 * injectRepository performs the actual assignment, so it can also be called with a repository from
 * elsewhere.
 */
package app.service.impl;

import com.kotlin.business.respository.GoodsDetailRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class GoodsSearchServiceMembersInjector implements dagger.MembersInjector<GoodsSearchServiceImpl> {
  private final Provider<GoodsDetailRepository> repositoryProvider;

  public GoodsSearchServiceMembersInjector(Provider<GoodsDetailRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<GoodsSearchServiceImpl> create(
      Provider<GoodsDetailRepository> repositoryProvider) {
    return new GoodsSearchServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(GoodsSearchServiceImpl instance) {
    // Each call makes a new provider request, so a repeat call on the same object replaces its
    // repository.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.business.service.impl.GoodsSearchServiceImpl.repository")
  public static void injectRepository(GoodsSearchServiceImpl instance,
      GoodsDetailRepository repository) {
    // A direct field write with no checks; a null repository ends up in the field unchanged.
    instance.repository = repository;
  }
}
