/*
 * Maps statement entry kinds to integer codes and display labels.
 */
package com.kotlin.business.data.finance.base

enum class StatementModelType(var type: Int, var value: String) {
    //订单
    OrderType(1, "订单"),

    //收款
    ReceiptType(2, "收款"),

    //退款
    RefundType(3, "退款"),

}
