package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.settingcenter.R

class PrintTableTopBottomMarginRvAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_table_margin_of_top_or_bottom) {
    /**
     * Each bind compares selectedValue with the item and passes the result either way, so a
     * recycled row never keeps the previous item's state.
     */
    var selectedValue = ""

    override fun C(helper: BaseViewHolder, item: String) {
        helper.O(R.id.tvMargin, item)
        if (selectedValue == item) {
            helper.S(R.id.imgViewSelect, true)
        } else {
            helper.S(R.id.imgViewSelect, false)
        }
    }
}
