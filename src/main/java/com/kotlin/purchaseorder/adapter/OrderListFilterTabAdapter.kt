/*
 * Binds each filter tab's title and colors it main blue when the tab is selected and grey
 * otherwise.
 */
package com.kotlin.purchaseorder.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.order.OrderFilterTabBean

class OrderListFilterTabAdapter() : BaseQuickAdapter<OrderFilterTabBean, BaseViewHolder>(R.layout.p_item_order_list_filter_tab) {
    override fun convert(helper: BaseViewHolder, item: OrderFilterTabBean?) {
        with(helper) {
            val tv = helper.getView<TextView>(R.id.tv_tab_name)
            item?.apply {
                title?.apply {
                   tv?.text=this
                }
            }
            // The color is set on every bind in both branches, so a recycled tab view always
            // matches the current item's selected flag.
            if (item?.selected!!){
                tv?.setTextColor(mContext.resources.getColor(R.color.theme_color_main_blue_2E5DDF))
            }else{
                tv?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_3_66))
            }
        }
    }
}
