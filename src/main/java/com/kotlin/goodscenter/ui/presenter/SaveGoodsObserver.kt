/*
 * Completes a goods edit or save. For the save endpoint with attribute ids, it chains a second
 * request to update attribute sort order and calls the view only after that succeeds. Otherwise it
 * fills the name and base unit at once and calls the view.
 */
package com.kotlin.goodscenter.ui.presenter

import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import goods.view.GoodsView

/**
 * 商品编辑结果；保存商品且带属性时先更新属性排序再回调
 * */
class SaveGoodsObserver(
        private val tag: String,
        private val request: UpdateGoodsAttrSortRequest?,
        private val bean: GoodsEditBean,  //请求
        private val presenter: GoodsPresenter,
        private val goodsView: GoodsView) : BaseObserver<GoodsEditBean>(goodsView){

    override fun onNext(result: GoodsEditBean) {
        // Any other tag, a null request or empty attrIds skips the sort update. When that update
        // fails, the view gets an error even though the save itself succeeded.
        if (tag == "web/goods-srv/v1/Goods/Save" && request != null && !request!!.attrIds.isNullOrEmpty()) {
            //更新商品属性排序
            GoodsPickRepository.updateGoodsAttrSort(request!!)
                    .subscribeWithLifecycleBinding(BaseUnitObserver(result, bean, presenter, tag))
        } else {
            result.goodsName = bean.goodsName
            // The base unit is the first unit whose conversionNumber is exactly 1.0 or null. For
            // example, [box 12.0, piece 1.0] gives "piece". If no unit matches, the base unit is
            // null.
            result.baseUnit = bean.units?.firstOrNull { it.conversionNumber == 1.0 || it.conversionNumber == null}?.unitName
            presenter.view?.onCommonGoodsEditResult(tag, result)
        }
    }

    /**
     * An inner class, so its error path can reach the outer observer's baseView.
     */
    inner class BaseUnitObserver(
            private val result: GoodsEditBean,
            private val bean: GoodsEditBean,  //请求
            private val presenter: GoodsPresenter,
            private val tag: String) : SimpleObserver<Any>(){

        /**
         * The sort update's payload is ignored. Only the saved result and the request bean shape
         * what the view receives.
         */
        override fun onNext(t: Any?) {
            result.goodsName = bean.goodsName
            result.baseUnit = bean.units?.firstOrNull { it.conversionNumber == 1.0 || it.conversionNumber == null}?.unitName
            presenter.view?.onCommonGoodsEditResult(tag, result)
        }

        override fun onError(e: Throwable) {
            // Hides loading through the enclosing observer's view.
            this@SaveGoodsObserver.baseView.hideLoading()
            if (e is BaseException) {
                presenter.view?.onError(e.msg, tag, e.status)
            } else {
                presenter.view?.onError(tag, e)
            }
        }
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
