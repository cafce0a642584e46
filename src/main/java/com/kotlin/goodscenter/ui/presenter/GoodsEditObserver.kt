/*
 * Both the success and the failure path report back under the tag given at construction, so the
 * view can tell which request answered.
 */
package com.kotlin.goodscenter.ui.presenter

import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import goods.view.GoodsView

/**
 * @description : 沿用请求中的商品名称，再按tag回调视图
 */
class GoodsEditObserver(
        private val bean: GoodsEditBean, //请求
        private val presenter: GoodsPresenter,
        private val tag: String,
        private val goodsView: GoodsView) : BaseObserver<GoodsEditBean>(goodsView){

    override fun onNext(result: GoodsEditBean) {
        // The name is overwritten unconditionally, even with a null name from the request.
        result.goodsName = bean.goodsName
        presenter.view?.onCommonGoodsEditResult(tag, result)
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
