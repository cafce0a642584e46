/*
 * Dagger-generated member injector that sets the repository field of a CategoryServiceImpl from a
 * CategoryRepository provider.
 */
package com.kotlin.goodscenter.service.impl;

import com.kotlin.goodscenter.data.respository.CategoryRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class CategoriesServiceImplInjector implements MembersInjector<CategoryServiceImpl> {
    private final Provider<CategoryRepository> repositoryProvider;

    public CategoriesServiceImplInjector(Provider<CategoryRepository> provider) {
        this.repositoryProvider = provider;
    }

    /**
     * Static factory with the same effect as calling the constructor.
     */
    public static MembersInjector<CategoryServiceImpl> create(Provider<CategoryRepository> provider) {
        return new CategoriesServiceImplInjector(provider);
    }


    /**
     * Assigns CategoryServiceImpl.repository directly, as the annotation records, so that field
     * must be reachable from this package.
     */
    @InjectedFieldSignature("com.kotlin.goodscenter.service.impl.CategoryServiceImpl.repository")
    public static void injectRepository(CategoryServiceImpl categoryServiceImpl, CategoryRepository categoryRepository) {
        categoryServiceImpl.repository = categoryRepository;
    }

    @Override
    public void injectMembers(CategoryServiceImpl categoryServiceImpl) {
        // This is the only field the injector sets. get() is called once per injectMembers call,
        // and the result is not checked for null.
        injectRepository(categoryServiceImpl, this.repositoryProvider.get());
    }
}
