/*
 * Holds only a nullable staff name, shaped the same as VisitGoods.
 */
package com.kotlin.marketing.data.protocol.client

data class VisitMall(
    var staffName: String? = null
)
