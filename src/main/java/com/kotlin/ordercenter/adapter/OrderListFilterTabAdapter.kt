/*
 * Binds filter tabs, showing each tab's title and colouring it orange when the tab is selected and
 * grey otherwise.
 */
package com.kotlin.ordercenter.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.OrderFilterTabBean

class OrderListFilterTabAdapter : BaseQuickAdapter<OrderFilterTabBean, BaseViewHolder>(R.layout.item_order_list_filter_tab) {

    override fun convert(helper: BaseViewHolder?, item: OrderFilterTabBean?) {
        val tabName = helper?.getView<TextView>(R.id.tv_tab_name)
        // A null title leaves the view's existing text unchanged.
        item?.title?.let {
            tabName?.text = it
        }
        if (item?.selected!!) {
            tabName?.setTextColor(mContext.resources.getColor(R.color.theme_color_main_orange_A7223))
        } else {
            tabName?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
