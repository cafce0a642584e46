/*
 * Grid variant of the single-select tag cards. selectedPosition holds the adapter position to
 * highlight, and -1 highlights none. convert compares it with each holder's adapterPosition to
 * choose an orange or grey card and text. A new value shows only on rows that are rebound after it
 * is set.
 */
package com.kotlin.goodscenter.adapter

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.goodscenter.R

/**
 * 商品标签adapter 单选 gridlayout
 */
class GoodsTagsRvGridAdapter  : BaseQuickAdapter<TagBean, BaseViewHolder>(R.layout.item_tag_rv_grid){
    var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: TagBean) {
        val cardView = helper.itemView.findViewById<CardView>(R.id.cardView)
        val tvTagName = R.id.tvTagName
        helper.setText(tvTagName, item.tagName)

        if (selectedPosition == helper.adapterPosition){
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_tag_bg_o))
            helper.setTextColor(tvTagName, helper.itemView.resources.getColor(R.color.theme_color_main_orange_A7223))
        }else{
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_f5f5f5))
            helper.setTextColor(tvTagName, helper.itemView.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
