/*
 * Holds one list row that pairs an editable amount with selectable price and unit lists, adding
 * these fields to BaseSelectItemBean. Every field is nullable and can be reassigned after
 * construction.
 */
package com.kotlin.purchaseorder.data.protocol.item

import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean

class SpinnerSelectEditItemBean : BaseSelectItemBean {
    var titleText: String? = null

    /**
     * 编辑的金额
     */
    var editValue: String? = null

    var operator: String? = null

    /**
     * 售价单位 成本 单位
     */
    var unitText: String? = null

    /**
     * 售价
     */
    var priceList: ArrayList<SimpleListItem>? = null

    /**
     * 单位
     */
    var unitList: ArrayList<SimpleListItem>? = null
    /**
     * Passes the first four arguments to BaseSelectItemBean and copies the rest into the
     * properties; all default to null, or false for showBottomLine.
     */
    constructor(
        curerntTag: Any? = null,
        groupId: CharSequence? = null,
        data: Any? = null,
        showBottomLine: Boolean = false,
        titleText: String? = null,
        editValue: String? = null,
        operator: String? = null,
        unitText: String? = null,
        priceList: ArrayList<SimpleListItem>? = null,
        unitList: ArrayList<SimpleListItem>? = null
    ) : super(curerntTag, groupId, data, showBottomLine) {
        this.titleText = titleText
        this.editValue = editValue
        this.operator = operator
        this.unitText = unitText
        this.priceList = priceList
        this.unitList = unitList
    }


}
