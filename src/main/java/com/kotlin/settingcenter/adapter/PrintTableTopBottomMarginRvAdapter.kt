/*
 * Lists top or bottom table margin options as text rows and puts a check image on the row whose
 * text equals selectedValue.
 */
package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.settingcenter.R

class PrintTableTopBottomMarginRvAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_table_margin_of_top_or_bottom) {
    /**
     * convert reads this only when a row is bound, so a change shows after the rows are refreshed.
     */
    var selectedValue = ""

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvMargin, item)
        if (selectedValue == item) {
            helper.setVisible(R.id.imgViewSelect, true)
        } else {
            helper.setVisible(R.id.imgViewSelect, false)
        }
    }
}
