/*
 * Binds GoodsCategory rows for a single-select style list. Each row shows the name and a checkbox
 * image that follows the model's select flag. A child-count badge appears only when childrenCount
 * is positive, and a divider appears on every row but the last.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCategory

class CategorySelectRvAdapter : BaseQuickAdapter<GoodsCategory, BaseViewHolder>(R.layout.item_rv_category_choose) {

    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        helper.setText(R.id.tvName, item.categoryName)
        // A null select counts as unselected.
        if (item.select ?: false) {
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_orange_selected)
        } else {
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_default)
        }
        val isHasNextCategory = when {
            (item.childrenCount ?: 0L) > 0L -> {
                true
            }
            else -> false
        }
        helper.setVisible(R.id.layoutCount, isHasNextCategory)
        if (isHasNextCategory) {
            helper.setText(R.id.tvCount, "${item.childrenCount}")
        }
        // Hides the divider on the final data row only.
        helper.setVisible(R.id.viewDivider, helper.layoutPosition != data.lastIndex)
    }

}
