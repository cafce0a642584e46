/*
 * Binds category search results on the category settings screen. Each row registers its options
 * icon as a child click through BaseQuickAdapter, and appends the child count to the name when
 * there are children. It also shows the same level-and-parents caption as the selection search
 * list.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory

/**
 * 分类设置
 */
class CategorySettingSearchRvAdapter : BaseQuickAdapter<GoodsSearchCategory, BaseViewHolder>(R.layout.item_rv_category_setting_search) {

    override fun convert(helper: BaseViewHolder, item: GoodsSearchCategory) {
        // Taps on imgViewOptions are delivered through the adapter's child-click listener, not the
        // row click.
        helper.addOnClickListener(R.id.imgViewOptions)
        var categoryName = item.categoryName
        if ((item.children?.size ?: 0) > 0) {
            // For example, a name "A" with 3 children shows as "A（3）"; zero or null children leave
            // the name as it is.
            categoryName += "（${item.children?.size}）"
        }
        helper.setText(R.id.tvName, categoryName)
        helper.setVisible(R.id.viewDivider, helper.layoutPosition != data.lastIndex)
        var level = "${levelNumeral(item.level)}级分类"
        // Level 1 shows only "一级分类"; deeper levels add the parent names joined with " > ".
        if ((item.level ?: 0) > 1) {
            level += "，上级：${item.parentsNames?.joinToString(" > ")}"
        }
        helper.setText(R.id.tvCategoryLevel, level)
    }

    /**
     * 数字转汉字
     */
    private fun levelNumeral(number: Int?): String {
        // Maps 1 to 3 to Chinese numerals; other values give an empty string.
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
