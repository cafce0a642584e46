/*
 * Callbacks a goods category screen implements, each result arriving with a path string; category
 * and sub-category results share the GoodsCategory type, so only the method called tells them
 * apart, and onRefreshComplete carries no data.
 */
package app.goods.category

import app.ui2.BaseView
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo

interface CategoryView : BaseView {
    // 获取分类
    fun onCategoryLoaded(path: String, result: GoodsCategory)
    // 获取子分类
    fun onSubCategoryLoaded(path: String, result: GoodsCategory)
    // 分类列表
    fun onCategoryListLoaded(path: String, result: GoodsCategoryListInfo)
    // 商品常用分类Common
    fun onCategoryCommonLoaded(path: String, result: CategoryCommonResp)
    // 刷新完成
    fun onRefreshComplete()
}
