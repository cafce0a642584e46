package com.kotlin.goodscenter.service.impl;

import com.kotlin.goodscenter.data.respository.AttrRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.e_2;
import dagger.internal.q_2;

import javax.inject.Provider;

import l6.g_2;

/**
 * Fills only the repository field, which must stay non-private because injectRepository assigns it
 * directly.
 */
@e_2
@q_2
public final class AttrServiceImplInjector implements g_2<AttrServiceimpl> {
    private final Provider<AttrRepository> repositoryProvider;

    public AttrServiceImplInjector(Provider<AttrRepository> provider) {
        this.repositoryProvider = provider;
    }

    public static g_2<AttrServiceimpl> create(Provider<AttrRepository> provider) {
        return new AttrServiceImplInjector(provider);
    }


    @InjectedFieldSignature("com.kotlin.goodscenter.service.impl.AttrServiceimpl.repository")
    public static void injectRepository(AttrServiceimpl attrServiceImpl, AttrRepository attrRepository) {
        attrServiceImpl.repository = attrRepository;
    }

    @Override
    public void injectMembers(AttrServiceimpl attrServiceImpl) {
        // get() runs on every call, so whether instances are shared depends on the Provider's
        // binding.
        injectRepository(attrServiceImpl, this.repositoryProvider.get());
    }
}
