/*
 * Drives login-related network calls for a LoginCallback view: device binding, login, registration
 * and the verification image. Each public method returns silently when checkNetwork fails,
 * otherwise shows loading and subscribes to a LoginService observable tied to lifecycleProvider.
 * On success that carries a login, the stored token is updated through UserLoginHelper before the
 * view is told. On error, loading is hidden and the view gets either the BaseException message and
 * status or the raw throwable. The companion object saves a bare token and can post a home tab
 * reload event.
 */
package com.kotlin.usercenter.ui.logininfo.presenter

import usercenter.callback.LoginCallback
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.usercenter.data.protocol.login.DeviceBindReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.utils.UserLoginHelper
import javax.inject.Inject

class LoginPresenter @Inject constructor() : BasePresenter<LoginCallback>() {

    @Inject
    lateinit var userService: LoginService


    fun bindDevice(path: String, deviceBindReq: DeviceBindReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        userService.bindDevice(path, deviceBindReq)
            .subscribeWithLifecycle(object : BaseObserver<LoginInfo>(view) {
                override fun onNext(t: LoginInfo) {
                    // The token is stored first so the view already sees it when onLoginRefresh
                    // runs.
                    UserLoginHelper.updateToken(t)
                    this@LoginPresenter.view?.onLoginRefresh(path, t)
                }

                override fun onError(e: Throwable) {
                    view.hideLoading()
                    // A BaseException carries a message and status for the view; any other
                    // Throwable is passed on unchanged with the path.
                    if (e is BaseException) {
                        this@LoginPresenter.view?.onError(e.msg, path, e.status)
                    } else {
                        this@LoginPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider)
    }

    fun login(path: String, loginReq: LoginReq, autoLogin: Boolean = false) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // autoLogin picks the endpoint: true calls login, false calls loginByPhone.
        val observable = if (autoLogin) userService.login(path, loginReq)
        else userService.loginByPhone(path, loginReq)
        // autoLogin is handed to the observer as isLogin, which decides whether the token is
        // stored.
        observable.subscribeWithLifecycle(
            LoginResultObserver(
                autoLogin,
                this,
                path,
                view
            ),
            lifecycleProvider
        )
    }

    fun register(path: String, registerReq: RegisterReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        userService.register(path, registerReq)
            .subscribeWithLifecycle(object : BaseObserver<LoginInfo>(view) {
                override fun onNext(t: LoginInfo) {
                    UserLoginHelper.updateToken(t)
                    // Registration reports through onLoginSuccess, not onLoginRefresh as binding
                    // and login do.
                    this@LoginPresenter.view?.onLoginSuccess(path, t)
                }

                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        this@LoginPresenter.view?.onError(e.msg, path, e.status)
                    } else {
                        this@LoginPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider)
    }

    /**
     * Shared result handler for login; it reaches the view through the presenter, so it sees the
     * presenter's current view.
     */
    class LoginResultObserver(
        private val isLogin: Boolean,
        private val presenter: LoginPresenter,
        private val path: String,
        view: LoginCallback
    ) : BaseObserver<LoginInfo>(view) {

        override fun onNext(t: LoginInfo) {
            // Example: login(path, req, autoLogin = true) gives isLogin true, so the stored token
            // is left as it is, yet onLoginRefresh is still called.
            if (!isLogin) {
                UserLoginHelper.updateToken(t)
            }
            presenter.view?.onLoginRefresh(path, t)
        }

        override fun onError(e: Throwable) {
            // baseView is the same view object passed to the constructor.
            baseView.hideLoading()
            if (e is BaseException) {
                presenter.view?.onError(e.msg, path, e.status)
            } else {
                presenter.view?.onError(path, e)
            }
        }
    }

    fun fetchVerifyImage(path: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        userService.getVerifyImage(path)
            .subscribeWithLifecycle(object : BaseObserver<VerifyImgInfo>(view) {

                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        // Unlike the login calls, no status is passed for a failed image request.
                        this@LoginPresenter.view?.onError(e.msg, path)
                    } else {
                        this@LoginPresenter.view?.onError(path, e)
                    }
                }

                override fun onNext(t: VerifyImgInfo) {
                    // Only image data comes back here, so no token is touched.
                    this@LoginPresenter.view.onVerifyImage(path, t)
                }
            }, lifecycleProvider)
    }

    //--------------------   login session helper --------------------
    companion object LoginSessionHelper {

        /**
         * Builds a LoginInfo from only the token and saves it through UserLoginHelper.
         */
        fun saveLoginToken(token: String, sendEvent: Boolean = true, toGoHome: Boolean = true) {
            val loginInfo = LoginInfo(token = token)
            UserLoginHelper.saveLoginInfo(loginInfo, true)
            // With sendEvent false the token is saved without notifying; otherwise the event
            // always targets HomeTabType.All with isReload true, and toGoHome is passed through.
            if (sendEvent) {
                Bus.post(
                    HomeTabStatusEvent(
                        homeTabType = HomeTabType.All,
                        toGoHome = toGoHome,
                        isReload = true
                    )
                )
            }
        }
    }
}
