/*
 * Shows second-level goods categories as cards and highlights one of them. The card whose adapter
 * position equals selectedPosition gets the orange background and text colour, and every other
 * card gets the grey ones.
 */
package com.kotlin.goodscenter.adapter

import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCategory

class OrderRecordCategoryRvAdapter :
    BaseQuickAdapter<GoodsCategory, BaseViewHolder>(R.layout.item_rv_second_grade_category){
    /**
     * -1 matches no position, so nothing is highlighted. convert only reads this value while
     * binding, so rows must be rebound after it changes.
     */
    var selectedPosition: Int = -1 //备注当前选中的item

    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        helper.setText(R.id.tvCategoryName, item.categoryName)
        val cardView = helper.getView<CardView>(R.id.cardView)
        //判断是否是选中的。
        if (selectedPosition == helper.adapterPosition){
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_tag_bg_o))
            helper.setTextColor(R.id.tvCategoryName, helper.itemView.resources.getColor(R.color.theme_color_main_orange_A7223))
        }else{
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_f5f5f5))
            helper.setTextColor(R.id.tvCategoryName, helper.itemView.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
