/*
 * Pairs a page of cart goods with its cart-level info; both are nullable.
 */
package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.data.protocol.cart.CartInfo

data class CartInfoListBean(var goods: CartInfoBean? = null, var info: CartInfo? = null)
