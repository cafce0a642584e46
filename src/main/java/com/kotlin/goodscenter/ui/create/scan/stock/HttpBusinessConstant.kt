/*
 * Holds the integer codes for billing type, receipt status and goods status, plus the order-type
 * strings that HttpBusinessUtil maps billing types to.
 */
package com.kotlin.goodscenter.ui.create.scan.stock

object HttpBusinessConstant {
    /**
     * Billing types 1 to 3; HttpBusinessUtil.getOrderType turns each one into an ORDER_TYPE
     * string.
     */
    val BILLING_TYPE_TRANSFERRING = 1
    val BILLING_TYPE_OUT = 2
    val BILLING_TYPE_IN = 3

    /*1:待确认 2:已确认 3:已取消*/
    val RECEIPTS_STATUS_TO_BE_CONFIRMED = 1
    val RECEIPTS_STATUS_CONFIRMED = 2
    val RECEIPTS_STATUS_CANCELED = 3

    /*订单类型（stockIn、stockOut、transfer）*/
    val ORDER_TYPE_TRANSFER = "transfer"
    val ORDER_TYPE_STOCK_IN = "stockIn"
    val ORDER_TYPE_STOCK_OUT = "stockOut"

    val STOCK_DEFAULT_FLAG = 1

    /*1:正常  2:已删除  3:未上架  4:数据变化*/
    val GOODS_STATUS_NORMAL = 1
    val GOODS_STATUS_DELETED = 2
    val GOODS_STATUS_NOT_ON_SHELF = 3
    val GOODS_STATUS_DATA_CHANGED = 4
}
