/*
 * Pairs an optional list of goods ids with an optional print count; both default to null.
 */
package com.kotlin.base.data.protocol

data class TagPrintReq(
    var goodsIds: List<Long>? = null,
    var printNum: Int? = null
)
