/*
 * Cart response that pairs the overall cart info with its paged goods.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.cart.CartInfo

data class CartInfoListBean(var info: CartInfo? = null, var goods: CartInfoBean? = null)
