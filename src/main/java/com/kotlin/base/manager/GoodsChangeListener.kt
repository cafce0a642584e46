/*
 * Callbacks keyed by goods id; only the status change has a default empty body.
 */
package com.kotlin.base.manager

/**
 * 商品变化监听，由 GoodsChangeNotifier 通知
 */
interface GoodsChangeListener {
    fun onGoodsUpdated(goodsId: Long)
    fun onGoodsDeleted(goodsId: Long)
    fun onGoodsStatusChanged(goodsId: Long) {}
}
