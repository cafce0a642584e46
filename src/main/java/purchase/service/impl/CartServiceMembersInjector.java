/*
 * Sets the repository of a CartServiceImpl that already exists: injectMembers takes a
 * CartRepository from the provider kept since construction and hands it to the static
 * injectRepository, which assigns the field directly.
 */
package purchase.service.impl;

import com.kotlin.purchaseorder.data.respository.CartRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class CartServiceMembersInjector implements MembersInjector<CartServiceImpl> {
  private final Provider<CartRepository> repositoryProvider;

  public CartServiceMembersInjector(Provider<CartRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CartServiceImpl> create(Provider<CartRepository> repositoryProvider) {
    return new CartServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(CartServiceImpl instance) {
    // The provider is consulted on each call, and a second call on one object replaces the earlier
    // repository.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.service.impl.CartServiceImpl.repository")
  public static void injectRepository(CartServiceImpl instance, CartRepository repository) {
    // The field is written with no null check, so a null repository is kept as given.
    instance.repository = repository;
  }
}
