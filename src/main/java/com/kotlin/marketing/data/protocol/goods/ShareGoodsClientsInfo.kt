/*
 * Groups client entries with a Summary; only clients can be reassigned, since summary is val.
 */
package com.kotlin.marketing.data.protocol.goods

data class ShareGoodsClientsInfo(
    var clients: List<ShareGoodsClient>? = null,
    val summary: Summary? = null
)
