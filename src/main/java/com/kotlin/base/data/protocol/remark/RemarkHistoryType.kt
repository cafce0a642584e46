/*
 * Lists remark-history types for goods and orders on the sales and purchase sides, each pairing a
 * request key with a display label.
 */
package com.kotlin.base.data.protocol.remark

enum class RemarkHistoryType(var key: String, var value: String) {
    // 备注历史类型
    NONE("", ""),//不传参数
    GOODS_SALE("REMARK_TYPE_SALES_GOODS", "商品"),//销售商品
    ORDER_SALE("REMARK_TYPE_SALES_ORDER", "订单"),//销售订单
    GOODS_PURCHASE("REMARK_TYPE_PURCHASE_GOODS", "商品"),//采购商品
    ORDER_PURCHASE("REMARK_TYPE_PURCHASE_ORDER", "订单"); //采购订单

    companion object {
        fun geRemarkHistoryTypeByKey(key: String?): RemarkHistoryType {
            val k = key
            // Linear scan over all types; a null or unmatched key falls back to NONE.
            for (item in values()) {
                if (k == item.key) {
                    return item
                }
            }
            return NONE
        }
    }
}
