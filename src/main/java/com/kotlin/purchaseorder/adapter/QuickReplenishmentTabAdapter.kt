/*
 * Binds one replenishment filter tab by setting its title and colouring it blue when selected or
 * grey when not.
 */
package com.kotlin.purchaseorder.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.QuickReplenishTabBean

class QuickReplenishmentTabAdapter :
    BaseQuickAdapter<QuickReplenishTabBean, BaseViewHolder>(R.layout.p_item_order_list_filter_tab) {
    override fun convert(helper: BaseViewHolder?, item: QuickReplenishTabBean?) {
        val mTextView  = helper?.getView<TextView>(R.id.tv_tab_name)
        //tab name设置
        item?.title?.let {
            mTextView?.text = it
        }
        //选中状态
        if (item?.selected!!) {
            mTextView?.setTextColor(mContext.resources.getColor(R.color.theme_color_main_blue_204CC9))
        } else {
            mTextView?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }

}
