/*
 * Binds AttrBean rows showing the attribute name, option count and a checked or unchecked box. The
 * row background depends on whether the row is last in data.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrBean

class GoodsAttrsChooseAdapter : BaseQuickAdapter<AttrBean, BaseViewHolder>(R.layout.layout_attrs_choose){
    override fun convert(helper: BaseViewHolder, item: AttrBean) {
        helper.setText(R.id.tvName,item.attrName)
        // A null optionsCount shows an empty string rather than "null".
        helper.setText(R.id.tvCount,item.optionsCount?.toString()?:"")
        // Only select == true counts as checked; false and null both show the default box.
        if(item.select == true) helper.setImageResource(R.id.imgViewCheck,R.drawable.box_orange_selected)
        else helper.setImageResource(R.id.imgViewCheck,R.drawable.box_default)
        val position = helper.layoutPosition
        // Only the last row gets the bottom background; every other row, the first included, uses
        // the center shape.
        if(position == data.lastIndex){
            helper.setBackgroundRes(R.id.layoutRoot,R.drawable.shape_common_item_bottom)
        }
        else{
            helper.setBackgroundRes(R.id.layoutRoot,R.drawable.shape_common_item_center)
        }
    }
}
