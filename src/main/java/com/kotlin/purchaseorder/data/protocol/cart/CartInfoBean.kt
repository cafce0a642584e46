/*
 * Holds one page of cart goods, its paging info and total count, all nullable.
 */
package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.cart.CartGoodsBean

data class CartInfoBean(var list: List<CartGoodsBean>? = null, var pageInfo: PageInfo? = null, var totalCount: Int?= null)
