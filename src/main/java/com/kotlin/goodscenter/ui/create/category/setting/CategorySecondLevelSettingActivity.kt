/*
 * Second level of the category settings flow. It receives the tapped first-level category as
 * selectedCategory and shows the children embedded in it at once. It can also request those
 * children from the server by the category's id. Tapping a child opens the third level, and adding
 * goes to CatagoryAddActivity with the current category.
 */
package com.kotlin.goodscenter.ui.create.category.setting

import android.os.Bundle
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import org.jetbrains.anko.startActivityForResult

class CategorySecondLevelSettingActivity : BaseCategorySettingActivity() {

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Children already present in the passed JSON are shown before any request is made. If
        // there are none, nothing is loaded here.
        selectedCategory?.children?.let {
            loadCategories(it)
        }
    }

    override fun openChildCategory(goodsCategory: GoodsCategory?) {
        // Uses the same "SELECTCATEGORY" key, so the third level reads the tapped category just as
        // this level does.
        startActivityForResult<CategoryThreeLevelSettingActivity>(
                requestCodeRefresh,
                "SELECTCATEGORY" to JsonUtils.toJson(goodsCategory)
        )
    }

    override fun startAddCategory() {
        startActivityForResult<CatagoryAddActivity>(
                requestCodeChild,
                "SELECTCATEGORY" to JsonUtils.toJson(selectedCategory)
        )
    }

    override fun loadChildCategories() {
        selectedCategory?.categoryId?.let {
            // The id goes through toLong before toString, so it is sent as a whole-number string.
            // Without a selected category or id, no request is made.
            presenter.loadChildCategories("web/goods-srv/v1/Categories/GetChildren", it.toLong().toString())
        }
    }

    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        mClientComponent?.injectCategorySecondLevelSettingActivity(this)
    }

}
