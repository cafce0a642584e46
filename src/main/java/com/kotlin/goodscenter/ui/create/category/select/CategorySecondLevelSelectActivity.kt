/*
 * Second level of the category picker. It lists the children of `parentCategory`, which it gets
 * from the base class. When authorization is updated, the presenter loads those children. Tapping
 * an item opens the third level, passing the item as JSON and a breadcrumb title. The
 * attribute-management action opens the settings screen for the parent.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.setting.CategorySecondLevelSettingActivity
import org.jetbrains.anko.startActivityForResult

class CategorySecondLevelSelectActivity : BaseCategorySelectActivity() {
    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        mClientComponent?.injectCategorySecondLevelSelectActivity(this)
    }

    override fun openSubCategories(item: GoodsCategory?, position: Int) {
        // The breadcrumb is "parent > item". For example, "A" and "B" give "A > B", which the
        // third level shows as its level label. A null name prints as "null".
        startActivityForResult<CategoryThreeLevelSelectActivity>(selectRequestCode,
                "SELECTCATEGORY" to JsonUtils.toJson(item),
                "SELECTCATEGORY_TITLE" to "${parentCategory?.categoryName} > ${item?.categoryName}")
    }

    override fun openAttributeManagement() {
        if(parentCategory != null) {
            // This screen is launched with `searchRequestCode`, so its result can be told apart
            // from the sub-level picker, which uses `selectRequestCode`.
            startActivityForResult<CategorySecondLevelSettingActivity>(searchRequestCode,
                    "SELECTCATEGORY" to JsonUtils.toJson(parentCategory))
        }
    }

    override fun getCategoryPosition() :Int {
        return 2
    }

    override fun setupLevelTitle(levelTitle: TextView) {
        if(parentCategory != null){
            levelTitle.setVisibleOrGone(true)
            // The label is only filled in when a parent exists. Otherwise the view's visibility is
            // left as it was.
            levelTitle.text = "上级分类："+parentCategory?.categoryName
        }
    }

    override fun onAuthorizationUpdated() {
        if(parentCategory != null){
            // Children are requested by the parent's `categoryId`, converted to a string.
            presenter.loadChildCategories("web/goods-srv/v1/Categories/GetChildren",parentCategory?.categoryId.toString())
        }
    }

}
