/*
 * Passes a goods list reply to the view. If the request was a barcode search, each item and the
 * list carry the searched keywords.
 */
package com.kotlin.goodscenter.ui.presenter

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import goods.view.GoodsView

/**
 * @description : 按条码搜索时为结果标记来源条码，再按tag回调视图
 */
class SearchBarcodeListObserver(
        private val req: GoodsDetailBeanListReq?, //请求
        private val presenter: GoodsPresenter,
        private val tag: String,
        private val goodsView: GoodsView) : BaseObserver<GoodsDetailBeanListInfo>(goodsView){

    override fun onNext(result: GoodsDetailBeanListInfo) {
        // searchBarcode is nullable, so only an explicit true tags the results. False or null
        // leaves them untouched.
        if (req?.searchBarcode != null && req?.searchBarcode!!) {
            // A null list skips the per-item tagging, but the list info itself is still tagged.
            result.list?.forEach {
                it.fromSearchBarcode = req?.keyWords
            }
            result.fromSearchBarcode = req?.keyWords
        }
        presenter.view?.onCommonGoodsListResult(tag, result)
    }

    override fun onError(e: Throwable) {
        baseView.hideLoading()
        if (e is BaseException) {
            presenter.view?.onError(e.msg, tag, e.status)
        } else {
            presenter.view?.onError(tag, e)
        }
    }
}
