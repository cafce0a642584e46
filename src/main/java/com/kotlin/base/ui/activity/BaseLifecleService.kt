/*
 * Lets a Service act as a LifecycleOwner by forwarding its create, start, bind and destroy
 * callbacks to a LifecycleDispatcher. Subclasses must call super in every overridden callback, or
 * observers miss the matching event.
 */
package com.kotlin.base.ui.activity

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.kotlin.base.ui.LifecycleDispatcher

/**
 * 带 Lifecycle 的 Service（与 BaseLifecleIntentService 相同，基于 Service）
 */
abstract class BaseLifecleService : Service(), LifecycleOwner {
    private val dispatcher = LifecycleDispatcher(this)

    @CallSuper
    override fun onCreate() {
        // The event is dispatched before super, so observers are CREATED before any subclass work
        // runs.
        dispatcher.dispatchCreate()
        super.onCreate()
    }

    @CallSuper
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        dispatcher.dispatchStart()
        return super.onStartCommand(intent, flags, startId)
    }

    @CallSuper
    override fun onBind(intent: Intent?): IBinder? {
        dispatcher.dispatchBind()
        // Returns no binder; a subclass that supports binding returns its own after calling super.
        return null
    }

    @CallSuper
    override fun onDestroy() {
        // Stop and destroy go out before super.onDestroy, so observers unsubscribe while the
        // service still exists.
        dispatcher.dispatchDestroy()
        super.onDestroy()
    }

    override fun getLifecycle(): Lifecycle = dispatcher.lifecycle
}
