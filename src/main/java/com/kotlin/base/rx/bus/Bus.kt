/*
 * A process-wide event bus. post pushes any object into one serialized PublishSubject, and observe
 * filters that single stream by class. Each caller keeps its Disposables in a CompositeDisposable
 * stored under its own object as key, and later cancels them all through removeSubscriptions using
 * that same key. send, publish and unregister only delegate to post and removeSubscriptions.
 */
package com.kotlin.base.rx.bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/**
 * RXBus 单例
 */
object Bus {
    private val TAG: String = this::class.java.simpleName

    private val subscriptionsMap: HashMap<Any, CompositeDisposable> by lazy {
        HashMap<Any, CompositeDisposable>()
    }

    //RX 主题
    @PublishedApi
    @get:JvmName("busSubject")
    internal val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /**
     * 添加订阅(订阅信息最终存于 CompositeDisposable)，自动统一管理订阅
     *
     * @param subscriber 被订阅者（调用这的对象）
     * @param subscription 订阅中的对象
     */
    fun addSubscription(subscriber: Any, subscription: Disposable) {
        var disposables: CompositeDisposable? = subscriptionsMap[subscriber]
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        // The composite is looked up or created, then stored back under the same key, so one
        // subscriber's disposables accumulate in one place.
        disposables.add(subscription)
        subscriptionsMap[subscriber] = disposables
    }

    /**
     * Removes subscriptions. 取消调用者对象的全部订阅，并将其从订阅信息中移除
     *
     * @param subscriber 被订阅者
     */
    fun removeSubscriptions(subscriber: Any) {
        val disposables: CompositeDisposable? = subscriptionsMap[subscriber]
        if (disposables != null) {
            disposables.dispose()
            // The disposed composite is dropped so a later addSubscription for this subscriber
            // creates a fresh one.
            subscriptionsMap.remove(subscriber)
        }
    }


    /**
     * Observable 分发器
     *
     * @param T :Any
     */
    inline fun <reified T : Any> observe(): Observable<T> {
        // ofType passes on only events that are instances of T, including subclasses.
        return bus.ofType(T::class.java)
    }


    /**
     * 分发数据
     */
    fun post(event: Any) {
        // A PublishSubject delivers only to current observers, so events posted before observe is
        // subscribed are not replayed.
        bus.onNext(event)
    }

    /** The names the screens also call: the subject itself, post, and removeSubscriptions. */
    fun getBus(): Subject<Any> = bus

    fun send(event: Any) = post(event)

    fun publish(event: Any) = post(event)

    fun unregister(subscriber: Any) = removeSubscriptions(subscriber)
}
