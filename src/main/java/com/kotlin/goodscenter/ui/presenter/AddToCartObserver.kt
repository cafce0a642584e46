/*
 * Handles the reply to an add-to-cart request: it fills in a missing buy info and item id from the
 * request bean, passes the cart info to the view under the request tag, then posts a cart-list
 * refresh and a cart-count event on the bus.
 */
package com.kotlin.goodscenter.ui.presenter

import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.OnChildCheckedChangeListener
import goods.view.GoodsView

class AddToCartObserver (
    private val bean: GoodsInCartBean,
    private val presenter: GoodsPresenter,
    private val tag: String,
    private val callback : OnChildCheckedChangeListener?,
    private val goodRequestView: GoodsView
) : BaseObserver<CartInfo>(goodRequestView){

    override fun onNext(result: CartInfo) {
        // A null buy info is replaced first, so the item id check and copy below always have an
        // object to write to.
        if (result.buyInfo == null) {
            result.buyInfo = BuyInfo()
        }
        if (result.buyInfo?.itemId.isNullOrEmpty()) {
            result.buyInfo?.itemId = bean.itemId
        }
        presenter.view?.onCommonCartInfoResult(tag, result)
        Bus.post(RefreshCarList(result))
        // Nothing is posted when goodsKind is null.
        result.goodsKind?.let { Bus.post(CartNumEvent(it.toString())) }
    }


    override fun onError(e: Throwable) {
        baseView.hideLoading()
        callback?.onCallback() // 失败时回调
        // Server-side failures reach the view as message and status; any other throwable is passed
        // through as is.
        if (e is BaseException) {
            presenter.view?.onError(e.msg, tag, e.status)
        } else {
            presenter.view?.onError(tag, e)
        }
    }
}
