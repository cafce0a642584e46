/*
 * Presenter for the stock-cart search screen that turns requests into Rx calls on
 * StockCartApiImpl, AuthorizationService and a SearchServiceImpl, then routes results back.
 * Authorization, goods search and stock loads report to the attached StockLoadView, while
 * loadCartItems and saveGoods report through a caller-supplied IDataLoadCallback, and deleteItems
 * returns the raw Observable for the caller to subscribe. Every subscription made here is tied to
 * lifecycleProvider through subscribeWithLifecycle. The two lateinit services must be injected
 * before any method that uses them is called, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.zenvidex.xstore.talrinor.home.persenter

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.business.service.AuthorizationService
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.service.impl.SearchServiceImpl
import com.zenvidex.xstore.talrinor.home.data.IDataLoadCallback
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject
import stock.view.StockLoadView

class StockCartSearchPresenter @Inject constructor(
) : BasePresenter<StockLoadView>() {
    @Inject
    lateinit var stockService: StockCartApiImpl

    @Inject
    lateinit var authorizationService: AuthorizationService
    /**
     * Created directly rather than injected, so it exists from construction and is shared by every
     * searchGoods call.
     */
    var goodsService: SearchServiceImpl = SearchServiceImpl()

    fun loadAuthorizationElements(path: String, page: String, isShowLoading: Boolean = true) {
        // When checkNetwork returns false no request is made, and neither a result nor an error
        // reaches the view from this method.
        if (!checkNetwork()) return
        // With isShowLoading false the request runs without the indicator; it is hidden only in
        // onError, since onNext does not hide it.
        if (isShowLoading) {
            view?.showLoading(true)
        }
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycle(object :
            BaseObserver<AuthorizationElements>(view) {

            // onError does not call super, so BaseObserver's default error handling is replaced;
            // path is passed back with the error so the view can tell which request failed.
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(info: AuthorizationElements) {
                view!!.onAuthorizationElementsResult(path, info)
            }
        }, lifecycleProvider)
    }

    fun loadCartItems(
        stockCartSearchReq: StockCartSearchReq,
        dataLoadCallback: IDataLoadCallback<CartItemsResult>
    ) {
        // Nothing goes to the view directly; after BaseObserver's own handling via super, results
        // and failures reach only dataLoadCallback.
        stockService.getItemsByGoodsId(stockCartSearchReq)
            .subscribeWithLifecycle(object : BaseObserver<CartItemsResult>(view) {
                override fun onNext(t: CartItemsResult) {
                    super.onNext(t)
                    dataLoadCallback.onDataLoad(t)
                }

                override fun onError(e: Throwable) {
                    // A BaseException supplies its server message as a second argument; any other
                    // error passes only the throwable.
                    super.onError(e)
                    if (e is BaseException) {
                        dataLoadCallback.onDataLoadFail(e, e.msg)
                    } else {
                        dataLoadCallback.onDataLoadFail(e)
                    }
                }
            }, lifecycleProvider)
    }

    fun searchGoods(req: SearchGoodReq, isRefresh: Boolean = true) {
        if (!checkNetwork()) return
        // Tag id -1 is removed before sending, so [-1, 5, 8] becomes [5, 8]; a null filter or null
        // tag list is left null.
        req.filter?.tagIds = req.filter?.tagIds?.filter { tagId -> tagId != -1L }
        goodsService.searchGoods(req).subscribeWithLifecycle(object :
            BaseObserver<SearchGoodListBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, "", e.status)
                } else {
                    view?.onError("", e)
                }
            }

            override fun onNext(t: SearchGoodListBean) {
                // isRefresh is not used here and is only forwarded to the view with the result.
                view!!.onSearchGoodList(isRefresh, t)
            }
        }, lifecycleProvider)
    }

    fun loadStockList() {
        // Unlike loadAuthorizationElements and searchGoods, there is no checkNetwork guard, so the
        // request is made whatever the network state.
        stockService.getStocks()
            .subscribeWithLifecycle(object : BaseObserver<List<StockBean>>(view) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Each failure is reported twice, through the generic onError and through
                    // onOwnStockLoadLoadFail; errors that are not BaseException use a fixed
                    // message and status -1.
                    if (e is BaseException) {
                        view?.onError(e.msg, "", e.status)
                        this@StockCartSearchPresenter.view!!.onOwnStockLoadLoadFail(
                            e.msg,
                            e.status,
                            e
                        )
                    } else {
                        view?.onError("", e)
                        this@StockCartSearchPresenter.view!!.onOwnStockLoadLoadFail(
                            "数据加载出错",
                            -1,
                            e
                        )
                    }
                }

                override fun onNext(t: List<StockBean>) {
                    view!!.onOwnStockLoaded(t)
                }
            }, lifecycleProvider)
    }

    fun saveGoods(
        saveGoodsReq: SaveGoodsReq,
        dataLoadCallback: IDataLoadCallback<SaveGoodsResult>
    ) {

        // Same routing as loadCartItems: super runs first, then the result or failure goes to
        // dataLoadCallback.
        stockService.saveGoods(saveGoodsReq)
            .subscribeWithLifecycle(object : BaseObserver<SaveGoodsResult>(view) {
                override fun onNext(t: SaveGoodsResult) {
                    super.onNext(t)
                    dataLoadCallback.onDataLoad(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (e is BaseException) {
                        dataLoadCallback.onDataLoadFail(e, e.msg)
                    } else {
                        dataLoadCallback.onDataLoadFail(e)
                    }
                }
            }, lifecycleProvider)
    }


    /**
     * Shares getStocks with loadStockList. Only the success and failure callbacks differ.
     */
    fun loadStockBeans() {
        stockService.getStocks()
            .subscribeWithLifecycle(object : BaseObserver<List<StockBean>>(view) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A BaseException goes to onStockSearchDataLoadFail but any other error goes
                    // to onOwnStockShowFail, so the view needs both callbacks to see every
                    // failure.
                    if (e is BaseException) {
                        view?.onError(e.msg, "", e.status)
                        this@StockCartSearchPresenter.view!!.onStockSearchDataLoadFail(
                            e.msg,
                            e.status,
                            e
                        )
                    } else {
                        view?.onError("", e)
                        this@StockCartSearchPresenter.view!!.onOwnStockShowFail(
                            "数据加载出错",
                            -1,
                            e
                        )
                    }
                }

                override fun onNext(t: List<StockBean>) {
                    view!!.onStockSearchResult(t)
                }
            }, lifecycleProvider)
    }

    fun deleteItems(
        deleteCartItemsReq: DeleteCartItemsReq
    ): Observable<SaveGoodsResult> {
        // No subscription, loading state or error handling happens here; the caller subscribes and
        // owns the lifecycle of the request.
        return stockService.deleteItems(deleteCartItemsReq)
    }
}
