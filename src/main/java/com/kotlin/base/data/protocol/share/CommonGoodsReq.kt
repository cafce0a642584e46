/*
 * Carries a single goods id for a request; it defaults to null.
 */
package com.kotlin.base.data.protocol.share

data class CommonGoodsReq(
    var goodsId: Long? = null
)
