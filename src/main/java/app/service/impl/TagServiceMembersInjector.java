/*
 * Assigns a TagRepository to an already built TagServiceImpl: injectMembers fetches one from the
 * provider stored at construction and passes it to the static injectRepository, which writes the
 * field.
 */
package app.service.impl;

import com.kotlin.business.respository.TagRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class TagServiceMembersInjector implements dagger.MembersInjector<TagServiceImpl> {
  private final Provider<TagRepository> repositoryProvider;

  public TagServiceMembersInjector(Provider<TagRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static dagger.MembersInjector<TagServiceImpl> create(Provider<TagRepository> repositoryProvider) {
    return new TagServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(TagServiceImpl instance) {
    // The provider is asked every time, so calling again replaces the object's repository with a
    // new lookup.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.business.service.impl.TagServiceImpl.repository")
  public static void injectRepository(TagServiceImpl instance, TagRepository repository) {
    // Nothing validates the value, so a null repository is stored as given.
    instance.repository = repository;
  }
}
