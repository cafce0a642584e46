/*
 * Holds the data of an order-save request, defaulting stock-out and balance use to false, balance
 * to zero and order type to a shared constant, and can build a field-by-field copy of itself.
 */
package com.kotlin.purchaseorder.data.protocol.order

import com.kotlin.base.common.BaseConstant

data class OrderSaveBeanReq(
        var orderAmount: Double? = null,
        var receive: OrderReceive? = null,
        var remark: String? = null,
        var staffId: Long? = null,
        var stockOut: Boolean? = false,
        var useBalance: Boolean? = false,
        var balance: Double? = 0.0,
        var orderType: String? = BaseConstant.orderType,
        var isCheck: Boolean? = null,
        //仓id
        var  warehouseId: Long? = null
)
fun OrderSaveBeanReq.copyDeep(): OrderSaveBeanReq {
    return OrderSaveBeanReq().also {
        it.orderAmount = orderAmount
        // A null receive stays null; otherwise it is copied through its own copyDeep instead of
        // being assigned directly, while every other field is assigned as is.
        it.receive = receive?.copyDeep()
        it.remark = remark
        it.staffId = staffId
        it.stockOut = stockOut
        it.useBalance = useBalance
        it.balance =balance
        it.orderType = orderType
        it.isCheck=isCheck
        it.warehouseId=warehouseId
    }
}
