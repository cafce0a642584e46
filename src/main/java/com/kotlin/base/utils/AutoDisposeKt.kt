/*
 * Kotlin extensions that bind an RxJava 3 Observable's subscription to an Android Lifecycle
 * through AutoDispose, so the subscription is disposed automatically. The result is a subscribe
 * proxy on which subscribe must be called.
 */
package com.kotlin.base.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.core.Observable

/**
 *  Rxjava的粘合剂: AutoDispose
 */
fun <T> Observable<T>.autoDisposeWith(
    provider: LifecycleOwner
): ObservableSubscribeProxy<T> =
    this.to(
        AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(provider)
        )
    )


/**
 * Unlike autoDisposeWith, always disposes at ON_DESTROY, whatever state the owner is in when
 * subscribing.
 */
fun <T> Observable<T>.autoDisposeUntilDestroy(
    provider: LifecycleOwner
): ObservableSubscribeProxy<T> =
    this.to(
        AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                provider, Lifecycle.Event.ON_DESTROY
            )
        )
    )
