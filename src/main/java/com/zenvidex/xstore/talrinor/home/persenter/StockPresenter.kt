/*
 * Connects StockSearchView to the authorization service and the stock API. Each method subscribes
 * an Rx request bound to lifecycleProvider and reports results or errors back to the view. Stock
 * list loads report failures twice: once through the generic onError and once through a
 * list-specific failure callback. For errors that are not a BaseException, the methods supply a
 * fixed message and status -1. loadStockList and loadCachedStockList make the same getStocks call
 * and differ only in which view method receives the list.
 */
package com.zenvidex.xstore.talrinor.home.persenter

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.business.service.AuthorizationService
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl
import javax.inject.Inject
import stock.view.StockSearchView

class StockPresenter @Inject constructor() : BasePresenter<StockSearchView>() {

    /**
     * This is lateinit and must be injected before any load or search call.
     */
    @Inject
    lateinit var stockService: StockApiImpl

    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * 加载权限模块
     */
    fun loadAuthorizationElements(
        path: String, page: String, isShowLoding: Boolean = true,
        loadFromNetwork: Boolean = false
    ) {
        // Without network nothing is shown and no callback fires, so the view may wait with no
        // result.
        if (!checkNetwork()) {
            return
        }
        if (isShowLoding) view?.showLoading(true)
        // loadFromNetwork is passed through to the service, which decides whether to skip its
        // stored copy; it defaults to false.
        val observable = authorizationService.commonGetAuthorizationElements(page, loadFromNetwork)
        observable.subscribeWithLifecycle(object :
            BaseObserver<AuthorizationElements>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(info: AuthorizationElements) {
                view.onAuthorizationElementsResult(path, info)
            }
        }, lifecycleProvider)
    }

    /**
     * 获取库存列表
     */
    fun loadStockList() {
        val observable = stockService.getStocks()
        observable.subscribeWithLifecycle(object :
            BaseObserver<List<StockBean>>(view) {
            override fun onError(e: Throwable) {
                // super.onError runs before the view callbacks, so the base observer's handling
                // always comes first.
                super.onError(e)
                if (e is BaseException) {
                    view?.onError(e.msg, "", e.status)
                    // For a BaseException, the server's message and status reach the list-specific
                    // failure callback.
                    view.onOwnStockLoadLoadFail(e.msg, e.status, e)
                } else {
                    view?.onError("", e)
                    // Errors without a status get -1 and a fixed message, so the view always
                    // receives some text to show.
                    view.onOwnStockLoadLoadFail("数据加载出错", -1, e)
                }
            }

            override fun onNext(t: List<StockBean>) {
                view.onOwnStockLoaded(t)
            }
        }, lifecycleProvider)
    }

    /**
     * The search request goes out unchanged. Unlike StockCategorySearchPresenter.searchGoodList,
     * it makes no network check and does no tag filtering.
     */
    fun searchStockList(request: SearchGoodReq) {
        val observable = stockService.getStockList(request)
        observable.subscribeWithLifecycle(object :
            BaseObserver<StockSearchBean>(view) {
            override fun onError(e: Throwable) {
                super.onError(e)
                if (e is BaseException) {
                    view?.onError(e.msg, "", e.status)
                    view.onStockSearchDataLoadFail(e.msg, e.status, e)
                } else {
                    view?.onError("", e)
                    view.onStockSearchDataLoadFail("数据加载出错", -1, e)
                }
            }

            override fun onNext(result: StockSearchBean) {
                view.onStockSearchBeanResult(result)
            }
        }, lifecycleProvider)
    }

    /**
     * It reuses getStocks but delivers the list through onStockSearchResult instead of
     * onOwnStockLoaded.
     */
    fun loadCachedStockList() {
        val observable = stockService.getStocks()
        observable.subscribeWithLifecycle(object :
            BaseObserver<List<StockBean>>(view) {
            override fun onError(e: Throwable) {
                super.onError(e)
                if (e is BaseException) {
                    view?.onError(e.msg, "", e.status)
                    view.onStockSearchDataLoadFail(e.msg, e.status, e)
                } else {
                    view?.onError("", e)
                    view.onOwnStockShowFail("数据加载出错", -1, e)
                }
            }

            override fun onNext(t: List<StockBean>) {
                view.onStockSearchResult(t)
            }
        }, lifecycleProvider)
    }
}
