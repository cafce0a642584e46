/*
 * Search screen callbacks: a failure report whose text and code have defaults, and a result page
 * flagged as a refresh or not.
 */
package stock.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean

interface SearchGoodsView : BaseView {
    fun onStockSearchDataLoadFail(text: String = "", code: Long = 0L, throwable: Throwable?)
    fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean)
}
