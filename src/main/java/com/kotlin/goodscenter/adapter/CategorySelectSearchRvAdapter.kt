/*
 * Binds category search results. The checkbox is drawn from the selectedIds set held by the
 * adapter, checked through CategorySelectionHelper, rather than from a flag on the item. Each row
 * also shows a child-count badge and a level caption such as "二级分类，上级：A > B" built from the item's
 * level and parent names. Changing selectedIds only takes effect on rows once they are rebound.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory
import app.goods.edit.CategorySelectionHelper

/**
 * 分类选择
 */
class CategorySelectSearchRvAdapter : BaseQuickAdapter<GoodsSearchCategory, BaseViewHolder>(R.layout.item_rv_category_choose_search) {

    /**
     * Replaced or mutated by the caller; convert reads it on every bind to decide the checkbox
     * image.
     */
    var selectedIds: HashSet<Long> = hashSetOf()

    override fun convert(helper: BaseViewHolder, item: GoodsSearchCategory) {
        helper.setText(R.id.tvName, item.categoryName)
        if (CategorySelectionHelper.containsSelectedCategory(selectedIds, item)) {
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_orange_selected)
        } else {
            helper.setImageResource(R.id.imgViewChoose, R.drawable.box_default)
        }
        val isHasNextCategory = when {
            (item.children?.size ?: 0) > 0 -> {
                true
            }
            else -> false
        }
        helper.setVisible(R.id.layoutCount, isHasNextCategory)
        if (isHasNextCategory) {
            helper.setText(R.id.tvCount, "${item.children?.size}")
        }
        helper.setVisible(R.id.viewDivider, helper.layoutPosition != data.lastIndex)
        var level = "${levelNumeral(item.level)}级分类"
        // The parent path is appended only from level 2 up. For example, level 3 with parentsNames
        // ["A","B"] gives "三级分类，上级：A > B".
        if ((item.level ?: 0) > 1) {
            level += "，上级：${item.parentsNames?.joinToString(" > ")}"
        }
        helper.setText(R.id.tvCategoryLevel, level)
    }

    /**
     * 数字转汉字
     */
    private fun levelNumeral(number: Int?): String {
        // Only levels 1 to 3 have a numeral; any other value or null yields an empty prefix,
        // leaving just "级分类".
        return when (number) {
            1 -> {
                "一"
            }
            2 -> {
                "二"
            }
            3 -> {
                "三"
            }
            else -> {
                ""
            }
        }
    }
}
