/*
 * Turns scanned barcodes into goods data and registers the device with a management service.
 * handleScanCode wraps a code in a BarCodeReq and runs searchByBarcode. If that search returns a
 * null or empty list, BarcodeSearchObserver falls through to queryGoodsInLib, so the view receives
 * either onGoodsDetailResult or onGoodsInLibResult. activateIfNeeded returns true at once when the
 * "check_pda" preference is 1. Otherwise it starts activateDevice and returns false, and the
 * answer arrives later through onCommonResult. Each request method first checks the network and
 * returns early if it is unavailable, then subscribes with lifecycleProvider.
 */
package com.kotlin.business.ui.present

import app.view.product.GoodsDetailView
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DeviceUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.business.data.device.DeviceReq
import com.kotlin.business.service.GoodsSearchService
import com.kotlin.business.service.ManagerApi
import javax.inject.Inject

class ScanPresenter@Inject constructor(): BasePresenter<GoodsDetailView>(){
    @Inject
    lateinit var managerService: ManagerApi
    @Inject
    lateinit var goodsSearchService:GoodsSearchService
    @Inject
    lateinit var commonService:ApiService

    /**
     * The device checks run in a fixed order and the first match sets productId, with 14 used when
     * none match. path and data are not sent with the request. They are passed back unchanged to
     * onCommonResult so the view can tell which call answered.
     */
    private fun activateDevice(path: String, req: DeviceReq, data:String? = null, showLoading:Boolean? = false){
        if(!checkNetwork())return
        if(showLoading == true){
            view.showLoading(true)
        }
        if(DeviceUtils.isIwrist()){
            req.productId = 11
        }else if(DeviceUtils.isSunmi()){
            req.productId = 10
        }else if(DeviceUtils.isZebra()){
            req.productId = 12
        }else{
            req.productId = 14 //综合的PDA
        }
        class Observer:BaseObserver<Map<String,Boolean>>(view){
            override fun onNext(t: Map<String, Boolean>) {
                view.onCommonResult(path, t, data)
            }

            /**
             * Loading is hidden only for a BaseException, whose msg goes to the view. Any other
             * throwable gets the default error call.
             */
            override fun onError(e: Throwable) {
                if(e is BaseException){
                    baseView.hideLoading()
                    view?.onErrorDefault(e.msg)
                }else{
                    view?.onErrorDefault()
                }
            }
        }
        managerService.activateDevice(req).subscribeWithLifecycle(Observer(), lifecycleProvider)
    }


    /**
     * This is a nested class, not an inner one, so it reaches the presenter through the explicit
     * presenter parameter. It keeps the original request so the barcode is available when the
     * reply arrives.
     */
    class BarcodeSearchObserver(private val barcodeReq: BarCodeReq, val presenter:ScanPresenter, view: GoodsDetailView): BaseObserver<GoodsDetailBeanListInfo>(view) {
        override fun onNext(goodsBeanList: GoodsDetailBeanListInfo) {
            // A null or empty list starts a second lookup with a new request that carries only the
            // barcode.
            if(goodsBeanList.list.isNullOrEmpty()){
                val req = BarCodeReq()
                req.barcode = barcodeReq.barcode
                presenter.queryGoodsInLib(req)
            }else{
                // keywords is set even when the view is gone. fromSearchBarcode is set on the list
                // and each item only when a view is attached.
                goodsBeanList.keywords = barcodeReq.barcode
                presenter.view?.let {
                    goodsBeanList.fromSearchBarcode = barcodeReq.barcode
                    goodsBeanList.list?.forEach { item ->
                        item.fromSearchBarcode = goodsBeanList.fromSearchBarcode
                    }
                    it.onGoodsDetailResult(goodsBeanList)
                }
            }
        }
        override fun onError(e: Throwable) {
            if (e is BaseException) {
                baseView.hideLoading()
                presenter.view?.onErrorDefault(e.msg)
            }else{
                presenter.view?.onErrorDefault()
            }
        }
    }
    /**
     * handleScanCode passes false, so scans do not show a loading indicator from here.
     */
    private fun searchByBarcode(barCodeReq: BarCodeReq, showLoading: Boolean? = false) {
        if(!checkNetwork())
            return
        if(showLoading == true){
            view.showLoading(true)
        }
        goodsSearchService.getGoodsListByBarcode(barCodeReq).subscribeWithLifecycle(
            BarcodeSearchObserver(barCodeReq, this, view), lifecycleProvider)
    }

    fun queryGoodsInLib(barcodereq:BarCodeReq) {
        if(!checkNetwork())return
        barcodereq.barcode?.let {
            // A barcode must be one or more letters, digits, hyphens, underscores or dots. For
            // example, "690-12.A" passes, but "69 01" fails because of the space. A null barcode
            // skips this check.
            if(!"[-A-Za-z0-9_.]+".toRegex().matches(it)){
                view?.onErrorDefault("条码格式错误")
                return
            }
        }
        // Loading is shown here without condition, unlike the searchByBarcode path.
        view.showLoading(true)
        class Observer: BaseObserver<GoodsInLib>(view){
            override fun onNext(goodsBean: GoodsInLib) {
                val real = view
                // The request's barcode fills in only when the response has none.
                goodsBean.barcode = goodsBean.barcode ?: barcodereq.barcode
                real.onGoodsInLibResult(goodsBean)
            }
            // Any error still reports a GoodsInLib to the view, with the request barcode filled in
            // if the new object has none. The view therefore always gets onGoodsInLibResult.
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                val real = view
                val data = GoodsInLib()
                data.barcode = data.barcode ?: barcodereq.barcode
                real.onGoodsInLibResult(data)
            }
        }
        commonService.getGoodsByBarCode(barcodereq).subscribeWithLifecycle(Observer(), lifecycleProvider)
    }

    /**
     * A null code does nothing.
     */
    fun handleScanCode(code: String?) {
        code?.let {
            LogUtils.log("handleScan", it)
            val barcodeReq = BarCodeReq()
            barcodeReq.barcode = it
            searchByBarcode(barcodeReq, false)
        }
    }

    fun activateIfNeeded(data: String? = null): Boolean {
        if(AppPrefsUtils.getInt("check_pda") == 1){
            return true
        }
        // showLoading keeps its false default, so activation runs without a loading indicator.
        val req = DeviceReq(4, deviceNo = DeviceUtils.getDeviceId())
        activateDevice("web/manager-srv/v0/device/activate", req, data)
        return false
    }

}
