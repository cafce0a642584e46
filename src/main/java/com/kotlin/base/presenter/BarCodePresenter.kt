/*
 * Looks up goods by bar code. It checks the network, shows loading and sends the code in a
 * BarCodeReq through ApiService. It then hands the result or error to the view with the caller's
 * path, so the view can tell which request answered. The subscription is bound to the injected
 * lifecycleProvider.
 */
package com.kotlin.base.presenter

import app.ui2.GoodsView
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import javax.inject.Inject

class BarCodePresenter @Inject constructor() : BasePresenter<GoodsView>() {

    @Inject
    lateinit var commonService: ApiService

    fun findGoodsInLib(path: String, code: String) {
        if (!checkNetwork()) {
            return
        }

        mView.showLoading(true)

        commonService.getGoodsByBarCode(BarCodeReq(code))
            .subscribeWithLifecycleBinding(object : BaseObserver<GoodsInLib>(mView) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()

                    // A BaseException passes its server message and status to the view; any other
                    // failure passes the raw throwable.
                    if (e is BaseException) {
                        mView.onError(e.msg, path, e.status)
                    } else {
                        mView.onError(path, e)
                    }
                }

                // Loading is hidden by the inherited onComplete, not here.
                override fun onNext(goodsBean: GoodsInLib) {
                    mView.onFindGoodsInLibResult(path, goodsBean)
                }
            }, lifecycleProvider)
    }
}
