/*
 * Lists payment statuses, each with a key and a display label. A lookup turns a stored key string
 * back into its constant.
 */
package com.kotlin.base.data.protocol.order

/**
 * @description: 付款状态
 **/
enum class PayStatus(var key: String, var value: String) {
    anyPayStatus("anyPayStatus", "任何"),
    paid("paid", "已收款"),
    owe("owe", "欠款")
    ;

    companion object {

        /**
         * Scans the constants for a matching key. When nothing matches, including a null key, it
         * returns anyPayStatus.
         */
        fun getPayStatusByKey(key: String?): PayStatus {
            for (i in values()) {
                if (key == i.key) {
                    return i
                }
            }
            return anyPayStatus
        }
    }
}
