/*
 * Tree leaf for a third-level category, shown as a half-width card. It highlights itself when its
 * id equals the adapter's current category. On tap it writes its parent's id into its own data
 * before reporting the selection through the parent's listener.
 */
package com.kotlin.goodscenter.adapter.treecategory

import androidx.cardview.widget.CardView
import com.baozi.treerecyclerview.base.ViewHolder
import com.baozi.treerecyclerview.item.TreeItem
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsCategoryTreeRvAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCategory

/**
 * 类目, 第三级
 */
class ThirdGradeCategoryItem : TreeItem<GoodsCategory>() {

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        val cardView = viewHolder.itemView.findViewById<CardView>(R.id.cardView)
        val category = data
        val selectedCategory = (getItemManager().getAdapter()
                as GoodsCategoryTreeRvAdapter).category
        viewHolder.setText(R.id.tvCategoryName, category.categoryName)
        if (selectedCategory?.categoryId == category.categoryId) {
            cardView.setCardBackgroundColor(viewHolder.itemView.resources.getColor(R.color.color_tag_bg_o))
            viewHolder.setTextColor(R.id.tvCategoryName,
                viewHolder.itemView.resources.getColor(R.color.theme_color_main_orange_A7223))
        } else {
            cardView.setCardBackgroundColor(viewHolder.itemView.resources.getColor(R.color.color_f5f5f5))
            viewHolder.setTextColor(R.id.tvCategoryName,
                viewHolder.itemView.resources.getColor(R.color.theme_color_text_level_3_66))
        }
    }

    override fun onClick(viewHolder: ViewHolder?) {
        // Lets the base tree item run its own click handling before the selection is reported.
        super.onClick(viewHolder)
        // The parent is a SecondGradeCategoryItem because that class's initChild creates this
        // item. The parentId written next is what makes the parent highlight itself when it is
        // rebound.
        val secondClick = getParentItem() as SecondGradeCategoryItem
        val parentCategory = secondClick.data
        data.parentId = parentCategory.categoryId
        secondClick.listener?.onThirdCategorySelected(data, parentCategory)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_category_tree_third_grade
    }

    override fun getSpanSize(maxSpan: Int): Int {
        // Takes half the grid's span. With maxSpan 4 each card takes 2, so two cards share a row;
        // with an odd maxSpan of 3, integer division gives 1.
        return maxSpan / 2
    }
}
