/*
 * Dagger-generated member injector that fills GoodsServiceImpl.repository from a GoodsRepository
 * provider, which it resolves on each injectMembers call.
 */
package com.kotlin.goodscenter.service.impl;

import com.kotlin.goodscenter.data.respository.GoodsRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class GoodsServiceImplInjector implements MembersInjector<GoodsServiceImpl> {
    private final Provider<GoodsRepository> repositoryProvider;

    /**
     * Holds the provider for the lifetime of the injector; nothing is created here.
     */
    public GoodsServiceImplInjector(Provider<GoodsRepository> provider) {
        this.repositoryProvider = provider;
    }

    public static MembersInjector<GoodsServiceImpl> create(Provider<GoodsRepository> provider) {
        return new GoodsServiceImplInjector(provider);
    }


    /**
     * Static setter that writes the field named by the annotation directly.
     */
    @InjectedFieldSignature("com.kotlin.goodscenter.service.impl.GoodsServiceImpl.repository")
    public static void injectRepository(GoodsServiceImpl goodsServiceImpl, GoodsRepository goodsRepository) {
        goodsServiceImpl.repository = goodsRepository;
    }

    @Override
    public void injectMembers(GoodsServiceImpl goodsServiceImpl) {
        // One get() per injection; whether instances are shared depends on how the provider is
        // scoped.
        injectRepository(goodsServiceImpl, this.repositoryProvider.get());
    }
}
