/*
 * Runs the account screens' network calls. Each method starts one request from an injected
 * service, subscribes to it through subscribeWithLifecycle with lifecycleProvider, and hands the
 * result to a callback on the UserCenterCallback view. Every callback is tagged with the caller's
 * path so one view can tell its requests apart. Every method except requestUploadToken returns
 * early when checkNetwork fails and shows a loading indicator first. All error handlers follow one
 * pattern: hide loading, then pass the BaseException message, or no message for any other
 * throwable, to onErrorDefault with the same path.
 */
package com.kotlin.usercenter.ui.account.presenter

import app.callback.UserCenterCallback
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.data.protocol.account.UpdateHeadImgReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.service.AccountService
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.utils.UserLoginHelper
import javax.inject.Inject

/**
 * Built by injection with no constructor arguments; the view and lifecycleProvider it uses come
 * from BasePresenter.
 */
class AccountPresenter @Inject constructor() : BasePresenter<UserCenterCallback>() {


    /**
     * The three services are field-injected lateinit properties, so injection must happen before
     * any method here runs, or the first access throws.
     */
    @Inject
    lateinit var accountService: AccountService
    @Inject
    lateinit var userService: LoginService
    @Inject
    lateinit var commonService: ApiService

    //加载账号信息
    fun loadAccountInfo(path:String) {
        // When the network check fails, nothing is shown and no callback fires.
        if (!checkNetwork()) {
            return
        }
        view?.showLoadingDefault(true)
        subscribeWithLifecycle(accountService.getAccountInfo(),
            object : BaseObserver<AccountInfoBean>(view) {
                override fun onNext(result: AccountInfoBean) {
                    view?.onAccountInfo(path,result)
                }
                // The path is passed along so the view can match the error to the request that
                // failed.
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(e.msg,path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }
            }, lifecycleProvider)
    }

    //获取上传token
    fun requestUploadToken(path: String,imagePath:String, fileType: String) {
        // Unlike the other methods, this one checks no network and shows no loading before
        // subscribing, yet its error handler still hides loading.
        subscribeWithLifecycle(commonService.getUploadToken(fileType),
            object : BaseObserver<UploadTokenResult>(view) {
                override fun onNext(t: UploadTokenResult) {
                    view?.onCommonUploadTokenResult(path,imagePath,t)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }
            }, lifecycleProvider)
    }


    /**
     * 用户登录
     */
    fun login(path: String,loginReq:LoginReq,skipTokenUpdate:Boolean = false) {
        if (!checkNetwork()) {
            return
        }
        view?.showLoadingDefault()
        // skipTokenUpdate picks the endpoint: false, the default, goes through loginByPhone, and
        // true goes through login with the same request.
        val loadObserver = if(skipTokenUpdate){
            userService.login(path,loginReq)
        }else{
            userService.loginByPhone(path,loginReq)
        }
        subscribeWithLifecycle(loadObserver,
            object : BaseObserver<LoginInfo>(view) {
                override fun onNext(t: LoginInfo) {
                    // The token is stored before onLoginInfo runs, so the view's handler sees it
                    // already saved; with skipTokenUpdate true the stored token is left as it was.
                    if(!skipTokenUpdate)
                        UserLoginHelper.updateToken(t)
                    view?.onLoginInfo(path,t)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }
            }, lifecycleProvider)
    }

    //提交账号信息
    fun submitCommonAccount(path:String,commonAccountReq: CommonAccountReq) {
        if (!checkNetwork()) {
            return
        }
        view?.showLoadingDefault(true)
        // The result goes to the same onCommonAccountResult callback that updateHeadImg uses,
        // which additionally fills customData before delivering.
        subscribeWithLifecycle(accountService.postAccount(path,commonAccountReq),
            object : BaseObserver<CommonAccountReps>(view) {
                override fun onNext(result: CommonAccountReps) {
                    view?.onCommonAccountResult(path,result)
                }
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(e.msg,path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }
            }, lifecycleProvider)
    }

    //提交头像信息
    fun updateHeadImg(path:String,updateHeadImgReq: UpdateHeadImgReq) {
        if (!checkNetwork()) {
            return
        }
        view?.showLoadingDefault(true)
        subscribeWithLifecycle(accountService.updateHeadImg(path,updateHeadImgReq),
            object : BaseObserver<CommonAccountReps>(view) {
                override fun onNext(result: CommonAccountReps) {
                    view?.run {
                        // The submitted request is attached to the response so the view can read
                        // back what was sent; this only happens while a view is attached, because
                        // it runs inside view?.run.
                        result.customData = updateHeadImgReq
                        onCommonAccountResult(path,result)
                    }
                }
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(e.msg,path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }
            }, lifecycleProvider)
    }

    //加载邀请信息
    fun loadInviteInfo(path:String) {
        if (!checkNetwork()) {
            return
        }
        view?.showLoadingDefault(true)
        // Same check, loading, subscribe and error flow as loadAccountInfo, with the
        // InviteInfoBean delivered to onInviteInfo.
        subscribeWithLifecycle(accountService.getInviteInfo(),
            object : BaseObserver<InviteInfoBean>(view) {
                override fun onNext(result: InviteInfoBean) {
                    view?.onInviteInfo(path,result)
                }
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(e.msg,path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }
            }, lifecycleProvider)
    }
}
