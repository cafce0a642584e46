/*
 * Wires a StockService with its StockServiceRepository and GoodsRepository. Providers are kept
 * until injectMembers runs, which asks each one for a value once per call and assigns it through
 * the static inject methods. Those methods can also be called alone to set one repository.
 */
package com.zenvidex.xstore.talrinor.home.service;

import com.kotlin.goodscenter.data.respository.GoodsRepository;
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class StockServiceMembersInjector implements dagger.MembersInjector<StockService> {
  private final Provider<StockServiceRepository> stockRepository;

  private final Provider<GoodsRepository> goodsRepository;

  public StockServiceMembersInjector(Provider<StockServiceRepository> stockRepository,
      Provider<GoodsRepository> goodsRepository) {
    this.stockRepository = stockRepository;
    this.goodsRepository = goodsRepository;
  }

  @Override
  public void injectMembers(StockService instance) {
    // The stock repository is fetched and set before the goods repository. The two writes are
    // independent, so this order only fixes which provider is asked first.
    injectStockRepository(instance, stockRepository.get());
    injectGoodsRepository(instance, goodsRepository.get());
  }

  public static dagger.MembersInjector<StockService> create(Provider<StockServiceRepository> stockRepository,
      Provider<GoodsRepository> goodsRepository) {
    return new StockServiceMembersInjector(stockRepository, goodsRepository);
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.service.StockService.goodsRepository")
  public static void injectGoodsRepository(StockService instance, GoodsRepository goodsRepository) {
    instance.goodsRepository = goodsRepository;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.service.StockService.stockRepository")
  public static void injectStockRepository(StockService instance,
      StockServiceRepository stockRepository) {
    // StockService.stockRepository must be visible in this package, since it is assigned directly.
    instance.stockRepository = stockRepository;
  }
}
