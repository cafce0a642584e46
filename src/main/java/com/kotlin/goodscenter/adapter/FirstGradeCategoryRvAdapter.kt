/*
 * Binds a list of first-level category names in which one row, chosen by selectedPosition, is
 * highlighted. The selected row gets a white background, a visible indicator and the level-1 text
 * color; the others get a grey background, no indicator and the level-3 text color. The styling is
 * decided only during binding.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCategory

class FirstGradeCategoryRvAdapter: BaseQuickAdapter<GoodsCategory  , BaseViewHolder>(R.layout.item_rv_first_grade_goods_category) {

    /**
     * Starts at 0, so the first row is highlighted before any choice. After changing it, the
     * caller must refresh the old and new rows, because styles are applied only in convert.
     */
    var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        helper.setText(R.id.tvCategoryName, item.categoryName)
        // Compares against adapterPosition, the holder's current position in the adapter.
        if (selectedPosition == helper.adapterPosition) {
            helper.setBackgroundColor(R.id.rlyt, helper.itemView.resources.getColor(R.color.white))
            helper.setVisible(R.id.viewIndicator, true)
            helper.setTextColor(R.id.tvCategoryName, helper.itemView.resources.getColor(R.color.theme_color_text_level_1_19))
        } else {
            helper.setBackgroundColor(R.id.rlyt, helper.itemView.resources.getColor(R.color.color_f5f5f5))
            helper.setVisible(R.id.viewIndicator, false)
            helper.setTextColor(R.id.tvCategoryName, helper.itemView.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }
}
