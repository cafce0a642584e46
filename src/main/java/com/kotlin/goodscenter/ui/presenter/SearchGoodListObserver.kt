/*
 * Passes search results to the view with a refresh flag and tags each good with the keywords it
 * was found by.
 */
package com.kotlin.goodscenter.ui.presenter

import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import goods.view.GoodsView

class SearchGoodListObserver (
    private val keyWords: String?,
    private val presenter: GoodsPresenter,
    private val isRefresh: Boolean,
    private val goodRequestView: GoodsView
) : BaseObserver<SearchGoodListBean>(goodRequestView){

    override fun onNext(t: SearchGoodListBean) {
        // Null or empty keywords leave fromSearchBarcode unset on every good.
        if (!keyWords.isNullOrEmpty()) {
            t.goods?.forEach {
                it.fromSearchBarcode = keyWords
            }
        }
        // isRefresh lets the view decide between replacing and appending the results.
        presenter.view.onSearchGoodList(isRefresh, t)
    }

    override fun onError(e: Throwable) {
        baseView.hideLoading()
        if (e is BaseException) {
            // Errors go out with an empty tag.
            presenter.view?.onError(e.msg, "", e.status)
        } else {
            presenter.view?.onError("", e)
        }
    }
}
