/*
 * Pairs a page of cart goods with cart-wide info. Either field may be null.
 */
package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.data.protocol.cart.CartInfo

data class CartInfoListBean(
    var goods: CartInfoBean? = null,
    var info: CartInfo? = null
)
