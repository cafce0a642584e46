/*
 * Observer base with empty onComplete and onSubscribe, so subclasses implement only onNext and
 * onError.
 */
package com.kotlin.base.rx

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

abstract class SimpleObserver<T : Any> : Observer<T> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }
}
