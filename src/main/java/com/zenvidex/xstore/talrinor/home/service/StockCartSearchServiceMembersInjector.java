/*
 * Sets the two repository fields of a StockCartSearchService from Dagger providers. The
 * constructor stores a GoodsRepository provider and a StockServiceRepository provider. Then
 * injectMembers fetches one value from each and passes it to the matching static method, which
 * assigns the service's field directly.
 */
package com.zenvidex.xstore.talrinor.home.service;

import com.kotlin.goodscenter.data.respository.GoodsRepository;
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class StockCartSearchServiceMembersInjector implements dagger.MembersInjector<StockCartSearchService> {
  private final Provider<GoodsRepository> goodsRepository;

  private final Provider<StockServiceRepository> stockRepository;

  /**
   * Takes goodsRepository first and stockRepository second, the reverse of
   * StockServiceMembersInjector's constructor. The distinct parameter types turn a swap into a
   * compile error rather than a silent mix-up.
   */
  public StockCartSearchServiceMembersInjector(Provider<GoodsRepository> goodsRepository,
      Provider<StockServiceRepository> stockRepository) {
    this.goodsRepository = goodsRepository;
    this.stockRepository = stockRepository;
  }

  @Override
  public void injectMembers(StockCartSearchService instance) {
    injectGoodsRepository(instance, goodsRepository.get());
    injectStockRepository(instance, stockRepository.get());
  }

  public static dagger.MembersInjector<StockCartSearchService> create(Provider<GoodsRepository> goodsRepository,
      Provider<StockServiceRepository> stockRepository) {
    return new StockCartSearchServiceMembersInjector(goodsRepository, stockRepository);
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.service.StockCartSearchService.goodsRepository")
  public static void injectGoodsRepository(StockCartSearchService instance,
      GoodsRepository goodsRepository) {
    // A null repository is stored as is, because nothing here checks it.
    instance.goodsRepository = goodsRepository;
  }

  @InjectedFieldSignature("com.zenvidex.xstore.talrinor.home.service.StockCartSearchService.stockRepository")
  public static void injectStockRepository(StockCartSearchService instance,
      StockServiceRepository stockRepository) {
    instance.stockRepository = stockRepository;
  }
}
