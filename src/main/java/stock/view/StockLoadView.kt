/*
 * Callbacks for loading your own stock and for searching stock, each with a matching failure
 * callback. Because throwable has no default and follows the defaulted text and code, a caller
 * that omits those two must pass throwable by name. Its value may be null.
 */
package stock.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean

interface StockLoadView : BaseView {

    fun onOwnStockLoaded(result: List<StockBean>)
    fun onOwnStockLoadLoadFail(text: String = "", code: Long = 0L, throwable: Throwable?)

    fun onOwnStockShowFail(text: String = "", code: Long = 0L, throwable: Throwable?)

    fun onStockSearchResult(result: List<StockBean>)
    fun onStockSearchDataLoadFail(text: String = "", code: Long = 0L, throwable: Throwable?)
    fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean)
}
