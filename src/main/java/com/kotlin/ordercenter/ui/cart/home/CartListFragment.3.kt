package com.kotlin.ordercenter.ui.cart.home

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.ScanButtonEvent
import com.kotlin.base.data.bus.StockRefreshEvent
import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.bus.switchtag.RefreshPriceTypeList
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.base.ext.toast
import com.kotlin.base.ext.setVisible
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.ui.order.cashier.CartCashierActivity
import com.kotlin.ordercenter.weiget.InvalidGoodsDialog
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 购物车
 */
class CartListFragment : BaseCartMvpFragment() {





    private lateinit var recyclerView: SwipeRecyclerView

    private var selectedStock: StockBean? = null






    /**
     * Guards registerBus so each event type is subscribed at most once for this fragment.
     */
    @Volatile
    private var busRegistered = false



    @SuppressLint("AutoDispose")
    private fun registerBus() {
        // A repeated call returns here; subscribing again would run every handler twice per event.
        if (busRegistered) {
            return
        }
        busRegistered = true

        addToBus(Bus.getBus().ofType(StockRefreshEvent::class.java).subscribe {
            onStockRefresh(it)
        }, this)

        addToBus(Bus.getBus().ofType(RefreshCarList::class.java).subscribe {
            // The bus is shared by all order types, so only events for the sales module are
            // handled here.
            if (it.module_type == OrderType.sales.key) {
                val cartInfo = it.cardInfo!!
                // The whole list is reloaded only when updateCartItem2 reports that it could not
                // apply the change itself.
                if (updateCartItem2(cartInfo)) {
                    reloadCartListData()
                }
            }
        }, this)

        addToBus(Bus.getBus().ofType(RefreshPriceTypeList::class.java).subscribe {
            if (it.module_type == OrderType.sales.key) {
                // With printing disabled, the last-price option is turned off in memory and in
                // prefs before the price types are reloaded.
                if (!AppSettings.isPrintEnabled) {
                    hasMoreData = false
                    AppPrefsUtils.putBoolean2("select_last_price", false)
                }
                mPresenter?.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
            }
        }, this)

        // Delivered on the main thread because the handler updates views and the popup.
        addToBus(Bus.getBus().ofType(ChooseStock::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.module_type == OrderType.sales.key) {
                    if (it.type == 1) {
                        // This is an identity check: reposting the same StockBean instance is
                        // ignored, but a different instance for the same warehouse still switches.
                        if (selectedStock === it.stock) {
                            return@subscribe
                        }
                        BaseConstant.cartTime = it.stock.warehouseId
                        BaseConstant.userName = it.stock.name ?: ""
                        selectedStock = it.stock
                        clientInfo.mStock = selectedStock
                        switchClientPopup?.updateClientInfo(clientInfo)
                        stockChooseItem.rightText = clientInfo.mStock?.name
                        mPresenter.switchWarehouse(selectedStock?.warehouseId ?: 0)
                        // A traveler client keeps its cart; any other client is reset below.
                        if (clientInfo.isTravelerClient) {
                            return@subscribe
                        }
                        // The client is replaced by an empty one (id 0, blank name) that keeps
                        // only the chosen stock, then the in-cart map, goods list and adapter are
                        // cleared and the empty layout is shown.
                        launch(Dispatchers.Main) {
                            clientInfo = clientInfo.let { orderClientInfo ->
                                CartOrderClientInfo(
                                    cart_client_id = 0,
                                    cart_client_name = "",
                                    companyName = "",
                                    remark = null,
                                    mStock = it.stock,
                                    mStockPriceType = null,
                                    addProductType = 0,
                                    isScanPdaPurchase = false,
                                    mCustomSetInfo = null
                                )
                            }
                            goodsInCartMap = mutableMapOf<Long, GoodsInCartBean>() as HashMap<Long, GoodsInCartBean>

                            cartInfo.goodsList = null

                            adapter.setNewData(null)
                            orderClientInfo.clientInfoSetToView()
                            showCartOrEmpty(false)
                        }
                    }
                }
            }, this)

        addToBus(
            Bus.getBus().ofType(ChoosePriceType::class.java)
                .subscribe {
                    if (it.module_type == OrderType.sales.key) {
                        // Both id and name must be present here; a null throws.
                        val id = it.id!!
                        switchPrice(id, null)
                        switchClientPopup?.setPriceChooseText(it.name!!)
                        priceChooseItem.rightText = it.name
                    }
                },
            this
        )

        addToBus(Bus.getBus().ofType(HomeBottomTabClickEvent::class.java).subscribe { event ->
            if (event.module_type != OrderType.sales.key) {
                return@subscribe
            }

            // A non-null backTop always ends handling, but only true scrolls to the top and posts
            // CartListPage.
            event.backTop?.let {
                if (it == true) {
                    recyclerView.scrollToPosition(0)
                    Bus.post(CartListPage())
                }
                return@subscribe
            }

            // Handling stops if cardInfo is present and could not be applied; a missing cardInfo
            // falls through to the tab check.
            event.cardInfo?.let { info ->
                if (!updateCartItem2(info)) {
                    return@subscribe
                }
            }

            // The delayed callback runs only for the cart tab or the all tab.
            event.position?.let { position ->
                if (position == HomeTabType.CART.type
                    || position == HomeTabType.All.type
                ) {
                    runDelayed(block = HomeTabCallback(event, this))
                }
            }
        }, this)




        addToBus(Bus.getBus().ofType(ScanButtonEvent::class.java)
            .subscribe {
                handleScanEvent(it)
            }, this)
    }

    private val goodsDetailRequestCode: Int
    private val requestCodeSearch: Int
    private fun showInvalidGoods(results: CheckoutBean?) {
        // No dialog is shown when the result or its invalid goods list is null.
        val invalidGoods = results?.invalidGoods ?: return
        InvalidGoodsDialog.builder.create(activity, invalidGoods, InvalidGoodsCallback(
            results, this), 1).show()
    }

    /**
     * itemId为空时为新加购，加购未返回前不重复提交
     */
    private fun startAddGoodsCartByPda(params: GoodsInCartBean, isByPda: Boolean?, scrollToFirstPosition: Int?) {
        // A new add is skipped while an earlier add for the same goodsId is still in flight.
        if (params.itemId.isNullOrEmpty()){
            if (goodsInCartMap?.get(params.goodsId)?.isAddCartIng == true) {
                return
            }
            params.goodsId?.let {
                // The placeholder marks the add as in flight and replaces any cached entry for
                // that goodsId.
                getGoodsInCartMap().put(it, GoodsInCartBean().apply { isAddCartIng = true })
            }

            mPresenter.commonPostAddGoodsCartWithCallback(
                ApiService.urls.cartAddPath(), params, isByPda = isByPda
            ) {
                // Clears the in-flight flag so the next add for this goods can be submitted.
                getGoodsInCartMap()[params.goodsId!!]?.isAddCartIng = false

                scrollToFirst(scrollToFirstPosition)
            }
        }else{
            // An update of an existing item drops the cached entry and has no in-flight guard.
            goodsInCartMap?.remove(params.goodsId)
            mPresenter.commonPostAddGoodsCartWithCallback(
                ApiService.urls.cartAddPath(), params, isByPda = isByPda
            ) {
                scrollToFirst(scrollToFirstPosition)
            }
        }
    }

    /**
     * 开启选择上次价且已选客户时，切换为上次价
     */
    private fun selectLastPriceForClient(clientId: Long) {
        // Switches only when hasMoreData is set and a real client is chosen (id 0 means none).
        if (hasMoreData && clientId != 0L) {
            isRefreshing = true
            switchPrice(
                PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString(),
                null
            )
            switchClientPopup?.setPriceChooseText("上次价")
            priceChooseItem.rightText = "上次价"
        }
    }
    private val cashierRequestCode: Int

    private fun startCashier(checkoutResult: CheckoutBean?) {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(), CartCashierActivity::class.java, arrayOf<Pair<String, Any?>>(
                    "CARTORDERCLIENTINFO" to CartCasherInfo().apply {
                        clientId = orderClientInfo.cart_client_id
                        clientName = orderClientInfo.cart_client_name
                        companyName = orderClientInfo?.companyName
                        remark = orderClientInfo?.remark
                        relOrder = orderClientInfo?.mCartInfo?.relOrder?.toString()
                        relOrderNumber = orderClientInfo?.mCartInfo?.relOrderNumber
                    },
                    "checkoutResult" to checkoutResult
                )
            ),
            cashierRequestCode
        )
    }

    private fun switchPrice(priceId: String, info: CartInfo?) {
        // An empty price id is ignored.
        if (!TextUtils.isEmpty(priceId)) {
            switchPriceAsync(callback = SwitchPriceCallback(priceId, this, info))
        }
    }



    private val cartRequestCode: Int



    private fun gotoGoodsDetail(goods: CartGoodsBean, isNew: Boolean, isGotoOrder: Boolean) {
        // Status 1 is rejected with the "deleted" toast before anything else.
        if (goods.goodsStatus == 1) {
            BaseApplication.context.showToast("该商品已删除，不能操作")
            return
        }
        // Clearing itemId changes the passed goods object, so the detail page opens as a new add.
        if (isNew) {
            goods.buyInfo?.itemId = null
        }

        if (TextUtils.isEmpty(goods.goodsId?.toString())) {
            toast("商品id不能为空")
            return
        }

        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(), GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>(
                    "GOODSBEAN" to GoodsDetailBean(goodsId = goods.goodsId).apply {
                        itemId = goods.buyInfo?.itemId
                        // The in-cart info is shown only when an existing cart item is opened.
                        needShowGoodsInCartInfo = !isNew
                    },
                    "SELECTTAB" to if (isGotoOrder) {
                        GoodsDetailActivity.orderTab()
                    } else {
                        GoodsDetailActivity.detailTab()
                    },
                    "isNew" to isNew
                )
            ),
            goodsDetailRequestCode
        )
    }






    private lateinit var cartListLayout: View
    private lateinit var emptyLayout: View
    private lateinit var bottomLayout: RelativeLayout
    private lateinit var tvCheckTips: TextView

    private lateinit var tvSelectGoods: TextView
    private lateinit var tabHeaderBar: SelectLayoutMarketHeaderBar
    private lateinit var selectAllIcon: ImageView

    private lateinit var stockChooseItem: CommonTextItemView
    private lateinit var priceChooseItem: CommonTextItemView

    private var switchClientPopup: CartSwitchClientPopuWindow? = null



    private fun showCartOrEmpty(isShowCart: Boolean) {
        cartListLayout.setVisible(isShowCart)
        emptyLayout.setVisible(!isShowCart)
        // The header's select text is disabled whenever the empty layout is shown.
        tabHeaderBar.selectText?.isEnabled = isShowCart
        tabHeaderBar.updateCenterTextIcon(isShowCart)
    }

    private var hasLoaded = false

    private var isRefreshing = false
    companion object {
        val tag: String = CartListFragment::class.java.simpleName
        var loadFLag: Boolean = false
    }

    /**
     * Replaced inside a coroutine and read from bus handlers, so writes are made visible across
     * threads.
     */
    @Volatile
    private var clientInfo: CartOrderClientInfo
    private var hasMoreData: Boolean = false
    private var goodsInCartMap: HashMap<Long, GoodsInCartBean>
}
