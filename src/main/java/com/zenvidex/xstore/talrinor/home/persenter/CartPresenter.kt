/*
 * Connects a cart screen to its backend services. Most public methods check connectivity, may show
 * a loading indicator, start one request through an injected service or StockRepository, and bind
 * the subscription to the view's lifecycle. Results return through CartView callbacks tagged with
 * the caller's path string, so one view can tell apart replies that share a callback. Errors reach
 * the view either as a server message with status or as the raw Throwable. loadSettings instead
 * writes company decimal, sale and operation options into the global AppSettings. The injected
 * services must be set before any method runs, and the view passed in must also be a
 * LifecycleOwner.
 */
package com.zenvidex.xstore.talrinor.home.persenter

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.SwitchStockReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.setting.DecimalType
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.PriceDecimalSetting
import com.kotlin.base.data.protocol.setting.QuantityDecimalSetting
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.NetworkUtils
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.GoodsSearchService
import com.kotlin.business.service.ShareApi
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq
import com.kotlin.ordercenter.data.protocol.cart.CartListReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.cart.DraftListReq
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.cart.RecentGoodsCategoriesReq
import com.kotlin.ordercenter.data.protocol.cart.RecentGoodsListReq
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo
import com.kotlin.ordercenter.service.CartService
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.SettingConfigApi
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.RemarkHistoryResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import stock.view.CartView
import javax.inject.Inject

/**
 * Keeps no request state of its own. Each call starts an independent subscription, so repeated
 * calls can overlap, and their results arrive in whatever order the server answers.
 */
class CartPresenter(mView: CartView) {

    /**
     * Every injected field is lateinit, so calling a request method before injection has run
     * throws UninitializedPropertyAccessException. cartService serves the cart list, draft,
     * recent-goods, clear and checkout calls.
     */
    @Inject
    lateinit var cartService: CartService

    @Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * commonService carries the stock, settings, barcode, inventory and cart-item calls, including
     * saveCartGoods and deleteCartGoods.
     */
    @Inject
    lateinit var commonService: ApiService

    /**
     * Used only by loadSettings, which passes it a path to fetch a raw setting block.
     */
    @Inject
    lateinit var settingService: SettingConfigApi

    /**
     * Serves goods detail lookups and the barcode search that findGoodsByBarCode starts with.
     */
    @Inject
    lateinit var goodsSearchService: GoodsSearchService

    @Inject
    lateinit var authorizationService: AuthorizationService

    @Inject
    lateinit var shareService: ShareApi

    /**
     * Receives every callback, and is also handed to each BaseObserver as its base view, which is
     * where hideLoading is called.
     */
    var view: CartView = mView

    /**
     * The cast runs when the presenter is constructed, so a view that is not a LifecycleOwner
     * throws ClassCastException here. Every subscription in this class is bound to this owner.
     */
    var lifecycleOwner: LifecycleOwner = mView as LifecycleOwner

    /**
     * Used only as the Context for the connectivity check.
     */
    var application: BaseApplication = BaseApplication.instance

    fun loadFromDraft(path: String, draftReq: DraftReq) {
        // The check runs before showLoadingDefault, so an offline call shows no spinner and makes
        // no request; the only feedback is the message from checkNetworkAvailable.
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        val draftObservable = cartService.loadFromDraft(draftReq)
        draftObservable.subscribeWithLifecycleBinding(
            object : BaseObserver<DraftReq>(view) {
                // A BaseException carries a server message and status, which go to the view
                // together with path; any other Throwable is passed on whole. The loading
                // indicator is hidden here, while onNext does not call hideLoading itself.
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                // The reply is a DraftReq, and it goes to the same callback that saveDraftOrder
                // and deleteDraft use.
                override fun onNext(result: DraftReq) {
                    view?.onDraftSaveResult(path, result)
                }
            }, lifecycleOwner
        )
    }

    fun loadRecentCategories(path: String, req: RecentGoodsCategoriesReq) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        // JsonUtils.toMap flattens the request object into a map of query parameters before the
        // call.
        cartService.getRecentCategories(JsonUtils.toMap(req)).subscribeWithLifecycleBinding(
            object : BaseObserver<RecentCategoryInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(result: RecentCategoryInfo) {
                    view?.onRecentCategoryResult(path, result)
                }
            }, lifecycleOwner
        )
    }

    fun loadRecentGoods(path: String, req: RecentGoodsListReq, isShowLoding: Boolean = true) {
        if (!checkNetworkAvailable()) {
            return
        }
        // Passing false lets a background refresh skip the spinner. onError still calls
        // hideLoading either way.
        if (isShowLoding) {
            view.showLoadingDefault(true)
        }
        cartService.getRecentGoods(JsonUtils.toMap(req)).subscribeWithLifecycleBinding(
            object : BaseObserver<RecentGoodsBeanInfo>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(result: RecentGoodsBeanInfo) {
                    view?.onRecentGoodsResult(path, result)
                }
            }, lifecycleOwner
        )
    }

    fun loadRemarkHistory(path: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)

        // The remark type is fixed to goods, so this method cannot load any other remark category.
        StockRepository.getRemarkHistory(HttpBusinessConstant.REMARK_TYPE_GOODS).subscribeWithLifecycleBinding(
            object : BaseObserver<RemarkHistoryResult>(view) {
                override fun onNext(result: RemarkHistoryResult) {
                    // Only the remarks list is passed on, not the whole result object.
                    view.onRemarkHistoryResult(path, result.remarks)
                }

                override fun onError(e: Throwable) {
                    // Errors are shown through ErrorUtils, not through the view, so the view gets
                    // no onError call tagged with this path.
                    baseView.hideLoading()
                    ErrorUtils.showError(e)
                }
            }, lifecycleOwner
        )
    }

    /**
     * No loading indicator is shown. This method requests getOwnStocks and delivers the list to
     * onStockListResult.
     */
    fun loadStocks(path: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        commonService.getOwnStocks().subscribeWithLifecycleBinding(
            object : BaseObserver<List<StockBean>>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        // Server errors go to onErrorDefault with the message and path but no
                        // status, unlike most methods here.
                        view.onErrorDefault(e.msg, path)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(t: List<StockBean>) {
                    view?.onStockListResult(t)
                }
            }, lifecycleOwner
        )
    }

    /**
     * Also shows no loading indicator. This method requests getStocks and delivers the list to
     * onOwnStockListResult, a different callback from loadStocks.
     */
    fun loadOwnStocks(path: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        commonService.getStocks().subscribeWithLifecycleBinding(
            object : BaseObserver<List<StockBean>>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view.onErrorDefault(e.msg, path)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(t: List<StockBean>) {
                    view?.onOwnStockListResult(t)
                }
            }, lifecycleOwner
        )
    }

    /**
     * 获取设置
     */
    fun loadSettings() {
        //获取保留小数位
        val quantityDecimalObservable = commonService.getSettingInfo()
        // loadSettings starts five requests one right after another, with no network check, no
        // loading indicator and no onError overrides. Each reply writes into AppSettings when it
        // arrives, so code that reads those values sees the old ones until the matching reply
        // lands.
        quantityDecimalObservable.subscribeWithLifecycleBinding(
            object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(t: SettingOriginalInfo) {
                    val content = t.quantityDecimalSetting
                    // A null or empty setting string skips the update and leaves the previous
                    // AppSettings value in place.
                    if (!content.isNullOrEmpty()) {
                        val setting = JsonUtils.fromJson(
                            t.quantityDecimalSetting,
                            QuantityDecimalSetting::class.java
                        )
                        // The quantity decimal key is mapped through `DecimalType` into
                        // `quantityDecimal`.
                        AppSettings.quantityDecimal =
                            DecimalType.getMethodByKey(setting.decimal).decimal
                    }
                }
            }, lifecycleOwner
        )

        //获取保留小数位
        val settingInfo = commonService.getOriginalSettingInfo()
        // The price decimal comes from getOriginalSettingInfo, a different endpoint from the
        // quantity decimal, and is parsed from its own priceDecimalSetting field.
        settingInfo.subscribeWithLifecycleBinding(
            object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(t: SettingOriginalInfo) {
                    val content = t.priceDecimalSetting
                    if (!content.isNullOrEmpty()) {
                        val setting = JsonUtils.fromJson(t.priceDecimalSetting, PriceDecimalSetting::class.java)
                        // The price decimal key is mapped through `DecimalType` into `priceDecimal`.
                        AppSettings.priceDecimal =
                            DecimalType.getMethodByKey(setting.decimal).decimal
                    }
                }
            }, lifecycleOwner
        )

        val sale_config = settingService.getSettingOriginal("web/config-srv/v0/company/system-sale")
        sale_config.subscribeWithLifecycleBinding(
            object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(t: SettingOriginalInfo) {
                    val content = t.saleSetting
                    // Each sale flag becomes true only when its field equals exactly "T". For
                    // example, "T" gives true, while "F", "t" or null give false.
                    if (!content.isNullOrEmpty()) {
                        val setting = JsonUtils.fromJson(t.saleSetting, SaleSetting::class.java)
                        val appSettings = AppSettings
                        appSettings.orderOutStepLibrary =
                            setting.orderOutStepLibrary == "T"
                        appSettings.priorityLastQuote =
                            setting.priorityLastQuote == "T"
                        appSettings.orderGoodsCost =
                            setting.orderGoodsCost == "T"
                    }
                }
            }, lifecycleOwner
        )

        //默认收款金额为应收全款  默认添加连续扫码商品
        val operation = settingService.getSettingOriginal("web/config-srv/v0/company/operation")
        operation.subscribeWithLifecycleBinding(
            object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(t: SettingOriginalInfo) {
                    val content = t.operationSetting
                    // This uses the same "T" rule as the sale flags. A missing or empty operation
                    // block leaves both AppSettings values unchanged.
                    if (!content.isNullOrEmpty()) {
                        val setting = JsonUtils.fromJson(t.operationSetting, OperationSetting::class.java)
                        AppSettings.collectionEqualPayable =
                            setting.collectionEqualPayable == "T"
                        AppSettings.continuousSweepCode = setting.continuousSweepCode == "T"
                    }
                }
            }, lifecycleOwner
        )
        //商品设置相关
        val config =
            goodsConfigService.getGoodsConfig()

        config.subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsConfig>(view) {
                // The method always calls dispatchConfigChanged on each reply, even if the value
                // has not changed. A null enableCustomNumber is treated as false.
                override fun onNext(t: GoodsConfig) {
                    //自定义商品编码
                    AppSettings.dispatchConfigChanged(
                        t.enableCustomNumber ?: false
                    )
                }
            }, lifecycleOwner
        )
    }

    /**
     * Returns false whenever NetworkUtils reports no network. The message reaches the view only on
     * the main thread; from any other thread the method returns false silently.
     */
    fun checkNetworkAvailable(): Boolean {
        return when {
            !NetworkUtils.isNetworkAvailable(application) -> {
                if (isMainThread) {
                    view?.onErrorDefault("网络不可用")
                }
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * The page argument selects which set of authorization elements the server returns. The reply
     * is routed back by path.
     */
    fun loadAuthorizationElements(path: String, page: String, isShowLoding: Boolean = true) {
        if (!checkNetworkAvailable()) {
            return
        }
        if (isShowLoding) {
            view?.showLoadingDefault(true)
        }

        authorizationService.commonGetAuthorizationElements(
                page
            ).subscribeWithLifecycleBinding(
            object : BaseObserver<AuthorizationElements>(view) {

                override fun onNext(info: AuthorizationElements) {
                    view?.onAuthorizationElementsResult(path, info)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }

    fun loadCartInfoList(
        path: String,
        isShowLoding: Boolean? = false,
        cartListReq: CartListReq
    ) {
        if (!checkNetworkAvailable()) {
            return
        }
        // isShowLoding is nullable, and only an explicit true shows the spinner; both null and the
        // default false skip it.
        if (isShowLoding == true) {
            view.showLoadingDefault(true)
        }
        // The request object is flattened to a query map. The reply shares onCartInfoListResult
        // with loadCartInfo, so path is what tells the two apart.
        cartService.getCartList(JsonUtils.toMap(cartListReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfoListBean>(view) {
                override fun onNext(result: CartInfoListBean) {
                    view?.onCartInfoListResult(path, result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }
    /**
     * 切换仓库
     */
    fun switchWarehouse(id: Int) {
        // switchWarehouse takes no path and shows no loading indicator, yet onError still calls
        // hideLoading.
        if (!checkNetworkAvailable()) {
            return
        }
        val switchStockObservable = commonService.switchStock(
            SwitchStockReq(
                id
            )
        )
        switchStockObservable.subscribeWithLifecycleBinding(
            object : BaseObserver<Any>(view) {
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        // Errors are tagged with a fixed path string instead of a caller-supplied
                        // one, so the view must match on that literal.
                        view.onErrorDefault(e.msg, "web/order-srv/v2/Cart/SwitchWarehouse")
                    } else {
                        view.onError("web/order-srv/v2/Cart/SwitchWarehouse", e)
                    }
                }

                override fun onNext(t: Any) {
                    // A successful switch is reported through the generic onCommonDataResult with
                    // an untyped payload.
                    view?.onCommonDataResult(t)
                }
            }, lifecycleOwner
        )
    }

    fun loadShareQr(path: String, companyId: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        // Uses the default argument of showLoadingDefault, unlike the other methods, which pass
        // true.
        view.showLoadingDefault()
        shareService.getCompanyShareQr(companyId).subscribeWithLifecycleBinding(
            object : BaseObserver<CompanyShareQrResp>(view) {
                override fun onNext(info: CompanyShareQrResp) {
                    view?.onCompanyShareQrResult(path, info)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }

    fun loadDraftList(path: String, draftReq: DraftListReq) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        // The draft list request is sent as a query map built from draftReq.
        cartService.getDraftList(JsonUtils.toMap(draftReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<DraftListInfo>(view) {
                override fun onNext(result: DraftListInfo) {
                    view?.onDraftListResult(path, result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }
    fun loadGoodsDetail(path: String,goodsDetailBeanReq: GoodsDetailBeanReq, showLoding: Boolean = true) {
        if (!checkNetworkAvailable()) {
            return
        }
        if (showLoding) {
            view.showLoadingDefault(true)
        }
        // showLoding defaults to true, so a caller must pass false to fetch details without a
        // spinner.
        goodsSearchService.getGoodsDetail(goodsDetailBeanReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBean>(view) {
                override fun onNext(goodsBean: GoodsDetailBean) {
                    view?.onCommonGoodsDetailResult(path, goodsBean)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }
    fun loadGoodsInCart(path: String,goodsInCartReq: GoodsInCartReq, showLoding: Boolean = true) {
        if (!checkNetworkAvailable()) {
            return
        }
        if (showLoding) {
            view.showLoadingDefault(true)
        }
        // The request goes to commonService, not cartService, as a flattened query map.
        commonService.getGoodsInCart(JsonUtils.toMap(goodsInCartReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsInCartBean>(view) {
                override fun onNext(result: GoodsInCartBean) {
                    view?.onGoodsInCartResult(path, result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }

    fun findGoodsByBarCode(path: String,barCodeReq: BarCodeReq, isLoding: Boolean? = false) {
        if (!checkNetworkAvailable()) {
            return
        }
        // isLoding is nullable, and only an explicit true shows the spinner.
        if (isLoding == true) {
            view.showLoadingDefault(true)
        }

        goodsSearchService.getGoodsListByBarcode(barCodeReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBeanListInfo>(view) {
                override fun onNext(goodsList: GoodsDetailBeanListInfo) {
                    // A null reply, a null list or an empty list all fall back to the
                    // goods-library lookup instead of reporting an empty result.
                    if (goodsList?.list.isNullOrEmpty()) {
                        // The fallback uses a fixed path, so its answer arrives in
                        // onFindGoodsInLibResult under that path, not the caller's. A null barcode
                        // becomes an empty string, which the regex in findGoodsInLibByCode
                        // rejects, because it needs at least one character.
                        findGoodsInLibByCode("web/goodslib-srv/v1/goodslib/hxbgetgoods",barCodeReq.barcode ?: "")
                    } else {
                        view?.onCommonFindGoodsBeanListResult(
                            path,
                            goodsList.apply {
                                // The scanned barcode is stamped on the wrapper and then copied
                                // onto every item. Each item can then report which scan found it
                                // once it is handled on its own.
                                fromSearchBarcode = barCodeReq?.barcode
                                list?.forEach { it.fromSearchBarcode = fromSearchBarcode }
                            }
                        )
                    }

                }

                override fun onError(e: Throwable) {
                    // Server errors hide the loading indicator and show the server message. Other
                    // errors show the view's default error message.
                    if (e is BaseException) {
                        baseView.hideLoading()
                        view?.let { it.onErrorDefault(e.msg) }
                    } else {
                        view?.let { it.onErrorDefault() }
                    }
                }
            }, lifecycleOwner
        )
    }

    fun loadPriceTypes(path: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        // No loading indicator is shown. The reply is routed to onCommonPriceTypeListResult by
        // path.
        goodsConfigService.commonGetPriceTypedList().subscribeWithLifecycleBinding(
            object : BaseObserver<PriceTypeListInfo>(view) {
                override fun onNext(price: PriceTypeListInfo) {
                    view?.onCommonPriceTypeListResult(path, price)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }
    /**
     * commonPostAddGoodsCart fires two requests one after the other. The first saves the line
     * through StockRepository; the second saves it through commonService and drives every
     * callback. onLoadComplete runs exactly once per second-request outcome: with the result on
     * success, or with null on failure.
     */
    fun commonPostAddGoodsCart(
        receiptsType: Int,
        path: String,
        params: GoodsInCartBean,
        showLoding: Boolean = false,
        isByPda: Boolean? = null,
        isAsycAddCart: Boolean?=null,
        onLoadComplete: (CartInfo?) -> Unit = {},
    ) {
        if (!checkNetworkAvailable()) {
            return
        }
        if (showLoding) {
            view.showLoadingDefault(true)
        }
        // The SaveGoodsReq copies the cart line from params. version is parsed with toIntOrNull,
        // so "3" becomes 3, while "3.0" or "v3" become null. pageSource is always 400.
        StockRepository.saveGoods(
                SaveGoodsReq(
                    cartType = receiptsType,
                    goodsId = params.goodsId,
                    number = params.number,
                    priceTypeId = params.priceTypeId,
                    price = params.price,
                    unitId = params.unitId,
                    version = params.version?.toIntOrNull(),
                    pageSource = 400,
                    itemId = params.itemId
                )
            ).subscribeWithLifecycleBinding(
            object : BaseObserver<SaveGoodsResult>(view) {

                // Both overrides only defer to BaseObserver. So this request's result and errors
                // never reach a view callback or onLoadComplete.
                override fun onNext(t: SaveGoodsResult) {
                    super.onNext(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            }, lifecycleOwner
        )
        // Starts at once, without waiting for the StockRepository save, so there is no ordering
        // between the two replies.
        commonService.saveCartGoods(path, params).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfo>(view) {
                override fun onNext(result: CartInfo) {
                    // Makes sure buyInfo exists, so the itemId assignment below and the view's
                    // handler never see a null buyInfo.
                    if (result.buyInfo == null) {
                        result.buyInfo = BuyInfo()
                    }
                    // The caller's itemId replaces the server's only when the caller supplied a
                    // non-empty one. Otherwise whatever the server returned stays.
                    if (!params.itemId.isNullOrEmpty()) {
                        result.buyInfo?.itemId = params.itemId
                    }
                    // isAsycAddCart is set before the view sees the result. isByPda is set on the
                    // same object afterwards, just before onLoadComplete.
                    view?.onCommonCartInfoResult(path, result.apply {
                        this.isAsycAddCart = isAsycAddCart
                    })
                    onLoadComplete(result.apply {
                        this.isByPda = isByPda
                    })
                    // A non-null goodsKind is posted on the Bus as a string in CartNumEvent for
                    // other subscribers. When goodsKind is null, nothing is posted.
                    result.goodsKind?.let {
                        Bus.post( CartNumEvent(it.toString()))
                    }
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                    // Calling back with null lets callers finish their own flow on failure as well
                    // as on success.
                    onLoadComplete(null)
                }
            }, lifecycleOwner
        )
    }
    /**
     * path serves both as the URL passed to queryCartByUrl and as the routing tag. The reply
     * shares onCartInfoListResult with loadCartInfoList.
     */
    fun loadCartInfo(path: String, params: CartInfoReq) {
        if (!checkNetworkAvailable()) {
            return
        }
         view.showLoadingDefault(true)
        cartService.queryCartByUrl(path, params).subscribeWithLifecycleBinding(object : BaseObserver<CartInfoListBean>(view) {
            override fun onNext(result: CartInfoListBean) {
                view?.onCartInfoListResult(path, result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }
    fun checkout(path: String, params: CheckoutReq) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        // Checkout replies go to onCheckoutResult. Failures follow the same message-or-Throwable
        // routing as the other methods.
        cartService.checkout(params).subscribeWithLifecycleBinding(object : BaseObserver<CheckoutBean>(view) {
            override fun onNext(result: CheckoutBean) {
                view?.onCheckoutResult(path, result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }

    fun clearCart(path: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        // The cleared cart comes back through onCommonCartInfoResult, the same callback that
        // adding goods uses, but without isAsycAddCart set.
        cartService.clearCart().subscribeWithLifecycleBinding(object : BaseObserver<CartInfo>(view) {
            override fun onNext(result: CartInfo) {
                view?.onCommonCartInfoResult(path, result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }
    fun deleteGoodsFromCart(path: String, params: DeleteGoodsCartReq) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        commonService.deleteCartGoods(path, params).subscribeWithLifecycleBinding(object : BaseObserver<CartInfo>(view) {
            override fun onNext(result: CartInfo) {
                // Makes sure buyInfo exists before the itemId check below.
                if (result.buyInfo == null) {
                    result.buyInfo = BuyInfo()
                }
                // Unlike adding, this fills itemId only when the server returned none. For
                // example, if the server returns "A" and params holds "B", itemId stays "A".
                if (result.buyInfo?.itemId.isNullOrEmpty()){
                    result.buyInfo?.itemId = params.itemId
                }
                // RefreshCarList is posted on the Bus before the view callback runs, so other
                // subscribers are notified first.
                Bus.post(RefreshCarList(result))
                // A null itemId in params is passed to the view as an empty string.
                view?.onCommonCartItemResult(path, result, params.itemId ?: "")
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }

    fun deleteDraft(path: String, draftReq: DraftReq) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        // The result reaches the same `onDraftSaveResult` as `loadFromDraft` and `saveDraftOrder`,
        // so the view tells them apart by `path`.
        cartService.deleteDraft(draftReq).subscribeWithLifecycleBinding(object : BaseObserver<DraftReq>(view) {
            override fun onNext(result: DraftReq) {
                view?.onDraftSaveResult(path, result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }
    fun saveDraftOrder(path: String, draftReq: DraftReq) {
        if (!checkNetworkAvailable()) {
            return
        }
        view.showLoadingDefault(true)
        // The saved draft is echoed to onDraftSaveResult, shared with loadFromDraft and
        // deleteDraft.
        cartService.saveAsDraft(draftReq).subscribeWithLifecycleBinding(object : BaseObserver<DraftReq>(view) {
            override fun onNext(result: DraftReq) {
                view?.onDraftSaveResult(path, result)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }
    fun findGoodsInLibByCode(path: String, oCode: String) {
        if (!checkNetworkAvailable()) {
            return
        }
        // Surrounding whitespace is dropped first, and the trimmed value is what gets validated,
        // sent and used as the fallback barcode.
        val trimmedCode = oCode.trim()
        // The code must be one or more letters, digits, hyphens, underscores or dots. For example,
        // " AB-12 " trims to "AB-12" and passes, while "12 34" fails on the space.
        if (!"[-A-Za-z0-9_.]+".toRegex().matches(trimmedCode)) {
            // Rejection returns before the loading indicator and before any request, so no result
            // callback follows.
            view?.onErrorDefault("条码格式错误")
            return
        }
        view.showLoadingDefault(true)
        val params = BarCodeReq(trimmedCode)
        commonService.getGoodsByBarCode(params).subscribeWithLifecycleBinding(object : BaseObserver<GoodsInLib>(view) {
            override fun onNext(goodsBean: GoodsInLib) {
                view.onFindGoodsInLibResult(path, goodsBean.apply {
                    // The fallback barcode is `trimmedCode`.
                    barcode = barcode ?: trimmedCode
                })
            }

            // Even on failure the view gets a GoodsInLib that carries only the trimmed barcode. So
            // onFindGoodsInLibResult runs on both paths, and the error details are dropped.
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                view.onFindGoodsInLibResult(path, GoodsInLib().apply {
                    barcode = barcode ?: trimmedCode
                })
            }
        }, lifecycleOwner)
    }
    fun loadGoodsListInCart(path: String, goodsListInCartReq: GoodsListInCartReq,params: Any?= null) {
        if (!checkNetworkAvailable()) {
            return
        }
        // No loading indicator is shown, yet onError still calls hideLoading.
        commonService.getGoodsListInCart(goodsListInCartReq).subscribeWithLifecycleBinding(object : BaseObserver<GoodsListInCartRes>(view) {
            override fun onNext(result: GoodsListInCartRes) {
                // The caller's extra params object is attached to the result unchanged, so context
                // travels with the reply back to the view.
                view?.onCommonGoodsListInCartResResult(path, result.apply {
                    this.params = params
                })
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleOwner)
    }
    fun loadInventoryInfo(path: String,inventoryInfoListReq: InventoryInfoBeanListReq, showLoding: Boolean = true) {
        if (!checkNetworkAvailable()) {
            return
        }
        if (showLoding) {
            view.showLoadingDefault(true)
        }
        // The inventory list is passed straight to onCommonInventoryInfoBeanListResult, with path
        // for routing.
        commonService.getInventoryInfoList(inventoryInfoListReq).subscribeWithLifecycleBinding(
            object : BaseObserver<List<InventoryInfoBean>>(view) {
                override fun onNext(result: List<InventoryInfoBean>) {
                    view?.onCommonInventoryInfoBeanListResult(path, result)


                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }, lifecycleOwner
        )
    }
    /**
     * 判断当前线程是否是主线程
     * @return:true是主线程
     */
    val isMainThread: Boolean
        get() = Looper.getMainLooper() == Looper.myLooper()

}
