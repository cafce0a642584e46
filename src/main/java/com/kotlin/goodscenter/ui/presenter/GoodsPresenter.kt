/*
 * Turns goods-screen requests into calls on the injected services and hands each result back to
 * the GoodsView through a result-specific callback, tagged with the caller's path string so one
 * view can tell requests apart. Most methods share one shape: a checkNetwork guard, an optional
 * loading indicator, a subscription bound to lifecycleProvider, an onNext that forwards to the
 * view, and an onError that hides loading and reports a BaseException by message and status but
 * any other throwable as the raw exception. Several methods pass their results to dedicated
 * observer classes that receive this presenter and the view. findGoodsByBarcode falls back to
 * searchBarcode when no goods match and the user may add goods. getJdGoods and
 * goodsCostInventoryRemark return bare Observables that the caller must subscribe to.
 */
package com.kotlin.goodscenter.ui.presenter

import androidx.lifecycle.LifecycleOwner
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.TagPrintReq
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsListBatchReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoReq
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailAllReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.copyDeep
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.JdGoods
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryAdjustmentReq
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.inventory.InventoryLogListReq
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.OnChildCheckedChangeListener
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.GoodsSearchService
import com.kotlin.business.service.ManagerApi
import com.kotlin.business.service.ShareApi
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsReq
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.GoodsCostUpdateReq
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.service.GoodsApi
import com.kotlin.goodscenter.service.SearchApi
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.service.GoodsApi as GoodsConfigApi
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.service.StaffService
import goods.view.GoodsView
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * 商品
 */
class GoodsPresenter @Inject constructor() :
    BasePresenter<GoodsView>() {
    // 商品服务
    @Inject
    lateinit var goodsService: GoodsApi
    /**
     * Serves goods detail, detail list and barcode-list lookups; like every lateinit field here it
     * must be injected before any method touches it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var searchGoodsService: GoodsSearchService

    /**
     * Serves price types, the goods config and custom fields (single and list).
     */
    @Inject
    lateinit var goodsConfigService: GoodsConfigApi

    /**
     * Used for inventory, OSS space, cart, barcode library, sharing, tag printing, upload tokens,
     * JdGoods and remark calls.
     */
    @Inject
    lateinit var commonService: ApiService

    /**
     * Only used by loadStorageUsage to read system resource usage.
     */
    @Inject
    lateinit var managerService: ManagerApi

    /**
     * Only used for the single and list QR share requests, which both report to the same view
     * callback.
     */
    @Inject
    lateinit var shareService: ShareApi

    /**
     * Only used by loadStaffList.
     */
    @Inject
    lateinit var staffService: StaffService

    /**
     * Only used by loadAuthorizationElements; showAuthorizationElements reads
     * AuthorizationRepository instead.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * Used for full goods search, warehouse stocks, search history, hot words and suggestions.
     */
    @Inject
    lateinit var searchService: SearchApi
    /**
     * 加载商品详情
     */
    fun loadGoodsDetail(
        path: String,
        req: GoodsDetailBeanReq,
        showLoding: Boolean = true,
        fromImageUploadComplete: Boolean = false
    ) {
        // Unlike loadGoodsDetailAll, this method has no checkNetwork guard, so the request is made
        // even when that check would fail.
        if (showLoding) {
            view.showLoading(true)
        }
        searchGoodsService.getGoodsDetail(req).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBean>(view) {
                // onNext itself never calls hideLoading; the loading shown above stays up until
                // the view callback or a later call hides it.
                override fun onNext(goodsBean: GoodsDetailBean) {
                    view?.run {
                        // The response's own goodsId wins; only when it is null is the id from the
                        // request copied in, so the bean handed to the view carries an id whenever
                        // the request had one.
                        goodsBean.goodsId = goodsBean.goodsId?:req?.goodsId
                        // The caller's flag is written onto the bean so it reaches
                        // onCommonGoodsDetailResult together with the data, the only channel this
                        // callback has.
                        goodsBean.isFromImageUploadComplete =fromImageUploadComplete
                        onCommonGoodsDetailResult(path, goodsBean)
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    // Loading is hidden before the error is reported; a BaseException goes out as
                    // its msg and status, any other throwable through the two-argument onError.
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 加载商品详情(所有商品的)
     */
    fun loadGoodsDetailAll(
        path: String,
        req: GoodsDetailAllReq,
        showLoding: Boolean = true,
        fromImageUploadComplete: Boolean = false
    ){
        // When checkNetwork fails the method returns before showing loading, so nothing is
        // reported to the view.
        if (!checkNetwork())return
        if (showLoding) {
            view.showLoading(true)
        }
        searchGoodsService.getGoodsDetailAll(req).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBean>(view) {
                override fun onNext(goodsBean: GoodsDetailBean) {
                    view?.run {
                        // Same goodsId fallback as loadGoodsDetail, but the result goes to
                        // onCommonGoodsDetailAllResult so the view can keep the two detail kinds
                        // apart.
                        goodsBean.goodsId = goodsBean.goodsId?: req.goodsId
                        goodsBean.isFromImageUploadComplete =fromImageUploadComplete
                        onCommonGoodsDetailAllResult(path, goodsBean)
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 分享商品二维码
     */
    fun shareGoodsQr(path: String, goodsId: String, fromType: Int, goodsDetailBean: GoodsDetailBean? = null) {
        if (!checkNetwork()) return
        // showLoading is called with no argument here, unlike the showLoading(true) used by most
        // other methods.
        view.showLoading()
        shareService.getGoodsShareQr(goodsId).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsShareQrResp>(view) {
                override fun onNext(info: GoodsShareQrResp) {
                    view?.run {
                        // fromType and the optional detail bean are attached to the response so
                        // the single callback shared with shareGoodsListQr can tell where the
                        // share started.
                        info.fromType = fromType
                        info.goodsDetailBean = goodsDetailBean
                        onCommonGoodsShareQrRespsResult(path, info)
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 加载商品列表
     */
    fun loadGoodsList(
        path: String,
        goodsListReq: GoodsDetailBeanListReq,
        isLoding: Boolean? = false
    ) {
        if (!checkNetwork()) return
        // isLoding is nullable; null and false both skip the loading indicator, only true shows
        // it.
        isLoding?.run {
            if (this) {
                view.showLoading(true)
            }
        }
        // The request sent is the copyDeep result with initNetReqData applied, while
        // SearchBarcodeListObserver receives the original goodsListReq; result handling is
        // entirely inside that observer.
        searchGoodsService.getGoodsDetailList(goodsListReq.copyDeep()
                .apply {
                    initNetReqData()
                }).subscribeWithLifecycleBinding(
            SearchBarcodeListObserver(goodsListReq, this@GoodsPresenter, path, view),
            lifecycleProvider
        )
    }

    /**
     * 搜索商品
     */
    fun getSeatchReslut(
        req: SearchGoodReq,
        isRefresh: Boolean = true,
        fromSearchBarcode: String? = null
    ) {
        if (!checkNetwork()) return
        // Null entries are dropped from tagIds before sending; if filter or tagIds is null the
        // expression leaves them null, and an all-null list becomes empty.
        req.filter?.tagIds = req.filter?.tagIds?.filterNotNull()
        // No loading is shown here; refresh versus append and the optional originating barcode are
        // passed to SearchGoodListObserver, which handles the result.
        searchService.searchGoods(req).subscribeWithLifecycleBinding(
            SearchGoodListObserver(fromSearchBarcode, this@GoodsPresenter, isRefresh, view),
            lifecycleProvider
        )
    }

    /**
     * 保存商品
     */
    fun saveGoodsEdit(
        path: String,
        goodsBean: GoodsEditBean,
        needLifecycle: Boolean? = true
    ) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Only goodsId, resources and content are copied into a fresh GoodsEditBean for the
        // request; the full goodsBean goes to GoodsEditObserver for handling the answer.
        goodsService.createGoods(GoodsEditBean().apply {
                goodsId = goodsBean.goodsId
                resources = goodsBean.resources
                content = goodsBean.content
            }).subscribeWithLifecycleBinding(
            GoodsEditObserver(goodsBean, this@GoodsPresenter, path, view),
            if (needLifecycle == false) null else lifecycleProvider
        )
    }

    /**
     * 扫码查询商品
     */
    fun findGoodsByBarcode(
        path: String,
        barCodeReq: BarCodeReq,
        isLoding: Boolean? = false
    ) {
        if (!checkNetwork()) return
        isLoding?.run {
            if (this) {
                view.showLoading(true)
            }
        }
        searchGoodsService.getGoodsListByBarcode(barCodeReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBeanListInfo>(view) {
                override fun onNext(staffList: GoodsDetailBeanListInfo) {
                    // A null or empty list means no goods match the barcode; the branch then
                    // depends on the add-goods permission, otherwise on the cart select-goods
                    // permission.
                    if (staffList.list.isNullOrEmpty()) {
                        // 查询不到商品，判断有没有添加商品权限
                        if (AuthorizationRepository.hasElementAuthorization(
                                AuthorizationPages.GoodsListPage.pageName,
                                AuthorizationPages.GoodsListPage.Elements.add
                            )
                        ) {
                            // Falls back to the barcode library with a fixed path; a null barcode
                            // becomes "", which searchBarcode rejects because its pattern needs at
                            // least one character, so the view gets the format error.
                            searchBarcode("web/goodslib-srv/v1/goodslib/hxbgetgoods", barCodeReq.barcode ?: "")
                        } else {
                            // Without the add permission only a toast appears; the view gets no
                            // result callback, and loading shown by isLoding is not hidden here.
                            ToastUtils.showResource(R.string.no_add_goods_permission)
                        }
                    } else {
                        // 查询到商品，判断是否有选择商品权限
                        if (AuthorizationRepository.hasElementAuthorization(
                                AuthorizationPages.CartPage.pageName,
                                AuthorizationPages.CartPage.Elements.selectGoods
                            )
                        ) {
                            view?.run {
                                // The scanned barcode is stamped on the list and copied to every
                                // item so each bean carries the code it was found by.
                                staffList.fromSearchBarcode = barCodeReq?.barcode
                                staffList.list?.forEach {
                                    it.fromSearchBarcode = staffList.fromSearchBarcode
                                }
                                onCommonFindGoodsBeanListResult(path, staffList)
                            }
                        } else {
                            // Matches exist but the user may not select goods, so only a toast is
                            // shown and the list is dropped.
                            ToastUtils.showResource(R.string.no_add_cart_permission)
                        }
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    // Only a BaseException hides loading; any other error calls onErrorDefault
                    // with no message and leaves loading as it was.
                    if (e is BaseException) {
                        view?.hideLoading()
                        view?.onErrorDefault(e.msg)
                    } else {
                        view?.onErrorDefault()
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 获取库存信息
     */
    fun loadInventoryInfo(path: String, inventoryInfoReq: InventoryInfoReq) {
        // Shows loading unconditionally once the network check passes; the request object is sent
        // as the map produced by JsonUtils.toMap.
        if (!checkNetwork()) return
        view.showLoading(true)
        commonService.getInventoryInfo(JsonUtils.toMap(inventoryInfoReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<InventoryInfoBean>(view) {
                override fun onNext(
                    result: InventoryInfoBean
                ) {
                    view?.run {
                        onCommonInventoryInfoBeanResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 调整商品库存
     */
    fun adjustInventory(path: String, req: InventoryAdjustmentReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Reports through the same onCommonInventoryInfoBeanResult as loadInventoryInfo, so the
        // path is what tells the view an adjustment finished rather than a plain read.
        commonService.adjustInventory(req).subscribeWithLifecycleBinding(
            object : BaseObserver<InventoryInfoBean>(view) {
                override fun onNext(
                    result: InventoryInfoBean
                ) {
                    view?.run {
                        onCommonInventoryInfoBeanResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 获取库存信息列表
     */
    fun loadInventoryInfoList(path: String, inventoryInfoListReq: InventoryInfoBeanListReq) {
        // No checkNetwork guard here, so loading is shown and the request made even when other
        // methods would return early.
        view.showLoading(true)
        commonService.getInventoryInfoList(inventoryInfoListReq).subscribeWithLifecycleBinding(
            object : BaseObserver<List<InventoryInfoBean>>(view) {
                override fun onNext(
                    result: List<InventoryInfoBean>
                ) {
                    view?.run {
                        onCommonInventoryInfoBeanListResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 获取入库记录
     */
    fun loadInventoryLogList(path: String, inventoryListReq: InventoryLogListReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The log request is sent as a map like loadInventoryInfo, and the list goes to
        // onCommonInventoryLogInfoListResult.
        commonService.getInventoryLogList(JsonUtils.toMap(inventoryListReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<List<InventoryLogInfo>>(view) {
                override fun onNext(
                    result: List<InventoryLogInfo>
                ) {
                    view?.run {
                        onCommonInventoryLogInfoListResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 匹配商品图片
     */
    fun matchBarcodeToPicture(
        path: String,
        commonMatchGoodsReq: CommonMatchGoodsReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // This method calls matchBarcodePictureTaskStatus on the service, whereas
        // matchBarcodePicture calls matchBarcodeToPicture; both report to
        // onCommonMatchGoodsRespResult, so the path distinguishes submit from status.
        goodsService.matchBarcodePictureTaskStatus(commonMatchGoodsReq).subscribeWithLifecycleBinding(
            object : BaseObserver<CommonMatchGoodsResp>(view) {
                override fun onNext(
                    result: CommonMatchGoodsResp
                ) {
                    view?.run {
                        onCommonMatchGoodsRespResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 提交匹配条码处理异步任务
     */
    fun matchBarcodePicture(
        path: String,
        commonMatchGoodsReq: CommonMatchGoodsReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // Submits the matching task through the service's matchBarcodeToPicture; the response
        // shape is the same as the status query above.
        goodsService.matchBarcodeToPicture(commonMatchGoodsReq).subscribeWithLifecycleBinding(
            object : BaseObserver<CommonMatchGoodsResp>(view) {
                override fun onNext(
                    result: CommonMatchGoodsResp
                ) {
                    view?.run {
                        onCommonMatchGoodsRespResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    //获取价格方案
    fun loadPriceTypeList(path: String, goodsId: Long? = null, showLoding: Boolean = true) {
        if (!checkNetwork()) return
        if (showLoding) {
            view.showLoading(true)
        }
        // goodsId is optional; with the default null the named argument passes null to
        // commonGetPriceTypedList.
        goodsConfigService.commonGetPriceTypedList(goodsId = goodsId).subscribeWithLifecycleBinding(
            object : BaseObserver<PriceTypeListInfo>(view) {
                override fun onNext(priceList: PriceTypeListInfo) {
                    view?.run {
                        onCommonPriceTypeListResult(path, priceList)
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    // the goods list's first data: the goods config, quietly
    fun requestInitData() = loadGoodsConfig("web/goods-srv/v1/Config/Get", false)

    //获取商品配置
    fun loadGoodsConfig(path: String, showLoding: Boolean = true) {
        // No checkNetwork guard; requestInitData calls this with showLoding false so the config
        // loads without a loading indicator.
        if (showLoding) {
            view.showLoading(true)
        }
        goodsConfigService.getGoodsConfig().subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsConfig>(view) {
                override fun onNext(price: GoodsConfig) {
                    // The config goes straight to commonGetGoodsConfig through the presenter's
                    // view reference, not through a view?.run null check.
                    this@GoodsPresenter.view.commonGetGoodsConfig(path, price)
                }

                override fun onError(
                    e: Throwable
                ) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    //获取自定义字段
    fun loadCustomField(path: String, fieldId: Long) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The response is named price but is a CustomField, delivered to
        // onCommonCustomFieidResult.
        goodsConfigService.getCustomField(fieldId).subscribeWithLifecycleBinding(
            object : BaseObserver<CustomField>(view) {
                override fun onNext(price: CustomField) {
                    view?.run {
                        onCommonCustomFieidResult(path, price)
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    //获取自定义字段列表
    fun loadCustomFieldList(path: String, enabled: Boolean? = null, isLoding: Boolean = true) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // enabled is set on the request only when non-null; with null FieldListReq keeps whatever
        // default it has.
        val req = FieldListReq().apply {
            enabled?.run { this@apply.enabled = this }
        }
        goodsConfigService.getCustomFieldList(req).subscribeWithLifecycleBinding(
            object : BaseObserver<CustomFieidListInfo>(view) {
                override fun onNext(
                    result: CustomFieidListInfo
                ) {
                    view?.run {
                        onCommonCustomFieidListResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    //获取系统资源使用情况，判断商品数量是否未达上限
    fun loadStorageUsage(
        path: String,
        commonAliOssSpaceReq: CommonAliOssSpaceReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // companyId?.toString() yields null for a null companyId and !! then throws
        // NullPointerException, so a companyId is required; if the service returns null, ?.run
        // skips the subscription and loading shown above stays up.
        managerService.getSystemResourceUsage(commonAliOssSpaceReq.companyId?.toString()!!)?.run {
            this.subscribeWithLifecycleBinding(
                object : BaseObserver<SystemResourceUsage>(view) {
                    override fun onNext(result: SystemResourceUsage) {
                        view?.run {
                            // True when used goods are below the limit, both read as 0 when null
                            // and compared as doubles; for example usedGoods 120 and goods 200
                            // give 120.0 < 200.0, true, while both null gives 0.0 < 0.0, false.
                            val isMaskAddButton =
                                ((result.usedGoods ?: 0).toString()
                                    .parseDoubleOrZero() < (result.goods
                                    ?: 0).toString()
                                    .parseDoubleOrZero())
                            // Only hasGoodsSpace is set, and the response goes to the same
                            // callback as loadAliOssSpace, so the path tells the view which check
                            // answered.
                            val resp = CommonAliOssSpaceResp(
                                hasGoodsSpace = isMaskAddButton
                            )
                            onCommonAliOssSpaceRespResult(path, resp)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }
                    }
                },
                lifecycleProvider
            )
        }
    }

    //获取阿里云OSS空间
    fun loadAliOssSpace(
        path: String,
        commonAliOssSpaceReq: CommonAliOssSpaceReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // The path is passed to getOssSpace as well as to the callback; a null Observable is
        // skipped by ?.run with no callback.
        commonService.getOssSpace(path, commonAliOssSpaceReq)?.run {
            this.subscribeWithLifecycleBinding(
                object : BaseObserver<CommonAliOssSpaceResp>(view) {
                    override fun onNext(result: CommonAliOssSpaceResp) {
                        view?.run {
                            onCommonAliOssSpaceRespResult(path, result)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }
                    }
                },
                lifecycleProvider
            )
        }
    }

    //修改商品属性
    fun commonGoodsUpdate(
        path: String,
        commonGoodsUpdateReq: CommonGoodsUpdateReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // The path is both the endpoint argument for commonGoodsUpdate and the callback tag; a
        // null Observable is skipped with no result or error.
        goodsService.commonGoodsUpdate(path, commonGoodsUpdateReq)?.run {
            this.subscribeWithLifecycleBinding(
                object : BaseObserver<CommonGoodsUpdateResp>(view) {
                    override fun onNext(result: CommonGoodsUpdateResp) {
                        view?.run {
                            commonPostCommonGoodsUpdateResp(path, result)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }
                    }
                },
                lifecycleProvider
            )
        }
    }

    /**
     * 批量修改商品
     */
    fun batchUpdateGoods(path: String, goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Reports through onCommonGoodsDetailResult like loadGoodsDetail, but without the goodsId
        // fallback or the image-upload flag.
        goodsService.batchUpdateGoods(goodsBatchUpdateReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBean>(view) {
                override fun onNext(goodsBean: GoodsDetailBean) {
                    view?.run {
                        onCommonGoodsDetailResult(path, goodsBean)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 批量修改商品信息
     */
    fun batchUpdateGoodsInfo(path: String, goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Same request type and callback as batchUpdateGoods but goes to changeGoodsSaleState, so
        // only the path separates the two results.
        goodsService.changeGoodsSaleState(goodsBatchUpdateReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBean>(view) {
                override fun onNext(goodsBean: GoodsDetailBean) {
                    view?.run {
                        onCommonGoodsDetailResult(path, goodsBean)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 获取商品单位组
     */
    fun loadGoodsUnitGroup(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The unit groups come back as one GoodsUnitGroupInfo for onCommonGoodsUnitGroupResult.
        goodsService.getUnitGroups().subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsUnitGroupInfo>(view) {
                override fun onNext(result: GoodsUnitGroupInfo) {
                    view?.run {
                        onCommonGoodsUnitGroupResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 加载入库商品列表(入库记录)
     */
    fun loadInventoryGoods(path: String, req: InventoryGoodsInfoReq) {
        if (!checkNetwork()) return
        // No loading is shown, yet onError still calls hideLoading, so an error can hide a loader
        // another call started.
        commonService.getInventoryGoodsList(req).subscribeWithLifecycleBinding(
            object : BaseObserver<List<InventoryInfoBean>>(view) {
                override fun onNext(
                    result: List<InventoryInfoBean>
                ) {
                    view?.run {
                        onCommonGoodsListInventoryResult(
                            path,
                            result
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 添加商品到购物车
     * @param path
     * @param params
     * @param isLoding
     */
    fun saveCartGoods(
        path: String,
        params: GoodsInCartBean,
        isLoding: Boolean = false,
        onErrorCallback: OnChildCheckedChangeListener? = null
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // Result and error handling live in AddToCartObserver, which gets the cart bean and the
        // optional onErrorCallback.
        commonService.saveCartGoods(path, params).subscribeWithLifecycleBinding(
            AddToCartObserver(params, this@GoodsPresenter, path, onErrorCallback, view),
            lifecycleProvider
        )
    }

    /**
     * 获取商品列表
     */
    fun loadGoodsListBatch(
        path: String,
        goodsListBatchReq: GoodsListBatchReq,
        isLoading: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoading) {
            // Loading is shown with false, unlike the showLoading(true) of most methods.
            view.showLoading(false)
        }
        goodsService.listGoodsBatch(goodsListBatchReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsListBatchResp>(view) {
                override fun onNext(
                    result: GoodsListBatchResp
                ) {
                    view?.run {
                        onCommonGoodsListBatchRespResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 判断加入的商品是否有订单
     */
    fun checkGoodsOrderState(
        path: String,
        checkGoodsOrderStateReq: CheckGoodsOrderStateReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        // Shares onCommonGoodsListBatchRespResult with loadGoodsListBatch, so the view must branch
        // on path.
        goodsService.checkGoodsOrderState(checkGoodsOrderStateReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsListBatchResp>(view) {
                override fun onNext(
                    result: GoodsListBatchResp
                ) {
                    view?.run {
                        onCommonGoodsListBatchRespResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 修改商品详情
     * @param path
     * @param goodsBean
     */
    fun saveGoods(
        path: String,
        goodsBean: GoodsEditBean,
        needLifecycle: Boolean? = true,
        showLoading: Boolean = true,
        updateGoodsAttrSortRequest: UpdateGoodsAttrSortRequest? = null
    ) {
        if (!checkNetwork()) return
        // Resolved once so the subscription below uses lifecycleProvider unless needLifecycle is
        // exactly false, which gives null.
        val lifecycleProvider_: LifecycleOwner? = if (needLifecycle == false) null else lifecycleProvider
        if (showLoading) {
            // The two-argument showLoading form is used only here; showLoading false skips it.
            view.showLoading(true, false)
        }
        // apply runs resetTempData on the caller's goodsBean itself and returns that same object,
        // so the caller's bean is changed before sending, and the same bean goes to
        // SaveGoodsObserver.
        goodsService.saveGoodsToUrl(path, goodsBean.apply { resetTempData() }).subscribeWithLifecycleBinding(
            SaveGoodsObserver( path, updateGoodsAttrSortRequest, goodsBean, this@GoodsPresenter, view),
            lifecycleProvider_
        )
    }

    /**
     * 修改成本价
     * @param path
     * @param goodsCostUpdateReq
     */
    fun updateGoodsCost(path: String, goodsCostUpdateReq: GoodsCostUpdateReq, showResult: Boolean) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Built before the subscription so it can be passed by name; its onNext ignores the
        // returned bean.
        val observer = object : BaseObserver<GoodsEditBean>(view) {
            override fun onNext(
                goodsEditBean: GoodsEditBean
            ) {
                view?.run {
                    //确定请求确定到对应的商品
                    GoodsEditBean().apply {
                        // A new GoodsEditBean with only the request's goodsId is passed on, so the
                        // callback always names the goods that was updated whatever the server
                        // returns.
                        goodsId = goodsCostUpdateReq.goodsId
                    }.run {
                        onGoodsUpdateCost(path, this, showResult)
                    }

                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }
        goodsService.updateGoodsCost(goodsCostUpdateReq).subscribeWithLifecycleBinding(
            observer,
            lifecycleProvider
        )
    }

    /**
     * 编辑保存商品
     */
    fun editGoods(path: String, goodsBean: GoodsEditBean) {
        if (!checkNetwork()) return
        // Loading is shown with false here, like loadGoodsListBatch.
        view.showLoading(false)
        goodsService.saveGoodsResource(goodsBean).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsEditBean>(view) {
                override fun onNext(
                    bean: GoodsEditBean
                ) {
                    view?.run {
                        onCommonGoodsEditResult(path, bean)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 分享多个商品二维码
     */
    fun shareGoodsListQr(
        path: String,
        goodsListQrcodeReq: GoodsListQrcodeReq,
        fromType: Int,
        goodsDetailBean: GoodsDetailBean? = null
    ) {
        if (!checkNetwork()) return
        view.showLoading()
        // Same flow as shareGoodsQr, with the list request sent to getGoodsListShareQr and the
        // result on the same callback.
        shareService.getGoodsListShareQr(goodsListQrcodeReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsShareQrResp>(view) {
                override fun onNext(info: GoodsShareQrResp) {
                    view?.run {
                        info.fromType = fromType
                        info.goodsDetailBean = goodsDetailBean
                        onCommonGoodsShareQrRespsResult(path, info)
                    }
                }

                override fun onError(
                    e: Throwable
                ) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 从购物车移除
     */
    fun deleteFromCart(path: String, params: DeleteGoodsCartReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The response is handled in DeleteFromCartObserver, which keeps the removal request and
        // path.
        commonService.deleteCartGoods(path, params).subscribeWithLifecycleBinding(
            DeleteFromCartObserver(params, this@GoodsPresenter, path, view),
            lifecycleProvider
        )
    }

    /**
     * 获取多个商品
     */
    fun loadGoodsListInCart(path: String, goodsListInCartReq: GoodsListInCartReq) {
        if (!checkNetwork()) return
        // No loading is shown, but onError still hides loading and reports the failure.
        commonService.getGoodsListInCart(goodsListInCartReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsListInCartRes>(view) {
                override fun onNext(result: GoodsListInCartRes) {
                    view?.run {
                        onCommonGoodsListInCartResResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 商品上次的进/售价（order-srv Common/GoodsLastPrices），结果同样交给 onCommonGoodsListInCartResResult
     */
    fun getGoodsLastPrices(path: String, goodsListInCartReq: GoodsListInCartReq) {
        if (!checkNetwork()) return
        // No onError override, so failures go to BaseObserver's own handling; results share
        // onCommonGoodsListInCartResResult with loadGoodsListInCart.
        GoodsPickRepository.getGoodsLastPrices(goodsListInCartReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsListInCartRes>(view) {
                override fun onNext(result: GoodsListInCartRes) {
                    view?.run {
                        onCommonGoodsListInCartResResult(path, result)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 扫描条码，在条码库查找商品
     */
    fun searchBarcode(path: String, oCode: String) {
        if (!checkNetwork()) return
        // Leading and trailing whitespace is removed before validation, and the trimmed code is
        // the value sent and used as fallback.
        val code = oCode.trim()
        // The whole code must be one or more letters, digits, hyphens, underscores or periods; "
        // 690123 " passes as "690123", while "69 01" or an empty code fails.
        if (!"[-A-Za-z0-9_.]+".toRegex().matches(code)) {
            view?.onErrorDefault("条码格式错误")
            return
        }
        // Loading is shown only after validation, so a rejected code never leaves a loader up.
        view.showLoading(true)
        commonService.getGoodsByBarCode(BarCodeReq(code)).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsInLib>(view) {
                override fun onNext(
                    goodsBean: GoodsInLib
                ) {
                    this@GoodsPresenter.view.onFindGoodsInLibResult(path, goodsBean.apply {
                        // The barcode returned by the library is kept when present. Otherwise it
                        // falls back to code, the trimmed and validated value.
                        barcode = barcode ?: code
                    })
                }

                // Any failure is reported as a lookup result rather than an error. The view
                // receives a fresh GoodsInLib whose barcode falls back to code, and no
                // hideLoading or error message is issued here.
                override fun onError(e: Throwable) {
                    this@GoodsPresenter.view.onFindGoodsInLibResult(
                        path,
                        GoodsInLib().apply {
                            barcode = barcode ?: code
                        })
                }

            },
            lifecycleProvider
        )
    }

    /**
     * 分享商品
     */
    fun shareGoodsInfo(
        path: String,
        shareGoodsInfoReq: ShareGoodsInfoReq,
        isLoding: Boolean = false
    ) {
        if (!checkNetwork()) return
        if (isLoding) {
            view.showLoading(true)
        }
        commonService.shareGoodsInfo(shareGoodsInfoReq).subscribeWithLifecycleBinding(
            object : BaseObserver<ShareGoodsInfoResp>(view) {
                override fun onNext(
                    result: ShareGoodsInfoResp
                ) {
                    view?.run {
                        onCommonShareGoodsInfoResult(path, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 打印标签
     */
    fun printTag(path: String, req: TagPrintReq) {
        // No checkNetwork guard and no loading; errors still call hideLoading before reporting.
        commonService.printTag(req).subscribeWithLifecycleBinding(
            object : BaseObserver<TagPrintResultInfo>(view) {
                override fun onNext(info: TagPrintResultInfo) {
                    view?.run {
                        onCommonTagPrintResult(path, info)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 加载上传令牌，已有令牌时直接返回
     */
    fun loadUploadToken(
        path: String,
        goodsId: String,
        fileType: String,
        uploadTokenResult: UploadTokenResult?
    ) {
        // A token already held is reused with no request, reported through the same callback as a
        // fetched one.
        if (uploadTokenResult != null) {
            view?.run {
                onCommonUploadTokenResult(path, goodsId, uploadTokenResult)
            }
            return
        }
        // This subscription is made without the lifecycleProvider argument most other calls pass.
        commonService.getUploadToken(fileType).subscribeWithLifecycleBinding(
            object : BaseObserver<UploadTokenResult>(view) {
                override fun onNext(
                    result: UploadTokenResult
                ) {
                    view?.run {
                        onCommonUploadTokenResult(path, goodsId, result)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    view?.run {
                        // The view gets the goods-specific token error first, then the general
                        // error report, so both callbacks fire for one failure.
                        onCommonUploadTokenError(path, goodsId)
                    }
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }
        )
    }

    /**
     * 获取员工列表
     */
    fun loadStaffList(path: String, status: String? = "T") {
        if (!checkNetwork()) return
        // With the default "T" the map holds a status entry; passing null leaves the map empty so
        // no status is sent.
        val params = HashMap<String, String>()
        status?.let {
            params["status"] = it
        }
        view.showLoading(true)
        staffService.getStaffList(path, params).subscribeWithLifecycleBinding(
            object : BaseObserver<List<StaffUserBean>>(view) {
                override fun onNext(staffList: List<StaffUserBean>) {
                    view?.run {
                        onCommonStaffResult(path, staffList)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 查询库存
     */
    fun loadOwnStocks() {
        if (!checkNetwork()) return
        // No path, no lifecycle argument and no onError override; the list goes straight to
        // getOwnStock.
        searchService.getWarehouseStocks().subscribeWithLifecycleBinding(
            object : BaseObserver<List<StockBean>>(view) {
                override fun onNext(list: List<StockBean>) {
                    this@GoodsPresenter.view.getOwnStock(
                        list
                    )
                }
            }
        )
    }

    /**
     * 获取采购记录
     */
    fun loadGoodsCostLog(path: String, goodsCostLogListReq: GoodsCostLogListReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The cost log page goes to onCommonGoodsCostListInfoResult tagged with the path.
        goodsService.listGoodsCostLog(goodsCostLogListReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsCostListInfo>(view) {
                override fun onNext(
                    goodsCostListInfo: GoodsCostListInfo
                ) {
                    view?.run {
                        onCommonGoodsCostListInfoResult(path, goodsCostListInfo)
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 获取京东商品
     */
    fun getJdGoods(jdItemId: String): Observable<JdGoods> {
        // Returns the Observable unsubscribed; the caller subscribes, and there is no network
        // check or loading here.
        return commonService.getJdGoods(jdItemId)
    }

    /**
     * 搜索历史记录
     */
    fun loadSearchHistory(tagReq: SearchTagReq) {
        if (!checkNetwork()) return
        searchService.getSearchHistory(tagReq).subscribeWithLifecycleBinding(
            object : BaseObserver<List<String>>(view) {
                override fun onNext(list: List<String>) {
                    // The first argument tells commonSearchReslut which list arrived: 1 for
                    // history here, 0 for hot words and 2 for suggestions below.
                    this@GoodsPresenter.view.commonSearchReslut(1, list)
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 热门搜索记录
     */
    fun loadHotSearchWords(tagReq: SearchTagReq) {
        if (!checkNetwork()) return
        searchService.getHotSearchWords(tagReq).subscribeWithLifecycleBinding(
            object : BaseObserver<List<String>>(view) {
                override fun onNext(list: List<String>) {
                    // Hot words use code 0; like history there is no onError override and no
                    // loading.
                    this@GoodsPresenter.view.commonSearchReslut(0, list)
                }

            },
            lifecycleProvider
        )
    }

    /**
     * 搜索标签
     */
    fun loadSearchTags(tagReq: SearchTagReq) {
        if (!checkNetwork()) return
        searchService.getSearchSuggestWords(tagReq).subscribeWithLifecycleBinding(
            object : BaseObserver<List<String>>(view) {
                override fun onNext(list: List<String>) {
                    this@GoodsPresenter.view.commonSearchReslut(2, list)
                }

                override fun onError(e: Throwable) {
                    // Only delegates to BaseObserver, so errors are handled as if onError were not
                    // overridden.
                    super.onError(e)
                }
            },
            lifecycleProvider
        )
    }

    /**
     * 获取商品成本、库存备注
     */
    fun goodsCostInventoryRemark(): Observable<GoodsCostInventoryRemark> {
        // Returned unsubscribed for the caller to combine or subscribe to.
        return commonService.getGoodsCostInventoryRemark()
    }

    /**
     * 获取商品最后进货、库存备注
     */
    fun saveRemarkHistory(path: String, remarkHistoryReq: RemarkHistoryReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // Only remarkHistoryType is sent to getRemarkHistory; path tags the callbacks, and only a
        // BaseException hides loading on error.
        commonService.getRemarkHistory(remarkHistoryReq.remarkHistoryType).subscribeWithLifecycleBinding(
            object : BaseObserver<RemarkHistoryBeanList>(view) {
                override fun onError(e: Throwable) {
                    if (e is BaseException) {
                        view?.hideLoading()
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
                override fun onNext(remarkHistory: RemarkHistoryBeanList) {
                    view?.run {
                        onCommonRemarkHistoryListResult(path, remarkHistory)
                    }
                }

            },
            lifecycleProvider
        )
    }

    //加载页面的权限元素
    fun loadAuthorizationElements(path: String, page: String, showLoding: Boolean = true) {
        // No checkNetwork guard; with showLoding false the page's elements load without a loading
        // indicator.
        if (showLoding) {
            view.showLoading(true)
        }
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(
            object : BaseObserver<AuthorizationElements>(view) {
                override fun onNext(info: AuthorizationElements) {
                    this@GoodsPresenter.view.onAuthorizationElementsResult(path, info)
                }

                override fun onError(e: Throwable) {
                    view?.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    //显示权限隐藏元素
    fun showAuthorizationElements(path:String,page:String,showLoding:Boolean = true) {
            // Reads the elements already held by AuthorizationRepository for the page and reports
            // them at once, with no request and no loading.
            view.onAuthorizationElementsResult(path,AuthorizationRepository.getAuthorizationElements(page))
    }
}
