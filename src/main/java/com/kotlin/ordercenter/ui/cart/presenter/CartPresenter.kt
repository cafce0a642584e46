/*
 * Presenter that turns cart, draft, goods, stock, permission and setting requests from a CartView
 * into service calls and sends each reply back to a view callback. Most methods follow the same
 * path: return early when checkNetwork() fails, optionally show a loading indicator, subscribe to
 * a service call bound to lifecycleProvider, then pass the result to a view method together with
 * the caller's path string, so one view can tell replies apart. Errors split on BaseException: its
 * message and status go to view.onError, and any other throwable goes to view.onError(path, e),
 * though a few methods use onErrorDefault instead. Cart-changing calls also post RefreshCarList
 * and CartNumEvent on Bus. loadSaleSetting writes shared flags into AppSettings, and
 * lastRequestTime is the only state the presenter keeps for itself.
 */
package com.kotlin.ordercenter.ui.cart.presenter

import android.os.SystemClock
import cart.view.CartView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.SwitchStockReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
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
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.GoodsSearchService
import com.kotlin.business.service.ShareApi
import com.kotlin.ordercenter.R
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
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.SettingConfigApi
import javax.inject.Inject

/**
 * Built through constructor injection with no arguments; every service it calls arrives later as
 * an injected field.
 */
class CartPresenter @Inject constructor() : BasePresenter<CartView>() {

    /**
     * These lateinit fields are filled by field injection after construction, so calling any
     * method before injection has run throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var cartService: CartService

    /**
     * Used only by loadPriceTypeList.
     */
    @Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * Carries most of the goods, cart-item, inventory, remark and stock calls, including the add
     * and delete endpoints that post Bus events.
     */
    @Inject
    lateinit var commonService: ApiService

    /**
     * Used only by loadSaleSetting to fetch the raw company sale settings.
     */
    @Inject
    lateinit var settingService: SettingConfigApi

    /**
     * Serves goods detail lookups and the barcode search in findGoodsByBarCode.
     */
    @Inject
    lateinit var goodsSearchService: GoodsSearchService

    /**
     * Used only by loadAuthorizationElements; the local variant reads AuthRepository directly.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * Used only by loadShareQr.
     */
    @Inject
    lateinit var shareService: ShareApi

    /**
     * The path is both the URL passed to queryCartByUrl and the tag handed back with the result,
     * so each cart endpoint reports to onCartInfoListResult under its own path.
     */
    fun loadCartInfo(path: String, params: CartInfoReq) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.queryCartByUrl(path,params).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfoListBean>(view) {
                override fun onNext(result: CartInfoListBean) {
                    view?.onCartInfoListResult(path,result)
                }

                // Hides the loading indicator first, then reports a BaseException with its message
                // and status, or any other throwable as-is; the same handler shape repeats in most
                // methods below.
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * The path is not sent to the service here; it only tags the CheckoutBean that goes to
     * onCheckoutResult.
     */
    fun loadCheckout(path: String, params: CheckoutReq) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.checkout(params).subscribeWithLifecycleBinding(
            object : BaseObserver<CheckoutBean>(view) {
                override fun onNext(result: CheckoutBean) {
                    view?.onCheckoutResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * The emptied cart goes to onCommonCartInfoResult, the same callback used after adding goods,
     * but unlike add and delete nothing is posted on Bus.
     */
    fun clearCart(path: String) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.clearCart().subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfo>(view) {
                override fun onNext(result: CartInfo) {
                    view?.onCommonCartInfoResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * The path is passed to deleteCartGoods as the endpoint and also tags the reply, and the
     * request's itemId is echoed to the view so it can drop the matching row.
     */
    fun deleteGoodsFromCart(path: String, params: DeleteGoodsCartReq){
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        commonService.deleteCartGoods(path,params).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfo>(view) {
                override fun onNext(result: CartInfo) {
                    // A missing buyInfo is replaced with an empty BuyInfo so the itemId below
                    // always has somewhere to go.
                    if (result.buyInfo==null){
                        result.buyInfo= BuyInfo()
                    }
                    // Here the server's itemId wins: the request's itemId is copied only when the
                    // server returned null or "", e.g. server "" and request "A1" gives "A1".
                    if (result.buyInfo?.itemId.isNullOrEmpty()){
                        result.buyInfo?.itemId=params.itemId
                    }
                    // RefreshCarList is posted before the view callback, so Bus listeners see the
                    // updated CartInfo even if this view has gone.
                    Bus.post(RefreshCarList(result))
                    // A null request itemId is reported as "".
                    view?.onCartItemResult(path,result,params.itemId?:"")
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Delete, save and load of drafts all report to onDraftReqResult, so the path argument is the
     * only way the view can tell which action finished.
     */
    fun deleteDraft(path: String, draftReq: DraftReq){
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.deleteDraft(draftReq).subscribeWithLifecycleBinding(
            object : BaseObserver<DraftReq>(view) {
                override fun onNext(result: DraftReq) {
                    view?.onDraftReqResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Same flow as deleteDraft, calling saveAsDraft with the same request type.
     */
    fun saveAsDraft(path: String, draftReq: DraftReq){
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.saveAsDraft(draftReq).subscribeWithLifecycleBinding(
            object : BaseObserver<DraftReq>(view) {
                override fun onNext(result: DraftReq) {
                    view?.onDraftReqResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Looks a barcode up in the goods library and always answers through onFindGoodsInLibResult,
     * with real data on success or a stub carrying only the barcode on failure.
     */
    fun findGoodsByBarcode(path: String, oCode: String) {
        if (!checkNetwork()) return
        // Trimming first means leading or trailing spaces do not fail the format check below, and
        // the trimmed code is what gets sent and echoed.
        val code = oCode.trim()
        // The whole code must be one or more letters, digits, hyphens, underscores or dots: "
        // 6901-A.2 " passes after trimming, while "69 01" or an empty string fails, shows the
        // message and sends no request.
        if (!Regex("[-A-Za-z0-9_.]+").matches(code)) {
            view?.onErrorDefault("条码格式错误")
            return
        }
        view.showLoadingDefault(true)
        commonService.getGoodsByBarCode(BarCodeReq(code)).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsInLib>(view) {
                override fun onNext(goodsBean: GoodsInLib) {
                    // When the server's barcode is null, it falls back to the trimmed code.
                    view.onFindGoodsInLibResult(path, goodsBean.apply {
                        this.barcode = this.barcode ?: code
                    })
                }

                // Errors are not reported as errors; the view gets a fresh GoodsInLib whose
                // barcode is set to the trimmed code, so it can still offer the scanned code.
                override fun onError(e: Throwable) {
                    view.onFindGoodsInLibResult(path, GoodsInLib().apply {
                        this.barcode = this.barcode ?: code
                    })
                }
            },
            lifecycleProvider
        )
    }

    /**
     * No loading indicator is shown. The optional params object is attached to the response, so
     * the view gets back whatever context the caller passed for this request.
     */
    fun loadGoodsListInCart(path: String,goodsListInCartReq: GoodsListInCartReq,params: Any?=null){
        if (!checkNetwork()) return
        commonService.getGoodsListInCart(goodsListInCartReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsListInCartRes>(view) {
                override fun onNext(result: GoodsListInCartRes) {
                    view?.onCommonGoodsListInCartResResult(path,result.apply {
                        // Mutates the response in place; a null params overwrites whatever the
                        // field held.
                        this.params =params
                    })
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Shows no loading indicator and reports to onCommonGoodsListInventoryResult.
     */
    fun loadGoodsInventory(path: String,req: InventoryGoodsInfoReq) {
        if (!checkNetwork()) return
        commonService.getInventoryGoodsList(req).subscribeWithLifecycleBinding(
            object : BaseObserver<List<InventoryInfoBean>>(view) {
                override fun onNext(result: List<InventoryInfoBean>) {
                    // toMutableList makes a new list, so the view can add or remove entries
                    // without touching the list the observer received.
                    view?.onCommonGoodsListInventoryResult(path,result.toMutableList())
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * The loading indicator is skipped when showLoding is false, for example during a background
     * refresh; errors still call hideLoading.
     */
    fun loadInventoryInfoList(path: String, inventoryInfoListReq: InventoryInfoBeanListReq,showLoding:Boolean=true) {
        if (!checkNetwork()) return
        if(showLoding){
            view.showLoadingDefault(true)
        }
        commonService.getInventoryInfoList(inventoryInfoListReq).subscribeWithLifecycleBinding(
            object : BaseObserver<List<InventoryInfoBean>>(view) {
                override fun onNext(result: List<InventoryInfoBean>) {
                    view?.onCommonInventoryInfoBeanListResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Same onDraftReqResult callback as deleteDraft and saveAsDraft; the caller's path
     * distinguishes a draft being loaded into the cart.
     */
    fun loadFromDraft(path: String, draftReq: DraftReq) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.loadFromDraft(draftReq).subscribeWithLifecycleBinding(
            object : BaseObserver<DraftReq>(view) {
                override fun onNext(result: DraftReq) {
                    view?.onDraftReqResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }


    /**
     * The request object is flattened to a map with JsonUtils.toMap before the call, as are the
     * other map-based cart queries below.
     */
    fun loadRecentCategories(path: String, req: RecentGoodsCategoriesReq) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.getRecentCategories(JsonUtils.toMap(req)).subscribeWithLifecycleBinding(
            object : BaseObserver<RecentCategoryInfo>(view) {
                override fun onNext(result: RecentCategoryInfo) {
                    view?.onRecentCategoryResult(path, result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Same shape as loadRecentCategories, with the loading indicator optional through
     * isShowLoding.
     */
    fun loadRecentGoods(path: String, req: RecentGoodsListReq,isShowLoding:Boolean=true) {
        if (!checkNetwork()) return
        if (isShowLoding){
            view.showLoadingDefault(true)
        }

        cartService.getRecentGoods(JsonUtils.toMap(req)).subscribeWithLifecycleBinding(
            object : BaseObserver<RecentGoodsBeanInfo>(view) {
                override fun onNext(result: RecentGoodsBeanInfo) {
                    view?.onRecentGoodsResult(path, result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    fun loadRemarkHistory(path: String, remarkHistoryReq: RemarkHistoryReq) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        // Only remarkHistoryType from the request is sent; any other fields in RemarkHistoryReq
        // are ignored here.
        commonService.getRemarkHistory(remarkHistoryReq.remarkHistoryType).subscribeWithLifecycleBinding(
            object : BaseObserver<RemarkHistoryBeanList>(view) {
                override fun onNext(remarkHistory: RemarkHistoryBeanList) {
                    view?.onCommonRemarkHistoryListResult(path, remarkHistory)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

            },
            lifecycleProvider
        )
    }

    /**
     * Fetches the user's own stocks via getOwnStocks and reports to onStockListChanged; the path
     * only tags errors, which go through onErrorDefault rather than onError with a status.
     */
    fun loadStockList(path: String) {
        if (!checkNetwork()) return
        commonService.getOwnStocks().subscribeWithLifecycleBinding(
            object : BaseObserver<List<StockBean>>(view) {
                override fun onNext(list: List<StockBean>) {
                    view.onStockListChanged(list)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view.onErrorDefault(e.msg, path)
                    } else {
                        view.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Differs from loadStockList in calling getStocks and reporting to onStockListResult; no
     * loading indicator is shown by either.
     */
    fun loadStockSummary(path: String) {
        if (!checkNetwork()) return
        commonService.getStocks().subscribeWithLifecycleBinding(
            object : BaseObserver<List<StockBean>>(view) {
                override fun onNext(list: List<StockBean>) {
                    view.onStockListResult(list)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view.onErrorDefault(e.msg, path)
                    } else {
                        view.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Fetches the company sale settings and copies four flags into the global AppSettings, so
     * every screen reading AppSettings sees the result; it runs without a network check or loading
     * indicator.
     */
    fun loadSaleSetting() {
        val now = SystemClock.elapsedRealtime()
        // abs keeps the gap positive whatever lastRequestTime holds; while it is still 0 the gap
        // equals the time since boot, which normally lets the first call through.
        val elapsed = kotlin.math.abs(now - lastRequestTime)
        // The timestamp is stored before the check, so a skipped call also restarts the window:
        // calls at 0 s, 3 s and 6 s send only the first request, because each gap is 3 s.
        lastRequestTime = now
        // at most one request per 5 seconds
        if (elapsed < 5000) return
        settingService.getSettingOriginal("web/config-srv/v0/company/system-sale").subscribeWithLifecycleBinding(
            object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(t: SettingOriginalInfo) {
                    // Null or empty saleSetting text leaves AppSettings unchanged; otherwise the
                    // JSON string is parsed into SaleSetting.
                    t.saleSetting.takeIf { !it.isNullOrEmpty() }?.let {
                        val saleSetting = JsonUtils.fromJson(t.saleSetting, SaleSetting::class.java)
                        AppSettings.apply {
                            // Each flag is true only when the field is exactly "T"; "F", "t", null
                            // or any other value gives false.
                            orderOutStepLibrary = (saleSetting.orderOutStepLibrary == "T")
                            priorityLastQuote = (saleSetting.priorityLastQuote == "T")
                            orderGoodsCost = (saleSetting.orderGoodsCost == "T")
                            negativeStockCanNotBilling = (saleSetting.negativeStockCanNotBilling == "T")
                        }
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Uptime in milliseconds of the last loadSaleSetting call, whether or not that call sent a
     * request; it starts at 0.
     */
    var lastRequestTime: Long = 0L

    /**
     * Unlike most methods this skips checkNetwork, and loadFromNetwork is passed to the service
     * along with the page name.
     */
    fun loadAuthorizationElements(path: String,page: String,isShowLoding:Boolean= true,loadFromNetwork:Boolean=false) {
        if (isShowLoding){
            view?.showLoadingDefault(true)
        }
        authorizationService.commonGetAuthorizationElements(page,loadFromNetwork).subscribeWithLifecycleBinding(
            object : BaseObserver<AuthorizationElements>(view) {
                override fun onNext(info: AuthorizationElements) {
                    view.onAuthorizationElementsResult(path,info)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Answers synchronously from AuthRepository with no request, no loading indicator and no error
     * path; isShowLoding and loadFromNetwork are not read.
     */
    fun loadLocalAuthorizationElements(path: String,page: String,isShowLoding:Boolean= true,loadFromNetwork:Boolean=false) {
        view.onAuthorizationElementsResult(path, AuthRepository.getAuthorizationElements(page))
    }

    /**
     * Uses the fixed SwitchClient endpoint for both the request and error tags, and reports to
     * onCartInfoListLoaded rather than onCartInfoListResult, so the view can treat a client switch
     * apart from ordinary cart loads.
     */
    fun switchClient(params: CartInfoReq){
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.queryCartByUrl("web/order-srv/v1/Cart/SwitchClient",params).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfoListBean>(view) {
                override fun onNext(result: CartInfoListBean) {
                    view?.onCartInfoListLoaded(result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, "web/order-srv/v1/Cart/SwitchClient",e.status)
                    } else {
                        view?.onError("web/order-srv/v1/Cart/SwitchClient", e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * isShowLoding is nullable and defaults to false; only an explicit true shows the indicator.
     */
    fun loadCartList(path: String, isShowLoding:Boolean?=false,cartListReq: CartListReq) {
        if (!checkNetwork()) return
        if (isShowLoding==true){
            view.showLoadingDefault(true)
        }
        // Only this subscription passes bindUntilDestroy = true, binding it to destroy instead of
        // the default lifecycle binding the other methods use.
        cartService.getCartList(JsonUtils.toMap(cartListReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfoListBean>(view) {
                override fun onNext(result: CartInfoListBean) {
                    view?.onCartInfoListResult(path,result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider,
            bindUntilDestroy = true

        )
    }

    /**
     * The warehouse id is wrapped in SwitchStockReq; the untyped response goes straight to
     * onDataResult.
     */
    fun switchWarehouse(id:Int) {
        if (!checkNetwork()) return
        commonService.switchStock( SwitchStockReq(id)).subscribeWithLifecycleBinding(
            object : BaseObserver<Any>(view) {
                override fun onNext(any: Any) {
                    view.onDataResult(any)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        // The fixed path only tags errors; it is not passed to switchStock.
                        view.onErrorDefault(e.msg, "web/order-srv/v2/Cart/SwitchWarehouse")
                    } else {
                        view.onError("web/order-srv/v2/Cart/SwitchWarehouse", e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    fun loadShareQr(path: String, companyId: String) {
        if (!checkNetwork()) return
        // Unlike the other methods this calls showLoadingDefault with no argument.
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
            },
            lifecycleProvider
        )
    }

    /**
     * The draft list query is flattened to a map and reported to onDraftListResult under the
     * caller's path.
     */
    fun loadDraftList(path: String, draftReq: DraftListReq) {
        if (!checkNetwork()) return
        view.showLoadingDefault(true)
        cartService.getDraftList(JsonUtils.toMap(draftReq)).subscribeWithLifecycleBinding(
            object : BaseObserver<DraftListInfo>(view) {
                override fun onNext(result: DraftListInfo) {
                    view?.onDraftListResult(path, result)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg,path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }


    /**
     * The loading indicator is optional through showLoding; the detail goes to
     * onCommonGoodsDetailResult tagged with the path.
     */
    fun loadGoodsDetail(path: String, goodsDetailBeanReq: GoodsDetailBeanReq,showLoding:Boolean = true) {
        if (!checkNetwork()) return
        if (showLoding){
            view.showLoadingDefault(true)
        }
        goodsSearchService.getGoodsDetail(goodsDetailBeanReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBean>(view) {
                override fun onNext(goodsBean: GoodsDetailBean) {
                    view?.onCommonGoodsDetailResult(path, goodsBean)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg,path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Checks whether goods are in the cart; the request becomes a map before the call and the
     * reply goes to onGoodsInCartResult.
     */
    fun loadGoodsInCart(path: String,goodsInCartReq: GoodsInCartReq,showLoding:Boolean=true) {
        if (!checkNetwork()) return
        if (showLoding){
            view.showLoadingDefault(true)
        }
        val map = JsonUtils.toMap(goodsInCartReq)
        commonService.getGoodsInCart(map).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsInCartBean>(view) {
                override fun onNext(result: GoodsInCartBean) {
                    view?.onGoodsInCartResult(path,result)
                }
                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Searches goods by barcode and, if none are found, falls back to the goods-library lookup in
     * findGoodsByBarcode, each branch gated by a different permission.
     */
    fun findGoodsByBarCode(path: String, barCodeReq: BarCodeReq,isLoding:Boolean?=false){
        if (!checkNetwork()) return
        if (isLoding==true){
            view.showLoadingDefault(true)
        }
        goodsSearchService.getGoodsListByBarcode(barCodeReq).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsDetailBeanListInfo>(view) {
                override fun onNext(staffList: GoodsDetailBeanListInfo) {
                    // A null or empty list counts as not found and takes the library fallback
                    // below.
                    if (!staffList.list.isNullOrEmpty()){
                        // Matches go to the view only with the select-goods permission; without it
                        // a toast is shown and the view receives nothing.
                        if (AuthRepository.hasElementAuthorization(AuthorizationPages.SaleCartPage.pageName,AuthorizationPages.CartPage.Elements.selectGoods)){
                            view?.onCommonFindGoodsBeanListResult(path,staffList.apply {
                                // The searched barcode is stamped on the wrapper and on every
                                // item, so each row knows which scan produced it.
                                fromSearchBarcode=barCodeReq.barcode
                                list?.forEach { item->
                                    item.fromSearchBarcode=fromSearchBarcode
                                }
                            })
                        }else{
                            ToastUtils.showResource(R.string.no_add_cart_permission)
                        }
                    }else{
                        // The fallback needs the goods-list add permission; without it only a
                        // toast is shown.
                        if (AuthRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName,AuthorizationPages.GoodsListPage.Elements.add)){
                            // A null barcode becomes "", which fails the format check in
                            // findGoodsByBarcode, so the user sees the format error message and no
                            // second request is made.
                            findGoodsByBarcode("web/goodslib-srv/v1/goodslib/hxbgetgoods",barCodeReq.barcode?:"")
                        }else {
                            ToastUtils.showResource(R.string.no_add_goods_permission)
                        }
                    }
                }
                override fun onError(e: Throwable) {
                    // Only a BaseException hides the loading indicator here; both branches report
                    // through onErrorDefault without a path.
                    if (e is BaseException) {
                       baseView.hideLoading()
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
     * Fetches price types through goodsConfigService and reports them under the caller's path.
     */
    fun loadPriceTypeList(path: String) {
        if (!checkNetwork()) return
        goodsConfigService.commonGetPriceTypedList().subscribeWithLifecycleBinding(
            object : BaseObserver<PriceTypeListInfo>(view) {
                override fun onNext(price: PriceTypeListInfo) {
                    view?.onCommonPriceTypeListResult(path, price)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Saves goods to the cart at the given path. On success it notifies Bus, the view and
     * onLoadComplete, in that order, then posts the cart count; on failure it reports the error
     * and calls onLoadComplete with null.
     */
    fun commonPostAddGoodsCart(path: String,params: GoodsInCartBean,showLoding:Boolean=false,isByPda:Boolean?=null,isAsycAddCart:Boolean?=null,onLoadComplete: (CartInfo?) -> Unit ={}) {
        if (!checkNetwork()) return
        if (showLoding){
            view.showLoadingDefault(true)
        }
        commonService.saveCartGoods(path, params).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfo>(view) {
                override fun onNext(result: CartInfo) {
                    // A missing buyInfo is replaced with an empty one so the itemId below can be
                    // set.
                    if (result.buyInfo==null){
                        result.buyInfo= BuyInfo()
                    }
                    // Opposite to deleteGoodsFromCart, here a non-empty request itemId overwrites
                    // the server's, e.g. request "A1" and server "B2" gives "A1"; a null or empty
                    // request itemId keeps the server value.
                    if(!params.itemId.isNullOrEmpty()){
                        result.buyInfo?.itemId=params.itemId
                    }
                    // The caller's isAsycAddCart and isByPda flags are copied onto the result,
                    // including nulls, so Bus listeners and the view can tell how the add was
                    // triggered.
                    result.apply {
                        this.isAsycAddCart=isAsycAddCart
                        this.isByPda=isByPda
                    }
                    Bus.post(RefreshCarList(result))
                    view?.onCommonCartInfoResult(path,result)
                    // onLoadComplete runs after the view callback, so the caller sees the view
                    // already updated.
                    onLoadComplete?.let{onLoadComplete(result)}
                    // The cart count event is posted only when goodsKind is present, as its string
                    // form, e.g. 3 becomes "3"; a null goodsKind sends no count event.
                    if (result.goodsKind!=null){
                        Bus.post(CartNumEvent((result.goodsKind?:0).toString()))
                    }
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                    onLoadComplete?.let{onLoadComplete(null)}
                }
            },
            lifecycleProvider
        )
    }

    /**
     * Same save flow as commonPostAddGoodsCart but without view.onCommonCartInfoResult, so success
     * is seen only through Bus events and onLoadComplete, while errors still go to the view.
     */
    fun commonPostAddGoodsCartWithoutViewResult(path: String,params: GoodsInCartBean,showLoding:Boolean=false,isByPda:Boolean?=null,isAsycAddCart:Boolean?=null,onLoadComplete: (CartInfo?) -> Unit ={}) {
        if (!checkNetwork()) return
        if (showLoding){
            view.showLoadingDefault(true)
        }
        commonService.saveCartGoods(path, params).subscribeWithLifecycleBinding(
            object : BaseObserver<CartInfo>(view) {
                override fun onNext(result: CartInfo) {
                    if (result.buyInfo==null){
                        result.buyInfo= BuyInfo()
                    }
                    if(!params.itemId.isNullOrEmpty()){
                        result.buyInfo?.itemId=params.itemId
                    }
                    result.apply {
                        this.isAsycAddCart=isAsycAddCart
                        this.isByPda=isByPda
                    }
                    // RefreshCarList is posted first here too, so listeners update before
                    // onLoadComplete runs.
                    Bus.post(RefreshCarList(result))
                    onLoadComplete?.let{onLoadComplete(result)}
                    if (result.goodsKind!=null){
                        Bus.post(CartNumEvent((result.goodsKind?:0).toString()))
                    }
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path,e.status)
                    } else {
                        view?.onError(path, e)
                    }
                    onLoadComplete?.let{onLoadComplete(null)}
                }
            },
            lifecycleProvider
        )
    }
}
