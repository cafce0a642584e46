/*
 * Holds the order-save request fields and a deep copy that builds a fresh default request, then
 * overwrites each field from the source.
 */
package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.base.common.BaseConstant

 /**
  * A no-argument instance starts with stockOut and useBalance false, balance 0.00 and orderType
  * from BaseConstant.orderType; the other fields start null.
  */
 data class OrderSaveBeanReq(var orderAmount: Double? = null /*订单金额*/,
                                  var receive: OrderReceive? = null, //收银台信息
                                  var remark: String? = null /*	订单备注*/,
                                  var staffId: Long? = null /*	开单员ID*/,
                                  var stockOut: Boolean? = false /*开单出库 true 出库 默认为false*/,
                                  var useBalance: Boolean? = false /*是否使用余额*/,
                                  var balance: Double? = 0.00 /*余额支付金额*/,
                                  var orderType: String? = BaseConstant.orderType,
                                  var channelType: String? = null,
                                  var scanPaymentCode: String? = null /*支付条码*/,
                                  var isCheck: Boolean? = null,
                                  var warehouseId: Long? = null /*订单仓库id*/,
                                  var addressId: Long? = null /*配送地址id*/,
                                  var businessAt: String? = null /*订单开单日期*/)
/*深拷贝*/
fun OrderSaveBeanReq.copyDeep(): OrderSaveBeanReq = OrderSaveBeanReq().also { ook ->
    ook.orderAmount = orderAmount
    /**
     * A null receive stays null; otherwise the copy takes the result of receive's own copyDeep
     * rather than the same reference.
     */
    ook.receive=if (receive!=null) receive?.copyDeep() else null
    /**
     * The remaining fields hold immutable strings, numbers and booleans, so assigning them
     * directly is enough.
     */
    ook.remark = remark
    ook.staffId = staffId
    ook.stockOut = stockOut
    ook.useBalance = useBalance
    ook.balance = balance
    ook.orderType = orderType
    ook.channelType = channelType
    ook.scanPaymentCode = scanPaymentCode
    ook.isCheck = isCheck
    ook.warehouseId = warehouseId
    ook.addressId = addressId
    ook.businessAt = businessAt
}
