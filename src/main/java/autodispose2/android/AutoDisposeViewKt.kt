/*
 * Binds each RxJava 3 stream type to the lifetime of an Android View through AutoDispose. Every
 * stream extension builds a ViewScopeProvider from the view, wraps it in
 * AutoDispose.autoDisposable and applies it with to(). That call returns a subscribe proxy rather
 * than subscribing, so subscriptions made through the proxy are disposed when the view's scope
 * ends. The JvmName makes Java callers see these functions as static members of c_2.
 */
@file:JvmName("c_2")

package autodispose2.android

import android.view.View

import annotations.CheckReturnValue

import autodispose2.AutoDispose
import autodispose2.CompletableSubscribeProxy
import autodispose2.FlowableSubscribeProxy
import autodispose2.MaybeSubscribeProxy
import autodispose2.ObservableSubscribeProxy
import autodispose2.ParallelFlowableSubscribeProxy
import autodispose2.ScopeProvider
import autodispose2.SingleSubscribeProxy

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.parallel.ParallelFlowable

/**
 * Completable has no element type, so the converter is typed Any.
 */
@CheckReturnValue
fun Completable.a(view: View): CompletableSubscribeProxy =
    to(AutoDispose.autoDisposable<Any>(ViewScopeProvider.from(view)))

@CheckReturnValue
fun <T> Flowable<T>.b(view: View): FlowableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable<T>(ViewScopeProvider.from(view)))

@CheckReturnValue
fun <T> Maybe<T>.c(view: View): MaybeSubscribeProxy<T> =
    to(AutoDispose.autoDisposable<T>(ViewScopeProvider.from(view)))

@CheckReturnValue
fun <T> Observable<T>.d(view: View): ObservableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable<T>(ViewScopeProvider.from(view)))

@CheckReturnValue
fun <T> ParallelFlowable<T>.e(view: View): ParallelFlowableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable<T>(ViewScopeProvider.from(view)))

@CheckReturnValue
fun <T> Single<T>.f(view: View): SingleSubscribeProxy<T> =
    to(AutoDispose.autoDisposable<T>(ViewScopeProvider.from(view)))

/**
 * Returns only the scope, for callers that build their own AutoDispose converter.
 */
@CheckReturnValue
fun View.g(): ScopeProvider = ViewScopeProvider.from(this)
