/*
 * Sends the verification screen's network requests and reports each result to the
 * VerificationCallback view. Every method subscribes through subscribeWithLifecycleBinding with
 * lifecycleProvider. The path argument is passed back unchanged in callbacks and errors, so the
 * view can tell which request answered. The error handling is the same everywhere: a BaseException
 * yields onError with its msg and status, and any other throwable yields onErrorDefault with the
 * path. Both injected services must be set before any method is called.
 */
package com.kotlin.usercenter.ui.verified.presenter

import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.business.data.pay.OpenAccountInfo
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.OcrReq
import com.kotlin.business.data.verified.VerifiedResp
import com.kotlin.business.service.ManagerApi
import app.verify.callback2.VerificationCallback
import javax.inject.Inject

class VerifiedPresenter @Inject constructor(): BasePresenter<VerificationCallback>() {

    /**
     * lateinit, so calling any request method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var managerService: ManagerApi

    @Inject
    lateinit var commonService : ApiService


    /**
     * Only requests an upload token for fileType. Unlike the other methods, it skips the network
     * check and the loading indicator. On success, path and imagePath come back to the view
     * together with the token.
     */
    fun uploadImage(path:String,imagePath:String,fileType:String){
        val observable = commonService.getUploadToken(fileType)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<UploadTokenResult>(view) {
            override fun onNext(t: UploadTokenResult) {
                view?.onCommonUploadTokenResult(path,imagePath,t)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg,path, e.status)
                } else {
                    view?.onErrorDefault(path = path)
                }
            }
        }, lifecycleProvider)

    }

    //提交开户信息
    fun openAccount(path:String,req:OpenAccountInfo){
        // When offline this returns without any callback, so the view receives neither success nor
        // error.
        if (!checkNetwork()) return
        // Within these observers only onError calls hideLoading; the success callbacks leave the
        // indicator as it is.
        view.showLoading(true)
        val observable = managerService.submitOpenAccount(req)

        observable.subscribeWithLifecycleBinding(object : BaseObserver<OpenAccountResponse>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view.onError(e.msg,path, e.status)
                } else {
                    view.onErrorDefault(path = path)
                }
            }

            override fun onNext(account: OpenAccountResponse) {
                // Unlike the other success callbacks, this one does not carry path.
                view.onOpenAccount(account)
            }
        }, lifecycleProvider)

    }

    fun fetchBusinessLicense(path:String){
        if(!checkNetwork()) return
        view.showLoading(true)
        val observable = managerService.getBusinessLicense()
        observable.subscribeWithLifecycleBinding(object: BaseObserver<BusinessLicens>(view){
            override fun onNext(result: BusinessLicens) {
                // Uses the same callback as recognizeBusinessLicense, so the path is the only way
                // to tell a fetched license from a recognized one.
                view?.onBusinessLicense(path,result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg,path, e.status)
                } else {
                    view?.onErrorDefault(path = path)
                }
            }
        },lifecycleProvider)
    }

    /**
     * 提交营业执照信息
     */
    fun submitBusinessLicense(path:String,businessLicens: BusinessLicens){
        if(!checkNetwork()) return
        view.showLoading(true)
        // apply runs initNetReqData on the caller's own object before it is sent, so the passed
        // instance is changed as well.
        val observable = managerService.createVerification(businessLicens.apply { initNetReqData() })
        observable.subscribeWithLifecycleBinding(object: BaseObserver<VerifiedResp>(view){
            override fun onNext(result: VerifiedResp) {
                view?.onVerified(path,result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg,path, e.status)
                } else {
                    view?.onErrorDefault(path = path)
                }
            }
        },lifecycleProvider)

    }

    //识别营业执照
    fun recognizeBusinessLicense(path:String,ocrReq :OcrReq){
        // No loading indicator is shown here, but onError still calls hideLoading.
        if(!checkNetwork()) return
        val observable = managerService.recognizeBusinessLicense(ocrReq)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<BusinessLicens>(view){
            override fun onNext(result: BusinessLicens) {
                view?.onBusinessLicense(path,result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg,path,e.status)
                } else {
                    view?.onErrorDefault(path = path)
                }
            }
        },lifecycleProvider)
    }
}
