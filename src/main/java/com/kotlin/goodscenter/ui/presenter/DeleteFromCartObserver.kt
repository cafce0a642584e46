/*
 * Handles the reply to a delete-from-cart request in the same way as the add path, with the item
 * id taken from the delete request.
 */
package com.kotlin.goodscenter.ui.presenter

import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import goods.view.GoodsView

class DeleteFromCartObserver(
        private val req: DeleteGoodsCartReq, //请求
        private val presenter: GoodsPresenter,
        private val tag: String,
        private val goodsView: GoodsView) : BaseObserver<CartInfo>(goodsView){

    override fun onNext(result: CartInfo) {
        if (result.buyInfo == null) {
            result.buyInfo = BuyInfo()
        }
        if (result.buyInfo?.itemId.isNullOrEmpty()) {
            result.buyInfo?.itemId = req.itemId
        }
        // Unlike the add observer, this posts the bus events before calling the view, and it has
        // no callback to notify on failure.
        Bus.post(RefreshCarList(result))
        result.goodsKind?.let { Bus.post(CartNumEvent(it.toString())) }
        presenter.view?.onCommonCartInfoResult(tag, result)
    }

    /**
     * Errors only hide loading and go to the view with the same tag.
     */
    override fun onError(e: Throwable) {
        baseView.hideLoading()
        if (e is BaseException) {
            presenter.view?.onError(e.msg, tag, e.status)
        } else {
            presenter.view?.onError(tag, e)
        }
    }
}
