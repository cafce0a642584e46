/*
 * Builds a new OrderReceive carrying the same amount and ledgerId values.
 */
package com.kotlin.ordercenter.data.protocol.order

//深拷贝
fun OrderReceive.copyDeep(): OrderReceive {
    val oper = OrderReceive();
    oper.amount = amount;
    oper.ledgerId = ledgerId;
    return oper;
}
