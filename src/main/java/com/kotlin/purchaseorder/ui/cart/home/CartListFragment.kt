/*
 * Shows and edits the purchase cart: a cursor-paged list of cart rows from the order service, a
 * header with the chosen client and price type, warehouse and price rows, summary totals, and
 * actions to add goods, scan barcodes, save drafts and check out. loadAsyncData asks for
 * authorization elements, and their answer binds the permission-dependent views and calls
 * reloadCartListData, which resets paging and requests the cart Info path. onCartInfoListResult
 * copies client, price type and warehouse into cartOrderClientInfo and BaseConstant, requests
 * price types and warehouses, and then updateCartList replaces or appends rows. The flags
 * hasLoadedData, isLoadingMore and isRefreshing decide how each answer is applied, and
 * cartAdapter's data list is the single row store that mItemList reads. Bus subscriptions and
 * listeners registered in setListeners are removed in onDestroy.
 */
package com.kotlin.purchaseorder.ui.cart.home

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.isLoggedIn
import com.amulyakhare.textdrawable.TextDrawable
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.setFormattedPrice
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.CartListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.internals.AnkoInternals
import android.text.TextUtils
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.ui.order.cashier.CartCashierActivity
import com.kotlin.suppliercenter.ui.client.select.SelectClientActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.data.bus.HomeMenuAuthorization
import com.kotlin.base.data.bus.VertificationChangeEvent
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.copyDeep
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.service.ApiService
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import java.text.NumberFormat
import java.util.Locale
import android.annotation.SuppressLint
import android.content.Intent
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.bus.ScanButtonEvent
import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.bus.switchtag.RefreshPriceTypeList
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.purchaseorder.weiget.InvalidGoodsDialog
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.ui.cart.draft.DraftListActivity
import com.kotlin.purchaseorder.ui.order.cashier.QuickReceiptReturnActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import android.os.Bundle
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity
import com.kotlin.purchaseorder.ui.order.cashier.ChooseStockActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.intentFor
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.utils.SettingManager
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.suppliercenter.data.protocol.client.Client
import android.graphics.Rect
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.widgets.LinearRvItemDecoration
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent

/**
 * desc : 采购清单 fragment
 */
class CartListFragment : BaseCartMvpFragment() {
    @Volatile
    private var cartCount: Int = 0

    /**
     * Last single-item CartInfo handed to updateShownCartItem; that method reads it back to find
     * the matching row by buyInfo.itemId.
     */
    private var cartInfo : CartInfo? = null


    // 是否在加载更多
    private var isLoadingMore: Boolean = false

    // 是否在下拉刷新
    private var isRefreshing: Boolean = false

    /**
     * Cursor paging state of the last list answer. reloadCartListData replaces it with an empty
     * PageInfo, updateCartList overwrites it from each answer, and handleCartInfoResult reads
     * hasNextPage to decide whether pull-up loading stays enabled.
     */
    private var pageInfo: PageInfo? = null

    /**
     * Built on the first header tap by initCartSwitchClientPopuView and reused afterwards;
     * warehouse and price changes push the new cartOrderClientInfo or price name into it so an
     * open popup stays current.
     */
    var switchClientPopupWindow  : CartSwitchClientPopuWindow? = null

    /**
     * Currently selected warehouse. onChooseStock skips an event carrying this same object
     * (identity check), while onStockList compares by equality to decide whether the warehouse
     * changed.
     */
    var stockBean: StockBean? = null

    /**
     * Makes subscribeBusEvents run once per fragment instance, so a repeated setListeners call
     * does not add a second handler for each event type.
     */
    private var busSubscribed: Boolean = false

    private var switchClientButton: Button? = null

    private var enterCasherBtn: Button? = null

    private var isCheckStockRequest: Boolean = false

    private var headerView: View? = null

    var isAllChecked: Boolean = false

    private var footerView: View? = null

    private var statusText: TextView? = null

    private var clientMessage: TextView? = null

    private var cartClientLastOrderTime: TextView? = null

    var companyItemView: CommonTextItemView? = null

    private var clientItemView: CommonTextItemView? = null






    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Set after a goods-library scan opens the goods create page; onResume clears it and reopens
     * the scanner, so scanning goes on when the user comes back.
     */
    private var isEditMode: Boolean = false//是否编辑模式 默认false

    private var floatingButton: ScrollDragButton? = null

    //商品页面扫码跳转
    private var scanCode : String? = null

    /**
     * True when the chosen price type id is -1. It is stored under "p_select_last_price", restored
     * in loadAsyncData, turned off by onRefreshPriceTypeList when the purchasePriorityLastQuote
     * setting is off, and makes switch-client requests send priceTypeId -1 unless the client's
     * userId is 0.
     */
    private var selectLastPrice: Boolean = false// 是否选择的上次进价

    //  为 true 时用购物车结果刷新客户、仓库和品价
    private var hasLoadedData: Boolean = false

    /**
     * Permission elements of the cart page, null until the first authorization answer. Every
     * hasAuthorization call in this class is given this object, so before that answer the checks
     * are made against null.
     */
    private var authorizationElements : AuthorizationElements? = null

    // 是否已启动扫码
    private var isScanStarted: Boolean = false

    private lateinit var quickChangeClientBar: RelativeLayout

    private lateinit var rlBottomLayout: RelativeLayout//清单底部工具栏

    private lateinit var marketName: TextView

    private lateinit var clientName: TextView

    private lateinit var rlMineEditGoodsLayout: RelativeLayout//编辑订单工具栏

    private lateinit var rightIcon: ImageView

    private lateinit var rlScanCancel: LinearLayout//全选

    private lateinit var haveDraft: TextView

    private lateinit var scanClear: ImageView

    private lateinit var llQuickOrder: LinearLayout

    private lateinit var createTv: TextView

    private lateinit var llQuickOrder2: LinearLayout

    private lateinit var emptyText: TextView

    private lateinit var emptyIcon: ImageView

    private lateinit var refreshLayoutEmpty : TwinklingRefreshLayout

    private lateinit var draftEditNumText: TextView

    private lateinit var draftCancelText: TextView

    private lateinit var selectAllText: TextView

    private lateinit var quickOrderText: TextView

    private lateinit var returnStockText: TextView

    private lateinit var gotoQrScanBtn: ImageView

    private lateinit var toSettleTv: Button

    private lateinit var cancelTv: Button

    private lateinit var totalGoodsNumber: TextView

    private lateinit var goodsKind: TextView

    private lateinit var llCartSummary: LinearLayout

    private lateinit var goodsAmount: TextView

    private lateinit var refreshLayout : TwinklingRefreshLayout

    private lateinit var mRecyclerView: SwipeRecyclerView

    private lateinit var searchFilterHeaderBar: SearchFilterSubHeaderBar

    private lateinit var toolbar: SelectLayoutMarketHeaderBar

    private lateinit var layoutCartContent: View

    private lateinit var layoutCartEmpty: View

    /**
     * Request codes for startActivityForResult. onActivityResult reacts to scanRequestCode
     * (barcode search), refreshRequestCode (reopens the scanner) and selectClientRequestCode
     * (switches client), while editCartRequestCode, cashierRequestCode, clientRequestCode and
     * addGoodsRequestCode results share an empty branch.
     */
    private val addGoodsRequestCode = 100

    private val scanRequestCode = 200

    private val clientRequestCode = 300

    private val stockRequestCode = 400

    private val cashierRequestCode = 500

    private val editCartRequestCode = 600

    private val refreshRequestCode = 700

    /**
     * Body of every Info request. reloadCartListData swaps in a fresh instance with only orderType
     * set, and reloadCartList resets its after cursor before the request callback runs.
     */
    @Volatile
    private var cartListReq: CartListReq = CartListReq().apply { orderType = OrderType.purchase.key }

    /**
     * Shared view of the cart's client, price type, warehouse, price list and last CartInfo. Info,
     * SwitchClient and SwitchPrice answers fill it, onStockList sets mStock, and it is handed to
     * the switch-client popup, the price and warehouse pickers and the cashier.
     */
    @Volatile
    var cartOrderClientInfo: CartOrderClientInfo = CartOrderClientInfo()

    /**
     * Maps goodsId to an in-flight marker for adds of goods not yet in the cart.
     * startAddGoodsCartByPda sets isAddCartIng before the request and clears it in the completion
     * callback, so a second add of the same new goods is dropped while the first is pending.
     */
    private var goodsInCartMap: HashMap<Long, GoodsInCartBean> = HashMap()

    /**
     * Its data list is the fragment's one row list: mItemList returns this same list, so clearing
     * or adding through either changes what the adapter shows.
     */
    private var cartAdapter: CartListAdapter? = CartListAdapter(data = ArrayList())

    private var itemList: MutableList<CartGoodsBean>? = ArrayList()

    private var highlightPosition: Int = -1

    /**
     * Registered with AuthorizationRepository in setListeners and removed in onDestroy, so
     * authorization checks can trigger a refetch only while the fragment is alive.
     */
    private val authListener = object : AuthorizationRepository.AuthListener() {
        override fun isAuthorized(): Boolean {
            // Returns true only when BaseConstant.orderType equals the purchase key.
            // Authorization elements are fetched only when a user is logged in, but the result is
            // true either way.
            if (BaseConstant.orderType == OrderType.purchase.key) {
                if (isLoggedIn()) {
                    mPresenter?.getAuthorizationElements(
                        "web/ucenter-srv/v0/auth/elements",
                        AuthorizationPages.PurchaseCartPage.pageName
                    )
                }
                return true
            }
            return false
        }
    }

    /**
     * Only onGoodsUpdated acts: when the updated goodsId belongs to a row now in the list it sets
     * isAllChecked; status changes and deletions are ignored here.
     */
    private val goodsListener = object : GoodsChangeListener {
        override fun onGoodsUpdated(goodsId: Long) {
            val orderCartItem = mItemList?.find { it.goodsId == goodsId }
            if (orderCartItem != null) {
                isAllChecked = true
            }
        }

        override fun onGoodsStatusChanged(goodsId: Long) {}

        override fun onGoodsDeleted(goodsId: Long) {}
    }

    /**
     * Any global config change reloads the whole cart; the enableCustomNumber flag itself is not
     * read.
     */
    private var commonListener = object : CommonListener {
        override fun onConfigChanged(enableCustomNumber: Boolean) {
            reloadCartListData()
        }
    }

    private val refreshListenerAdapter = object : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            if (pageInfo?.hasNextPage != true) {
                refreshLayout?.finishLoadmore()
                return
            }
            postDelayed(500L) {
                isLoadingMore = true
                mPresenter?.getCartInfoList("web/order-srv/v1/PurchaseCart/Info", false, cartListReq)
            }
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            postDelayed(1000L) {
                isRefreshing = true
                reloadCartListData()
            }
        }
    }

    /**
     * Builds each row's right swipe menu. Rows whose goodsStatus is not 1 get two items, details
     * at menu position 0 and delete at position 1, matching the indexes dispatchSwipeClick
     * handles. A row with goodsStatus 1 gets a single item at position 0 drawn with a drawable
     * background, so a tap on it reaches the deleted-goods toast in dispatchSwipeClick.
     */
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
            val bean = mItemList!![position]
            // 添加右侧的，如果不添加，则右侧不会出现菜单
            val width = resources.getDimensionPixelSize(R.dimen.p_dp_100)
            if (bean.goodsStatus != 1) {
                val manageItem = SwipeMenuItem(context).apply {
                    setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.c_blue_btn))
                    setText("详情")
                    setTextColor(Color.WHITE)
                    setWidth(width)
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(manageItem)

                val deleteItem = SwipeMenuItem(context).apply {
                    setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.c_red_btn))
                    setText("删除")
                    setTextColor(Color.WHITE)
                    setWidth(width)
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(deleteItem)
            } else {
                // 已删除
                val deleteItem = SwipeMenuItem(context).apply {
                    setBackground(R.drawable.p_selector_add_to_cart)
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(deleteItem)
            }
        }
    }


    // 滑动菜单点击
    private val menuClickListener: OnItemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        dispatchSwipeClick(menuBridge, adapterPosition)
    }

    /**
     * Total row count reported by the last list answer. onCheckoutClick refuses checkout above
     * 500, and handleCartInfoResult compares it with the loaded row count through isPositionValid.
     */
    @Volatile
    private var cartTotalCount: Int = 0


    private var emptyView: View? = null //普通客户

    private var travelerClientView: View? = null // 游客

    private var debitText: TextView? = null

    private lateinit var relayoutEditOrder: RelativeLayout

    private lateinit var canceleditOrder: TextView

    private lateinit var editOrderNum: TextView

    private lateinit var emptyImageView : ImageView

    private lateinit var saveDraftOrder: Button

    private lateinit var mTabHeaderBar : SelectLayoutMarketHeaderBar

    //主布局
    private lateinit var mLayoutCartList: View

    private val goodsDetailRequestCode = 800

    private lateinit var mLayoutEmpty: View


    private lateinit var clientNameText: TextView

    private lateinit var countText: TextView

    private var isCartLoaded: Boolean = false

    /**
     * Holds the last RecyclerView scroll state passed to setScrollState, not a row position; the
     * scroll listener compares against it so the floating button is told only about changes.
     */
    var checkedPosition = 0


    /**
     * Used by both client buttons and the popup's switch action; onActivityResult reads the
     * returned Client and calls switchClientDirect.
     */
    private val selectClientRequestCode = 2

    // 下拉刷新
    private val refreshListener: RefreshListenerAdapter = object : RefreshListenerAdapter() {
        // Pull-down on either the list or the empty layout calls loadAsyncData, so a refresh
        // refetches authorization first and the cart reload follows from that answer or its error.
        override fun onRefresh(layout: TwinklingRefreshLayout?) {
            loadAsyncData()
        }
    }

    private lateinit var emptyTextView : TextView

    private lateinit var buttonAddGoodsCart: ImageView

    private lateinit var layoutLoadFromDraft: LinearLayout

    private lateinit var image_icon_tqcgd: ImageView

    private lateinit var tv_draf: TextView

    private lateinit var layoutSelectGoods: LinearLayout

    private lateinit var tvSelectGoods: TextView

    private lateinit var QuickReceiptReturn: LinearLayout

    private lateinit var tvQuickAmount: TextView

    private lateinit var iamge_icon_kssk: ImageView

    private lateinit var mSearchFilterHeaderBar: SearchFilterSubHeaderBar

    private lateinit var recyclerView: SwipeRecyclerView

    private lateinit var rootLayout: RelativeLayout

    private lateinit var settleAccounts: Button

	private var switchClientButton2: Button? = null

    private lateinit var cancelEditOrderText: TextView

    private lateinit var tabHeaderBar: SelectLayoutMarketHeaderBar


    @Volatile
    private var mCartOrderClientInfo: CartOrderClientInfo = CartOrderClientInfo()

	private val lastClientId = 0

	private lateinit var amountText: TextView

	private lateinit var businessTimeTipText: TextView

	private lateinit var centerMiniProgramText: TextView

	private  lateinit  var layoutQuickReceiptReturn:LinearLayout

	private  lateinit  var marketText:TextView

	private lateinit var editOrderNumText: TextView

	private lateinit var clearIcon: ImageView

	private lateinit var draftText: TextView

	private  lateinit  var arrowIcon:ImageView

	private lateinit var bottomLayout2: LinearLayout

	private lateinit var bottomLayout: RelativeLayout

	private lateinit var cancelButton: Button

	private lateinit var editOrderLayout: RelativeLayout

	private  lateinit  var emptyRefreshLayout:TwinklingRefreshLayout

	private lateinit var cartListLayout: View

	private lateinit var emptyLayout: View

    private var isLoadingMore2 = false

    /**
     * Set true by the authorization answer and by its error; checkAuthorizationAndRefresh posts
     * the authorization events only once it is set.
     */
    private var authElementsLoaded = false//权限

    private var isAll = false

    private lateinit var root_layout: RelativeLayout

    var autoLoadComplete: Boolean = false

    // 列表数据取自适配器
    var mItemList: MutableList<CartGoodsBean>? = null
        get() = cartAdapter?.data as MutableList<CartGoodsBean>

    var loadingDialog: ScrollDragButton? = null

    /**
     * Request code used when a single scanned match opens goods detail with continuous scanning
     * on; onActivityResult has no branch for 0, so nothing runs on return.
     */
    val defaultDetailRequestCode = 0

    val statusWaiting = 1

    val statusChecking = 2

    val statusConfirmed = 3

    val statusCancelled = 4

    val statusShipped = 5

    val statusDone = 6

    /**
     * Writes goodsAmountStr (0 when absent) to goodsAmount and the formatted kind and total counts
     * to goodsKind and emptyTextView, which is bound to the totalGoodsNumber view. A null result
     * keeps the old values. onCheckoutClick later parses goodsAmount's text, so this text is also
     * the amount checked against the order limit.
     */
    private fun showCartSummary(result: CartInfo?) {
        // Fails fast when the view has not been bound yet.
        goodsAmount
        if (result != null) {
            goodsAmount.text = (result.goodsAmountStr ?: 0).toString()
            goodsKind.setFormattedPrice(result.goodsKind.toString())
            emptyTextView.setFormattedPrice(result.totalGoodsNumber.toString())
        }
    }

    /**
     * Pushes a view down by the 40dp theme dimension by editing its layout params in place; the
     * view's parent must give it RelativeLayout.LayoutParams or the cast throws. resetTopMargin
     * undoes it.
     */
    private fun addTopMargin(showView: View) {
        (showView.layoutParams as RelativeLayout.LayoutParams).topMargin =
            resources.getDimension(R.dimen.theme_dimes_common_40dp).toInt()
    }

    /**
     * Applies a save-goods answer that was not made by PDA. An empty list, an answer without
     * buyInfo or goodsId, or an itemId that matches no row falls back to a full reload. Otherwise
     * only the first row with that itemId takes the new number and itemId, that row is redrawn,
     * and the summary is refreshed. Example: row itemId A with number 2 and an answer for A with
     * number 3 shows 3 without a list request.
     */
    private fun updateCartItem(result: CartInfo) {
        var canFindItem = false
        if (mItemList!!.isEmpty() || result.buyInfo == null || result.goodsId == null) {
            reloadCartListData()
            return
        } else {
            mItemList!!.filter { it.buyInfo?.itemId == result.buyInfo?.itemId }.firstOrNull()
                ?.let {
                    it.buyInfo?.number = result.buyInfo?.number
                    it.buyInfo?.itemId = result.buyInfo?.itemId
                    cartAdapter?.notifyItemChanged(mItemList!!.indexOf(it))

                    canFindItem = true
                }
            if (!canFindItem) {
                reloadCartListData()
            } else {
                showCartSummary(result)
            }
        }
    }

    /**
     * Copies the cart's ids into cartOrderClientInfo as strings, so a null priceTypeId leaves
     * cart_pricetype_id null; onCommonPriceTypeListResult later turns a null or empty id into the
     * cost price type and resolves its display name.
     */
    private fun fillOrderClientInfo(cartInfo: CartInfo) {
        cartOrderClientInfo.mCartInfo = cartInfo
        cartOrderClientInfo.cart_pricetype_id = cartInfo.priceTypeId?.toString()
        cartOrderClientInfo.cart_client_id = cartInfo.clientId?.toString()
        cartOrderClientInfo.cart_client_name = cartInfo.clientName
        cartOrderClientInfo.companyName = cartInfo.companyName
        cartOrderClientInfo.remark = cartInfo.remark
    }

    /**
     * Applies a list answer according to the flag that started it. With isRefreshing the rows are
     * replaced; with isLoadingMore they are appended and CartListPage(true) is posted. When
     * neither flag is set only pageInfo changes and the rows stay. A null answer or null goods
     * list returns before pageInfo is touched, leaving both flags as they were.
     */
    private fun updateCartList(result: CartInfoListBean?) {
        if (result == null || result.goods?.list == null) {
            return
        }
        pageInfo = result.goods?.pageInfo
        if (isRefreshing) {
            result.goods?.list?.let { list ->
                // 首项变化说明清单已更换，需要回到顶部
                val isNewList = if (list.isNotEmpty() && mItemList?.isNotEmpty() == true) {
                    list[0].buyInfo?.itemId != mItemList?.get(0)?.buyInfo?.itemId
                } else {
                    false
                }
                // Both branches replace the rows in place on the shared list; only a changed first
                // itemId scrolls to the top. Example: rows [A, B] and an answer [C, A] jump to row
                // 0, while an answer [A, C] keeps the scroll position.
                if (isNewList) {
                    mItemList?.clear()
                    mItemList?.addAll(list)
                    cartAdapter?.setNewData(mItemList)
                    recyclerView.scrollToPosition(0)
                } else {
                    mItemList?.clear()
                    mItemList?.addAll(list)
                    cartAdapter?.setNewData(mItemList)
                }
            }
            refreshLayout.finishRefreshing()
            emptyRefreshLayout.finishRefreshing()
            handleCartInfoResult(result.goods)
            isRefreshing = false
        } else if (isLoadingMore) {
            result.goods?.list?.let { list ->
                cartAdapter?.addData(list)
                Bus.post(CartListPage(true))
            }
            handleCartInfoResult(result.goods)
            isLoadingMore = false
        }
    }

    /**
     * Clears the previous scan text and opens the scan screen; the result comes back in
     * onActivityResult under scanRequestCode.
     */
    private fun startQrScan() {
        scanCode = null
        isScanStarted = true
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), HwScanQRCodeActivity::class.java, arrayOf()),
            scanRequestCode
        )
    }

    /**
     * Marks exactly the row at the given index with needHighLightBg, clears the flag on every
     * other row, redraws all rows and scrolls that row to the top. A null index does nothing, so
     * an earlier highlight stays.
     */
    private fun highlightItem(scrollToFirstPosition: Int?) {
        scrollToFirstPosition?.let { position ->
            mItemList?.forEachIndexed { index, item ->
                item.needHighLightBg = (index == position)
            }
            cartAdapter?.notifyDataSetChanged()
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Needs the selectGoods element; the search screen gets the current warehouse id, which is
     * null while no warehouse is chosen.
     */
    private fun startGoodsSearch() {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult<SearchGoodHomeActivity>(addGoodsRequestCode, "showCartInfo" to true,"warehouseId" to cartOrderClientInfo.mStock?.warehouseId?.toLong())
        } else {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }


    /**
     * 启动收银台
     *
     */
    fun startCashier(result: CheckoutBean) {
        // The cashier receives client, company, remark and related-order fields from
        // cartOrderClientInfo, plus the checkout answer and the current warehouse. Its result
        // returns under cashierRequestCode, whose onActivityResult branch is empty.
        startActivityForResult<CartCashierActivity>(cashierRequestCode, "CARTORDERCLIENTINFO" to
                CartCasherInfo().apply {
                    clientId = cartOrderClientInfo.cart_client_id
                    clientName = cartOrderClientInfo.cart_client_name
                    companyName = cartOrderClientInfo?.companyName
                    remark = cartOrderClientInfo?.remark
                    relOrder = cartOrderClientInfo?.mCartInfo?.relOrder?.toString()
                    relOrderNumber = cartOrderClientInfo?.mCartInfo?.relOrderNumber
                },"checkoutResult" to result, "selete" to cartOrderClientInfo.mStock)
    }

    //添加商品
    private fun startGoodsDetail(cartGoodsBean: CartGoodsBean, isNew: Boolean, isGotoOrder: Boolean) {
        // Rows with goodsStatus 1 stop here with a toast. With isNew the bean's itemId is cleared
        // so the detail screen gets it as a new line; callers pass a copyDeep of the row, so the
        // row in the list keeps its itemId. needShowGoodsInCartInfo is on only for existing lines,
        // and isGotoOrder picks the order tab instead of the goods tab.
        when(cartGoodsBean.goodsStatus){
            1->{
                BaseApplication.context.showContextToast("该商品已删除，不能操作")
                return
            }
        }

        if (isNew) {
            cartGoodsBean.buyInfo?.itemId = null
        }
        if(TextUtils.isEmpty(cartGoodsBean.goodsId?.toString())){
            showFragmentToast("商品id不能为空")
            return
        }
        startActivityForResult<GoodsDetailActivity>(goodsDetailRequestCode,
                "GOODSBEAN" to GoodsDetailBean(goodsId = cartGoodsBean.goodsId).apply {
                    itemId = cartGoodsBean.buyInfo?.itemId
                    needShowGoodsInCartInfo = !isNew
                },
                "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.orderTab else GoodsDetailActivity.goodsTab,
                "isNew" to isNew)
    }


    /**
     * A cart with a related order is in order-edit mode: the save-draft button (cancelButton) is
     * hidden, the list and empty layouts move down 40dp for the edit bar, and the bar's cancel
     * text clears the cart through the Clear path, whose answer reloads the cart. Without one the
     * bar is hidden, the margins go back to 0 and the cancel click is removed.
     */
    private fun updateEditOrderView() {
        cancelButton.setVisibleOrGone(!hasRelatedOrder())
        if (hasRelatedOrder()) {
            addTopMargin(cartListLayout)
            addTopMargin(emptyLayout)
            editOrderLayout.setVisibleOrGone(true)
            editOrderNumText.text = "编辑采购单：${cartOrderClientInfo.mCartInfo?.relOrderNumber ?: ""}"
            cancelEditOrderText.setOnClickListener { mPresenter.clearCart("web/order-srv/v1/PurchaseCart/Clear") }
        } else {
            editOrderLayout.setVisibleOrGone(false)
            resetTopMargin(cartListLayout)
            resetTopMargin(emptyLayout)
            cancelEditOrderText.setOnClickListener(null)
        }
    }


    /**
     * Stores totalCount through string and double parsing, then enables pull-up loading only when
     * a next page exists and cartTotalCount is larger than the rows loaded. Example: totalCount 45
     * with 20 rows and hasNextPage true keeps loading on; at 45 rows isPositionValid holds and
     * loading is switched off. Both branches first end any running load-more animation.
     */
    private fun handleCartInfoResult(result: CartInfoBean?) {
        cartTotalCount = result?.totalCount.toString().parseDoubleOrZero().toInt()
        if (result?.pageInfo != null && result?.pageInfo?.hasNextPage!! && !isPositionValid()) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }

    }


    /**
     * 更新客户选择
     *
     */
    private fun initCartSwitchClientPopuView(newClientInfo: CartOrderClientInfo?) {
        // The popup is built once and then reused. Later calls only pass the new client info to
        // it, and the callbacks below keep the newClientInfo given on that first call.
        if (switchClientPopupWindow == null) {
            switchClientPopupWindow = CartSwitchClientPopuWindow(context!!, newClientInfo ?: cartOrderClientInfo, object : CartSwitchClientPopuWindow.CartSwitchClientCallBack {
                // An empty id is ignored and the popup stays open. Id -1 turns on last-price mode
                // and stores it; any other id turns it off and stores that. Then the cart is
                // reloaded through SwitchPriceAction and the popup closes.
                override fun onPriceTypeSelected(priceId: String) {
                    if(!TextUtils.isEmpty(priceId)){
                        if(priceId.toLong()==-1L){
                            selectLastPrice = true
                            AppPrefsUtils.putBoolean("p_select_last_price",true)
                        }else{
                            selectLastPrice = false
                            AppPrefsUtils.putBoolean("p_select_last_price",false)
                        }
                        reloadCartList(true, SwitchPriceAction(this@CartListFragment, priceId))
                        switchClientPopupWindow?.dismiss()
                    }
                }

                override fun onSwitchClientClick() {
                    startActivityForResult<SelectClientActivity>(selectClientRequestCode, "CLIENTID" to newClientInfo?.cart_client_id?.toLong(), "CLIENTNAME" to newClientInfo?.cart_client_name)
                }

            }).apply { setAlignBackground(true) }
        } else {
            switchClientPopupWindow?.updateClientInfo(newClientInfo ?: cartOrderClientInfo)
        }
        switchClientPopupWindow?.showPopupWindow(tabHeaderBar)
    }


    /**
     * 更新客户信息
     *
     */
    private fun updateClientInfoView() {
        // The price row shows the price type name, and exactly one of the official-client and
        // traveler blocks is visible. Only an official client gets last order time, debit and the
        // client-company text; for a traveler these views keep their previous text.
        clientItemView?.setRightText(cartOrderClientInfo.cart_pricetype_name)
        emptyView?.setVisibleOrGone(!cartOrderClientInfo.isTravelerClient())            //普通客户
        travelerClientView?.setVisibleOrGone(cartOrderClientInfo.isTravelerClient())    //游客


        if (!cartOrderClientInfo.isTravelerClient()) {
            cartClientLastOrderTime?.run {
                text = cartOrderClientInfo?.mCartInfo?.lastOrderTime ?: ""
            }

            debitText?.run {
                text = cartOrderClientInfo.mCartInfo?.debit ?: ""
            }

            clientMessage?.text = "${cartOrderClientInfo?.cart_client_name ?: ""}-${cartOrderClientInfo?.companyName ?: ""}"
        }

    }


    /**
     * 更新标题栏信息
     *
     */
    private fun updateHeaderBar() {
        // Both branches set the same client-price type text, with any missing part shown as
        // nothing.
        if (cartOrderClientInfo.isTravelerClient()) {
            tabHeaderBar.selectText?.run { text = (cartOrderClientInfo.cart_client_name
                    ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "") }
        } else {
            tabHeaderBar.selectText?.run { text = (cartOrderClientInfo.cart_client_name
                    ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "") }
        }

        // Tapping the client text opens the switch-client popup only outside order-edit mode. The
        // right icon is INVISIBLE for a traveler client, so it keeps its space, and the left icon
        // posts HomeMenuEvent.
        if (!hasRelatedOrder()) {
            tabHeaderBar.selectText?.setOnClickListener { handleSwitchClientClick(it) }
        } else {
            tabHeaderBar.selectText?.setOnClickListener(null)
        }

        if (!cartOrderClientInfo.isTravelerClient()) {
            tabHeaderBar.rightIcon?.visibility = View.VISIBLE
        } else {
            tabHeaderBar.rightIcon?.visibility = View.INVISIBLE
        }


        tabHeaderBar.leftIcon?.setOnClickListener { openHomeMenu(it) }

    }



    /**
     * Ignores taps while the popup is already showing, so it is not rebuilt or shown twice.
     */
    private fun handleSwitchClientClick(view: View) {
        if (switchClientPopupWindow?.isShowing() == true) {
            return
        }
        initCartSwitchClientPopuView(cartOrderClientInfo)
    }


    /**
     * 点击选择客户
     */
    private fun onAddClientClick(view: View) {
        // Same permission check and picker as onSelectClientClick; this one is bound to
        // switchClientButton2 and the other to switchClientButton. The picker gets the current
        // client id and name, and the chosen client returns under selectClientRequestCode.
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult<SelectClientActivity>(
                selectClientRequestCode, "CLIENTID" to cartOrderClientInfo?.cart_client_id?.toLong(),
                "CLIENTNAME" to cartOrderClientInfo?.cart_client_name
            )
        } else {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }


    /**
     * 点击选择客户
     */
    private fun onSelectClientClick(view: View) {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult<SelectClientActivity>(
                selectClientRequestCode, "CLIENTID" to cartOrderClientInfo?.cart_client_id?.toLong(),
                "CLIENTNAME" to cartOrderClientInfo?.cart_client_name
            )
        } else {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * Merges a single-row CartInfo into the list and returns true only when its itemId matches no
     * row, telling the caller to reload. The summary is refreshed either way. A number of null or
     * 0 removes the matching row, and an emptied list starts loadAsyncData; otherwise every row
     * with that itemId takes the new buyInfo. Example: itemId B at index 2 with number 0 removes
     * row 2; with number 5 the row shows 5.
     */
    private fun updateShownCartItem(data: CartInfo): Boolean {
        cartInfo = data

        var loadPosition: Int? = null
        mItemList?.also {
            loadPosition = it.indexOfFirst { cart ->
                cart.buyInfo?.itemId == cartInfo?.buyInfo?.itemId
            }
        }

        val refresh = loadPosition == -1

        cartInfo?.let {
            showCartSummary(it)
            if (!refresh) {
                // 列表应该刷新
                cartInfo.toString()
                val buyInfo: BuyInfo? = cartInfo?.buyInfo
                if ((buyInfo?.number == null || buyInfo?.number.parseDoubleOrZero() == 0.0) && loadPosition != null) {
                    // 数量变成了0，删除
                    mItemList?.removeAt(loadPosition!!)
                    if (mItemList?.isEmpty() == true) {
                        // 没有数据了，重新加载
                        this.loadAsyncData()
                    }
                } else {
                    mItemList?.forEach { cart ->
                        if (cart.buyInfo?.itemId == buyInfo?.itemId) {
                            cart.buyInfo = buyInfo
                        }
                    }
                }
                cartAdapter?.notifyDataSetChanged()
            } else {
                // 列表中没有该商品
                return true
            }
        }
        return false
    }

    /**
     * 设置滚动状态并通知滚动监听
     */
    private fun setScrollState(scrollState: Int) {
        // Feeds the floating scan button's scroll listener; the delete answer calls this with 0,
        // the idle state, without any scroll taking place.
        checkedPosition = scrollState
        scrollListener?.onScrollStateChanged(recyclerView, checkedPosition)
    }

    /**
     * 点“结算”按钮时在这里检测订单金额限额
     */
    private fun onCheckoutClick(view: View) {
        // Two client-side limits run before the Checkout request. More than 500 rows shows the
        // limit dialog, so 501 is refused and 500 passes. The amount is parsed from the displayed
        // goodsAmount text; above AmountLimitManager.orderMoneyMax a dialog shows the limit with
        // US digit grouping.
        if (cartTotalCount > 500) {
            showOrderLimitTip()
            return
        }
        val goodsAmountStr = goodsAmount.text?.toString()
        val orderAmount = goodsAmountStr.parseDoubleOrZero()
        if (orderAmount > AmountLimitManager.orderMoneyMax) {
            showTipDialog("订单金额不能超过\n${NumberFormat.getNumberInstance(Locale.US).format(AmountLimitManager.orderMoneyMax)}") {}
            return
        }

        mPresenter.checkout("web/order-srv/v2/PurchaseCart/Checkout", CheckoutReq())
    }

    private fun initRecyclerView() {
        // Both refresh layouts get the same header view, and only the list layout loads more
        // automatically, with a loading footer.
        emptyRefreshLayout.setHeaderView(CommonRefreshView(context))

        refreshLayout.setAutoLoadMore(true)
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(createItemDecoration())
        // 设置创建器
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(menuClickListener)

        // The footer row after the cart rows opens the goods category page; createItemDecoration
        // adds 60dp below it.
        val footView = layoutInflater.inflate(R.layout.p_layout_item_cart_add_goods_foot, recyclerView, false)
        footView.setOnClickListener(this::onFifthButtonClick)
        recyclerView.addFooterView(footView)

        recyclerView.adapter = cartAdapter

        // Row callbacks from the adapter. A quantity change to 0 on a saved row (itemId present)
        // deletes it; any other change is saved through refreshGoodsPrice, whose answer arrives in
        // onCommonCartInfoResult's saveGoodsPath branch. Detail taps ignore the passed bean and
        // open a deep copy of the row at that position, so changes made to the copy do not touch
        // the list row.
        cartAdapter?.listener = (object : CartItemActionListener<CartGoodsBean> {
            override fun onAddSubCartGoods(
                activeBean: CartGoodsBean?,
                goodsInCartBean: GoodsInCartBean,
                positon: Int,
                itemView: View?
            ) {
                // 数量为0时删除
                if (goodsInCartBean.number == 0.0 &&
                    !TextUtils.isEmpty(goodsInCartBean.itemId)
                ) {
                    mPresenter.deleteGoodsCart(ApiService.deleteGoodsPath, DeleteGoodsCartReq(itemId = goodsInCartBean.itemId))
                } else {
                    refreshGoodsPrice(goodsInCartBean)
                }
            }

            override fun onGoodsDetail(data: CartGoodsBean?, positon: Int, itemView: View) {
                // 跳转到商品详情页
                startGoodsDetail(mItemList!![positon].copyDeep(), false, false)
            }

            override fun onOrderDetail(data: CartGoodsBean?, positon: Int, itemView: View) {
                // 跳转到订货单详情页
                startGoodsDetail(mItemList!![positon].copyDeep(), false, true)
            }
        })
    }

    /**
     * The list and the empty layout share refreshListener, so pull-down behaves the same whether
     * or not rows exist.
     */
    private fun initRefreshListeners() {
        emptyRefreshLayout.setOnRefreshListener(refreshListener)
        refreshLayout.setOnRefreshListener(refreshListener)
    }

    /**
     * 散客且价格类型为上次售价
     */
    private fun isLastTimePriceType(priceTypeId: String?): Boolean {
        // Only a traveler client can have the last-time purchase price filtered out; for other
        // clients this is always false.
        return cartOrderClientInfo.isTravelerClient() && priceTypeId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    /**
     * Always reloads the cart; permission events are posted only once authorization has loaded.
     * Both callers set authElementsLoaded first, so on every shown path the events are posted
     * before the reload.
     */
    private fun checkAuthorizationAndRefresh() {
        val needRefresh = authElementsLoaded
        if (needRefresh) {
            postAuthorizationEvents()
        }
        reloadCartListData()
    }

    /**
     * Refetches the procurement settings and tells other screens through the bus that permissions
     * may have changed.
     */
    private fun postAuthorizationEvents() {
        mPresenter?.getSystemProcurementSetting()
        Bus.post(VertificationChangeEvent())
        Bus.post(HomeMenuAuthorization())
    }

    /**
     * 滑动菜单点击处理
     */
    private fun dispatchSwipeClick(closeable: SwipeMenuBridge, adapterPosition: Int) {
        // Closes the menu before acting. A position at or past the row count, such as the footer,
        // is ignored, and only right-side menus are handled. Position 0 opens the order tab of the
        // detail screen, or shows the deleted toast for a row with goodsStatus 1; position 1
        // deletes by itemId, and the delete answer here only resets the scroll state.
        closeable.closeMenu()
        val direction = closeable.getDirection()
        // 被点击的菜单在该侧菜单中的位置
        val menuPosition = closeable.getPosition()

        if (adapterPosition >= mItemList!!.size) {
            return
        }

        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            when (menuPosition) {
                0 -> {
                    val bean = mItemList!![adapterPosition]
                    if (bean?.goodsStatus == 1) {
                        showFragmentToast("该商品已删除，不能操作")
                    } else {
                        startGoodsDetail(mItemList!![adapterPosition].copyDeep(), false, true)
                    }
                }
                1 -> {
                    val bean = mItemList?.get(adapterPosition)
                    val itemId = bean?.buyInfo?.itemId
                    mPresenter.deleteGoodsCart(ApiService.deleteGoodsPath, DeleteGoodsCartReq(itemId))
                }
            }
        }
    }

    private fun loadNextPage(loadAction: () -> Unit) {
        if (!isLoadingMore && !hasLoadedData) {
            isLoadingMore = true
            cartListReq.after = pageInfo?.endCursor
            loadAction()
        }
    }


    /**
     * Shown when checkout reports changed goods but no invalid ones. Cancel reloads the cart so
     * the changed data appears; confirm goes on to the cashier with the same checkout answer.
     */
    fun showChangedGoodsConfirm(changeBean: CheckoutBean) {
        val goodsCountChange = "有部份商品信息资料发生了变化,\n是否继续提交？"
        val dialog = InputTipDialog.create(context = activity, title = goodsCountChange,  callBack = object : InputTipDialog.InputTipListener {
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
                reloadCartListData()
            }

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
                startCashier(changeBean)
            }
        }, isTipType = true, btnStyle = 3)
        dialog.show()
    }

    private fun syncPriceTypeAndClient() {
        // Sync the saved price type and client when they differ from the cart's
        if (BaseConstant.code != cartOrderClientInfo.cart_pricetype_id ||
                BaseConstant.alias != cartOrderClientInfo.cart_client_id) {
            // Runs only when the cart's price type or client differs from BaseConstant.code or
            // BaseConstant.alias, so repeated answers with the same pair post nothing.
            // BaseConstant.scanFlag follows hasRelatedOrder only on this changed path.
            Bus.post(PriceChangeEvent(cartOrderClientInfo.cart_pricetype_id).apply {
                module_type = OrderType.purchase.key
            })

            BaseConstant.code = cartOrderClientInfo.cart_pricetype_id ?: ""
            BaseConstant.alias = cartOrderClientInfo.cart_client_id ?: ""
            BaseConstant.scanFlag = hasRelatedOrder()
        }
    }

    /**
     * Both buttons only close the dialog; the cart is left as it is.
     */
    private fun showOrderLimitTip() {
        val dialog = InputTipDialog.create(context = activity,
                title = "每个采购单最多只能提交500个商品\n超出部份请先提交订单，再开单",
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                    }

                    override fun onConfirm(dailog: InputTipDialog, content: String?) {
                        dailog.dismiss()
                    }

                }, isTipType = true, btnStyle = 1)
        dialog.show()
    }

    /**
     * Only the first bean is opened; the caller passes a one-element list. needShowGoodsInCartInfo
     * is set on that bean before it goes into the intent.
     */
    private fun openGoodsDetail(requestCode: Int, goodsList: List<GoodsDetailBean>) {

        goodsList[0].needShowGoodsInCartInfo=true
        val pairs = arrayOf("GOODSBEAN" to goodsList[0],
                "SELECTTAB" to GoodsDetailActivity.selectTab)
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsDetailActivity::class.java, pairs), requestCode)
    }

    private fun showInvalidGoodsDialog(result: CheckoutBean?) {
        // Nothing is shown when the answer or its invalidGoods list is null; the dialog's actions
        // go to a CheckoutDialogListener built from this answer and fragment.
        result?.let {
            result.invalidGoods?.let { invalidGoods ->
                InvalidGoodsDialog.createDialog(activity, invalidGoods, CheckoutDialogListener(result, this), 1).show()
            }
        }
    }

    private fun openGoodsCategory() {
        // Needs the selectGoods element. showOrderRecord is true only when a client id is set and
        // it is not "0", and the page receives the current warehouse id.
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivity(Intent(context, GoodsCategoryActivity::class.java).apply {
                putExtra("fromType",2)
                putExtra("warehouseId",cartOrderClientInfo.mStock?.warehouseId?.toLong())
                putExtra("showOrderRecord", !cartOrderClientInfo.cart_client_id.isNullOrEmpty() &&  cartOrderClientInfo.cart_client_id != "0")
            })
        } else {//没有开单权限
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * Sends a cart save and highlights the given row when it completes. A row that already exists
     * (itemId set) is always sent, after dropping any in-flight marker for its goodsId. A new
     * goods is sent only when no earlier add for the same goodsId is still pending. Example: two
     * quick scans of goods 42 not yet in the cart send one request; a third scan after the first
     * completes sends again.
     */
    private fun startAddGoodsCartByPda(params: GoodsInCartBean, isByPda: Boolean?, scrollToFirstPosition: Int?) {
        if (!params.itemId.isNullOrEmpty()) {
            //移除相同商品记录，前一个请求
            goodsInCartMap?.remove(params.goodsId)
            mPresenter.commonPostAddGoodsCart(ApiService.saveGoodsPath, params, isByPda = isByPda, onLoadComplete = {
                highlightItem(scrollToFirstPosition)
            })
            return
        }

        if (goodsInCartMap[params.goodsId]?.isAddCartIng == true) {
            return
        }

        params.goodsId?.let {
            goodsInCartMap.put(it, GoodsInCartBean().apply {
                isAddCartIng = true//加入购物车中
            })
        }

        mPresenter.commonPostAddGoodsCart(ApiService.saveGoodsPath, params, isByPda = isByPda, onLoadComplete = {
            goodsInCartMap[params.goodsId!!]?.isAddCartIng = false
            highlightItem(scrollToFirstPosition)
        })
    }

    /**
     * Scanning is allowed with either the goods-list add element or the cart's selectGoods
     * element, read from AuthorizationRepository rather than from authorizationElements.
     */
    private fun checkAddGoodsPermission() {
        if (AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName,
                        AuthorizationPages.GoodsListPage.Elements.add) || AuthorizationRepository.hasElementAuthorization(AuthorizationPages.PurchaseCartPage.pageName,
                        AuthorizationPages.CartPage.Elements.selectGoods)) {
            startQrScan()
        } else {
            ToastUtils.showResource(R.string.no_add_goods_and_add_cart_permission)
        }
    }

    private fun resetTopMargin(showView: View) {
        val layoutParams = showView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = 0
    }

    /**
     * 设置购物车列表是否可见
     * @param visible true: 购物车列表可见, false: 购物车列表不可见
     */
    private fun setCartListVisible(visible: Boolean) {
        // Exactly one of the list and empty layouts is visible. With an empty cart the header's
        // client text is disabled, so the switch-client popup cannot be opened from it.
        cartListLayout.setVisibleOrGone(visible)
        emptyLayout.setVisibleOrGone(!visible)
        tabHeaderBar.selectText?.isEnabled = visible
        tabHeaderBar.updateCenterTextIcon(visible)
    }

    /**
     * 注册总线, 只能注册一次
     */
    @SuppressLint("AutoDispose")
    private fun subscribeBusEvents() {
        if (busSubscribed) return
        busSubscribed = true

        // 购物车数据刷新
        val thiz = this@CartListFragment
        // Each subscription is tied to this fragment by addToBus and dropped by
        // Bus.removeSubscriptions in onDestroy; every handler except the scan-button one first
        // ignores events whose module type is not purchase.
        Bus.bus
                .ofType(RefreshCarList::class.java)
                .subscribe { event -> this@CartListFragment.onRefreshCarList(event) }
                .addToBus(this)

        Bus.bus
                .ofType(RefreshPriceTypeList::class.java)
                .subscribe { event -> this@CartListFragment.onRefreshPriceTypeList(event) }
                .addToBus(this)

        Bus.bus
                .ofType(ChooseStock::class.java)
                .subscribe { event -> this@CartListFragment.onChooseStock(event) }
                .addToBus(this)

        Bus.bus
                .ofType(ChoosePriceType::class.java)
                .subscribe { event -> this@CartListFragment.onChoosePriceType(event) }
                .addToBus(this)

        Bus.bus
                .ofType(HomeBottomTabClickEvent::class.java)
                .subscribe { event -> this@CartListFragment.onHomeBottomTabClick(event) }
                .addToBus(this)

        Bus.bus
                .ofType(ScanButtonEvent::class.java)
                .subscribe { event -> this@CartListFragment.onScanButtonEvent(event) }
                .addToBus(this)
    }



    /**
     * Runs after each authorization answer. Click handlers capture the permission flags as they
     * were at binding time, so a later permission change takes effect only after the next answer.
     * Views without permission are dimmed (disabled drawables, grey text, alpha 0.4) but stay
     * clickable, and their handlers then show a permission toast.
     */
    private fun bindAuthorizationViews() {
        var amountAuthorization = false
        amountAuthorization = hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.amount)
        layoutQuickReceiptReturn.setOnClickListener {
            onQuickReceiptClick(amountAuthorization, it)
        }
        if (amountAuthorization) {
            arrowIcon.setBackgroundResource(R.drawable.icon_ksfk)
            marketText.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            arrowIcon.setBackgroundResource(R.drawable.icon_ksfk_disabled)
            marketText.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        var draftAuthorization = false
        draftAuthorization = hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.draft)
        layoutLoadFromDraft.setOnClickListener {
            onDraftClick(draftAuthorization, it)
        }
        if (draftAuthorization) {
            clearIcon.setBackgroundResource(R.drawable.p_icon_tqcgd)
            draftText.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            clearIcon.setBackgroundResource(R.drawable.p_icon_tqcgd_disabled)
            draftText.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        var selectGoodsAuthorization = false
        selectGoodsAuthorization = hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.selectGoods)
        if (selectGoodsAuthorization) {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp)
            clientNameText.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp_disabled)
            clientNameText.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }
        // cancelButton is bound to the saveDraftOrder view, so this click saves the cart as a
        // draft.
        cancelButton.setOnClickListener {
            onSaveDraftClick(it)
        }
        var goodsListSelectGoodsAuthorization = false
        goodsListSelectGoodsAuthorization = AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add) || AuthorizationRepository.hasElementAuthorization(AuthorizationPages.PurchaseCartPage.pageName, AuthorizationPages.CartPage.Elements.selectGoods)
        searchFilterHeaderBar.rightIcon?.alpha = if (goodsListSelectGoodsAuthorization) 1f else 0.4f
        searchFilterHeaderBar.rightIcon?.setOnClickListener {
            onSixthButtonClick(it)
        }
        searchFilterHeaderBar.leftIcon?.setOnClickListener {
            onSeventhButtonClick(it)
        }
        searchFilterHeaderBar.leftIcon?.alpha = if (selectGoodsAuthorization) 1f else 0.4f
        // Row quantity buttons are allowed when either the add or the decrease element is granted;
        // onNoAuthorization gives the adapter the toast to show otherwise.
        cartAdapter?.hasAuthorization = (hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.goodsAdd) ||
                hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.goodsDecrease)
        )
        cartAdapter?.onNoAuthorization = {
            this@CartListFragment.showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
        tabHeaderBar.rightIcon?.alpha = if (selectGoodsAuthorization) 1f else 0.4f
        tabHeaderBar.rightIcon?.setOnClickListener {
            onOrderRecordClick(Ref.BooleanRef().also { ref -> ref.element = selectGoodsAuthorization }, it)

        }

        // The floating scan button gets the scan icon when either add permission is present and
        // the packed-up icon otherwise.
        if (goodsListSelectGoodsAuthorization) {
            floatingButton?.setIconRes(com.kotlin.ordercenter.R.drawable.p_market_suspendbutton_scan)
        } else {
            floatingButton?.setIconRes(com.kotlin.ordercenter.R.drawable.p_market_suspendbutton_scan_packup)
        }
    }

    /**
     * Handles purchase-module events only, and the event must carry cardInfo, whose row is merged
     * before any reload.
     */
    private fun onRefreshCarList(id: RefreshCarList) {
        if (id.module_type != OrderType.purchase.key) return
        // The list is reloaded only when updateShownCartItem returns true.
        if (updateShownCartItem(id.cardInfo!!)) {
            reloadCartListData()
        }
    }

    private fun onQuickReceiptClick(amountAuthorization: Boolean, view: View?) {
        if (amountAuthorization) {
            requireActivity().startActivity<QuickReceiptReturnActivity>()
        } else {
            this.showFragmentToast(" 您没有“付款”权限\n无法进行相关操作")
        }
    }

    /**
     * Refetches the price types, whose answer rebinds the header, the client row and the
     * BaseConstant sync. Before that, last-price mode is dropped and stored as off when the
     * purchasePriorityLastQuote setting is off.
     */
    private fun onRefreshPriceTypeList(id: RefreshPriceTypeList) {
        if (id.module_type != OrderType.purchase.key) return
        if (!AppSettings.purchasePriorityLastQuote) {
            selectLastPrice = false
            AppPrefsUtils.putBoolean("p_select_last_price", false)
        }
        mPresenter?.getPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
    }

    private fun onDraftClick(draftAuthorization: Boolean, view: View?) {
        if (draftAuthorization) {
            requireActivity().startActivity<DraftListActivity>()
        } else {
            this.showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }


    /**
     * Handles only type 1 (warehouse picker) events of the purchase module. The warehouse id and
     * name go into BaseConstant.scanTime and BaseConstant.userAccount, which onStockList uses to
     * pick the warehouse next time. Because onStockList assigns stockBean before posting its own
     * ChooseStock, that event carries the same object and stops at the identity check, so no
     * second switch is sent.
     */
    private fun onChooseStock(coverBus: ChooseStock) {
        if (coverBus.module_type != OrderType.purchase.key) return
        if (coverBus.type == 1) { // 选仓库回调
            if (stockBean === coverBus.stock) {
                return
            }
            BaseConstant.apply {
                scanTime = coverBus.stock.warehouseId.toLong()
                userAccount = coverBus.stock.name ?: ""
            }
            this.stockBean = coverBus.stock
            this.cartOrderClientInfo.mStock = stockBean

            switchClientPopupWindow?.updateClientInfo(cartOrderClientInfo)
            companyItemView?.setRightText(cartOrderClientInfo.mStock?.name)
            mPresenter.switchWarehouse(stockBean?.warehouseId ?: 0) {
                // A traveler client skips the cart reload after a warehouse switch. The warehouse is
                // still switched on the presenter. The reload waits for the switch's answer: one that
                // overtook it would answer the old warehouse, which onStockList would switch back to.
                if (!this.cartOrderClientInfo.isTravelerClient()) {
                    launch(Dispatchers.Main) {
                        reloadCartListData()
                    }
                }
            }
        }
    }


    /**
     * Needs the saveAsDraft element; the draft answer reloads the cart in onDraftSaveResult.
     */
    private fun onSaveDraftClick(view: View?) {
        if (hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.saveAsDraft)) {
            mPresenter.postDraft("web/order-srv/v1/PurchaseCart/SaveAsDraft", DraftReq())
        } else {
            this.showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }


    /**
     * Id -1 means last-price mode, stored the same way as in the popup. The event's name must be
     * non-null, since it is written into the popup and the price row right after the switch
     * starts.
     */
    private fun onChoosePriceType(coverBus: ChoosePriceType) {
        if (coverBus.module_type != OrderType.purchase.key) return
        if (coverBus.id?.toLong() == -1L) {
            selectLastPrice = true
            AppPrefsUtils.putBoolean("p_select_last_price", true)
        } else {
            selectLastPrice = false
            AppPrefsUtils.putBoolean("p_select_last_price", false)
        }
        // The cart is switched to the chosen price type (SwitchPrice), whose answer refreshes the cart.
        reloadCartList(true, ChoosePriceAction(this, coverBus))
        switchClientPopupWindow?.updatePriceTypeName(coverBus.name!!)
        clientItemView?.setRightText(coverBus.name)
    }



    /**
     * With backTop set, a true value scrolls to the top and posts CartListPage(false), and either
     * value stops here. A cardInfo that updateShownCartItem already merged into the rows also
     * stops here. Otherwise a position of the All or CART tab reloads the cart after a delay, and
     * other tabs do nothing. Example: backTop null, no cardInfo and the CART position gives a
     * delayed reload.
     */
    private fun onHomeBottomTabClick(cardListPage: HomeBottomTabClickEvent) {
        if (cardListPage.module_type != OrderType.purchase.key) return
        if (cardListPage.backTop != null) {
            if (cardListPage.backTop == true) {
                recyclerView.scrollToPosition(0)
                Bus.post(CartListPage(false))
            }
            return
        }
        if (cardListPage.cardInfo != null) {
            if (!updateShownCartItem(cardListPage.cardInfo!!)) {
                return
            }
        }
        cardListPage.position?.let {
            when (it.toInt()) {
                HomeTabType.All.type, HomeTabType.CART.type -> {
                    postDelayed {
                        reloadCartListData()
                    }
                }
            }
        }
    }


    // 有开单权限时打开订单记录，否则提示无权限
    private fun onOrderRecordClick(selectGoodsAuthorization: Ref.BooleanRef, view: View) {
        // Client and warehouse are read from mCartOrderClientInfo, not from cartOrderClientInfo;
        // the returned result lands in the empty editCartRequestCode branch.
        if (selectGoodsAuthorization.element) {
            startActivityForResult(
                requireActivity().intentFor<OrderRecordActivity>(
                    "clientId" to mCartOrderClientInfo?.cart_client_id?.toLong(),
                    "orderType" to "ORDER_TYPE_PURCHASE",
                    "warehouseId" to mCartOrderClientInfo.mStock?.warehouseId?.toLong(),
                    "warehouseName" to mCartOrderClientInfo.mStock?.name
                ),
                editCartRequestCode
            )
        } else {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * Needs initViews to have run, since initRecyclerView and updateHeaderBar read lateinit views.
     * The lookups after them bind the client-area views again by id from the fragment's root view.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRecyclerView()
        updateHeaderBar()

        switchClientButton = view?.findViewById(R.id.switchClientButton)
        switchClientButton2 = view?.findViewById(R.id.switchClientButton2)
        emptyView = view?.findViewById(R.id.officialClient)
        travelerClientView = view?.findViewById(R.id.travelerClient)
        cartClientLastOrderTime = view?.findViewById(R.id.cart_client_last_order_time)
        debitText = view?.findViewById(R.id.debt_amount)
        clientMessage = view?.findViewById(R.id.tv_client_message)
        clientItemView = view?.findViewById(R.id.price_choose)
        companyItemView = view?.findViewById(R.id.stock_choose)
    }

    /**
     * Runs the base handling, then, after a reload, the same client, header and warehouse sync as
     * onCartInfoListResult. For a client id other than 0, clientNameText shows client and sale
     * names, plus acc_name when credit_book is set, and clientMessage shows the order count when
     * order_cnt is present, otherwise the order sum.
     */
    override fun onCartInfoList(result: CartInfoListBean) {
        super.onCartInfoList(result)
        if (hasLoadedData) {
            val info = result.info
            if (info != null) {
                fillOrderClientInfo(info)
                // 更新客户与品价
                val tabHealder = tabHeaderBar.selectText
                tabHealder?.let { it.text = (cartOrderClientInfo.cart_client_name ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "") }
                // 记录当前仓库
                info.warehouseId?.let {
                    BaseConstant.scanTime = it.toLong()
                    BaseConstant.userAccount = info.warehouseName ?: ""
                }
            }
            updateEditOrderView()
            mPresenter?.getPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
        }
        if (result.info != null && result.info?.clientId != null) {
            if (result.info != null && result.info?.clientId != 0L) {
                launch(Dispatchers.Main) {
                    if (TextUtils.isEmpty(result.info?.account?.credit_book)) {
                        clientNameText.text = result.info?.account?.client_name + " - " + result.info?.account?.sale_name
                    } else {
                        clientNameText.text = result.info?.account?.client_name + " - " + result.info?.account?.sale_name + " - " + result.info?.account?.acc_name
                    }
                    val orderCntText = "历史采购 " + result.info?.account?.order_cnt + " 次"
                    val orderSumText = "采购总额 " + result.info?.account?.order_sum + " 元"
                    clientMessage?.text = if (!TextUtils.isEmpty(result.info?.account?.order_cnt)) orderCntText else orderSumText
                }
            }
        }
    }

    /**
     * Each registration here (authorization listener, bus, goods change notifier, config listener)
     * has a matching removal in onDestroy.
     */
    override fun setListeners() {
        AuthorizationRepository.addListener(authListener)
        initRefreshListeners()
        subscribeBusEvents()

        settleAccounts.setOnClickListener { v -> onCheckoutClick(v) }

        // 搜索框不可输入，点击进入搜索
        searchFilterHeaderBar.searchSch?.isFocusable = false
        // The search box cannot take focus, so a tap opens the goods search screen instead of
        // typing.
        searchFilterHeaderBar.searchSch?.setOnClickListener { v -> onThirdButtonClick(v) }

        layoutSelectGoods.setOnClickListener { v -> onFourthButtonClick(v) }

        //    添加商品的点击事件
        buttonAddGoodsCart.setOnClickListener { v -> onFirstButtonClick(v) }

        //    扫码悬浮按钮
        floatingButton = ScrollDragButton.create(
            rootLayout,
            R.drawable.p_market_suspendbutton_scan,
            R.drawable.p_market_suspendbutton_scan_packup,
            BaseConstant.isShowScanButton
        ) { v -> onSecondButtonClick(v) }
        // Keeps the floating button's own scroll listener so setScrollState can feed it states.
        scrollListener = floatingButton?.scrollListener

        //    进货单列表滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Posts CartListPage() on every scroll callback while the list cannot scroll
                // further up.
                if (!this@CartListFragment.recyclerView.canScrollVertically(-1)) {
                    // 到达顶部
                    Bus.post(CartListPage())
                }
                // The state is forwarded only when it differs from checkedPosition: when idle
                // always, while moving only for purely vertical movement.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    //  更新滚动状态
                    if (checkedPosition != recyclerView.scrollState) {
                        setScrollState(recyclerView.scrollState)
                    }
                } else {
                    if (dx == 0 && dy != 0) {
                        //  上下滑动时更新滚动状态
                        if (checkedPosition != recyclerView.scrollState) {
                            setScrollState(recyclerView.scrollState)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle is forwarded even when unchanged, so the button always sees the end of a
                // scroll.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    //  更新滚动状态
                    setScrollState(RecyclerView.SCROLL_STATE_IDLE)
                }
            }
        })

        //    品价选择
        clientItemView?.setClickAction {
            // The picker gets cartOrderClientInfo; it is started without a request code, so no
            // result comes back through onActivityResult.
            requireActivity().startActivity<ChoosePriceTypeActivity>(
                "orderClientInfo" to cartOrderClientInfo
            )
        }
        companyItemView?.setClickAction {
            // Type 1 marks the warehouse pick; onChooseStock acts only on type 1 events.
            requireActivity().startActivity<ChooseStockActivity>(
                "selete" to cartOrderClientInfo.mStock,
                "type" to 1
            )
        }
    //客户的切换按钮
        switchClientButton2?.setOnClickListener { v -> onAddClientClick(v) }
        switchClientButton?.setOnClickListener { v -> onSelectClientClick(v) }

        //  商品数据变更监听
        GoodsChangeNotifier.addListener(goodsListener)
        // 注册全局配置变更监听
        AppSettings.addConfigChangeListener(commonListener)

    }

    /**
     * The three paths share the client sync, but only Info applies rows. After a reload
     * (hasLoadedData) client, price type and warehouse are copied from the answer, the header is
     * rewritten, edit mode is redrawn and price types are refetched. For Info the goods kind count
     * is posted, the summary redrawn and the list or empty layout chosen.
     */
    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
        when (path) {
            "web/order-srv/v1/PurchaseCart/Info", //  获取购物车列表
            "web/order-srv/v1/PurchaseCart/SwitchClient", //  切换客户
            "web/order-srv/v1/PurchaseCart/SwitchPrice"-> {
                if (hasLoadedData) {
                    val info = result.info
                    if (info != null) {
                        fillOrderClientInfo(info)
                        // 更新客户与品价
                        val tabHealder =  tabHeaderBar.selectText
                        tabHealder?.let{it.text = (cartOrderClientInfo.cart_client_name ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "")}
                        // 记录当前仓库
                        info.warehouseId?.let {
                            BaseConstant.scanTime = it.toLong()
                            BaseConstant.userAccount = info.warehouseName ?: ""
                        }
                    }
                    if (path == "web/order-srv/v1/PurchaseCart/Info") {
                        //   通知购物车商品种类数
                        Bus.post(CartNumEvent((result.info?.goodsKind ?: 0L).toString()).apply { module_type = OrderType.purchase.key })
                        //   商品列表更新
                        showCartSummary(result.info)
                        if(result.goods?.list?.isNotEmpty() == true){
                            setCartListVisible(true)
                        }else{
                            //    购物车为空时清空列表
                            cartAdapter?.data?.clear()
                            cartAdapter?.notifyDataSetChanged()
                            setCartListVisible(false)
                            // An empty cart in order-edit mode triggers the cancel text, which
                            // sends the Clear request; its answer reloads the cart.
                            if(hasRelatedOrder())cancelEditOrderText.performClick()
                        }
                    }
                    updateEditOrderView()
                    mPresenter?.getPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
                }
                if (path == "web/order-srv/v1/PurchaseCart/Info") {
                    // Warehouses are fetched only outside order-edit mode, and then updateCartList
                    // applies the rows.
                    if(!hasRelatedOrder())mPresenter.getStockList("web/stock-srv/v0/warehouse/own")
                    updateCartList(result)
                }
                // scanFlag is reset after every result on these paths to match hasRelatedOrder().
                BaseConstant.scanFlag = hasRelatedOrder()
            }
        }
    }

    // 没有失效和变动商品时直接结算，否则先提示失效商品，再提示变动商品
    override fun onCheckoutResult(path: String, result: CheckoutBean) {
        if (path == "web/order-srv/v2/PurchaseCart/Checkout") {
            if (result.invalidGoods.isNullOrEmpty() && result.changeGoods.isNullOrEmpty()) {
                startCashier(result)
                return
            }
            // Invalid goods take priority: with both lists non-empty only the invalid goods dialog
            // appears, and the changed-goods prompt is not reached on this call.
            if (!result.invalidGoods.isNullOrEmpty()) {
                showInvalidGoodsDialog(result)
            } else if (!result.changeGoods.isNullOrEmpty()) {
                showChangedGoodsConfirm(result)
            }
        }
    }

    /**
     * Reloads after a draft save so the list shows the cart as the server now holds it.
     */
    override fun onDraftSaveResult(path: String, result: DraftReq) {
        if (path == "web/order-srv/v1/PurchaseCart/SaveAsDraft") {
            reloadCartListData()
        }
    }

	/**
	 * Sends the row's new quantity without a PDA flag; the answer arrives in
	 * onCommonCartInfoResult under saveGoodsPath.
	 */
	fun refreshGoodsPrice(params: GoodsInCartBean) {
		mPresenter.commonPostAddGoodsCart(ApiService.saveGoodsPath, params)
	}

	/**
	 * Adds goods for which the caller already has a detail bean. Goods not yet in the cart go
	 * straight to startAddGoodsCartByPda, or, when BaseConstant.tagName is the last-time purchase
	 * price type, first fetch last prices, with the detail bean carried in params.parameter to
	 * onCommonGoodsListInCartResResult.
	 */
	fun applyGoodsDetail(params: GoodsInCartBean, goodsDetailBean: GoodsDetailBean) {
		val goodsBean = mItemList?.firstOrNull {  params.goodsId == it.goodsId }
		if( goodsBean == null ){
			if (BaseConstant.tagName == com.kotlin.base.data.protocol.goods.PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString() ) {
				// 上次采购价
				params.goodsId?.let {
					var req = GoodsListInCartReq();
					req.goodsIds = ArrayList<Long>()
					req.goodsIds?.add(it.toLong())
					params.parameter=goodsDetailBean
					mPresenter.getGoodsListInCart(ApiService.goodsListInCartPath,req,params);
				}

			}else{
				startAddGoodsCartByPda(params, false, null)
			}
		}else{
			val goodsCartArrayList = ArrayList<CartGoodsBean>()
			for (item in mItemList.orEmpty() ) {
				if (item.goodsId == params.goodsId ) {
					goodsCartArrayList.add(item)
				}
			}

			// The first row with this goodsId supplies itemId, price and unit. The number becomes
			// the row number plus 1 only when the row already meets the minimum order amount;
			// otherwise the caller's number stays. Example: row 6 with minimum 5 sends 7; row 3
			// with minimum 5 keeps params.number. That row's index is highlighted when the save
			// completes.
			val goodsCart = goodsCartArrayList.take(1).firstOrNull()
			var index : Int? = null
			if (goodsCart != null){
				params.itemId = goodsCart.buyInfo?.itemId
				val num = goodsCart.buyInfo?.number.toDoubleOrZeroLegacy()
				// 判断是否是最小订货量
				if (num >= MinOrderAmountHelper.getMinOrderAmountText(goodsDetailBean).parseDoubleOrZero()) {
					params.number = num + 1
				}
				params.price = goodsCart.buyInfo?.price
				params.unitId = goodsCart.buyInfo?.unit?.unitId
				index = mItemList?.indexOf(goodsCart)
			}
			startAddGoodsCartByPda(params, false, index)
		}
	}

	/**
	 * Shows the share QR answer in a ShopScanFragment dialog in the child fragment manager.
	 */
	override fun onShareQrResult(path: String,result: CompanyShareQrResp) {
		ShopScanFragment.newInstance(result).show(childFragmentManager, "ShopScanFragment")
	}

	/**
	 * Picks the warehouse whose id equals BaseConstant.scanTime, else the one with isDefault 1,
	 * else the first; an empty list gives null. Example: warehouses 1 and 2, with 2 the default,
	 * and scanTime 7 pick warehouse 2.
	 */
	override fun onStockList(data: List<StockBean>) {
		val stock = data.firstOrNull { it.warehouseId.toLong() == BaseConstant.scanTime }
			?: data.firstOrNull {it.isDefault == 1 }
			?: data.firstOrNull()

		// On a change the new warehouse is stored, posted and written to BaseConstant; the server
		// is switched only when a warehouse was already chosen, so the first load sends no switch.
		val needChange = stock != stockBean
		if (needChange) {
			val firstChoose = stockBean == null
			stockBean = stock
			stock?.let { Bus.post(ChooseStock(it, 1)) }
			BaseConstant.scanTime = stockBean?.warehouseId?.toLong()?:0L
			BaseConstant.userAccount = stockBean?.name ?: ""
			if (!firstChoose){
				//切换仓库去获取列表
				mPresenter.switchWarehouse(stockBean?.warehouseId?:0)
			}
		}
		// Runs on every answer: the picker rows are updated, and the warehouse row is shown only
		// when more than one warehouse exists.
		cartOrderClientInfo.mStock = stockBean
		AppSettings.selectedStock = stockBean
		//仓库大于1才能进行切换
		cartOrderClientInfo.canChooseStock = data.size > 1

		switchClientPopupWindow?.updateClientInfo(cartOrderClientInfo)
		companyItemView?.setRightText(cartOrderClientInfo.mStock?.name)
		companyItemView?.setVisibleOrGone(cartOrderClientInfo.canChooseStock == true)

	}

	/**
	 * Binds the lateinit views that the other methods read, so it must run before initData,
	 * setListeners and any answer handler. Several fields are bound to ids with other names:
	 * cancelButton to saveDraftOrder, emptyTextView to totalGoodsNumber, clientNameText to
	 * tvSelectGoods, arrowIcon to iamge_icon_kssk, marketText to tvQuickAmount, clearIcon to
	 * image_icon_tqcgd.
	 */
	override fun initViews(view: View) {
		searchFilterHeaderBar = view.findViewById(R.id.mSearchFilterHeaderBar)
		tabHeaderBar = view.findViewById(R.id.mTabHeaderBar)
		emptyLayout = view.findViewById(R.id.mLayoutEmpty)
		cartListLayout = view.findViewById(R.id.mLayoutCartList)
		recyclerView = view.findViewById(R.id.mRecyclerView)
		refreshLayout = view.findViewById(R.id.refreshLayout)
		goodsAmount = view.findViewById(R.id.goodsAmount)
		bottomLayout2 = view.findViewById(R.id.layoutCount)
		goodsKind = view.findViewById(R.id.goodsKind)
		emptyTextView = view.findViewById(R.id.totalGoodsNumber)
		cancelButton = view.findViewById(R.id.saveDraftOrder)
		settleAccounts = view.findViewById(R.id.settleAccounts)
		emptyImageView = view.findViewById(R.id.image_xcx)
		centerMiniProgramText = view.findViewById(R.id.centerXCX)
		clientMessage = view.findViewById(R.id.tv_client_message)
		switchClientButton = view.findViewById(R.id.switchClientButton)
		businessTimeTipText = view.findViewById(R.id.bussinessTimeTip)
		countText = view.findViewById(R.id.cart_client_last_order_time)
		amountText = view.findViewById(R.id.debt_amount_tip)
		debitText = view.findViewById(R.id.debt_amount)


		emptyView = view.findViewById(R.id.officialClient)
		statusText = view.findViewById(R.id.tv_traveler_message)
		switchClientButton2 = view.findViewById(R.id.switchClientButton2)
		travelerClientView = view.findViewById(R.id.travelerClient)
		clientItemView = view.findViewById(R.id.price_choose)
		companyItemView = view.findViewById(R.id.stock_choose)
		emptyRefreshLayout = view.findViewById(R.id.refreshLayoutEmpty)
		arrowIcon = view.findViewById(R.id.iamge_icon_kssk)
		marketText = view.findViewById(R.id.tvQuickAmount)
		layoutQuickReceiptReturn = view.findViewById(R.id.QuickReceiptReturn)
		clientNameText = view.findViewById(R.id.tvSelectGoods)
		layoutSelectGoods = view.findViewById(R.id.layoutSelectGoods)
		clearIcon = view.findViewById(R.id.image_icon_tqcgd)
		draftText = view.findViewById(R.id.tv_draf)
		layoutLoadFromDraft = view.findViewById(R.id.layoutLoadFromDraft)
		buttonAddGoodsCart = view.findViewById(R.id.buttonAddGoodsCart)
		bottomLayout = view.findViewById(R.id.layout_bottom)
		editOrderNumText = view.findViewById(R.id.editOrderNum)
		cancelEditOrderText = view.findViewById(R.id.canceleditOrder)
		editOrderLayout = view.findViewById(R.id.relayoutEditOrder)
		rootLayout = view.findViewById(R.id.root_layout)

	}

	/**
	 * Start of each load chain: restores last-price mode, then asks for authorization elements,
	 * whose answer or error reloads the cart.
	 */
	override fun loadAsyncData() {
		selectLastPrice = AppPrefsUtils.getBoolean("p_select_last_price")
		mPresenter?.getAuthorizationElements("web/ucenter-srv/v0/auth/elements",
			AuthorizationPages.PurchaseCartPage.pageName)
	}


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            // The scanned text is sent as a barcode search; only a non-empty text returns here,
            // otherwise scanCode and isCartLoaded are reset.
            scanRequestCode->{
                data?.let{
                    //保存扫码字符串
                    scanCode = it.getStringExtra("ScanQRCode")
                    //扫码搜索商品
                    scanCode?.let { keyword ->
                        BarCodeReq().let {
                            it.barcode = keyword
                            mPresenter.searchGoodsByBarcode("web/goods-srv/v2/search/SearchGoods",it)
                        }
                    }
                }
                //扫码有结果则直接返回
                if(data?.getStringExtra("ScanQRCode")?.isNotEmpty() == true){
                    return
                }
                //扫码为空，清空扫码结果
                scanCode = null
                //更新状态
                isCartLoaded = false
            }
            editCartRequestCode,cashierRequestCode,clientRequestCode,addGoodsRequestCode->{
            }
            // Returning from a detail screen opened by a single scan match with continuous
            // scanning off reopens the scanner.
            refreshRequestCode->{
                startQrScan()
            }
            // Only a Client with a userId switches the cart and closes the popup.
            selectClientRequestCode->{
                data?.let {
                    val clientInfo = data.getSerializableExtra("Client")
                    clientInfo?.let {
                        val client = clientInfo as Client
                        client.userId?.let {
                            val customerId = it.toLong()
                            switchClientDirect(client)
                            switchClientPopupWindow?.dismiss()
                        }
                    }
                }

            }

            else -> {
            }
        }
    }

    /**
     * Only the elements path is handled: the elements are stored, the permission views rebound,
     * then permission events posted and the cart reloaded.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if(path == "web/ucenter-srv/v0/auth/elements"){
            authElementsLoaded = true
            authorizationElements = result
            bindAuthorizationViews()
            checkAuthorizationAndRefresh()
        }
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        when(path){
            ApiService.saveGoodsPath -> {
                // A PDA-flagged save reloads the whole list from the server; any other save is
                // patched into its row.
                if(result.isByPda != null && result.isByPda!!){
                    //重新从服务端加载购物车列表
                    reloadCartListData()
                }else{
                    //更新单项的购物车数据
                    updateCartItem(result)
                }
            }
            // The delete answer only resets the scroll state here.
            ApiService.deleteGoodsPath -> {
                setScrollState(0)
            }
            "web/order-srv/v1/PurchaseCart/Clear" -> {
                reloadCartListData()
            }
        }
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        // A single match opens detail when its isMulti is true or when continuous scanning is off;
        // with continuous scanning on it uses request code 0, otherwise refreshRequestCode so the
        // scanner reopens on return. Zero or several matches, or one match without isMulti while
        // scanning continuously, open the add-to-cart dialog; on dismiss it always reloads with
        // continuous scanning off, and with it on only when nothing was found.
        if(path == "web/goods-srv/v2/search/SearchGoods"){
            goodsBeanList.list?.let { beanList ->
                // 判断功能设置条件选择打开商品详情或弹窗
                if (beanList.size == 1 && (beanList[0].isMulti == true || !AppSettings.continuousSweepCode)) {
                    if (AppSettings.continuousSweepCode) {
                        openGoodsDetail(defaultDetailRequestCode, beanList)
                    } else {
                        openGoodsDetail(refreshRequestCode, beanList)
                    }
                } else {
                    //弹出扫码对话框
                    ScanAddCartDialogFragment.newInstance(beanList).let {
                        it.onDissmissCallBack = { isFind ->
                            if (AppSettings.continuousSweepCode) {
                                if (!isFind) {
                                    reloadCartListData()
                                }
                            } else {
                                reloadCartListData()
                            }
                        }
                        it.show(childFragmentManager, "ScanAddCartDialogFragment")
                    }
                }
            }
        }
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if(path == ApiService.goodsListInCartPath){
            // params and parameter come back as applyGoodsDetail sent them: the GoodsInCartBean
            // and its detail bean.
            val goodsInCarts = result.params as GoodsInCartBean?
            val goodsDetailBean = goodsInCarts?.parameter as GoodsDetailBean
            goodsInCarts?.goodsId?.let {
                val goodsId = it.toLong()
                //查找商品是否有设置过最近一次的价格
                val currentUnit = goodsDetailBean.goodsUnit?.find { goodsUnit ->
                    return@find goodsUnit.unitId == goodsInCarts.unitId
                }
                //设置了，自动更新为最后一次设置的价格
                if(currentUnit != null){
                    // The last price applies only when the chosen unit exists among the detail's
                    // units; then lastUnitId and lastPrice for this goods id replace unit and
                    // price. parameter is cleared before the save, which goes out PDA-flagged, so
                    // its answer reloads the whole list.
                    result.lastPrices?.let {
                        it.get(goodsId.toString())?.let {
                            goodsInCarts.unitId = it.lastUnitId
                            goodsInCarts.price = it.lastPrice.toString()
                        }
                    }
                }
                goodsInCarts.parameter = null
                //检查完最后一次设置价格后，加入购物车
                startAddGoodsCartByPda(goodsInCarts,true, null)
            }
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        when(path){
            "web/order-srv/v1/PurchaseCart/Info" -> {
                // A failed list request clears rows only when a reload started it, resets
                // hasLoadedData and isLoadingMore, and stops all refresh and load animations.
                // Remaining rows keep the list visible; otherwise the empty layout shows.
                if(hasLoadedData){
                    mItemList?.clear()
                    cartAdapter?.notifyDataSetChanged()
                    setCartListVisible(false)
                }
                hasLoadedData = false
                isLoadingMore = false
                emptyRefreshLayout.finishRefreshing()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                if(mItemList != null){
                    if(mItemList!!.size != 0){
                        setCartListVisible(true)
                    }else{
                        setCartListVisible(false)
                    }
                }else{
                    setCartListVisible(false)
                }
            }
            "web/order-srv/v2/PurchaseCart/Checkout" -> {
                // Only error code 111004003 with a message is shown as a toast and consumed; other
                // checkout errors return false without reaching the base handler.
                if(code == null || code != 111004003L || text.isNullOrEmpty()){
                    return false
                }
                showFragmentToast(text)
                return true
            }
            "web/ucenter-srv/v0/auth/elements" -> {
                // A failed authorization request still counts as loaded, so the cart is reloaded
                // with whatever elements were stored before, null on a first load.
                authElementsLoaded = true
                checkAuthorizationAndRefresh()
                return true
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Keeps only enabled price types and drops the last-time purchase price for a traveler client.
     * The selection falls back to cost price when it is that dropped type, when it is empty, or
     * when only one type remains, whichever type that is. The name comes from the matching entry;
     * with no match the old name stays. Example: a single enabled type with another id still
     * selects cost price.
     */
    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        result.prices?.let {
            val pricesList : ArrayList<PriceTypeBean> = ArrayList()
            val prices = it.filter { it.enabled == true }
            prices.forEach { priceTypeBean ->
                if(!isLastTimePriceType(priceTypeBean.priceTypeId?.toString())){
                    pricesList.add(priceTypeBean)
                }
            }
            if(isLastTimePriceType(cartOrderClientInfo.cart_pricetype_id)){
                //重新设置
                cartOrderClientInfo.cart_pricetype_id = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
            cartOrderClientInfo.pricesList = pricesList
            if(cartOrderClientInfo.cart_pricetype_id.isNullOrEmpty() || (pricesList.size == 1)){
                cartOrderClientInfo.cart_pricetype_id = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
            //附加显示价格类型选择
            cartOrderClientInfo.pricesList?.filter {
                return@filter cartOrderClientInfo.cart_pricetype_id == it.priceTypeId?.toString()
            }?.firstOrNull()?.let {
                cartOrderClientInfo.cart_pricetype_name = it.priceName
            }

            //重新绑定价格类型数据
            updateHeaderBar()
            updateClientInfoView()
            syncPriceTypeAndClient()
        }
    }

    /**
     * Undoes every registration made in setListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this);
        AuthorizationRepository.removeListener(authListener)
        GoodsChangeNotifier.removeListener(goodsListener)
        AppSettings.removeConfigChangeListener(commonListener)
    }

    /**
     * Handles a goods-library hit. Quick-add mode shows a dialog whose close reloads the cart;
     * otherwise the create page opens and isEditMode makes onResume reopen the scanner afterwards.
     */
    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            val isQuickly =
                SettingManager.settingResultInfo.operationSetting?.addGoodsMode ==
                        HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuickly) {
                ScanAddGoodsDialogFragment.newInstance(goods).let {
                    it.backMethod = {
                        reloadCartListData()
                    }
                    it.show(childFragmentManager, "QuickScanAddGoodsFragment")
                }
            } else {
                // 打开商品编辑页面
                Intent(context, GoodsCreateOrEditActivity::class.java).let {
                    it.putExtra(
                        "GOODS_BEAN_FROM",
                        GoodsCreateOrEditActivity.MODE_ADD
                    )
                    it.putExtra("goodsInLib", goods)
                    startActivity(it)
                }
                isEditMode = true
            }

        }
    }

    override fun onResume() {
        super.onResume()
        if (isAll) {
            isAll = false
            reloadCartListData()
        }
        if (isEditMode) {
            isEditMode = false
            // 重新进入扫码界面
            startQrScan()
        }
        if (isLoadingMore2) {
            isLoadingMore2 = false
            cartAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 开始加载列表数据
     * 如果重新加载或列表为空，则先清空列表
     */
    protected fun reloadCartList(reload : Boolean, method: (Boolean) -> Unit) {
        // Every caller in this class passes reload true, so both flags are reset and method always
        // runs with isClearList true. hasLoadedData is set before the request, which lets
        // onCartInfoListResult apply the answer's client data. With reload false and rows present,
        // method runs only when nothing is loading and no load was started.
        var isClearList = false
        if(reload || mItemList.isNullOrEmpty()){
            //清除原来的购物车列表状态
            isLoadingMore = false
            hasLoadedData = false
            emptyRefreshLayout.finishRefreshing()
            refreshLayout.finishRefreshing()
            //清空数据列表
            cartAdapter?.loadMoreComplete()
            isClearList = true
        }
        if(!isLoadingMore && !hasLoadedData){

            //更新状态
            hasLoadedData = true

            cartListReq.after = ""

            method(isClearList)
        }
    }

    fun reloadCartListData() {
        reloadCartList(true) {
            // The list was just cleared: the answer replaces it (updateCartList's refresh branch).
            isRefreshing = it
            // A fresh request drops any cursor of the previous list, and the empty PageInfo stands
            // until the answer arrives.
            cartListReq = CartListReq().apply {
                orderType = OrderType.purchase.key
            }
            pageInfo = PageInfo()

            mPresenter?.getCartInfoList("web/order-srv/v1/PurchaseCart/Info", false, cartListReq)
        }


    }

    /**
     * Button wiring: the search bar's right icon (sixth) and the floating button (second) start a
     * scan after the permission check; its left icon (seventh), the footer (fifth),
     * layoutSelectGoods (fourth) and buttonAddGoodsCart (first) open the goods category page; the
     * search box (third) opens goods search.
     */
    private fun onSixthButtonClick(view: View) {
        checkAddGoodsPermission()
    }

    private fun onSeventhButtonClick(view: View) {
        openGoodsCategory()
    }

    private fun onFifthButtonClick(view: View) {
        openGoodsCategory()

    }

    private fun onFourthButtonClick(view: View) {
        openGoodsCategory()
    }

    private fun onThirdButtonClick(view: View) {
        startGoodsSearch()

    }

    private fun onSecondButtonClick(view: View) {
        checkAddGoodsPermission()
    }

    private fun onFirstButtonClick(view: View) {
        openGoodsCategory()
    }


    /**
     * Shows or hides the floating scan button to match BaseConstant.isShowScanButton.
     */
    private fun onScanButtonEvent(event: ScanButtonEvent) {
        ScrollDragButton.showButton(
            rootLayout,
            BaseConstant.isShowScanButton
        )
    }

    private fun openHomeMenu(view: View) {
        Bus.post(HomeMenuEvent())
    }

    override fun getLayoutId(): Int {
        return R.layout.p_fragment_cart_home
    }


    override fun isOpenAsyncLoadLayout() = true

    /**
     * A null component skips injection.
     */
    override fun setupComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectCartListFragment(this)
    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration =

        object : LinearRvItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // The footer follows the rows, so its layout position equals the row count.
                // Example: 5 rows put the footer at position 5, which gets 60dp of bottom offset.
                val viewPosition = parent.getChildLayoutPosition(view)
                // 最后一项下方留出空白
                if (cartAdapter?.data?.size == viewPosition) {
                    outRect.set(outRect.left, outRect.top, outRect.right, DisplayUtils.dpToPx(60f))
                }
            }
        }

    // 是否有关联单据
    private fun hasRelatedOrder(): Boolean {
        // A non-null relOrder puts the fragment in order-edit mode; this drives the edit bar, the
        // draft button, the header tap, the warehouse fetch and BaseConstant.scanFlag.
        return !TextUtils.isEmpty(cartOrderClientInfo?.mCartInfo?.relOrder?.toString())
    }

    private fun isPositionValid(): Boolean {
        // The check allows cartTotalCount to equal the size. With 3 items, a cartTotalCount of 3 still
        // passes.
        return (cartTotalCount <= mItemList!!.size)
    }

    /**
     * 切换客户
     */
    private fun switchClientViaPresenter(client: Client?) {
        reloadCartList(true) {
            mPresenter.switchClient(
                CartInfoReq(businessId = client?.userId).apply {
                    // userId 为 0 时不重置价格类型
                    if (selectLastPrice && client?.userId != 0L) {
                        priceTypeId = -1L
                    }
                }
            )
        }


    }

    // 切换客户方法
    private fun switchClientDirect(client: Client?) {
        // Starts a SwitchClient request with the client's userId as businessId, asking for price
        // type -1 in last-price mode unless userId is 0. Its answer goes through
        // onCartInfoListResult's SwitchClient branch, which refreshes client data and the header;
        // rows are applied only from Info answers.
        reloadCartList(true) {
            mPresenter.switchClient(
                CartInfoReq(businessId = client?.userId).apply {
                    if (selectLastPrice && client?.userId != 0L) {
                        priceTypeId = -1L
                    }
                }
            )
        }
    }

}
