/*
 * Serializable paging request that defaults to page 1 with 20 items per page.
 */
package com.kotlin.marketing.data.protocol.goods

import java.io.Serializable

data class ShareGoodsPromotionReq(
    var limit: Int = 20,
    var page: Int = 1,
    var goodsId: Long? = null
) : Serializable
