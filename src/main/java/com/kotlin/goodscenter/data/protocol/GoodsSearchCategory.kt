/*
 * Serializable category tree node for goods search, whose selection state comes from its own flag
 * or from its map of selected children.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class GoodsSearchCategory : Serializable {
    var categoryId: Long? = null
    var pid: Long? = null
    var level: Int? = null
    var categoryName: String? = null
    var parentsNames: List<String>? = null
    var children: ArrayList<GoodsSearchCategory>? = null
    private var select: Boolean? = null
    fun setSelect(select: Boolean?) {
        this.select = select
    }

    /**
     * Returns true if the flag is already true; otherwise stores and returns whether
     * selectChildren has any entry, so a null or empty map caches false.
     */
    fun getSelect(): Boolean? {
        if (select == true) {
            return true
        }
        val map = selectChildren
        if (map != null && !map.isEmpty()) {
            select = map.size > 0
            return select
        }
        select = false
        return select
    }

    var selectChildren: HashMap<Long, GoodsSearchCategory>? = null
}
