/*
 * Lists order sources, each with a key and a display label. A companion lookup turns a key string
 * back into its constant.
 */
package com.kotlin.base.data.protocol.order

/**
 * @description: 订单来源
 **/
enum class SourceType(var key: String, var value: String) {

    anyOrderSource("anyOrderSource", "任何"),
    online("online", "线上订单"),
    offline("offline", "线下订单")
    ;
    companion object {
        /**
         * Walks the constants comparing keys. A null or unknown key returns anyOrderSource.
         */
        fun getSourceTypeByKey(key: String?): SourceType {
            for (i in values()) {
                if (key == i.key) {
                    return i
                }
            }
            return anyOrderSource
        }
    }
}
