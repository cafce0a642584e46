package com.kotlin.base.manager

/**
 * Listeners are notified synchronously, in the order they were added, on the caller's thread.
 */
object GoodsChangeNotifier {

    var listeners = ArrayList<GoodsChangeListener>()

    /**
     * A listener that is already in the list according to equals is not added again, so it
     * receives each event only once.
     */
    fun addListener(goodsChangeListener: GoodsChangeListener) {
        if (listeners.contains(goodsChangeListener).not())
            listeners.add(goodsChangeListener)
    }

    fun notifyGoodsUpdated(goodsId: Long) {
        for (listener in listeners)
            listener.onGoodsUpdated(goodsId)
    }

    fun notifyGoodsDeleted(goodsId: Long) {
        for (listener in listeners)
            listener.onGoodsDeleted(goodsId)
    }

    fun notifyGoodsStatusChanged(goodsId: Long) {
        for (listener in listeners)
            listener.onGoodsStatusChanged(goodsId)
    }

    fun removeListener(goodsChangeListener: GoodsChangeListener) {
        listeners.remove(goodsChangeListener)
    }
}
