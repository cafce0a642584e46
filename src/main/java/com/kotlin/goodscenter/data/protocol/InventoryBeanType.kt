/*
 * Inventory record kinds, each pairing a numeric key with a display label.
 */
package com.kotlin.goodscenter.data.protocol

enum class InventoryBeanType(var key: Long, var value: String) {
    Any(-1, ""),
    procurementIn(10, "入库"),
    adjustIn(20, "出库"),
    saleIn(30, "调整入库"),
    procurementOut(40, "调整出库"),
    initInventory(50, "期初库存"),
    transferIn(60, "调拨入库"),
    transferOut(70, "调拨出库"),
    otherIn(80, "其他入库"),
    otherOut(90, "其他出库");

    companion object {
        /**
         * Scans values() in order for an equal key; a null or unmatched key, such as 15, returns
         * Any.
         */
        fun getGoodsCostType(key: Long?): InventoryBeanType {
            for (costTyp in values()) {
                if (key == costTyp.key) {
                    return costTyp
                }
            }
            return Any
        }
    }
}
