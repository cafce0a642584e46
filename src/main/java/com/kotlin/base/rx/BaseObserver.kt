/*
 * Default Observer bound to a BaseView. An error shows the BaseException message or a default
 * message, and completion hides loading. onSubscribe and onNext do nothing unless overridden.
 */
package com.kotlin.base.rx

import app.ui2.BaseView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * RxJava Observer的扩展，简化Observer的使用
 */
open class BaseObserver<T : Any>(
    val baseView: BaseView
) : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {}

    override fun onError(e: Throwable) = when (e) {
        is BaseException -> baseView.onErrorDefault(e.msg)

        else -> baseView.onErrorDefault()
    }

    override fun onComplete() = baseView.hideLoading()
}
