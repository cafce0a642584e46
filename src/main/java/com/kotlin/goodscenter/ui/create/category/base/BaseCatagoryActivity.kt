/*
 * Base screen for goods-category pages. It builds the goods Dagger component from the activity
 * component and a new CategoryServiceModule, passes it to the subclass to inject itself, and then
 * binds the presenter to this view. Every CategoryView callback is an empty default, so a subclass
 * overrides only the results its screen handles.
 */
package com.kotlin.goodscenter.ui.create.category.base

import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.create.present.GoodsCategoryPresenter
import app.config.SupportConfig
import app.goods.category.CategoryView
import goods.module.CategoryServiceModule

/**
 * 商品分类基类
 */
abstract class BaseCatagoryActivity : BaseMvpActivity<GoodsCategoryPresenter>(), CategoryView {
    override fun onRefreshComplete() {

    }

    protected override fun injectComponent() {
        //初始化服务中心注入组件
        val goodsComponent = DaggerGoodsActivityComponent.builder().activityComponent(activityComponent).categoryServiceModule(CategoryServiceModule()).build();
        // The subclass injects through this component first, because presenter is used on the
        // very next line.
        injectComponent(goodsComponent)
        presenter.setView(this)
    }

    /**
     * The component is declared nullable, so implementations must null-check it. The instance
     * passed in is the one just built in injectComponent().
     */
    abstract fun injectComponent(mClientComponent: GoodsActivityComponent?)

    /**
     * Navigation bar styling follows a global config flag rather than any per-screen setting.
     */
    protected override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }


    override fun onCategoryLoaded(path: String, result: GoodsCategory) {

    }

    override fun onSubCategoryLoaded(path: String, result: GoodsCategory) {

    }

    override fun onCategoryListLoaded(path: String, result: GoodsCategoryListInfo) {

    }


    override fun onCategoryCommonLoaded(path: String, result: CategoryCommonResp) {

    }

}
