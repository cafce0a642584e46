/*
 * Mutable order record query parameters; orderType defaults to "sales", others to null.
 */
package com.kotlin.goodscenter.data.protocol

class GetOrderRecordRequest {
    var warehouseId:Long? = null
    var orderType:String = "sales"//订单类型
    var categoryId:Long? = null
    var clientId:Long? = null
    var cursor:String? = null
    var limit:Int? = null
}
