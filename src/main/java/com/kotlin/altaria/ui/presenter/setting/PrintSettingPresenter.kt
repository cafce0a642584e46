/*
 * Sends one remote request per public method and reports each outcome back to the ResultView. Each
 * method first checks checkNetwork(), usually asks the view to show loading, calls one method on
 * one of the four injected services, and subscribes a BaseObserver through
 * subscribeWithLifecycleBinding with lifecycleProvider. On success the response is handed to the
 * view unchanged, tagged with the caller's path. On failure loading is hidden and the error is
 * routed by its type. The presenter keeps no state of its own besides the injected services, so
 * the path argument is what lets the view tell which call a result or error belongs to.
 */
package com.kotlin.altaria.ui.presenter.setting

import app.result.ResultView
import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.business.service.AuthorizationService
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.print.PrintDeviceResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.data.protocol.print.PrintSettingInfo
import com.kotlin.altaria.data.protocol.print.TagPrintInfo
import com.kotlin.altaria.data.protocol.print.TagPrintSetting
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.protocol.print.TemplateInfo
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.PrintApi
import java.util.ArrayList
import javax.inject.Inject

/**
 * Built by constructor injection, while the four services below arrive by field injection; all are
 * lateinit, so calling any method before injection has run throws
 * UninitializedPropertyAccessException on first access.
 */
class PrintSettingPresenter @Inject constructor() : BasePresenter<ResultView>() {

    /**
     * Backs the print-setting, template, device and tag-print calls below.
     */
    @Inject
    lateinit var settingService: PrintApi

    /**
     * Used by fetchCustomFieldList and fetchGoodsConfig.
     */
    @Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * Used by fetchAuthorizationElements.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * Used by fetchHardwareBuyInfo.
     */
    @Inject
    lateinit var commonService: ApiService

    /**
     * 获取商户自定义字段
     */
    fun fetchCustomFieldList(path: String, enabled: Boolean? = null) {
        // With no network the method returns before showing loading or building a request, so this
        // method makes no view callback for this path.
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        val req = FieldListReq()
        // Only a non-null flag overwrites the request field: enabled = false sends false, while
        // enabled = null leaves whatever value FieldListReq starts with.
        if (enabled != null) {
            req.enabled = enabled
        }
        goodsConfigService.getCustomFieldList(req)
            .subscribeWithLifecycleBinding(object : BaseObserver<CustomFieidListInfo>(view) {
                // Loading is hidden before the error is routed. A BaseException supplies its own
                // msg text to onErrorDefault; any other throwable is passed whole to onError with
                // the path.
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                // The same onDataResult receives every result type in this class, from
                // CustomFieidListInfo here to lists further down, so the view has to pick the type
                // by path.
                override fun onNext(result: CustomFieidListInfo) {
                    view?.onDataResult(path, result)
                }
            }, lifecycleProvider)
    }

    /**
     * 获取商品设置
     */
    fun fetchGoodsConfig(path: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        goodsConfigService.getGoodsConfig()
            .subscribeWithLifecycleBinding(object : BaseObserver<GoodsConfig>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    // Same routing as the custom field list: a BaseException message goes to
                    // onErrorDefault, and any other throwable is handed over unchanged to onError.
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                // The GoodsConfig response is forwarded unchanged under path.
                override fun onNext(goodsConfig: GoodsConfig) {
                    view.onDataResult(path, goodsConfig)
                }
            }, lifecycleProvider)
    }

    /**
     * Loads one print setting by id. For errors other than BaseException only the path goes to
     * onErrorDefault, so the throwable itself is not passed on to the view.
     */
    fun fetchPrintSetting(path: String, id: Int) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.getPrintSettingById(id)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintSettingInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: PrintSettingInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Sends settingService.deleteTemplate(id) and reports the PrintResultInfo response under path;
     * errors follow the path-only default routing.
     */
    fun fetchPrintResult(path: String, id: Int) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.deleteTemplate(id)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintResultInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: PrintResultInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Sends settingService.deleteDevice(id) and reports its PrintResultInfo under path, with the
     * same error routing as fetchPrintResult.
     */
    fun fetchPrintResultById(path: String, id: Int) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.deleteDevice(id)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintResultInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: PrintResultInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * 查询设备购买信息
     */
    fun fetchHardwareBuyInfo(path: String, type: Int) {
        // The type value is passed unchanged to commonService.getHardwareBuyInfo; the
        // HardwareBuyInfo response is forwarded as is.
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        commonService.getHardwareBuyInfo(type)
            .subscribeWithLifecycleBinding(object : BaseObserver<HardwareBuyInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: HardwareBuyInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * No showLoading call precedes this request, while the error branch still calls hideLoading
     * before routing the error.
     */
    fun fetchTagPrintSetting(path: String) {
        if (!checkNetwork()) {
            return
        }
        settingService.getTagTemplateSetting()
            .subscribeWithLifecycleBinding(object : BaseObserver<TagPrintSetting>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: TagPrintSetting) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Takes no id, unlike fetchPrintSetting, and calls getPrintSetting(); non-BaseException errors
     * keep their throwable and go to onError.
     */
    fun fetchDefaultPrintSetting(path: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.getPrintSetting()
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintSettingInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: PrintSettingInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * The type value is passed straight to listPrintDevices, and the whole PrintDeviceResult is
     * forwarded.
     */
    fun fetchPrintDevices(path: String, type: Int) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.listPrintDevices(type)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintDeviceResult>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: PrintDeviceResult) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Requests the list of tag prints without parameters.
     */
    fun fetchTagPrintList(path: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.listTagPrints()
            .subscribeWithLifecycleBinding(object : BaseObserver<List<TagPrintInfo>>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                // The list is forwarded without any check, so an empty list reaches the view like
                // any other result.
                override fun onNext(t: List<TagPrintInfo>) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Sends both id and req to printTag; the view receives the TagPrintInfo returned by the call,
     * not the req it passed in.
     */
    fun fetchTagPrint(path: String, id: Long, req: TagPrintInfo) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.printTag(id, req)
            .subscribeWithLifecycleBinding(object : BaseObserver<TagPrintInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: TagPrintInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Fetches one template by id; other errors go to onError with the throwable, not to
     * onErrorDefault.
     */
    fun fetchTemplateDetail(path: String, id: Int) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.getTemplate(id)
            .subscribeWithLifecycleBinding(object : BaseObserver<TemplateDetailInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: TemplateDetailInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Creates a template from req; non-BaseException errors are reported by path only.
     */
    fun submitTemplateDetail(path: String, req: TemplateDetailInfo) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // apply calls initSortCustomFild on the caller's own req object and passes that same
        // object on, so whatever that call changes stays on the caller's instance after the
        // request.
        settingService.createTemplate(req.apply { initSortCustomFild() })
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintResultInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(t: PrintResultInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Sends req as given: unlike submitTemplateDetail and updateTemplateDetail, initSortCustomFild
     * is not called first.
     */
    fun saveTemplateDetail(path: String, req: TemplateDetailInfo) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.saveTemplateDetail(req)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintResultInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: PrintResultInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * The type value goes straight to listTemplates; the ArrayList of TemplateInfo is forwarded
     * without checks.
     */
    fun fetchTemplateList(path: String, type: Int) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.listTemplates(type)
            .subscribeWithLifecycleBinding(object : BaseObserver<ArrayList<TemplateInfo>>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: ArrayList<TemplateInfo>) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }


    /**
     * Updates template id with req, whose content is prepared by the same initSortCustomFild call
     * as in submitTemplateDetail.
     */
    fun updateTemplateDetail(path: String, id: Int, req: TemplateDetailInfo) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // As in submitTemplateDetail, apply runs initSortCustomFild on the caller's object before
        // it is sent together with id.
        settingService.updateTemplate(id, req.apply { initSortCustomFild() })
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintResultInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: PrintResultInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Sends setReq to savePrintSetting and forwards the PrintSettingInfo response under path.
     */
    fun savePrintSetting(path: String, setReq: PrintSetReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.savePrintSetting(setReq)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintSettingInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: PrintSettingInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * Sends selectReq to selectPrintSetting; the response type is PrintSettingInfo, as for
     * savePrintSetting.
     */
    fun selectPrintSetting(path: String, selectReq: PrintSelectReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        settingService.selectPrintSetting(selectReq)
            .subscribeWithLifecycleBinding(object : BaseObserver<PrintSettingInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> view?.onErrorDefault(text = e.msg, path = path)
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(t: PrintSettingInfo) {
                    view?.onDataResult(path, t)
                }
            }, lifecycleProvider)
    }

    /**
     * 获取授权所需商户信息
     */
    fun fetchAuthorizationElements(path: String, page: String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // The page value is passed unchanged to commonGetAuthorizationElements.
        authorizationService.commonGetAuthorizationElements(page)
            .subscribeWithLifecycleBinding(object : BaseObserver<AuthorizationElements>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    when (e) {
                        is BaseException -> {
                            // Unlike every other method here, a BaseException goes to a
                            // three-argument onError carrying msg, path and status, so the view
                            // also receives the status value.
                            view?.onError(e.msg, path, e.status)
                        }
                        else -> view?.onError(path, e)
                    }
                }

                override fun onNext(info: AuthorizationElements) {
                    // The only success path that bypasses onDataResult: the AuthorizationElements
                    // go to onAuthorizationElementsResult with the path.
                    view.onAuthorizationElementsResult(path, info)
                }
            }, lifecycleProvider)
    }


}
