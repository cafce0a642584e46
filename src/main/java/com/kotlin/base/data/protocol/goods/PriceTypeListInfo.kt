/*
 * Holds price strategies, their count, and purchase last-time and cost prices.
 */
package com.kotlin.base.data.protocol.goods

import java.io.Serializable

data class PriceTypeListInfo(
    var prices : List<PriceTypeBean>? = null, //价格类型
    var totalCount : Int? = null,
    var purchasePriceList: List<PurchasePrice>? = null //上次价和成本价
) : Serializable
