/*
 * Owns a LifecycleRegistry for its owner and moves it through events when the owning Service calls
 * these methods from its own callbacks.
 */
package com.kotlin.base.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * 把 Service 的回调转成 Lifecycle 事件，供 Service 作为 LifecycleOwner（自动解除订阅等）
 */
class LifecycleDispatcher(owner: LifecycleOwner) {
    val lifecycle = LifecycleRegistry(owner)

    fun dispatchCreate() = lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

    fun dispatchStart() = lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)

    /**
     * Binding raises the same ON_START as a start command, so a service that is only bound still
     * reaches STARTED.
     */
    fun dispatchBind() = lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)

    fun dispatchDestroy() {
        // ON_STOP is sent before ON_DESTROY, so observers see the stop step first.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
