/*
 * Connects the goods settings screen to its backend: each public method checks the network,
 * usually shows a loading indicator, calls one endpoint on GoodsApi or AuthorizationService, and
 * routes the single result or error back to the SettingDataView. The path string is never read
 * here; it is passed unchanged into every view callback so the view can match a response to the
 * request that caused it. Both services are field-injected, so injection must finish before any
 * method runs. Load and save calls for the same data share one view callback, and saving a price
 * type also posts a bus event.
 */
package com.kotlin.altaria.ui.presenter.goods

import app.settings.SettingDataView
import com.kotlin.base.data.bus.switchtag.RefreshPriceTypeList
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.business.service.AuthorizationService
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.BarcodeItemSaveReq
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.goods.GoodsConfigReq
import com.kotlin.altaria.service.GoodsApi
import javax.inject.Inject

/**
 * 商品设置基础信息
 */
class GoodsConfigPresenter @Inject constructor() : BasePresenter<SettingDataView>() {
    /**
     * Backend for goods configuration, custom fields, price types and barcodes; as a lateinit
     * field, touching it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * Used only by loadAuthorizationElements to fetch the page's permission elements.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * 加载商品信息设置
     */
    fun loadGoodsConfig(path: String) {
        // With no network the method returns silently, so the view gets neither a result nor an
        // error callback and no loading indicator is shown.
        if (!checkNetwork()) return
        view.showLoading(true)
        // The observer is handed to subscribeWithLifecycle together with lifecycleProvider from
        // BasePresenter.
        goodsConfigService.getGoodsConfig().subscribeWithLifecycle(
            object : BaseObserver<GoodsConfig>(view) {
                override fun onError(error: Throwable) {
                    // The loading indicator is hidden here before the error is reported, so the
                    // view does not need to hide it itself.
                    baseView.hideLoading()
                    // A BaseException carries a message string, which the view receives before
                    // path; any other Throwable goes to the overload that takes path first and the
                    // raw error.
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(goodsConfig: GoodsConfig) {
                    // A load reports through the same callback as a save, so the view handles both
                    // with one code path and can tell them apart only by path.
                    view.commonGetGoodsConfig(path, goodsConfig)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 保存商品信息设置
     */
    fun saveGoodsConfig(path: String, config: GoodsConfigReq) {
        // No loading indicator is shown for this save, yet the error branch below still calls
        // hideLoading.
        if (!checkNetwork()) return
        goodsConfigService.updateGoodsConfig(config).subscribeWithLifecycle(
            object : BaseObserver<GoodsConfig>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(goodsConfig: GoodsConfig) {
                    // The GoodsConfig the server returns after the update goes to the view, so the
                    // screen shows the stored values rather than the request that was sent.
                    view.commonGetGoodsConfig(path, goodsConfig)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 保存价格类型
     */
    fun savePriceType(path: String, priceTypeBean: PriceTypeBean) {
        if (!checkNetwork()) return
        view.showLoading(true)
        goodsConfigService.savePriceType(priceTypeBean)
            .subscribeWithLifecycle(
                object : BaseObserver<PriceTypeBean>(view) {
                    override fun onNext(pricetypeList: PriceTypeBean) {
                        // The bus event is posted before the view callback, so other subscribers
                        // are told to refresh their price type lists even if this view does
                        // nothing with the saved bean.
                        Bus.post(RefreshPriceTypeList())
                        // Only the saved PriceTypeBean comes back; any list on screen has to be
                        // refreshed separately.
                        view.onPriceTypeResult(path, pricetypeList)
                    }

                    override fun onError(error: Throwable) {
                        baseView.hideLoading()
                        when (error) {
                            is BaseException -> view.onError(error.msg, path)
                            else -> view.onError(path, error)
                        }
                    }
                }, lifecycleProvider
            )
    }

    /**
     * 加载字段设置
     * enabled 是否启用
     */
    fun loadCustomFieldList(path: String, enabled: Boolean? = null) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // A fresh request is built on every call, so a filter from an earlier call never carries
        // over.
        val fieldListReq: FieldListReq = FieldListReq()
        // A null enabled leaves the field at whatever FieldListReq sets by default, which drops
        // the filter; for example, true or false sets it, while the default argument null asks for
        // the unfiltered list.
        enabled?.let {
            fieldListReq.enabled = it
        }
        goodsConfigService.getCustomFieldList(fieldListReq)
            .subscribeWithLifecycle(
                object : BaseObserver<CustomFieidListInfo>(view) {
                    override fun onError(error: Throwable) {
                        baseView.hideLoading()
                        when (error) {
                            is BaseException -> view.onError(error.msg, path)
                            else -> view.onError(path, error)
                        }
                    }

                    override fun onNext(result: CustomFieidListInfo) {
                        // The whole list wrapper goes to the view unchanged; no filtering or
                        // sorting happens here.
                        view.onCommonCustomFieidListResult(path, result)
                    }
                }, lifecycleProvider
            )
    }

    /**
     * 保存字段
     */
    fun saveCustomField(path: String, customField: CustomField) {
        if (!checkNetwork()) return
        view.showLoading(true)
        goodsConfigService.saveCustomField(customField).subscribeWithLifecycle(
            object : BaseObserver<CustomField>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(goodsConfig: CustomField) {
                    // Saving and loading a single field both end in onCustomFieldResult, so the
                    // view treats the saved field like a freshly loaded one.
                    view.onCustomFieldResult(path, goodsConfig)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取价格类型列表
     */
    fun loadPriceTypeList(path: String, showCreateItem: Int? = null) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // showCreateItem is passed through as is, including null when the caller leaves out the
        // argument.
        goodsConfigService.commonGetPriceTypedList(showCreateItem).subscribeWithLifecycle(
            object : BaseObserver<PriceTypeListInfo>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(pricetypeList: PriceTypeListInfo) {
                    view.onPriceTypeListResult(path, pricetypeList)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取单个字段信息
     */
    fun loadCustomField(path: String, fieldId: Long) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // fieldId goes to the service unchecked; a missing or invalid id shows up only through
        // onError.
        goodsConfigService.getCustomField(fieldId).subscribeWithLifecycle(
            object : BaseObserver<CustomField>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(goodsConfig: CustomField) {
                    view.onCustomFieldResult(path, goodsConfig)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取页面权限
     */
    fun loadAuthorizationElements(path: String, page: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // page names the screen whose permission elements are requested.
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycle(
            object : BaseObserver<AuthorizationElements>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    // Unlike the other methods, this error path also passes the BaseException
                    // status, so the view can react to the code as well as the message.
                    when (error) {
                        is BaseException -> view.onError(error.msg, path, error.status)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(info: AuthorizationElements) {
                    // The view decides what to enable or hide from the returned elements; the
                    // presenter does not inspect them.
                    view.onAuthorizationElementsResult(path, info)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取条形码创建的状态
     */
    fun loadBarcodeCreateStatus(path: String) {
        if (!checkNetwork()) return
        // This calls matchBarcodeToGoods rather than a status query, and it shows no loading
        // indicator before the request.
        goodsConfigService.matchBarcodeToGoods().subscribeWithLifecycle(
            object : BaseObserver<BarcodeCreateStatus>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(result: BarcodeCreateStatus) {
                    // Shares onBarcodeCreateStatusResult with loadBarcodeStatus, so only path
                    // shows which of the two calls produced the result.
                    view.onBarcodeCreateStatusResult(path, result)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 加载商品生成规则
     */
    fun loadBarcodeItem(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Fetches the current barcode generation rule; its result goes to the same callback as
        // saveBarcodeItem.
        goodsConfigService.getBarcode().subscribeWithLifecycle(
            object : BaseObserver<BarcodeItem>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(result: BarcodeItem) {
                    view.onBarcodeResult(path, result)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取条形码创建的状态
     */
    fun loadBarcodeStatus(path: String) {
        if (!checkNetwork()) return
        // Polls the matching task status without a loading indicator; a caller can repeat it
        // without the indicator flashing on screen.
        goodsConfigService.getMatchBarcodeTaskStatus().subscribeWithLifecycle(
            object : BaseObserver<BarcodeCreateStatus>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(result: BarcodeCreateStatus) {
                    view.onBarcodeCreateStatusResult(path, result)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取条码流水号信息
     */
    fun loadBarcodeIndexInfo(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Fetches the barcode serial number information, which goes to its own callback,
        // onBarcodeIndex.
        goodsConfigService.getBarcodeIndex().subscribeWithLifecycle(
            object : BaseObserver<BarcodeIndexInfo>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(result: BarcodeIndexInfo) {
                    view.onBarcodeIndex(path, result)
                }
            }, lifecycleProvider
        )
    }

    /**
     * 保存商品生成规则
     */
    fun saveBarcodeItem(path: String, req: BarcodeItemSaveReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The saved rule returned by the server goes to onBarcodeResult, so after a save the view
        // shows it exactly as it does after loadBarcodeItem.
        goodsConfigService.saveBarcodeItem(req).subscribeWithLifecycle(
            object : BaseObserver<BarcodeItem>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    when (error) {
                        is BaseException -> view.onError(error.msg, path)
                        else -> view.onError(path, error)
                    }
                }

                override fun onNext(result: BarcodeItem) {
                    // No bus event is posted here, unlike savePriceType, so other screens are not
                    // told that the rule changed.
                    view.onBarcodeResult(path, result)
                }
            }, lifecycleProvider
        )
    }
}
