package com.kotlin.business.respository

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home screen's hold on business data that goes stale when the store is switched: the screens
 * registered here are told to reload. Opening another module keeps the account and store.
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

    /** Another module was opened: not a change of account or store, so nothing registered reloads. */
    fun onModuleChanged() {
    }

    /** The store was switched: what was loaded for the old store is reloaded. */
    fun reset() {
        for (listener in listeners) listener.onReload()
    }

    /** The home screen is gone: nothing is told any more. */
    fun clear() {
        listeners.clear()
    }
}
