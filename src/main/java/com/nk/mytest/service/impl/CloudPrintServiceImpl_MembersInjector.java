package com.nk.mytest.service.impl;

import com.kotlin.business.respository.FileUploadRepository;

import dagger.internal.q_2;

import javax.inject.Provider;

@dagger.internal.e_2
@q_2
public final class CloudPrintServiceImpl_MembersInjector implements l6.g_2<CloudPrintServiceImpl> {
  private final Provider<FileUploadRepository> repositoryProvider;

  public CloudPrintServiceImpl_MembersInjector(Provider<FileUploadRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static l6.g_2<CloudPrintServiceImpl> create(
      Provider<FileUploadRepository> repositoryProvider) {
    return new CloudPrintServiceImpl_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(CloudPrintServiceImpl instance) {
    // The provider is asked on every call, not once at construction, so each instance gets
    // whatever it supplies then.
    injectRepository(instance, repositoryProvider.get());
  }

  @dagger.internal.InjectedFieldSignature("com.nk.mytest.service.impl.CloudPrintServiceImpl.repository")
  public static void injectRepository(CloudPrintServiceImpl instance,
      FileUploadRepository repository) {
    // Direct field write, so CloudPrintServiceImpl.repository must stay non-private for this to
    // compile.
    instance.repository = repository;
  }
}
