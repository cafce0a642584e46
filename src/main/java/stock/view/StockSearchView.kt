/*
 * Callbacks for a stock search screen: own-stock and search results as StockBean lists, a
 * StockSearchBean result, and three failure callbacks. In each failure callback, text and code
 * have defaults but the nullable throwable doesn't, so a caller omitting the first two must pass
 * throwable by name.
 */
package stock.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.goods.StockBean
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean

interface StockSearchView : BaseView {

    fun onOwnStockLoaded(result: List<StockBean>)
    fun onOwnStockLoadLoadFail(text: String = "", code: Long = 0L, throwable: Throwable?)

    fun onOwnStockShowFail(text: String = "", code: Long = 0L, throwable: Throwable?)

    fun onStockSearchResult(result: List<StockBean>)
    fun onStockSearchDataLoadFail(text: String = "", code: Long = 0L, throwable: Throwable?)
    fun onStockSearchBeanResult(stockSearchBean: StockSearchBean)

}
