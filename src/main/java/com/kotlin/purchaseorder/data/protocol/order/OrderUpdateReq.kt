/*
 * Carries changes to an existing order, picked by orderId; every field may be null.
 */
package com.kotlin.purchaseorder.data.protocol.order

data class OrderUpdateReq(
    var orderId: Long? = null,
    var associateUser: Long? = null,
    var remark: String? = null,
    var staffId: Long? = null
)
