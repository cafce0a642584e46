/*
 * Runs the purchase cart screen's server calls and hands each result to a CartView callback.
 * Almost every method follows the same path: check the network, maybe show a loading indicator,
 * call one injected service, and subscribe with a BaseObserver tied to lifecycleProvider. Results
 * and errors are reported with the caller's path string, which lets the view tell requests apart.
 * The presenter keeps no mutable state of its own apart from its injected services. Cart changes
 * are also posted on Bus as RefreshCarList and CartNumEvent, and the procurement setting writes
 * into the global AppSettings.
 */
package com.kotlin.purchaseorder.ui.cart.presenter

import cart.presenter.CartView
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
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.setting.ProcurementSetting
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.JsonUtils.toMap
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.GoodsSearchService
import com.kotlin.business.service.ShareApi
import com.kotlin.ordercenter.R
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.kotlin.purchaseorder.data.protocol.cart.DraftListReq
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentCategoryInfo
import com.kotlin.purchaseorder.data.protocol.cart.RecentGoodsCategoriesReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentGoodsListReq
import com.kotlin.purchaseorder.data.protocol.order.DraftListInfo
import com.kotlin.purchaseorder.service.PurchaseCartService
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.SettingConfigApi
import com.kotlin.base.service.ApiService
import javax.inject.Inject

/**
 * The constructor is empty and injectable, and the lateinit services below are set afterwards by
 * field injection. Every method needs injection to have run first, because reading an unset
 * lateinit property throws UninitializedPropertyAccessException.
 */
public class CartPresenter @Inject constructor() : BasePresenter<CartView>() {

    /**
     * Handles the purchase-cart calls: clearing the cart, saving, loading, deleting and listing
     * drafts, checkout, cart lists, recent goods and categories, and the price type list.
     */
    @field:Inject
    lateinit var cartService: PurchaseCartService

    @field:Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * The shared API behind adding and deleting cart goods, the own-stock list, barcode lookup in
     * the goods library, goods-in-cart queries, inventory, remark history and warehouse switching.
     */
    @field:Inject
    lateinit var commonService: ApiService

    @field:Inject
    lateinit var settingService: SettingConfigApi

    /**
     * Provides single goods detail and barcode search. An empty barcode search result falls
     * through to findGoodsByBarcode on commonService.
     */
    @field:Inject
    lateinit var goodsSearchService: GoodsSearchService

    /**
     * Used only by getAuthorizationElements.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * Used only by getCompanyShareQr.
     */
    @field:Inject
    lateinit var shareService: ShareApi

    /**
     * Empties the cart on the server and passes the returned CartInfo to onCommonCartInfoResult.
     * deleteGoodsCart reports through the same callback, so the view can tell the two apart only
     * by path.
     */
    fun clearCart(path: String) {
        // If checkNetwork returns false, the method returns before showing loading or sending
        // anything, and the view gets no callback at all. Every method here has this guard except
        // getSystemProcurementSetting and getAuthorizationElements.
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        cartService.clearCart().subscribeWithLifecycleBinding(object : BaseObserver<CartInfo>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                // Most methods split errors this way. A BaseException is unpacked into its msg and
                // status and sent with the path. Any other Throwable is passed whole with the
                // path, so the view can choose how to present each failure.
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            // On success this method does not call hideLoading itself; it only forwards the
            // result.
            override fun onNext(result: CartInfo) {
                view?.onCommonCartInfoResult(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * Saves the current cart as a draft through saveAsDraft and returns the server's DraftReq to
     * onDraftSaveResult under the given path.
     */
    fun postDraft(path: String, draftReq: DraftReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        cartService.saveAsDraft(draftReq).subscribeWithLifecycleBinding(object : BaseObserver<DraftReq>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: DraftReq) {
                // loadFromDraft and deleteDraft report through this same callback, so the path is
                // what tells the view which draft action has finished.
                view?.onDraftSaveResult(path, result)
            }
        }, lifecycleProvider)
    }


    fun loadFromDraft(path: String, draftReq: DraftReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Loading a draft goes through loadFromDraft, and its result is reported through
        // onDraftSaveResult like a save.
        cartService.loadFromDraft(draftReq).subscribeWithLifecycleBinding(object : BaseObserver<DraftReq>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: DraftReq) {
                view?.onDraftSaveResult(path, result)
            }
        }, lifecycleProvider)
    }

    fun deleteDraft(path: String, draftReq: DraftReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Deleting a draft goes through deleteDraft, and it reports through the same
        // onDraftSaveResult callback.
        cartService.deleteDraft(draftReq).subscribeWithLifecycleBinding(object : BaseObserver<DraftReq>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: DraftReq) {
                view?.onDraftSaveResult(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * Fetches the price type list for onCommonPriceTypeListResult. No loading indicator is shown
     * here, yet onError still calls hideLoading, like the other methods do.
     */
    fun getPriceTypeList(path: String) {
        if (!checkNetwork()) {
            return
        }
        cartService.commonGetPriceTypedList().subscribeWithLifecycleBinding(object : BaseObserver<PriceTypeListInfo>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(price: PriceTypeListInfo) {
                view?.onCommonPriceTypeListResult(path, price)
            }
        }, lifecycleProvider)
    }


    /**
     * Adds goods to the cart. On success the view gets no direct callback; the result reaches Bus
     * subscribers and onLoadComplete instead. Loading is off by default, and isByPda and
     * isAsycAddCart default to null and are copied onto the result unchanged.
     */
    fun commonPostAddGoodsCart(path: String, params: GoodsInCartBean, showLoding: Boolean = false, isByPda: Boolean? = null, isAsycAddCart: Boolean? = null, onLoadComplete: (goodsCartBean: CartInfo?) -> Unit = {}) {
        if (!checkNetwork()) {
            return
        }
        if (showLoding) {
            view.showLoading(true)
        }
        commonService.saveCartGoods(path, params).subscribeWithLifecycleBinding(object : BaseObserver<CartInfo>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
                // The completion callback runs on both outcomes, with null marking a failure, so a
                // caller waiting on it is not left hanging after an error.
                onLoadComplete(null)
            }

            override fun onNext(result: CartInfo) {
                // The server's CartInfo is normalised before anyone sees it. For example, if
                // buyInfo is null and params.itemId is "A1", a new BuyInfo is created and gets
                // itemId "A1". If buyInfo already has a non-empty itemId, that value is kept.
                if (result.buyInfo == null) {
                    result.buyInfo = BuyInfo()
                }
                if (result.buyInfo?.itemId.isNullOrEmpty()) {
                    result.buyInfo?.itemId = params.itemId
                }
                // These flags are stamped onto the result so that RefreshCarList subscribers can
                // tell how the add was triggered.
                result.isAsycAddCart = isAsycAddCart
                result.isByPda = isByPda
                // The order is fixed: RefreshCarList is posted first, then onLoadComplete runs,
                // then CartNumEvent is posted. CartNumEvent is posted only when goodsKind is
                // non-null, and it carries goodsKind's toString.
                Bus.post(RefreshCarList(result))
                onLoadComplete(result)
                result.goodsKind?.let { Bus.post(CartNumEvent(it.toString())) }
            }
        }, lifecycleProvider)
    }

    //获取购物车数据
    fun getCartInfo(path: String, params: CartInfoReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // The path is used twice: cartInfoListFromUrl receives it as the request route, and the
        // view receives it to identify the reply. switchClient calls the same service method with
        // a fixed route.
        cartService.cartInfoListFromUrl(path, params).subscribeWithLifecycleBinding(object : BaseObserver<CartInfoListBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: CartInfoListBean) {
                view?.onCartInfoListResult(path, result)
            }
        }, lifecycleProvider)
    }

    //结算
    fun checkout(path: String, params: CheckoutReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Sends the checkout request and passes the CheckoutBean to onCheckoutResult; the request
        // fields are not checked here.
        cartService.checkout(params).subscribeWithLifecycleBinding(object : BaseObserver<CheckoutBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: CheckoutBean) {
                view?.onCheckoutResult(path, result)
            }
        }, lifecycleProvider)
    }

    fun deleteGoodsCart(path: String, params: DeleteGoodsCartReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Removes goods from the cart through commonService, using the same route string that is
        // reported to the view.
        val observable = commonService.deleteCartGoods(path, params)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CartInfo>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: CartInfo) {
                // The same buyInfo normalisation as in commonPostAddGoodsCart, but the fallback
                // itemId comes from the delete request. After posting RefreshCarList, this method
                // answers the view directly. It posts no CartNumEvent and has no completion
                // callback.
                if (result.buyInfo == null) {
                    result.buyInfo = BuyInfo()
                }
                if (result.buyInfo?.itemId.isNullOrEmpty()) {
                    result.buyInfo?.itemId = params.itemId
                }
                Bus.post(RefreshCarList(result))
                view?.onCommonCartInfoResult(path, result)
            }
        }, lifecycleProvider)
    }

    fun getDraftList(path: String, draftReq: DraftListReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // The request object is turned into a map with JsonUtils.toMap before it is sent. Recent
        // categories, recent goods, goods-in-cart and the cart list are sent the same way, while
        // the other requests pass their objects as they are.
        cartService.draftList(toMap(draftReq)).subscribeWithLifecycleBinding(object : BaseObserver<DraftListInfo>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: DraftListInfo) {
                view?.onDraftListResult(path, result)
            }
        }, lifecycleProvider)
    }

    fun getRecentGoodsCategories(path: String, req: RecentGoodsCategoriesReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Loads the recent goods categories for onRecentCategoryResult, always with the loading
        // indicator shown.
        cartService.recentCategories(toMap(req)).subscribeWithLifecycleBinding(object : BaseObserver<RecentCategoryInfo>(view) {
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
        }, lifecycleProvider)
    }

    /**
     * Loading is shown by default; pass false for quiet refreshes such as paging.
     */
    fun getRecentGoodsList(path: String, req: RecentGoodsListReq, isShowLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (isShowLoding) {
            view.showLoading(true)
        }
        cartService.recentGoods(toMap(req)).subscribeWithLifecycleBinding(object : BaseObserver<RecentGoodsBeanInfo>(view) {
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
        }, lifecycleProvider)
    }

    /**
     *获取仓库列表
     */
    fun getStockList(path: String) {
        if (!checkNetwork()) {
            return
        }
        // No loading indicator is shown for the stock list.
        val observable = commonService.getOwnStocks()
        observable.subscribeWithLifecycleBinding(object : BaseObserver<List<StockBean>>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    // A BaseException is reported through onErrorDefault with only msg and path,
                    // so its status is dropped here. On success, onStockList receives the list
                    // without a path.
                    view.onErrorDefault(e.msg, path)
                } else {
                    view.onError(path, e)
                }
            }

            override fun onNext(t: List<StockBean>) {
                view.onStockList(t)
            }

        }, lifecycleProvider)
    }

    /**
     *查询单个货品详情
     */
    fun getGoodsDetail(path: String, goodsDetailBeanReq: GoodsDetailBeanReq, showLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (showLoding) {
            view.showLoading(true)
        }
        // Loading is shown by default. The detail bean goes to onCommonGoodsDetailResult under the
        // caller's path.
        goodsSearchService.getGoodsDetail(goodsDetailBeanReq).subscribeWithLifecycleBinding(object : BaseObserver<GoodsDetailBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(goodsBean: GoodsDetailBean) {
                view?.onCommonGoodsDetailResult(path, goodsBean)
            }
        }, lifecycleProvider)
    }

    /**
     *按条码获取商品详情列表
     * isLoding 是否显示加载窗口
     */
    fun searchGoodsByBarcode(path: String, goodsListReq: BarCodeReq, isLoding: Boolean? = false) {
        if (!checkNetwork()) {
            return
        }
        // isLoding is nullable, and only true shows loading; both null and the default false leave
        // it hidden.
        if (isLoding == true) {
            view.showLoading(true)
        }
        goodsSearchService.getGoodsListByBarcode(goodsListReq).subscribeWithLifecycleBinding(object : BaseObserver<GoodsDetailBeanListInfo>(view) {
            override fun onError(e: Throwable) {
                // Errors here go through onErrorDefault, not the path-keyed onError. For a
                // BaseException the message is kept; any other Throwable gets the default message.
                if (e is BaseException) {
                    baseView.hideLoading()
                    view?.onErrorDefault(e.msg)
                } else {
                    view?.onErrorDefault()
                }
            }

            override fun onNext(staffList: GoodsDetailBeanListInfo) {
                // A null or empty list means the barcode is not among the company's goods. With
                // the add permission on the goods list page, the lookup moves on to the goods
                // library through findGoodsByBarcode with a fixed route. That branch needs
                // goodsListReq.barcode to be non-null, because !! throws otherwise. Without the
                // permission, only a toast is shown and the view gets no callback.
                if (staffList.list.isNullOrEmpty()) {
                    if (AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add)) {
                        findGoodsByBarcode("web/goodslib-srv/v1/goodslib/hxbgetgoods", goodsListReq.barcode!!)
                    } else {
                        ToastUtils.showResource(R.string.no_add_goods_permission)
                    }
                } else {
                    // When goods are found and the selectGoods permission is granted, the scanned
                    // barcode is copied onto the list and onto each item, so later steps know
                    // which scan produced them. Without the permission, only a toast is shown.
                    if (AuthorizationRepository.hasElementAuthorization(AuthorizationPages.PurchaseCartPage.pageName, AuthorizationPages.CartPage.Elements.selectGoods)) {
                        view?.onCommonFindGoodsBeanListResult(path, staffList.apply {
                            fromSearchBarcode = goodsListReq.barcode
                            list?.forEach {
                                it.fromSearchBarcode = fromSearchBarcode
                            }
                        })
                    } else {
                        ToastUtils.showResource(R.string.no_add_cart_permission)
                    }
                }
            }
        }, lifecycleProvider)
    }

    /**
     *根据条码查询商品
     */
    fun findGoodsByBarcode(path: String, oCode: String) {
        if (!checkNetwork()) {
            return
        }
        // The code is trimmed and must match the regex in full: one or more letters, digits,
        // hyphens, underscores or dots. For example, " AB-12.3 " trims to "AB-12.3" and passes,
        // while "AB 12" fails on its inner space. A blank input also fails, because + needs at
        // least one character.
        val code = oCode.trim()
        val regex = "[-A-Za-z0-9_.]+"
        if (!regex.toRegex().matches(code)) {
            // A rejected code returns here through onErrorDefault, before any loading indicator or
            // request.
            view?.onErrorDefault("条码格式错误")
            return
        }
        view.showLoading(true)
        commonService.getGoodsByBarCode(BarCodeReq(code)).subscribeWithLifecycleBinding(
            object : BaseObserver<GoodsInLib>(view) {

                override fun onNext(goodsBean: GoodsInLib) {
                    view.onFindGoodsInLibResult(path, goodsBean.apply {
                        // The server's barcode wins, and the trimmed code is used only when it
                        // is null.
                        barcode = barcode ?: code
                    })
                }

                // Any failure still reports through onFindGoodsInLibResult, with a fresh
                // GoodsInLib whose barcode is always code. The view gets the same callback for
                // "not in library" and for an error, and onError is never called from here.
                override fun onError(e: Throwable) {
                    view.onFindGoodsInLibResult(path, GoodsInLib().apply {
                        barcode = barcode ?: code
                    })
                }
            }, lifecycleProvider)
    }

    //购物车 - 获取购物车列表中的商品数据
    fun getGoodsListInCart(path: String, goodsListInCartReq: GoodsListInCartReq, params: Any? = null) {
        if (!checkNetwork()) {
            return
        }
        // No loading indicator is shown. Whatever params the caller passes, null by default, is
        // attached to the response, so the view gets its own context back along with the goods
        // list.
        commonService.getGoodsListInCart(goodsListInCartReq).subscribeWithLifecycleBinding(object : BaseObserver<GoodsListInCartRes>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: GoodsListInCartRes) {
                view?.onCommonGoodsListInCartResResult(path, result.apply {
                    this.params = params
                })
            }
        }, lifecycleProvider)
    }

    fun getGoodsInCart(path: String, goodsInCartReq: GoodsInCartReq, showLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (showLoding) {
            view.showLoading(true)
        }
        // The request is sent as a map, and loading is shown by default. The resulting
        // GoodsInCartBean goes to onGoodsInCartResult.
        commonService.getGoodsInCart(toMap(goodsInCartReq)).subscribeWithLifecycleBinding(object : BaseObserver<GoodsInCartBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: GoodsInCartBean) {
                view?.onGoodsInCartResult(path, result)
            }
        }, lifecycleProvider)
    }

    //获取商品库存信息
    fun getInventoryInfoList(path: String, inventoryInfoListReq: InventoryInfoBeanListReq, showLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (showLoding) {
            view.showLoading(true)
        }
        // Sends the inventory request object as it is. The resulting list goes to
        // onCommonInventoryInfoBeanListResult, and loading is shown by default.
        commonService.getInventoryInfoList(inventoryInfoListReq).subscribeWithLifecycleBinding(object : BaseObserver<List<InventoryInfoBean>>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: List<InventoryInfoBean>) {
                view?.onCommonInventoryInfoBeanListResult(path, result)
            }
        }, lifecycleProvider)
    }

    //获取备注常用语
    fun getRemarkHistory(path: String, remarkHistoryReq: RemarkHistoryReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Only the remarkHistoryType field of the request is sent; no other part of
        // remarkHistoryReq reaches the service.
        commonService.getRemarkHistory(remarkHistoryReq.remarkHistoryType).subscribeWithLifecycleBinding(object : BaseObserver<RemarkHistoryBeanList>(view) {
            override fun onError(e: Throwable) {
                if (e is BaseException) {
                    baseView.hideLoading()
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(remarkHistory: RemarkHistoryBeanList) {
                view?.onCommonRemarkHistoryListResult(path, remarkHistory)
            }
        }, lifecycleProvider)
    }

    /**
     * This method takes no path, so errors are reported against the fixed warehouse-switch route.
     * The stock id is wrapped in SwitchStockReq and sent with the second argument 1. onSwitched
     * defaults to doing nothing.
     */
    fun switchWarehouse(id: Int, onSwitched: () -> Unit = {}) {
        if (!checkNetwork()) {
            return
        }
        commonService.switchStock(SwitchStockReq(id), 1).subscribeWithLifecycleBinding(object : BaseObserver<Any>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view.onErrorDefault(e.msg, "web/order-srv/v2/Cart/SwitchWarehouse")
                } else {
                    view.onError("web/order-srv/v2/Cart/SwitchWarehouse", e)
                }
            }

            // Success produces no view callback; the caller's onSwitched runs.
            override fun onNext(t: Any) {
                onSwitched()
            }

        }, lifecycleProvider)
    }


    /**
     *  切换客户端
     */
    fun switchClient(params: CartInfoReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Switches the client by reusing cartInfoListFromUrl with a fixed route. The answer goes
        // to onCartInfoList without a path, unlike getCartInfo, which uses onCartInfoListResult.
        cartService.cartInfoListFromUrl("web/order-srv/v1/PurchaseCart/SwitchClient", params).subscribeWithLifecycleBinding(object : BaseObserver<CartInfoListBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, "web/order-srv/v1/PurchaseCart/SwitchClient", e.status)
                } else {
                    view?.onError("web/order-srv/v1/PurchaseCart/SwitchClient", e)
                }
            }

            override fun onNext(result: CartInfoListBean) {
                view?.onCartInfoList(result)
            }
        }, lifecycleProvider)
    }

    /**
     *查询采购系统配置
     */
    fun getSystemProcurementSetting() {
        // This call has no network guard, no loading indicator, no view callback and no onError
        // override here. Its only effect is writing into the global AppSettings, so later screens
        // read the updated flags from there.
        settingService.getSettingOriginal("web/config-srv/v0/company/system-procurement").subscribeWithLifecycleBinding(object : BaseObserver<SettingOriginalInfo>(view) {
            override fun onNext(t: SettingOriginalInfo) {
                // The saleSetting JSON string is parsed into ProcurementSetting. Each flag becomes
                // true only for the exact value "T"; "F", null or anything else gives false. If
                // saleSetting is null or empty, AppSettings keeps its previous values.
                if (!t.saleSetting.isNullOrEmpty()) {
                    val settingInfo = JsonUtils.fromJson(t.saleSetting, ProcurementSetting::class.java) as ProcurementSetting
                    AppSettings.orderInStepLibrary = settingInfo.orderInStepLibrary == "T"
                    AppSettings.purchasePriorityLastQuote = settingInfo.priorityLastQuote == "T"
                }
            }
        }, lifecycleProvider)
    }


    /**
     *获取页面权限元素
     */
    fun getAuthorizationElements(path: String, page: String, isShowLoding: Boolean = true, loadFromNetwork: Boolean = false) {
        // There is no network guard here. loadFromNetwork is passed straight to the service, and
        // loading is shown by default.
        if (isShowLoding) {
            view.showLoading(true)
        }
        authorizationService.commonGetAuthorizationElements(page, loadFromNetwork).subscribeWithLifecycleBinding(object : BaseObserver<AuthorizationElements>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(info: AuthorizationElements) {
                view.onAuthorizationElementsResult(path, info)
            }
        }, lifecycleProvider)
    }

    /**
     *获取购物车数据
     */
    fun getCartInfoList(path: String, isShowLoding: Boolean? = false, cartListReq: CartListReq) {
        // isShowLoding is nullable and defaults to false, so only true shows loading. The result
        // goes to onCartInfoListResult, the same callback getCartInfo uses, so the path tells the
        // two apart.
        if (!checkNetwork()) {
            return
        }
        if (isShowLoding == true) {
            view.showLoading(true)
        }
        // The cart list request is turned into a map and sent to cartInfoList, and the reply goes
        // to onCartInfoListResult.
        cartService.cartInfoList(toMap(cartListReq)).subscribeWithLifecycleBinding(object : BaseObserver<CartInfoListBean>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(result: CartInfoListBean) {
                view?.onCartInfoListResult(path, result)
            }
        })
    }

    /**
     * 获取公司分享二维码
     */
    fun getCompanyShareQr(path: String,  companyId: String) {
        if (!checkNetwork()) {
            return
        }
        // Unlike the other methods, this one calls showLoading with no argument.
        view.showLoading()
        // Fetches the company's share QR data by companyId and passes it to onShareQrResult under
        // the caller's path.
        shareService.getCompanyShareQr(companyId).subscribeWithLifecycleBinding(object : BaseObserver<CompanyShareQrResp>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }
            }

            override fun onNext(info: CompanyShareQrResp) {
                view?.onShareQrResult(path, info)
            }
        }, lifecycleProvider)
    }
}
