/*
 * Deepest level of the category settings flow, showing the children of the second-level category
 * passed in. Taps on a category do nothing here, and isChildAddDisabled returns true. Adding and
 * loading by id work the same way as on the second level.
 */
package com.kotlin.goodscenter.ui.create.category.setting

import android.os.Bundle
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import org.jetbrains.anko.startActivityForResult

class CategoryThreeLevelSettingActivity : BaseCategorySettingActivity() {

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Shows the children embedded in the passed category, the same way as the second level.
        selectedCategory?.children?.let {
            loadCategories(it)
        }
    }

    // No deeper level to open from here
    override fun openChildCategory(goodsCategory: GoodsCategory?) {

    }

    /**
     * Returns true at this level only, since the first and second levels do not override it.
     */
    override fun isChildAddDisabled(): Boolean = true

    override fun startAddCategory() {
        // Still sends selectedCategory under requestCodeChild, matching the other levels.
        startActivityForResult<CatagoryAddActivity>(
                requestCodeChild,
                "SELECTCATEGORY" to JsonUtils.toJson(selectedCategory)
        )
    }

    override fun loadChildCategories() {
        selectedCategory?.categoryId?.let {
            // Requests children by the selected category's id converted with toLong. Nothing is
            // sent when the category or its id is null.
            presenter.loadChildCategories("web/goods-srv/v1/Categories/GetChildren", it.toLong().toString())
        }
    }

    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        mClientComponent?.injectCategoryThreeLevelSettingActivity(this)
    }

}
