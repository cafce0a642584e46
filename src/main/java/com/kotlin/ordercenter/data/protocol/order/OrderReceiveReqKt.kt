/*
 * Copies an OrderReceiveReq field by field into a new instance.
 */
package com.kotlin.ordercenter.data.protocol.order

//深拷贝
fun OrderReceiveReq.copyDeep(): OrderReceiveReq {
    val oper = OrderReceiveReq();
    oper.balance = balance;
    oper.orderId = orderId;
    // Receive gets its own copy, so changing the copy's receive leaves the original intact; null
    // stays null.
    oper.receive = receive?.copyDeep();
    oper.remark = remark;
    oper.channelType = channelType;
    oper.scanPaymentCode = scanPaymentCode;
    oper.notCheckDealingTrans = notCheckDealingTrans;
    return oper;
}
