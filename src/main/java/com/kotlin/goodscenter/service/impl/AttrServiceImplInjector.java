/*
 * Dagger-generated member injector that sets the repository field of an AttrServiceImpl from an
 * AttrRepository provider.
 */
package com.kotlin.goodscenter.service.impl;

import com.kotlin.goodscenter.data.respository.AttrRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class AttrServiceImplInjector implements MembersInjector<AttrServiceImpl> {
    private final Provider<AttrRepository> repositoryProvider;

    /**
     * The provider is only stored here and is resolved inside injectMembers.
     */
    public AttrServiceImplInjector(Provider<AttrRepository> provider) {
        this.repositoryProvider = provider;
    }

    public static MembersInjector<AttrServiceImpl> create(Provider<AttrRepository> provider) {
        return new AttrServiceImplInjector(provider);
    }


    /**
     * Writes the field directly, so it can also be used on its own with a repository the caller
     * already has.
     */
    @InjectedFieldSignature("com.kotlin.goodscenter.service.impl.AttrServiceImpl.repository")
    public static void injectRepository(AttrServiceImpl attrServiceImpl, AttrRepository attrRepository) {
        attrServiceImpl.repository = attrRepository;
    }

    @Override
    public void injectMembers(AttrServiceImpl attrServiceImpl) {
        // Calls get() once per injection, so each injected instance receives whatever the provider
        // returns at that moment.
        injectRepository(attrServiceImpl, this.repositoryProvider.get());
    }
}
