/*
 * Binds each TagBean to a row showing its name and a checkbox image. The box shows selected only
 * when select is exactly true, so null shows the default box. The divider is hidden under the last
 * row.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.goodscenter.R

/**
 * 商品标签选择adapter rv
 */
class GoodsTagChooseRvAdapter : BaseQuickAdapter<TagBean, BaseViewHolder>(R.layout.item_rv_tag_choose){

    override fun convert(helper: BaseViewHolder, item: TagBean) {
        helper.setText(R.id.tvName, item.tagName)

        if (item.select == true){
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_orange_selected)
        }else{
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_default)
        }

        helper.setVisible(R.id.viewDivider, helper.getLayoutPosition() != data.lastIndex)
    }
}
