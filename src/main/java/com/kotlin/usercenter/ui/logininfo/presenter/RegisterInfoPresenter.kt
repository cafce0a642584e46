/*
 * Backs the registration-info screen: it submits extra registration details through LoginService
 * and loads district and industry lists through the shared ApiService. Each call returns early
 * without network, shows loading, and subscribes tied to lifecycleProvider. Results go to the
 * matching UserInfoCallback method tagged with path so the view can tell requests apart. On error,
 * loading is hidden and the view gets the BaseException message or the raw throwable, never a
 * status code.
 */
package com.kotlin.usercenter.ui.logininfo.presenter

import usercenter.callback.UserInfoCallback
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.utils.UserLoginHelper
import javax.inject.Inject

class RegisterInfoPresenter @Inject constructor() : BasePresenter<UserInfoCallback>() {

    @Inject
    lateinit var userService: LoginService

    @Inject
    lateinit var commonService: ApiService

    fun register(path: String, registerReq: RegisterInfoReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // This overwrites source on the caller's request object before sending, so any value the
        // caller set is lost.
        registerReq.source = 1
        userService.registerInfo(path, registerReq)
            .subscribeWithLifecycle(object : BaseObserver<LoginInfo>(view) {

                override fun onNext(t: LoginInfo) {
                    // The token is stored before the view receives the returned info.
                    UserLoginHelper.updateToken(t)
                    this@RegisterInfoPresenter.view.onUserInfo(path, t)
                }

                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        this@RegisterInfoPresenter.view?.onError(e.msg, path)
                    } else {
                        this@RegisterInfoPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider)
    }

    /**
     * path is not sent to the service; it only tags the callbacks.
     */
    fun fetchDistricts(path: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // The list request takes no arguments, so every call asks for the same full list.
        commonService.getDistrictList()
            .subscribeWithLifecycle(object : BaseObserver<DistrictBeanInfo>(view) {

                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        this@RegisterInfoPresenter.view?.onError(e.msg, path)
                    } else {
                        this@RegisterInfoPresenter.view?.onError(path, e)
                    }
                }

                override fun onNext(t: DistrictBeanInfo) {
                    this@RegisterInfoPresenter.view.onDistrictList(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Same flow as fetchDistricts, but it reads the industry list and reports through
     * onIndustryList.
     */
    fun fetchIndustries(path: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        commonService.getIndustryList()
            .subscribeWithLifecycle(object : BaseObserver<IndustryInfo>(view) {

                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        this@RegisterInfoPresenter.view?.onError(e.msg, path)
                    } else {
                        this@RegisterInfoPresenter.view?.onError(path, e)
                    }
                }

                override fun onNext(t: IndustryInfo) {
                    this@RegisterInfoPresenter.view.onIndustryList(path, t)
                }
            }, lifecycleProvider)
    }
}
