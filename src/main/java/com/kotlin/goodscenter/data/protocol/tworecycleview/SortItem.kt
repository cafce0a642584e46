/*
 * Flat list entry with id, name, view type and a position defaulting to -1.
 */
package com.kotlin.goodscenter.data.protocol.tworecycleview

class SortItem {
    var id: String? = null
    var name: String? = null
    var viewType: Int? = 0
    /**
     * 当前item位置
     */
    var position = -1
}
