/*
 * Holds a nullable, mutable list of goods ids that is null unless set.
 */
package com.kotlin.base.data.protocol.goods

data class CheckGoodsOrderStateReq(
    var goodsId: MutableList<Long>? = null
)
