package com.kotlin.goodscenter.service.impl;

import com.kotlin.goodscenter.data.respository.CategoryRepository;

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
public final class CategoriesServiceImplInjector implements g_2<CategoriesServiceImpl> {
    private final Provider<CategoryRepository> repositoryProvider;

    public CategoriesServiceImplInjector(Provider<CategoryRepository> provider) {
        this.repositoryProvider = provider;
    }

    public static g_2<CategoriesServiceImpl> create(Provider<CategoryRepository> provider) {
        return new CategoriesServiceImplInjector(provider);
    }


    @InjectedFieldSignature("com.kotlin.goodscenter.service.impl.CategoriesServiceImpl.repository")
    public static void injectRepository(CategoriesServiceImpl categoryServiceImpl, CategoryRepository categoryRepository) {
        categoryServiceImpl.repository = categoryRepository;
    }

    @Override
    public void injectMembers(CategoriesServiceImpl categoryServiceImpl) {
        // get() runs on every call, so whether two services share a repository depends on the
        // Provider's binding.
        injectRepository(categoryServiceImpl, this.repositoryProvider.get());
    }
}
