/*
 * Binds a replenishment filter tab, showing its title and coloring it orange when selected and
 * grey otherwise.
 */
package com.kotlin.ordercenter.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.QuickReplenishTabBean

class QuickReplenishmentTabAdapter: BaseQuickAdapter<QuickReplenishTabBean, BaseViewHolder>(R.layout.item_order_list_filter_tab) {
    override fun convert(helper: BaseViewHolder?, item: QuickReplenishTabBean?) {
        val tvTabName = helper?.getView<TextView>(R.id.tv_tab_name)
        // A null title leaves the recycled view's previous text in place.
        item?.title?.run {
            tvTabName?.let {
                tvTabName.text = this
            }
        }
        // `!!` throws when the item or its selected flag is null, so every bound tab needs a
        // non-null selected value.
        if (item?.selected!!){
            tvTabName?.setTextColor(mContext.resources.getColor(R.color.theme_color_main_orange_A7223))
        }else{
            tvTabName?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
