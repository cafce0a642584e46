/*
 * Lists order types, each with a key and a display label, plus a lookup that resolves a key string
 * to its constant.
 */
package com.kotlin.base.data.protocol.order

/**
 * @description: 订单类型
 **/
enum class OrderType(var key: String, var value: String) {
    sales("sales", "销售"),
    purchase("purchase", "采购"),
    stock("stock", "库存");

    companion object {
        /**
         * Checks each constant's key in turn. A null or unmatched key returns sales rather than
         * failing.
         */
        fun getPayStatusByKey(key: String?): OrderType {
            for (i in values()) {
                if (key == i.key) {
                    return i
                }
            }
            return sales
        }
    }

}
