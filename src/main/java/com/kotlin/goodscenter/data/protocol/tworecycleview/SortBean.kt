/*
 * Mutable tree node: each SortBean has an id, name, value, selection flag and a child list that
 * starts empty and is never null.
 */
package com.kotlin.goodscenter.data.protocol.tworecycleview

class SortBean {
    var isSelected = false
    var bigSortId: Long? = null
    var bigSortName: String? = null
    var bigSortValue: String? = null
    var list: MutableList<SortBean> = mutableListOf()
    var viewType: Int? = 0
    /**
     * 当前item位置
     */
    var position = -1
    var sortType: Int = 0

}
