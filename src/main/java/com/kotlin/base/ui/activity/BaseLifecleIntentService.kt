/*
 * Makes an IntentService a LifecycleOwner by forwarding its service callbacks to a
 * LifecycleDispatcher, whose lifecycle getLifecycle returns. Create, bind and start events are
 * dispatched before the platform handling runs, and destroy is dispatched before super.onDestroy.
 */
package com.kotlin.base.ui.activity

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.kotlin.base.ui.LifecycleDispatcher

abstract class BaseLifecleIntentService : IntentService,LifecycleOwner{

    private val dispatcher = LifecycleDispatcher(this)

    constructor(name:String):super(name)

    @CallSuper
    override fun onCreate() {
        dispatcher.dispatchCreate()
        super.onCreate()
    }

    @CallSuper
    override fun onDestroy() {
        dispatcher.dispatchDestroy()
        super.onDestroy()
    }

    @CallSuper
    override fun onBind(intent: Intent?): IBinder? {
        // The bind is still reported to the dispatcher, but no binder is returned.
        dispatcher.dispatchBind()
        return null
    }

    @CallSuper
    override fun onStart(intent: Intent?, startId: Int) {
        dispatcher.dispatchStart()
        super.onStart(intent, startId)
    }

    @CallSuper
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // IntentService's onStartCommand calls onStart, so the start event is dispatched there and
        // not here.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun getLifecycle(): Lifecycle = dispatcher.lifecycle
}
