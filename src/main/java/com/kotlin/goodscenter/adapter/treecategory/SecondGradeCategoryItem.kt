/*
 * Tree node for a second-level category whose children are built as ThirdGradeCategoryItem nodes.
 * Its name turns orange when the adapter's current category is this node or one of its children.
 * Clicks on it, and third-level selections made through their parent, are reported via listener.
 */
package com.kotlin.goodscenter.adapter.treecategory

import com.baozi.treerecyclerview.base.ViewHolder
import com.baozi.treerecyclerview.factory.ItemHelperFactory
import com.baozi.treerecyclerview.item.TreeItemGroup
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsCategoryTreeRvAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCategory

/**
 * 类目 第二级
 */
class SecondGradeCategoryItem : TreeItemGroup<GoodsCategory>() {

    /**
     * Callback shared by this node and its third-level children. While it is null, clicks are
     * ignored.
     */
    var listener: CategoryItemListener? = null

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        val category = data
        // The cast requires the item manager's adapter to be a GoodsCategoryTreeRvAdapter; any
        // other adapter type throws ClassCastException.
        val selectedCategory = (getItemManager().getAdapter()
                as GoodsCategoryTreeRvAdapter).category
        viewHolder.setText(R.id.tvCategoryName, category.categoryName)
        // The parentId check highlights the parent of a selected third-level category. For
        // example, a selection with categoryId 12 and parentId 5 highlights the node whose id is
        // 5.
        if (selectedCategory?.categoryId == category.categoryId
                || selectedCategory?.parentId == category.categoryId) {
            viewHolder.setTextColor(R.id.tvCategoryName,
                    viewHolder.itemView.resources.getColor(R.color.theme_color_main_orange_770F))
        } else {
            viewHolder.setTextColor(R.id.tvCategoryName,
                    viewHolder.itemView.resources.getColor(R.color.theme_color_text_level_2_33))
        }
    }

    override fun onClick(viewHolder: ViewHolder) {
        listener?.onSecondGradeClicked(data)
    }

    override
    fun getLayoutId() = R.layout.item_category_tree_second_grade

    /**
     * Each entry of data.children becomes a ThirdGradeCategoryItem with this node as parent.
     * ThirdGradeCategoryItem.onClick relies on that parent.
     */
    override fun initChild(data: GoodsCategory) =
            ItemHelperFactory.createItems(data.children,
                    ThirdGradeCategoryItem::class.java, this)

    interface CategoryItemListener {
        /**
         * 第三级类目点击后的回调
         */
        fun onThirdCategorySelected(thirdCategory: GoodsCategory, parentCategory: GoodsCategory)

        /**
         * 第二级类目点击后的回调
         */
        fun onSecondGradeClicked(goodsCategory: GoodsCategory)
    }
}
