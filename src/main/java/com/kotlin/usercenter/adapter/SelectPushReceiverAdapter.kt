/*
 * Shows each FilterState as a row whose checkbox image reflects enable and whose label is keyword.
 * Checkbox taps are registered as child clicks for the adapter's listener.
 */
package com.kotlin.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.usercenter.R
import app.state2.FilterState

class SelectPushReceiverAdapter : BaseQuickAdapter<FilterState,BaseViewHolder>(R.layout.item_rv_select_push_receiver) {
    override fun convert(helper: BaseViewHolder, item: FilterState) {
        helper.addOnClickListener(R.id.checkBox).setImageResource(R.id.checkBox,if (item.enable) R.drawable.box_blue_selected else R.drawable.box_default_translucent)
            .setText(R.id.tvName,item.keyword)
    }
}
