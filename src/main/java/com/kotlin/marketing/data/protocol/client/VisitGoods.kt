/*
 * Holds only a nullable staff name.
 */
package com.kotlin.marketing.data.protocol.client

data class VisitGoods(
    var staffName: String? = null
)
