package com.kotlin.business.respository

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home screen's hold on business data that goes stale when another module is opened or the
 * store is switched: the screens registered here are told to reload.
 */
object BusinessRepository {

    interface ReloadListener {
        /** Marks the listener's data for reloading; true when it will reload. */
        fun onReload(): Boolean
    }

    private val listeners = CopyOnWriteArrayList<ReloadListener>()

    fun register(listener: ReloadListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: ReloadListener) {
        listeners.remove(listener)
    }

    /** Another module was opened: every registered screen reloads. */
    fun onModuleChanged() {
        for (listener in listeners) listener.onReload()
    }

    /** The store was switched: what was loaded for the old store is reloaded. */
    fun reset() {
        onModuleChanged()
    }

    /** The home screen is gone: nothing is told any more. */
    fun clear() {
        listeners.clear()
    }
}
