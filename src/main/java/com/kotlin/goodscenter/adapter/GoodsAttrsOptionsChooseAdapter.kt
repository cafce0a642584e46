/*
 * Binds AttrOption rows showing the option value and a checked or unchecked box. The first row
 * gets a top background, the last a bottom one and the rest a center one.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrOption

class GoodsAttrsOptionsChooseAdapter : BaseQuickAdapter<AttrOption, BaseViewHolder>(R.layout.item_attr_option_choose){
    override fun convert(helper: BaseViewHolder, item: AttrOption) {
        helper.setText(R.id.tvName,item.value)
        // A null select is drawn the same as false.
        if(item.select == true) helper.setImageResource(R.id.imgViewCheck,R.drawable.box_orange_selected)
        else helper.setImageResource(R.id.imgViewCheck,R.drawable.box_default)
        val position = helper.layoutPosition
        val firstPosition = position == 0
        val lastPosition = position == data.lastIndex
        // With a single item, position 0 is both first and last. The first-row check runs first,
        // so that row gets the top background.
        if(firstPosition){
            helper.setBackgroundRes(R.id.layoutRoot,R.drawable.shape_common_item_top)
        }
        else if(lastPosition){
            helper.setBackgroundRes(R.id.layoutRoot,R.drawable.shape_common_item_bottom)
        }
        else{
            helper.setBackgroundRes(R.id.layoutRoot,R.drawable.shape_common_item_center)
        }
    }
}
