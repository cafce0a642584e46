/*
 * Lists batch payment modes, each pairing a numeric key with a display label; the companion lookup
 * maps a key back to its mode.
 */
package com.kotlin.business.data.finance

/**
 * description: 批量付款类型枚举类
 */
enum class PurchaseBatchReceiptType(var key: Int, var value: String) {

    receiptTypeIdList(1, "核销指定采购单"),
    receiptTypeTimeAsc(2, "按时间正序自动核销"),
    receiptTypeTimeDesc(3, "按时间倒序自动核销")
    ;

    companion object {

        /**
         * 根据key获取对应的实体类对象
         */
        fun getBatchReceiptTypeByKey(key: Int?): PurchaseBatchReceiptType {
            for (type in values()) {
                if (key == type.key) {
                    return type
                }
            }

            // A null or unmatched key falls back to this mode, so key 7 yields receiptTypeIdList.
            return receiptTypeIdList
        }

    }

}
