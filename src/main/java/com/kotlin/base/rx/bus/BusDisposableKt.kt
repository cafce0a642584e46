package com.kotlin.base.rx.bus

import io.reactivex.rxjava3.disposables.Disposable

/**
 * RXBus工具，扩展添加订阅方法 - 自动统一管理订阅
 *
 * @param subscriber 被订阅者（调用这的对象）
 */
fun Disposable.addToBus(subscriber: Any) {
    // Registers this disposable under subscriber, so Bus.removeSubscriptions(subscriber) disposes
    // it.
    Bus.addSubscription(subscriber, this)
}

/** The same, with the disposable as the first argument, as most callers write it. */
@JvmName("addToBusOf")
fun addToBus(disposable: Disposable, subscriber: Any) = Bus.addSubscription(subscriber, disposable)
