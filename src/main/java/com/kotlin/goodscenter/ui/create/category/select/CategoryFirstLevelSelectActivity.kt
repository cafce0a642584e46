/*
 * First-level variant of BaseCategorySelectActivity: it reports position 1, hides the level title
 * and loads child categories when authorization is updated. Tapping a category opens the
 * second-level page, and attribute management opens the first-level settings page.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.setting.CategoryFirstLevelSettingActivity
import org.jetbrains.anko.startActivityForResult

class CategoryFirstLevelSelectActivity :BaseCategorySelectActivity(){
    override fun getCategoryPosition(): Int {
        return 1
    }

    override fun setupLevelTitle(levelTitle: TextView) {
        // The top level hides its level title.
        levelTitle.setVisibleOrGone(false)
    }

    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        mClientComponent?.injectCategoryFirstLevelSelectActivity(this)
    }

    override fun onAuthorizationUpdated() {
        presenter.loadChildCategories("web/goods-srv/v1/Categories/GetChildren")
    }

    override fun openSubCategories(item: GoodsCategory?, position: Int) {
        // The tapped category is sent as JSON under "SELECTCATEGORY" with selectRequestCode. The
        // position is not used.
        startActivityForResult<CategorySecondLevelSelectActivity>(selectRequestCode,Pair("SELECTCATEGORY",JsonUtils.toJson(item)))
    }

    override fun openAttributeManagement() {
        // parentCategory is sent as JSON under the same key, with searchRequestCode as the request
        // code.
        startActivityForResult<CategoryFirstLevelSettingActivity>(searchRequestCode,Pair("SELECTCATEGORY",JsonUtils.toJson(parentCategory)))
    }
}
