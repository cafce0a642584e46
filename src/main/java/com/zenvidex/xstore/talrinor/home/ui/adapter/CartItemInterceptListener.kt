/*
 * Blocks the add/subtract control for an item whose goodsStatus is 1 by showing a toast and
 * returning true; any other status returns false and lets the change through.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.widgets.AddSubUtilView
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItem

/**
 * 购物车商品已删除时拦截加减操作并提示
 */
class CartItemInterceptListener(private val item: StockCartItem, private val adapter: StockCartItemsAdapter) : AddSubUtilView.OnInterceptListener {
    override fun shouldIntercept(): Boolean {
        if (item.goodsStatus == 1) {
            BaseApplication.context.showStoreToast("该商品已删除，不能操作")
            return true
        }
        return false
    }
}
