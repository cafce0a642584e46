/*
 * Caches the warehouse stock list from CommonRepository. requestStockList replaces the cache on
 * each emission. loadStockList adds five retries, and refreshStockList fires a lifecycle-bound
 * request that shows any errors.
 */
package com.kotlin.base.manager

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.applySchedulers
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import io.reactivex.rxjava3.core.Observable

object StockManager {

    var stockList: List<StockBean> = ArrayList()
        private set

    val commonRepository = CommonRepository()

    /**
     * Returns the list as it was before the call; the refreshed data appears only on later reads.
     */
    fun getStockListAndRefresh(): List<StockBean> {
        val result = stockList
        refreshStockList()
        return result
    }

    fun hasDefaultStock(): Boolean {
        // A stock counts as the default only when isDefault equals 1.
        return stockList.firstOrNull { it.isDefault == 1 } != null
    }

    fun loadStockList(): Observable<List<StockBean>> {
        return requestStockList().retry(5)
    }

    fun requestStockList(): Observable<List<StockBean>> {
        return commonRepository.getStockList().applySchedulers()
            .doOnNext {
                // Copies the emitted list, so stockList does not share the instance that
                // downstream subscribers receive.
                stockList = ArrayList(it)
            }
    }

    fun refreshStockList() {
        requestStockList().subscribeWithLifecycleBinding(StockListSubscriber())
    }

    class StockListSubscriber : SimpleObserver<List<StockBean>>() {
        override fun onNext(result: List<StockBean>) {
        }

        override fun onError(error: Throwable) {
            ErrorUtils.showError(error)
        }
    }
}
