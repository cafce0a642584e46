/*
 * Maps numeric log type codes to display labels; both lookups scan the entries in declaration
 * order and return the first one whose key equals the given code.
 */
package com.kotlin.base.data.protocol.inventory

enum class InventoryLogFilterType(var key: Long?, var value: String) {

    none(null, ""),
    outStock(1, "入库"),
    inStock(2, "出库"),
    adjust(3, "调整"),
    transferIn(4, "调拨入库"),
    transferOut(5, "调拨出库"),
    otherIn(6, "其他入库"),
    otherOut(7, "其他出库");

    companion object {
     /**
      * Any key without a matching entry, such as 9, falls through to none.
      */
     fun getInventoryFilterByKey(key: Long?): InventoryLogFilterType {
            values().forEach {

                if (key == it.key) {

                    return it
                }
            }
            return none
        }

        /**
         * A null key matches none and returns none's label rather than null; only a non-null key
         * with no entry returns null.
         */
        fun getInventoryNameByKey(key: Long?): String? {
            values().forEach {

                if (key == it.key) {

                    return it.value
                }
            }
            return null
        }
    }

}
