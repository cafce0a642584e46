/*
 * Lists search categories as checkbox-style rows. The checkbox image depends on whether
 * CategorySelectionHelper finds the item in selectedIds, and a badge shows how many children a
 * category has.
 */
package com.kotlin.goodscenter.adapter

import app.goods.edit.CategorySelectionHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory

/**
 * 类目选择的适配器
 *
 */
class SelectCategoryRvAdapter
    : BaseQuickAdapter<GoodsSearchCategory, BaseViewHolder>(R.layout.item_rv_category_choose) {

    // Ids of the chosen categories. A null value is passed on unchanged to
    // CategorySelectionHelper, which decides how it is handled.
    var selectedIds: Set<Long>? = null

    override fun convert(helper: BaseViewHolder, item: GoodsSearchCategory) {
        if (CategorySelectionHelper.containsSelectedCategory(selectedIds, item)) {
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_orange_selected)
        } else {
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_default)
        }
        helper.setText(R.id.tvName, item.categoryName)
        // A null child list and an empty one are treated alike and hide the badge. With three
        // children the badge is shown with "3".
        val hasChild = item.children != null && item.children!!.size > 0
        helper.setVisible(R.id.layoutCount, hasChild)
        if (hasChild) {
            helper.setText(R.id.tvCount, item.children!!.size.toString())
        }
        // 显示或是隐藏分割线
        helper.setVisible(R.id.viewDivider, helper.layoutPosition != data.size - 1)
    }
}
