/*
 * Fetches and submits backend data for a CompanyCallback view: version checks, product lists,
 * print status, business license, account, authorization elements, company info, share QR codes,
 * goods config, settings, device records and company switching. Each method obtains an Rx stream
 * from one of the injected services and subscribes it through subscribeWithLifecycleBinding with
 * lifecycleProvider. Results are forwarded to a view callback, usually together with the caller's
 * path so one view can tell apart several requests. Errors are split into BaseException, which
 * reports msg and often status, and any other Throwable. The injected lateinit services must be
 * populated before any load method runs.
 */
package com.zenvidex.xstore.ui.base

import com.kotlin.base.data.protocol.ProductInfo
import com.kotlin.base.data.protocol.VersionInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.message.DeviceSaveReq
import com.kotlin.base.data.protocol.message.DeviceSaveResp
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.ManagerApi
import com.kotlin.business.service.ShareApi
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.PrintApi
import com.kotlin.altaria.service.SettingConfigApi
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.service.AccountService
import com.kotlin.usercenter.service.CompanyService
import com.nk.mytest.service.impl.ProductServiceImpl
import javax.inject.Inject

/**
 * Uses both constructor injection and field injection, so it must be obtained from the injector;
 * creating it with a plain constructor call leaves every service field uninitialized, and the
 * first load call would throw.
 */
class BaseDataPresenter @Inject constructor() : BasePresenter<CompanyCallback>() {

    /**
     * Typed to the concrete ProductServiceImpl rather than an interface; only loadVersionInfo and
     * loadProductInfo use it.
     */
    @Inject
    lateinit var apiService: ProductServiceImpl //提供的api方法   ProductServiceImpl

    @Inject  lateinit var companyService: CompanyService //提供的api方法
    @Inject  lateinit var accountService: AccountService //提供的api方法
    @Inject  lateinit var printService: PrintApi
    @Inject  lateinit var settingService: SettingConfigApi //提供的api方法
    @Inject  lateinit var goodsConfigService: GoodsApi
    @Inject  lateinit var managerService: ManagerApi

    @Inject  lateinit var authorizationService: AuthorizationService
    @Inject  lateinit var commonService: ApiService
    @Inject
    lateinit var shareService: ShareApi

    /**
     * 查询版本信息
     */
    fun loadVersionInfo(path: String,
                        version: String ,
                        versionCode: Int,
                        isLoding: Boolean? = false) {

        // When checkNetwork fails the method returns without any callback to the view and without
        // showing loading, so callers get no result at all.
        if (!checkNetwork()) return
        // Only an explicit true shows the spinner; both null and false skip it.
        isLoding?.let {
            if (isLoding) {
                mView.showLoadingDefault(true)
            }
        }
        // path is not sent to the server; it only labels the result delivered to the view.
        val flowable = apiService.checkVersion(version ,versionCode )

        flowable.subscribeWithLifecycleBinding(object : BaseObserver<VersionInfo>(mView) {
            override fun onNext(info: VersionInfo) {
                // onObjectResult is a generic sink, so the view must dispatch on path to know it
                // received a VersionInfo.
                mView.onObjectResult(path, info)
            }

            // Here only the BaseException branch calls hideLoading; the other branch goes straight
            // to onErrorDefault.
            override fun onError(e: Throwable) {
                if (e is BaseException) {
                    //显示业务异常信息
                    baseView.hideLoading()
                    mView?.onErrorDefault(e.msg)

                } else {
                    mView?.onErrorDefault()
                }
            }
        }, lifecycleProvider)
    }

    /**
     * 查询产品信息
     */
    fun loadProductInfo(path:String,isLoding: Boolean? = false) {

        if (!checkNetwork()) return
        isLoding?.let {
            if (isLoding) {
                mView.showLoadingDefault(true)
            }
        }

        // The request takes no arguments, so path serves purely as the routing key for
        // onObjectResult.
        val flowable = apiService.getProductList()
        flowable.subscribeWithLifecycleBinding(object : BaseObserver<ProductInfo>(mView) {
            override fun onNext(info: ProductInfo) {
                mView.onObjectResult(path, info)
            }

            // Same error split as loadVersionInfo: business errors hide loading and pass e.msg,
            // others use the default handler.
            override fun onError(e: Throwable) {

                if (e is BaseException) {
                    //显示业务异常信息
                    baseView.hideLoading()
                    mView?.onErrorDefault(e.msg)
                } else {
                    mView?.onErrorDefault()
                }
            }
        }, lifecycleProvider)
    }

    /**
     * The loading tag "queryPrintStatus" identifies this request's spinner among the tagged ones
     * used by the other methods.
     */
    fun loadPrintStatus(path:String,jobId: Long,
                        isLoding: Boolean? = false) {

        if (!checkNetwork()) return
        isLoding?.let {
            if (isLoding) {
                mView.showLoadingDefault(true, tag = "queryPrintStatus")
            }
        }
        // Defaults to queryTagPrintStatus; the next check may replace it, which works because both
        // calls yield a stream of PrintResultInfo.
        var observable = printService.queryTagPrintStatus(jobId)
        // 标签模板的打印状态路径走另一个查询接口
        if(path=="/web/print-srv/v0/tag-template/printStatus/{jobId}" ){
            // Chosen only for an exact string match, including the literal unfilled {jobId}. For
            // example, passing that template string with jobId 42 calls queryPrintJobStatus(42),
            // while any other path calls queryTagPrintStatus(42).
            observable = printService.queryPrintJobStatus(jobId)
        }
        observable.subscribeWithLifecycleBinding(object : BaseObserver<PrintResultInfo>(mView) {
            override fun onNext(info: PrintResultInfo) {
                mView.onObjectResult(path, info)
            }

            override fun onError(e: Throwable) {
                if (e is BaseException) {
                    //显示业务异常信息
                    baseView.hideLoading()
                    mView?.onErrorDefault(e.msg)

                }else {  mView?.onErrorDefault() }
                // Runs after both error branches, so the view's completion handling happens on
                // failure as well.
                mView.onComplete()
            }
        }, lifecycleProvider)
    }

    fun loadBusinessLicense(path: String,
                            isLoding: Boolean? = false
    ) {
        if (!checkNetwork()) return
        // isLoding must not be null here: the non-null assertion throws for null, even though the
        // parameter type allows it.
        if (isLoding!!)
            mView.showLoadingDefault(true, tag = "verifiedGetQuery")

        managerService.getBusinessLicense().subscribeWithLifecycleBinding(object : BaseObserver<BusinessLicens>(mView) {
            // Unlike the earlier methods, hideLoading runs before the branch, so both error kinds
            // dismiss the spinner.
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                // Business errors go to onError with message, path and server status; anything
                // else goes to onErrorDefault with only the path.
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg , path , e.status)
                } else {  mView?.onErrorDefault(path = path)  }
            }

            override fun onNext(result: BusinessLicens) {
                mView?.onBusinessLicense(path, result)
            }
        }, lifecycleProvider)
    }



    /**
     * No spinner is shown, yet errors still call hideLoading, which can dismiss a spinner started
     * by another request.
     */
    fun loadAccountInfo(path:String) {
        if (!checkNetwork()) return
        val observable = accountService.getAccountInfo()
        observable.subscribeWithLifecycleBinding(object : BaseObserver<AccountInfoBean>(mView) {

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg, path, e.status)
                } else {  mView?.onErrorDefault(path = path)  }
            }

            override fun onNext(result: AccountInfoBean) {
                mView?.onAccountInfo(path,result)

            }
        }, lifecycleProvider)
    }


    /**
     * page selects which authorization elements are requested and keys the success callback, while
     * path keys only the error callbacks.
     */
    fun loadAuthorizationElements(path:String,page:String,showLoding: Boolean =true,
                                  loadFromNetwork: Boolean=false) {

        if (!checkNetwork()) return
        if (showLoding) mView.showLoadingDefault(true, tag = "commonGetAuthorizationElements")
        // loadFromNetwork is forwarded unchanged; its default of false is decided here, not in the
        // service.
        val observable = authorizationService.commonGetAuthorizationElements(page ,loadFromNetwork)

        observable.subscribeWithLifecycleBinding(object : BaseObserver<AuthorizationElements>(mView) {
            override fun onNext(info: AuthorizationElements) {
                mView.onAuthorizationElementsResult(page ,info)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                // For non-business errors the raw Throwable is passed to onError together with
                // path, so the view can inspect it.
                if (e is BaseException) {
                    mView?.onError(e.msg , path , e.status)
                    //显示业务异常信息
                } else { mView?.onError( path,e)   }
            }
        }, lifecycleProvider)

    }




    /**
     * companyId is a Long here; loadCompanyShareQr takes it as a String.
     */
    fun loadCompanyInfo(path:String,companyId:Long) {
        if (!checkNetwork()) return
        val observable = companyService.getCompanyInfo(companyId)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CompanyInfoBean>(mView) {
            override fun onNext(result: CompanyInfoBean) {
                mView?.onCompanyInfo(path, result)
            }

            override fun onError(e: Throwable) {
                // The spinner is hidden on error even though this method never shows one.
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg, path, e.status )
                }  else {  mView?.onErrorDefault(path = path) }
            }
        }, lifecycleProvider)
    }


    /**
     * 获取推荐二维码
     */
    fun loadCompanyShareQr(path: String, companyId: String) {
        if (!checkNetwork()) return
        // Called with no arguments, so it uses the view's default loading settings and no tag.
        mView.showLoadingDefault()
        val observable = shareService.getCompanyShareQr(companyId)
        // Success goes to the dedicated onCompanyShareQr callback, not to onObjectResult.
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CompanyShareQrResp>(mView) {
            override fun onNext(info: CompanyShareQrResp) {
                mView?.onCompanyShareQr(path,info)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg , path ,e.status )
                }else {   mView?.onError( path , e  )  }
            }
        }, lifecycleProvider)
    }


    fun loadGoodsConfig(path:String,showLoding: Boolean =true) {
        if (!checkNetwork()) return
        // showLoding defaults to true, so callers must pass false to load the goods config
        // silently.
        if (showLoding) mView.showLoadingDefault(true, tag = "commonGetGoodsConfig")


        val observable = goodsConfigService.getGoodsConfig()

        observable.subscribeWithLifecycleBinding(object : BaseObserver<GoodsConfig>(mView) {
            override fun onNext(goodsConfig:  GoodsConfig) {
                // Delivered through commonGetGoodsConfig, keyed by path.
                mView.commonGetGoodsConfig(path, goodsConfig)
            }
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg,path, e.status)
                }   else {  mView?.onError( path ,e)  }
            }
        }, lifecycleProvider)
    }

    /**
     * 获取设置信息
     */
    fun loadSettingInfo(path:String, isLoding: Boolean? = false) {

        if (!checkNetwork()) return
        isLoding?.let {
            if (isLoding) {
                mView.showLoadingDefault(true, tag = "commonGetSettingInfo")
            }
        }

        // path is both the request argument sent to getSettingOriginal and the key for the result,
        // so it must be a value that service accepts.
        val observable = settingService.getSettingOriginal(path)

        observable.subscribeWithLifecycleBinding(object : BaseObserver<SettingOriginalInfo>(mView) {

            override fun onNext(setting: SettingOriginalInfo) {
                // The setting is handed to onSettingOriginal unchanged, keyed by the same path
                // that selected it.
                mView?.onSettingOriginal(path, setting)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg,path,e.status)
                } else {  mView?.onError( path , e)  }
            }
        }, lifecycleProvider)
    }
    /**
     * 上传设备信息
     */
    fun saveDevice(path:String,deviceSaveReq: DeviceSaveReq) {
        // Unlike the other methods there is no checkNetwork guard and no spinner; the request is
        // subscribed regardless of connectivity.
        val observable = commonService.saveDevice(deviceSaveReq)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<DeviceSaveResp>(mView) {
            override fun onNext(info: DeviceSaveResp) {
                // The DeviceSaveResp arrives through the generic onObjectResult, so the view must
                // recognise it by path.
                mView.onObjectResult(path,info)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg,path,e.status)
                } else { mView?.onError( path ,e)  }
            }
        }, lifecycleProvider)
    }

    fun switchCompany(path:String ,commonCompayreq: CommonCompayReq) {
        if (!checkNetwork()) return
        // The spinner always shows for a switch, with its own tag, and is dismissed on error by
        // hideLoading.
        mView.showLoadingDefault(true, tag = "commonPostSwitchCompany")
        val observable = companyService.submitCompany(commonCompayreq)

        observable.subscribeWithLifecycleBinding(object : BaseObserver<CommonCompayResp>(mView) {
            // onCommonCompanyResult receives the server's reply; whatever follows the switch is
            // left to the view.
            override fun onNext(result: CommonCompayResp) {
                mView?.onCommonCompanyResult(path,result)
            }
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    //显示业务异常信息
                    mView?.onError(e.msg, path  ,e.status )
                } else {    mView?.onErrorDefault(path = path) }
            }
        }, lifecycleProvider)
    }

}
