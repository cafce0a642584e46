/*
 * Resolves a sort-direction key to a GoodsSearchSort entry by an exact, case-sensitive match over
 * values(), so "asc" does not match ASC.
 */
package com.kotlin.base.data.protocol.goods.detail

enum class GoodsSearchSort(var key: String, var value: String) {
    ASC("ASC", "正序"),
    DESC("DESC", "倒序"),
    none("", ""
    );

    companion object {
        fun getGoodsSearchSortKey(key: String?): GoodsSearchSort {
            for (type in GoodsSearchSort.values()) {
                if (key == type.key) {
                    return type
                }
            }
            // Null or unmatched keys return none.
            return none
        }
    }
}
