/*
 * Mutable query holder for order records; every field is nullable and starts null except
 * checkCart, which starts true.
 */
package com.kotlin.ordercenter.data.protocol.order

class GetOrderRecordRequest {
    var categoryId: Long? = null
    var checkCart: Boolean? =true
    var clientId: Long? =null
    var cursor: String? = null
    var endDate: String? = null
    var filterDelete: Boolean? = null
    var filterUnSale: Boolean? =null
    var keywords: String? = null
    var limit: Int? = null
    var orderType: String? = null
    var startDate: String? = null
    var warehouseId: Long? = null
}
