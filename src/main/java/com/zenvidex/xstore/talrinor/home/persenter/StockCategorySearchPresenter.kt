/*
 * Connects the stock search screen's SearchGoodsView to the authorization, goods search and stock
 * cart services. Most public methods start an Rx request and bind its subscription to
 * lifecycleProvider. They then send the result or error either to the view or to an
 * IDataLoadCallback passed in by the caller. Authorization and goods search report straight to the
 * view, while cart loading and goods saving go through the nested observers, which forward to the
 * caller's callback after the base observer's handling. deleteCartItems instead hands its
 * Observable back unsubscribed.
 */
package com.zenvidex.xstore.talrinor.home.persenter

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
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
import stock.view.SearchGoodsView

class StockCategorySearchPresenter @Inject constructor() : BasePresenter<SearchGoodsView>() {

    /**
     * This is lateinit, so calling a cart method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var stockService: StockCartApiImpl

    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * It is built directly instead of injected, so it exists as soon as the presenter does; being
     * a var, it can be replaced.
     */
    var goodsService = SearchServiceImpl()

    fun loadAuthorizationElements(
        path: String,
        page: String,
        isShowLoding: Boolean = true
    ) {
        // Without network the method returns quietly: no loading indicator is shown and no view
        // callback fires.
        if (!checkNetwork()) {
            return
        }
        if (isShowLoding) view?.showLoading(true)
        val observable = authorizationService.commonGetAuthorizationElements(page)
        observable.subscribeWithLifecycle(object :
            BaseObserver<AuthorizationElements>(view) {
            // The loading indicator is hidden here even when isShowLoding was false. path goes
            // back to the view so it can tell which request failed.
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
     * Unlike the view-reporting methods, this one makes no network check and shows no loading
     * indicator; success and failure reach only the caller's callback.
     */
    fun loadCartItems(req: StockCartSearchReq, callback: IDataLoadCallback<CartItemsResult>) {
        val observable = stockService.getItemsByGoodsId(req)
        observable.subscribeWithLifecycle(CartItemsCallback(callback, view), lifecycleProvider)
    }

    /**
     * This is a nested (not inner) class, so the view is passed in explicitly instead of being
     * read from the presenter.
     */
    class CartItemsCallback(
        private val callback: IDataLoadCallback<CartItemsResult>, view: SearchGoodsView
    ) :
        BaseObserver<CartItemsResult>(view) {
        /**
         * super.onNext runs first, so the base observer's handling comes before the caller sees
         * the data.
         */
        override fun onNext(t: CartItemsResult) {
            super.onNext(t)
            callback.onDataLoad(t)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // A BaseException carries a message, which is passed along; any other error reaches
            // the callback without one.
            if (e is BaseException) {
                callback.onDataLoadFail(e, e.msg)
            } else {
                callback.onDataLoadFail(e)
            }
        }
    }

    fun saveGoods(req: SaveGoodsReq, callback: IDataLoadCallback<SaveGoodsResult>) {
        val observable = stockService.saveGoods(req)
        observable.subscribeWithLifecycle(SaveGoodsCallback(callback, view), lifecycleProvider)
    }

    /**
     * Nothing is sent until the caller subscribes. That subscription is not tied to
     * lifecycleProvider here, so its disposal is up to the caller.
     */
    fun deleteCartItems(req: DeleteCartItemsReq): Observable<SaveGoodsResult> {
        return stockService.deleteItems(req)
    }

    class SaveGoodsCallback(
        private val callback: IDataLoadCallback<SaveGoodsResult>, view: SearchGoodsView
    ) :
        BaseObserver<SaveGoodsResult>(view) {
        override fun onNext(t: SaveGoodsResult) {
            super.onNext(t)
            callback.onDataLoad(t)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            if (e is BaseException) {
                callback.onDataLoadFail(e, e.msg)
            } else {
                callback.onDataLoadFail(e)
            }
        }
    }

    /**
     * 获取商品列表
     * @param req 检索商品请求
     */
    fun searchGoodList(req: SearchGoodReq, isShowLoading: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        // Drops the -1 placeholder tag ids, e.g. [3, -1, 7] becomes [3, 7]. A null filter or null
        // tagIds is left unchanged.
        req.filter?.tagIds = req.filter?.tagIds?.filter { it != -1L }

        val observable = goodsService.searchGoods(req)
        observable.subscribeWithLifecycle(object :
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
                // isShowLoading is not used to show an indicator in this method; it is only
                // forwarded so the view can act on it.
                view.onSearchGoodList(isShowLoading, t)
            }
        }, lifecycleProvider)
    }
}
