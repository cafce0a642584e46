/*
 * One page of cart goods, together with its paging info and the total count.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.cart.CartGoodsBean

data class CartInfoBean(var list: List<CartGoodsBean>? = null, var pageInfo: PageInfo? = null, var totalCount: Int? = null)
