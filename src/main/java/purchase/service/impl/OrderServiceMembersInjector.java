/*
 * Gives an existing OrderServiceImpl its OrderRepository: injectMembers asks the stored provider
 * for one on each call and passes it to the static injectRepository, which performs the assignment
 * and can also be called directly with any repository.
 */
package purchase.service.impl;

import com.kotlin.purchaseorder.data.respository.OrderRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class OrderServiceMembersInjector implements MembersInjector<OrderServiceImpl> {
  private final Provider<OrderRepository> repositoryProvider;

  public OrderServiceMembersInjector(Provider<OrderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<OrderServiceImpl> create(Provider<OrderRepository> repositoryProvider) {
    return new OrderServiceMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(OrderServiceImpl instance) {
    // A fresh provider request per call; injecting the same object twice overwrites the first
    // repository.
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.kotlin.purchaseorder.service.impl.OrderServiceImpl.repository")
  public static void injectRepository(OrderServiceImpl instance, OrderRepository repository) {
    // A direct write with no checks; a null repository is stored unchanged.
    instance.repository = repository;
  }
}
