/*
 * Collects order ids for a batch out-stock request; orderType defaults to the sale code.
 */
package com.kotlin.ordercenter.data.protocol.order

class BatchOutStockRequest{
    var orderType : Int?=ORDER_TYPE_SALE
    var orderIds : MutableList<String> = mutableListOf()
    companion object {
        const val ORDER_TYPE_SALE = 1
    }
}
