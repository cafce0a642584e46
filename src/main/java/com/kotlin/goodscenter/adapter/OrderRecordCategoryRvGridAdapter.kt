/*
 * Grid version of the category picker, built on the item_tag_rv_grid layout. It highlights the
 * card at selectedPosition with the orange background and text, and gives all other cards the grey
 * colours.
 */
package com.kotlin.goodscenter.adapter

import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCategory

class OrderRecordCategoryRvGridAdapter : BaseQuickAdapter<GoodsCategory, BaseViewHolder>(R.layout.item_tag_rv_grid) {
    /**
     * -1 selects nothing. Assigning it does not refresh any rows; the new value applies only to
     * rows bound afterwards.
     */
    var selectedPosition: Int = -1 //备注当前选中的item
    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        val cardView = helper.getView<CardView>(R.id.cardView)
        helper.setText(R.id.tvTagName, item.categoryName)
        //判断是否是选中的。
        if (selectedPosition == helper.adapterPosition){
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_tag_bg_o))
            helper.setTextColor(R.id.tvTagName, helper.itemView.resources.getColor(R.color.theme_color_main_orange_A7223))
        }else{
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_f5f5f5))
            helper.setTextColor(R.id.tvTagName, helper.itemView.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
