/*
 * Maps stock-status keys to display labels, each status carrying one label for sales orders and
 * one for purchase orders. Lookups scan values() by key, and the label side is picked either from
 * a passed order type or from the shared BaseConstant.orderType.
 */
package com.kotlin.base.data.protocol.order

import com.kotlin.base.common.BaseConstant

enum class StockStatus( var key: String, var valueSale: String, var valuePurchase: String) {
    //出/入库状态
    anyStockStatus("anyStockStatus", "", ""),
    unstocked("unstocked", "待出库", "未入库"),
    stocked("stocked", "已出库", "已入库");

    companion object {
        //销售单出/入库状态关键字
        fun  getStockStatusByKey(key: String?): StockStatus {
            val k = key
            // Linear scan over all statuses; a null or unmatched key falls through to
            // anyStockStatus, whose labels are both empty.
            for (item in values()) {
                if (k == item.key) {
                    return item
                }
            }
            return anyStockStatus
        }
        //销售单出/入库状态
        fun   getStockStatusValue(key: String?,order_type: String): String {
            val k = key

            for (item in values()) {
                if (k == item.key) {
                    // Any order type other than the sales key, unknown ones included, gets the
                    // purchase label; an unmatched key returns an empty string.
                    if (order_type== OrderType.sales.key){
                        return item.valueSale
                    }else{
                        return item.valuePurchase
                    }
                }
            }
            return ""
        }
        //状态
        fun getStockStatusValue(stockStatus: StockStatus): String {
            // Uses the sale label only when BaseConstant.orderType equals the sales key.
            return  if (BaseConstant.orderType== OrderType.sales.key){
                stockStatus.valueSale
            }else{
                stockStatus.valuePurchase
            }
        }

    }
}
