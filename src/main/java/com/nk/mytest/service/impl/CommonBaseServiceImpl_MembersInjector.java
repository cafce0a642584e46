/*
 * Fills the repository field of an existing CommonBaseServiceImpl through Dagger member injection:
 * an AppInfoRepository provider is held from construction, and each injectMembers call gets a
 * value from it and hands it to the static injectRepository.
 */
package com.nk.mytest.service.impl;

import com.nk.mytest.respository.AppInfoRepository;

import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class CommonBaseServiceImpl_MembersInjector implements dagger.MembersInjector<CommonBaseServiceImpl> {
  private final Provider<AppInfoRepository> repositoryProvider;

  public CommonBaseServiceImpl_MembersInjector(Provider<AppInfoRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<CommonBaseServiceImpl> create(
      Provider<AppInfoRepository> repositoryProvider) {
    return new CommonBaseServiceImpl_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(CommonBaseServiceImpl instance) {
    // Each call queries the provider anew, so repeated injection may store a different or the same
    // repository, as the binding decides.
    injectRepository(instance, repositoryProvider.get());
  }

  @dagger.internal.InjectedFieldSignature("com.nk.mytest.service.impl.CommonBaseServiceImpl.repository")
  public static void injectRepository(CommonBaseServiceImpl instance,
      AppInfoRepository repository) {
    // Plain field write, so the field cannot be private.
    instance.repository = repository;
  }
}
