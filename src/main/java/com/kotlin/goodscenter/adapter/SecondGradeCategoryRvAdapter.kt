/*
 * Renders second-level categories as cards. The one row whose adapter position equals
 * selectedPosition gets the orange tag background and orange text, and every other row gets a grey
 * card with level-3 text. selectedPosition is a plain property, so changing it redraws nothing
 * until the affected rows are rebound.
 */
package com.kotlin.goodscenter.adapter

import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCategory

class SecondGradeCategoryRvAdapter : BaseQuickAdapter<GoodsCategory, BaseViewHolder>(
    R.layout.item_rv_second_grade_category) {

    /**
     * 被选中的position, 如果是没有item中有选中, position 是 -1
     */
    var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        val cardView = helper.getView<CardView>(R.id.cardView)
        helper.setText(R.id.tvCategoryName, item.categoryName)
        // selectedPosition must be kept in the same adapter-position coordinates as
        // adapterPosition. Both branches set the colours because a recycled view keeps the
        // previous row's styling.
        if (selectedPosition == helper.adapterPosition) {
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_tag_bg_o))
            helper.setTextColor(R.id.tvCategoryName,
                helper.itemView.resources.getColor(R.color.theme_color_main_orange_A7223))
        } else {
            cardView.setCardBackgroundColor(helper.itemView.resources.getColor(R.color.color_f5f5f5))
            helper.setTextColor(R.id.tvCategoryName,
                helper.itemView.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
