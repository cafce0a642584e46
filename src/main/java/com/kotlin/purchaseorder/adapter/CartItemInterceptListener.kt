/*
 * Blocks the plus and minus control for a cart item whose goodsStatus is 1 by showing a toast and
 * returning true. Any other status lets the change through.
 */
package com.kotlin.purchaseorder.adapter

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.widgets.AddSubUtilView

/**
 * 进货车商品已删除时拦截加减操作并提示
 */
class CartItemInterceptListener(private val item: CartGoodsBean) : AddSubUtilView.OnInterceptListener {
    override fun shouldIntercept(): Boolean {
        if (item.goodsStatus == 1) {
            BaseApplication.context.showStoreToast("该商品已删除，不能操作")
            return true
        }
        return false
    }
}
