/*
 * Fields for one batch change on the items in itemIds. Every field is nullable and starts as null.
 */
package com.kotlin.ordercenter.data.protocol.cart

class BatchModifyItemRequest {
    var priceTypeId: Long? = null
    var discount: String? = null
    var fixedPrice: String? = null
    var fixedNumber: String? = null
    var orderType: Int? = null
    var batchACType: Int? = null
    var itemIds: List<String>? = null
}
