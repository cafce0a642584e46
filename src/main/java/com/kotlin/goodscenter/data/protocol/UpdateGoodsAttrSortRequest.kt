/*
 * Mutable request pairing a goods id with a list of attribute ids, both starting null.
 */
package com.kotlin.goodscenter.data.protocol

class UpdateGoodsAttrSortRequest {
    var goodsId: Long? = null
    var attrIds: List<@JvmSuppressWildcards Long>? = null
}
