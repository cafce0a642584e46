/*
 * Deepest level of the category picker. It lists the children of the second-level category it is
 * given, and item taps do nothing. The breadcrumb title from the intent is shown as the level
 * label and forwarded to the settings screen.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.os.Bundle
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.setting.CategoryThreeLevelSettingActivity
import org.jetbrains.anko.startActivityForResult

class CategoryThreeLevelSelectActivity : BaseCategorySelectActivity() {

    /**
     * Holds the breadcrumb built by the second level, for example "A > B". It is null if the extra
     * is absent.
     */
    var selectedTitle:String?=null

    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        mClientComponent?.injectCategoryThreeLevelSelectActivity(this)
    }

    override fun openSubCategories(item: GoodsCategory?, position: Int) {
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // The title is read from the launching intent's `SELECTCATEGORY_TITLE` extra.
        selectedTitle = intent?.getStringExtra("SELECTCATEGORY_TITLE")
    }
    override fun openAttributeManagement() {
        if(parentCategory != null) {
            startActivityForResult<CategoryThreeLevelSettingActivity>(searchRequestCode,
                    "SELECTCATEGORY" to JsonUtils.toJson(parentCategory),
                    "SELECTCATEGORY_TITLE" to selectedTitle)
        }
    }

    override fun getCategoryPosition() :Int {
        return 3
    }


    override fun setupLevelTitle(levelTitle: TextView) {
            levelTitle.setVisibleOrGone(true)
            // Unlike the second level, the label is shown even without a parent. A missing title
            // prints as "null".
            levelTitle.text = "上级分类: "+selectedTitle
    }

    override fun onAuthorizationUpdated() {
        if(parentCategory != null){
            presenter.loadChildCategories("web/goods-srv/v1/Categories/GetChildren",parentCategory?.categoryId.toString())
        }
    }
}
