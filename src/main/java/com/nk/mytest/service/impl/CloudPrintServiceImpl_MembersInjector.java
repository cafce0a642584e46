/*
 * Sets the repository field of an already constructed CloudPrintServiceImpl as Dagger member
 * injection: the constructor or create stores a FileUploadRepository provider, and injectMembers
 * takes one value from it and passes it to injectRepository.
 */
package com.nk.mytest.service.impl;

import com.kotlin.business.respository.FileUploadRepository;

import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class CloudPrintServiceImpl_MembersInjector implements dagger.MembersInjector<CloudPrintServiceImpl> {
  private final Provider<FileUploadRepository> repositoryProvider;

  public CloudPrintServiceImpl_MembersInjector(Provider<FileUploadRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<CloudPrintServiceImpl> create(
      Provider<FileUploadRepository> repositoryProvider) {
    return new CloudPrintServiceImpl_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(CloudPrintServiceImpl instance) {
    // The provider is asked again on every call, so whether instances share one repository depends
    // on how that provider is bound.
    injectRepository(instance, repositoryProvider.get());
  }

  @dagger.internal.InjectedFieldSignature("com.nk.mytest.service.impl.CloudPrintServiceImpl.repository")
  public static void injectRepository(CloudPrintServiceImpl instance,
      FileUploadRepository repository) {
    // Assigns the field directly, which needs it to be non-private and reachable from this
    // package.
    instance.repository = repository;
  }
}
