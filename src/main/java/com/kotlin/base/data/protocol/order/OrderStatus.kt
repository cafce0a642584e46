/*
 * Lists order statuses, each with a lookup key and a display label. The companion lookup maps a
 * stored key back to its constant.
 */
package com.kotlin.base.data.protocol.order

/**
 * @description: 订单状态
 **/
enum class OrderStatus(var key: String, var value: String) {

    anyOrderStatus("anyOrderStatus", ""),
    unconfirm("unconfirm", "未确认"),
    confirm("confirm", "已确认"),
    finished("finished", "已完成"),
    canceled("canceled", "已取消"),
    valid("valid", "有效订单");

    companion object {
        /**
         * Compares the key against each constant's key in declaration order. A null or unknown key
         * falls back to anyOrderStatus, so callers always get a non-null status.
         */
        fun getOrderStatuKey(key:String?):OrderStatus {
            for (i in values()) {
                if (key == i.key) {
                    return i
                }
            }
            return anyOrderStatus
        }
    }
}
