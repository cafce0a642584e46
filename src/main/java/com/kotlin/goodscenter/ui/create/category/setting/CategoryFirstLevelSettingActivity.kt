/*
 * First screen of a three-level goods category settings flow. The base class supplies the
 * presenter, selectedCategory and the request codes. This class chooses only where each action
 * goes and how the list is queried. Tapping a category opens the second level. Adding opens
 * CatagoryAddActivity. The children are requested with no parent id.
 */
package com.kotlin.goodscenter.ui.create.category.setting

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import org.jetbrains.anko.startActivityForResult

@Route(path = "/goodsCenter/goods/categorySetting")
class CategoryFirstLevelSettingActivity : BaseCategorySettingActivity() {

    override fun openChildCategory(goodsCategory: GoodsCategory?) {
        // The tapped category is sent as JSON under "SELECTCATEGORY". The second level reads it
        // back with selectedCategory, so the key must match on both sides.
        startActivityForResult<CategorySecondLevelSettingActivity>(
                requestCodeRefresh,
                "SELECTCATEGORY" to JsonUtils.toJson(goodsCategory)
        )
    }

    /**
     * Passes this screen's own selectedCategory, not a tapped one, to the add screen under
     * requestCodeChild.
     */
    override fun startAddCategory() {
        startActivityForResult<CatagoryAddActivity>(
                requestCodeChild,
                "SELECTCATEGORY" to JsonUtils.toJson(selectedCategory)
        )
    }

    override fun loadChildCategories() {
        // Passes only the endpoint, with no parent id, whereas the deeper levels append the
        // selected category's id.
        presenter.loadChildCategories("web/goods-srv/v1/Categories/GetChildren")
    }

    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        // A null component skips injection entirely.
        mClientComponent?.injectCategoryFirstLevelSettingActivity(this)
    }

}
