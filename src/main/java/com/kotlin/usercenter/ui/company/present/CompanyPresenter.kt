/*
 * Presents company data to a CompanyCallback view by running one network request per public
 * method. Each loader follows the same path: it returns early when checkNetwork() fails, shows the
 * loading indicator, subscribes to a service observable through subscribeWithLifecycleBinding with
 * a BaseObserver bound to the view, and forwards the result or error to a view callback. The path
 * argument is handed back unchanged with every result and most errors, so one view can tell which
 * call produced which answer. The five injected services must be set by the injector before any
 * loader runs.
 */
package com.kotlin.usercenter.ui.company.present

import app.company.callback.CompanyCallback
import com.kotlin.base.data.protocol.VersionInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.ManagerApi
import com.kotlin.business.service.ManagerService
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import com.kotlin.usercenter.service.CompanyService
import javax.inject.Inject

/**
 * Created by injection; the view and lifecycleOwner come from BasePresenter, and every method
 * reads them at call time.
 */
class CompanyPresenter @Inject constructor() : BasePresenter<CompanyCallback>() {
    /**
     * Provides the company operations: fetch by id, list, mini-program code, create, update and
     * submit.
     */
    @Inject
    lateinit var companyService: CompanyService

    /**
     * The shared ApiService, used for upload tokens, districts and industries; like every lateinit
     * field here, reading it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var commonService: ApiService

    /**
     * Used only by loadAuthorizationElements.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * Despite its name this holds the ManagerService, and only checkVersion uses it.
     */
    @Inject
    lateinit var apiService: ManagerService

    /**
     * Holds the ManagerApi, used only for system resource usage.
     */
    @Inject
    lateinit var managerService: ManagerApi


    /**
     * Precondition: companyId must not be null, because the !! after showLoading throws
     * NullPointerException, so a null id shows the indicator and then throws before any request is
     * subscribed.
     */
    fun loadSystemResourceUsage(path: String, companyId: String?) {
        if (!checkNetwork()) {
            return
        }
        getView().showLoading(true)
        managerService.getSystemResourceUsage(companyId!!).subscribeWithLifecycleBinding(
            object : BaseObserver<SystemResourceUsage>(getView()) {
                // A BaseException carries a server message and status, which go to the view with
                // the path; any other throwable is passed whole, as it is in
                // loadAuthorizationElements.
                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path, t)
                    }
                }

                override fun onNext(info: SystemResourceUsage) {
                    getView().onSystemResourceUsage(path, info)
                }
            },
            lifecycleOwner
        )
    }
    /**
     * page is passed unchanged to the authorization service to choose which elements are returned.
     */
    fun loadAuthorizationElements(path: String,page:String) {
        if (!checkNetwork()) {
            return
        }
        getView().showLoading(true)

        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(
            object : BaseObserver<AuthorizationElements>(getView()) {
                // Same split as the resource usage error handler: server errors bring message and
                // status, other throwables are forwarded as they are.
                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path, t)
                    }
                }

                override fun onNext(info: AuthorizationElements) {
                    getView().onAuthorizationElementsResult(path, info)
                }
            },
            lifecycleOwner
        )
    }


    /**
     * Errors here, and in every loader below except checkVersion, drop a non-BaseException
     * throwable and report only the path.
     */
    fun loadCompanyInfo(path: String, companyId: Long) {
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        companyService.getCompanyInfo(companyId).subscribeWithLifecycleBinding(
            object : BaseObserver<CompanyInfoBean>(getView()) {

                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(result: CompanyInfoBean) {
                    getView()?.onCompanyInfo(path, result)

                }

            },
            lifecycleOwner
        )
    }

    /**
     * Despite its name, this fetches the company list and delivers it through onCompanyInfoList.
     */
    fun loadStaffList(path: String) {
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        companyService.getCompanyList().subscribeWithLifecycleBinding(
            object : BaseObserver<List<CompanyInfoBean>>(getView()) {

                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(staffList: List<CompanyInfoBean>) {
                    getView()?.onCompanyInfoList(path, staffList)

                }
            },
            lifecycleOwner
        )

    }

    /**
    请求上传的token
     */
    fun requestUploadToken(path: String, imagePath: String, fileType: String) {
        // Unlike the other loaders this skips the network check and the loading indicator and
        // passes no lifecycle owner, so its binding depends only on the extension's defaults.
        // imagePath is not sent; it comes back with the token so the view knows which image to
        // upload.
        commonService.getUploadToken(fileType = fileType).subscribeWithLifecycleBinding(
            object : BaseObserver<UploadTokenResult>(getView()) {
                override fun onError(t: Throwable) {
                    // Hides the indicator on failure even though this method never showed it.
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }

                }

                // The view receives path, imagePath and the token together; uploading the file is
                // left to the caller.
                override fun onNext(t: UploadTokenResult) {
                    getView()?.onCommonUploadTokenResult(path, imagePath, t)
                }
            })
    }

    //获得小程序码
    fun loadWxaQrcode(path: String, companyId: Long) {
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        companyService.getWxaQrcode(companyId).subscribeWithLifecycleBinding(
            object : BaseObserver<WxaQrcode>(getView()) {

                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(result: WxaQrcode) {
                    getView()?.onWxaQrcode(path, result)

                }
            },
            lifecycleOwner
        )

    }

    /**
     * 更新公司
     */
    fun updateCompany(
        path: String,
        companyId: String,
        companyinfoBean: CompanyInfoBean,
        needLifecycle: Boolean? = true
    ) {
        // companyId arrives as a string and is converted with toLong() below, so a value such as
        // "12a" throws NumberFormatException after the loading indicator is already shown.
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        companyService.updateCompany(companyId.toLong(), companyinfoBean).subscribeWithLifecycleBinding(
            object : BaseObserver<CommonCompayResp>(getView()) {

                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                // Create, update and submit all report through onCommonCompanyResult, so the path
                // is the only way the view can tell them apart.
                override fun onNext(result: CommonCompayResp) {
                    getView()?.onCommonCompanyResult(path, result)

                }
            },
            // only an explicit false detaches the request from the lifecycle
            lifecycleProvider = if (needLifecycle == false) {
                // With no lifecycle provider, the update is not tied to the screen and can finish
                // after it closes, for example when a caller leaves right after saving.
                null
            } else {
                // true and null both take this branch, because only == false selects the detached
                // form.
                lifecycleOwner
            }
        )
    }

    /**
     * Sends a new company built from companyinfoBean; needLifecycle works exactly as in
     * updateCompany.
     */
    fun createCompany(
        path: String,
        companyinfoBean: CompanyInfoBean,
        needLifecycle: Boolean? = true
    ) {
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        companyService.postCompany(companyinfoBean).subscribeWithLifecycleBinding(
            object : BaseObserver<CommonCompayResp>(getView()) {
                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)

                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(result: CommonCompayResp) {
                    getView()?.onCommonCompanyResult(path, result)
                }
            },
            // only an explicit false detaches the request from the lifecycle
            lifecycleProvider = if (needLifecycle == false) {
                null
            } else {
                lifecycleOwner
            }
        )
    }



    /**
     * Posts a CommonCompayReq rather than a CompanyInfoBean, always bound to lifecycleOwner.
     */
    fun submitCompanyRequest(path: String, commonCompayreq: CommonCompayReq) {
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        companyService.submitCompany(commonCompayreq).subscribeWithLifecycleBinding(
            object : BaseObserver<CommonCompayResp>(getView()) {
                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(result: CommonCompayResp) {
                    getView()?.onCommonCompanyResult(path, result)
                }
            },
            lifecycleOwner
        )
    }

    /**
     * 获取区域
     */
    fun loadDistricts(path: String) {
        // Loads the district list for company forms; the result arrives as one DistrictBeanInfo
        // through onDistrictInfo.
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        commonService.getDistrictList().subscribeWithLifecycleBinding(
            object : BaseObserver<DistrictBeanInfo>(getView()) {

                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(t: DistrictBeanInfo) {
                    getView().onDistrictInfo(path, t)
                }
            },
            lifecycleOwner
        )
    }

    /**
     * 加载所有行业
     */
    fun loadIndustries(path: String) {
        // Loads the industry list in the same way and delivers it through onIndustryInfo.
        if (!checkNetwork()) {
            return
        }

        getView().showLoading(true)

        commonService.getIndustryList().subscribeWithLifecycleBinding(
            object : BaseObserver<IndustryInfo>(getView()) {
                override fun onError(t: Throwable) {
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg, path, t.status)
                    } else {
                        getView()?.onError(path = path)
                    }
                }

                override fun onNext(t: IndustryInfo) {
                    getView().onIndustryInfo(path, t)
                }
            },
            lifecycleOwner
        )
    }

    /**
     * 获取最新版本信息
     */
    fun checkVersion(
        path: String,
        version: String,
        versionCode: Int,
        isLoding: Boolean? = false
    ) {
        // version and versionCode are sent unchanged; the server's VersionInfo decides whether an
        // update exists.
        if (!checkNetwork()) {
            return
        }
        // The indicator appears only for an explicit true; the default false and null both run
        // silently, which suits a check in the background.
        if (isLoding == true) {
            getView().showLoading(true)
        }

        apiService.checkVersion(version, versionCode).subscribeWithLifecycleBinding(
            object : BaseObserver<VersionInfo>(getView()) {
                // Unlike the other loaders, errors here reach the view without path or status.
                override fun onError(t: Throwable) {
                    // Called even when no indicator was shown, so hideLoading must tolerate that
                    // case.
                    baseView.hideLoading()
                    if (t is BaseException) {
                        getView()?.onError(t.msg)
                    } else {
                        getView()?.onError()
                    }
                }

                override fun onNext(info: VersionInfo) {
                    // The result uses the generic onObjectInfo callback, so the view must check
                    // that the path belongs to this check before treating the object as a
                    // VersionInfo.
                    getView().onObjectInfo(path, info)
                }
            },
            lifecycleOwner
        )
    }
}
