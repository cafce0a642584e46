package com.jakewharton.rxbinding4

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * 订阅时先注册监听，再向观察者发送一次初始值的 [Observable]
 *
 * @param <T> The type of data seen by downstream [Observer]s.
 */
abstract class a_2<T> : Observable<T>() {
    /** Subscribe [observer] as a listener for changes. */
    protected abstract fun c(observer: Observer<in T>)

    /**
     * Retrieves the initialization value. This will be called immediately after
     * [c].
     */
    protected abstract fun a(): T

    override fun subscribeActual(observer: Observer<in T>) {
        // The listener is attached before a() is read, so a change made between the two calls is
        // not lost. The current value is then sent to the observer.
        c(observer)
        observer.onNext(a())
    }

    /** Returns an [Observable] that only registers the listener and does not emit the initial value. */
    fun b(): Observable<T> {
        return a_3()
    }

    private inner class a_3 : Observable<T>() {
        override fun subscribeActual(observer: Observer<in T>) {
            // Skips the initial value, so subscribers see only changes made after they subscribe.
            c(observer)
        }
    }
}
