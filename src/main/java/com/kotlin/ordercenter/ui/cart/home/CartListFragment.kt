/*
 * Runs the sales cart screen: it loads the cart page by page from the presenter, shows it in a
 * swipe list with pull-to-refresh, and handles quantity changes, single and batch edits, client,
 * price type and warehouse switching, barcode scanning and checkout. Loading begins in
 * loadAsyncData, which asks for authorization elements. onAuthorizationElementsResult stores them,
 * updates the enabled look of the views and calls reloadData. Every list request passes through
 * requestCartList. Results arrive in onCartInfoListResult, which refreshes clientInfo and the
 * warehouse, then applyCartList either replaces the rows (isRefreshing) or appends them
 * (cartInfoToggle). State shared across all of this includes clientInfo, mItemList (which is the
 * adapter's own data list), goodsInCartMap and several BaseConstant globals. The lateinit views
 * are assigned in initViews, so initData and setListeners depend on it running first; setListeners
 * registers bus and repository listeners that onDestroy removes.
 */
package com.kotlin.ordercenter.ui.cart.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.bus.HomeMenuAuthorization
import com.kotlin.base.data.bus.VertificationChangeEvent
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.DispatchTouchRelativeLayout
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartListReq
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.ui.cart.modify.BatchModifyPriceActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.ArrayList
import java.util.HashMap
import android.text.TextUtils
import android.view.LayoutInflater
import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.protocol.cart.copyDeep
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.widgets.DragButton
import com.kotlin.base.widgets.bubbleview.BubblePopupWindow
import com.kotlin.base.widgets.bubbleview.BubbleStyle
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.base.service.ApiService
import app.image.DefaultImages
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import org.jetbrains.anko.internals.AnkoInternals
import android.annotation.SuppressLint
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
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
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.ordercenter.ui.order.cashier.CartCashierActivity
import com.kotlin.ordercenter.weiget.InvalidGoodsDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.clientcenter.ui.client.select.SelectClientActivity
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.ui.cart.draft.DraftListActivity
import com.kotlin.ordercenter.ui.order.cashier.QuickReceiptReturnActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.utils.setFormattedPrice
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.ui.cart.modify.BatchModifyNumberActivity
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.intentFor
import android.os.Bundle
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.switchtag.StockChange
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.SimpleObserver
import app.login.isLoggedIn
import com.kotlin.ordercenter.data.protocol.cart.BatchACType
import com.kotlin.ordercenter.data.protocol.cart.BatchModifyItemRequest
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.ordercenter.ui.order.cashier.ChooseStockActivity
import org.jetbrains.anko.startActivity
import android.app.Activity
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.data.utils.HttpErrorCode
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.utils.SettingManager
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import android.graphics.Rect
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.widgets.LinearRvItemDecoration
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.presenter.CartPresenter
import io.reactivex.rxjava3.core.Observable

/**
 * 购物车
 */
/**
 *
 * Description: 购物车页
 */
/**
 * @description 购物车列表Fragment
 */
/**
 * 购物车列表 fragment
 */
class CartListFragment : BaseCartMvpFragment() {
    /**
     * Request-code constants 100 to 900; the public firstRequestCode through ninthRequestCode
     * fields further down expose the same values.
     */
    private val requestCode100 = 100

    private val requestCode200 = 200

    private val requestCode300 = 300

    private val requestCode400 = 400

    private val requestCode500 = 500

    private val requestCode600 = 600

    private val requestCode700 = 700

    private val requestCode800 = 800

    private val requestCode900 = 900

    //授权信息
    var authorizationElements: AuthorizationElements? = null

    /**
     * Set to true when the scanner is opened in startScan, and reset to false when the scan
     * returns no code.
     */
    private var hasLoaded: Boolean = false

    /**
     * True while a full reload is in flight. reloadCartListData sets it from requestCartList's
     * reset flag, and applyCartList uses it to replace the rows rather than append them. It is
     * cleared after that replacement or in the Cart/Info error path. While it is true, requestPage
     * refuses to fetch further pages.
     */
    private var isRefreshing: Boolean = false

    /**
     * The last CartInfo handed to updateShownCartItem, which compares its buyInfo.itemId against
     * the rows.
     */
    private var cartInfo: CartInfo? = null

    @Volatile
    private var cartVersion = 0

    private var isLoadingMore = false

    /**
     * Set at the end of initViews; updateCartInfo touches views only once this is true, because
     * the lateinit views are unassigned before then.
     */
    private var isViewCreated = false

    private var isPaused = false

    /**
     * Cursor state of the last loaded page. onLoadMore stops when hasNextPage is not true,
     * requestPage copies endCursor into cartListReq.after, and reloadCartListData resets it to an
     * empty PageInfo.
     */
    private var pageInfo: PageInfo? = null

    @Volatile
    private var isRequesting = false

    private var switchClientPopupWindow: CartSwitchClientPopuWindow? = null

    /**
     * The warehouse currently used by the cart. The ChooseStock handler compares it by identity,
     * while onStockListChanged compares it by equality to decide whether the server must switch
     * warehouse.
     */
    var selectedStock: StockBean? = null






    /**
     * Taken from the floating scan button in setListeners; setScrollState forwards list scroll
     * states to it.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    var scrollDragButton: ScrollDragButton? = null

    /**
     * The batch-operation dialog most recently shown, kept so that the price, quantity and delete
     * branches can dismiss it once their action starts.
     */
    private var goodsOperateDialog: GoodsOperateDialogFragment? = null

    private var keyword: String? = null

    private var isBatchMode= false

    private var needRefresh = false

    private var isTabHidden = false


    private lateinit var textSelectedCount : TextView

    private lateinit var textDiscount : TextView

    private lateinit var textDiscountAmount : TextView

    private lateinit var imageArrow : ImageView

    private lateinit var layoutPromotion : LinearLayout

    private lateinit var textPromotion : TextView

    private lateinit var imagePromotionArrow : ImageView

    private lateinit var layoutCoupon : LinearLayout

    private lateinit var textCoupon : TextView

    private lateinit var layoutRemark : LinearLayout

    private lateinit var textRemark : TextView

    private lateinit var imageRemarkArrow : ImageView

    /**
     * Pull-to-refresh container of the empty-cart layout. It shares onRefreshListenerAdapter with
     * refreshLayout, and onRefreshFinished always ends its refreshing state, whatever flags are
     * passed.
     */
    private var emptyRefreshLayout: TwinklingRefreshLayout? = null

    private lateinit var btnMarketing : Button

    private lateinit var textPlaceOrder : TextView



    private lateinit var textGoodsCount : TextView

    private lateinit var textGoodsKinds : TextView

    private lateinit var textAmount : TextView

    private lateinit var textAmountLabel : TextView

    private lateinit var btnSubmitOrder : Button

    private lateinit var textTotalPrice : TextView

    private lateinit var textTotalCount : TextView

    private lateinit var imageEmpty : ImageView

    private lateinit var btnDelete : Button

    private lateinit var btnSaveDraft : Button

    private lateinit var textClientName : TextView

    private lateinit var textPriceType : TextView

    private lateinit var layoutEmpty : LinearLayout

    private lateinit var textEmptyTip : TextView

    /**
     * Main list refresh layout; loading more is switched on or off here by onRefreshFinished,
     * depending on the page info and the loaded row count.
     */
    private lateinit var refreshLayout : TwinklingRefreshLayout

    private lateinit var mRecyclerView : SwipeRecyclerView

    private lateinit var searchFilterBar : SearchFilterSubHeaderBar

    private lateinit var mTabHeaderBar : SelectLayoutMarketHeaderBar

    private lateinit var layoutHeader : RelativeLayout

    private lateinit var textWarehouse : TextView

    private lateinit var layoutFilter : LinearLayout



    private  lateinit var imageSearch:ImageView

    private  lateinit var textSearch:TextView

    private  lateinit var searchContainer:FrameLayout

    private lateinit var dispatchTouchLayout: DispatchTouchRelativeLayout

    private  lateinit var layoutSearch:RelativeLayout

    private  lateinit var btnGoShopping:Button

    private  lateinit var btnRefresh:Button

    private  lateinit var bubbleTipLayout:BubbleRelativeLayout

    private  lateinit var textQuickSelect:TextView

    private  lateinit var textManage:TextView

    private  lateinit var layoutQuickSelect:RelativeLayout

    private  lateinit var layoutSubmitOrder:RelativeLayout

    private  lateinit var layoutCheckAll:RelativeLayout

    private  lateinit var clientItemView: CommonTextItemView

    private  lateinit var priceItemView: CommonTextItemView

    private  lateinit var layoutMarketing:RelativeLayout


    private  lateinit var layoutGoodsCount:RelativeLayout

    private  lateinit var topDivider: View

    private  lateinit var bottomDivider: View

    private lateinit var textCartTag:TextView

    /**
     * Select-all box of edit mode. Clicks go to onCheckAllClick, and updateCheckAllState only ever
     * unchecks it.
     */
    private lateinit var checkBoxCheckAll : CheckBox


    /**
     * Body of every Cart/Info request, tagged with the sales order type. reloadCartListData
     * replaces it with a fresh instance. Its after cursor is set to the next page by requestPage
     * and to an empty string by requestCartList, which restarts paging from the first page.
     */
    @Volatile
    private var  cartListReq =  CartListReq().apply {
        this.orderType = OrderType.sales.key
    }

    /**
     * 订单客户参数
     */
    private val  orderClientInfo get() = clientInfo

    /**
     * 主线程Handler
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Keyed by goodsId. An entry with isAddCartIng set marks a new-item add that is still waiting
     * for the server, so startAddGoodsCartByPda drops a second add of the same goods until the
     * callback clears the flag. The ChooseStock handler replaces the map with an empty one.
     */
    private var goodsInCartMap: HashMap<Long, GoodsInCartBean> = HashMap()

    //适配器
    private var cartAdapter: CartListAdapter? =   CartListAdapter(data = ArrayList())

    /**
     * Every read returns the adapter's current data list cast to a mutable list, so removals and
     * additions made through mItemList change the rows the adapter holds directly.
     */
    var mItemList: MutableList<CartGoodsBean>? = null
        get() = cartAdapter?.data as MutableList<CartGoodsBean>

    /**
     * Starts at -1 so that the first idle or drag state seen by the scroll listener differs from
     * it and is forwarded through setScrollState.
     */
    private var scrollState = -1

    /**
     * The three actions offered by onBatchOperateClick's dialog; each id is the value its when
     * block dispatches on.
     */
    private var operateList: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(0, "改价格", R.drawable.icon_gaijiage, true),
        GoodsOperateBean(1, "改数量", R.drawable.icon_gaishuliang, true),
        GoodsOperateBean(2, "删除", R.drawable.icon_delete, true)
    )


    /**
     * Gate used by loadCart. It returns true only when the global order type is sales. As a side
     * effect, for a logged-in user it requests the sales cart page's authorization elements, whose
     * result reaches onAuthorizationElementsResult and from there reloadData.
     */
    private val onAuthListener = object  : AuthRepository.AuthListener() {
        override fun isAuthorized(): Boolean {
            TAG
            if(BaseConstant.orderType == OrderType.sales.key){
                if(isLoggedIn()){
                    mPresenter?.loadAuthorizationElements(
                        "web/ucenter-srv/v0/auth/elements",
                        AuthorizationPages.SaleCartPage.pageName
                    )
                }
                return true
            }else{
                return false
            }
        }
    }

    /**
     * Registered with GoodsChangeNotifier through the goodsCallback alias in setListeners and
     * removed in onDestroy. Status changes and deletions are ignored here.
     */
    private val goodsChangeListener = object : GoodsChangeListener {
        override fun onGoodsUpdated(goodsId: Long) {
            // Reload only when the changed goods is in the cart
            val goods = mItemList?.firstOrNull { it.goodsId == goodsId }
            if (goods != null) {
                reloadCartListData()
            }
        }

        override fun onGoodsStatusChanged(goodsId: Long) {}

        override fun onGoodsDeleted(goodsId: Long) {}
    }


    private var customNumberListener: CommonListener= object : CommonListener {
        override fun onConfigChanged(enableCustomNumber: Boolean) {
            reloadCartListData()
        }
    }

    private var isFirstVisible = true

    /** 快速补货气泡已显示过 */
    private var bubbleShown = false

    /** 最近一次扫到的条码 */
    private var lastKeyword: String? = null

    private var isFirstLoad = true

    /**
     * Hides the in-layout bubble. It is aliased as delayedRemoveTask, which postDelayedAction
     * schedules and onDestroy cancels.
     */
    private var pendingRunnable: Runnable = Runnable { hideBubblePopup() }

    /**
     * Shared by refreshLayout and emptyRefreshLayout, so a pull on the empty state reloads the
     * cart in the same way.
     */
    private val onRefreshListenerAdapter = object : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            // A null pageInfo also stops here, because only an explicit hasNextPage of true lets
            // the next page load.
            if (pageInfo?.hasNextPage != true) {
                refreshLayout?.finishLoadmore()
                return
            }
            // After 500 ms, requestPage sets cartInfoToggle and the cursor, so the response is
            // appended by applyCartList rather than replacing the list.
            postDelayed(500L) { requestPage { mPresenter.loadCartList("web/order-srv/v1/Cart/Info", cartListReq = cartListReq) } }
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            // Pull-to-refresh waits one second and then runs a full reload, which resets the
            // cursor and replaces every row.
            postDelayed(1000L) { reloadCartListData() }
        }
    }

    /**
     * Builds three right-side swipe items in a fixed order: order (with a white-text image),
     * multi-select and delete. onSwipeMenuItemClick maps their indices 0, 1 and 2 to those
     * actions, so reordering them here changes which action each button triggers.
     */
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            val dimensionPixelSize = resources.getDimensionPixelSize(
                com.kotlin.goodscenter.R.dimen.theme_dimes_form_item_general_height_60dp
            )
            val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
            // The text colour -1 is opaque white as an ARGB int, and the 0 passed to buildRect
            // gives a fully transparent rectangle behind the text.
            val sameGoodsDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT)
                .fontSize(textSize).width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("同品", 0)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(com.kotlin.goodscenter.R.drawable.ic_action_goods_edit).setText("下单").setTextSize(textSize).setTextColor(-1)
                    .setWidth(dimensionPixelSize).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(sameGoodsDrawable)
            )
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_multi_select).setText("多选\n操作")
                    .setTextSize(textSize).setTextColor(Color.WHITE).setWidth(dimensionPixelSize).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            )
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(com.kotlin.goodscenter.R.drawable.ic_action_delete).setText("删除").setTextSize(textSize).setTextColor(Color.WHITE)
                    .setWidth(dimensionPixelSize).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    private val onItemMenuClickListener: OnItemMenuClickListener =
        OnItemMenuClickListener { menuBridge, position -> onSwipeMenuItemClick(menuBridge, position) }


    /**
     * Request code 0x20 (32), used to open the goods search screen; onActivityResult ignores its
     * result.
     */
    private val requestCodeSearch = 0x20

    /**
     * Current order context: client id and name, price type id, name and list, warehouse (mStock)
     * and the last CartInfo. updateOrderClientInfo and the price-type handler change it in place,
     * while the ChooseStock handler replaces it with a new object whose client id is "0".
     */
    @Volatile
    var clientInfo: CartOrderClientInfo = CartOrderClientInfo()
    @JvmName("clientInfoOf") fun getClientInfo() = clientInfo

    private lateinit var mSearchFilterHeaderBar: SearchFilterSubHeaderBar

    private lateinit var shareShowLayout: RelativeLayout

    private lateinit var imageQr: ImageView

    private lateinit var tv_company_name: TextView

    // ui
    private lateinit var mDispatchTouchRelativeLayout: DispatchTouchRelativeLayout

    private lateinit var tvCheckTips: TextView

    // bottom
    private lateinit var layoutBottomOption: FrameLayout // 底部选项

    private lateinit var tvUserName: TextView

    private lateinit var mBubblePopupWindow: BubbleRelativeLayout

    private lateinit var bubble_title: TextView

    private lateinit var bubble_tvClose: TextView

    private val defaultDetailRequestCode = 0

    /**
     * Holds the select_last_price preference, read in loadAsyncData and cleared by the
     * RefreshPriceTypeList handler when priorityLastQuote is off. When it is true, picking a
     * client with a non-zero id switches to the last-time price type.
     */
    var hasMoreData: Boolean = false

    /**
     * True while a next-page request is in flight. requestPage refuses another page while it is
     * set, applyCartList appends and clears it, and the Cart/Info error path clears it too.
     */
    private var cartInfoToggle: Boolean = false

    private lateinit var recyclerView: SwipeRecyclerView

    /**
     * Guard that keeps registerBus from subscribing twice.
     */
    var busRegistered = false

    /**
     * Request code 0x10 (16) for goods detail opened from list rows and swipe actions; its result
     * is ignored.
     */
    private val goodsDetailRequestCode = 0x10

    /**
     * Request code 31 for the cashier screen started by startCashier; its result is ignored.
     */
    private val cashierRequestCode = 31

    /**
     * Request code 0x01, used for a goods detail opened from a single scan result when continuous
     * scanning is off. When that detail returns, onActivityResult opens the scanner again.
     */
    private val cartRequestCode = 0x01

    private lateinit var cartListLayout: View

    private lateinit var emptyLayout: View

    private lateinit var bottomLayout: RelativeLayout

    private lateinit var tvSelectGoods: TextView

    private lateinit var tabHeaderBar: SelectLayoutMarketHeaderBar

    private lateinit var selectAllIcon: ImageView

    /**
     * Warehouse picker row, shown only when onStockListResult reports more than one warehouse; its
     * right text follows clientInfo.mStock.
     */
    lateinit var stockChooseItem: CommonTextItemView

    private lateinit var priceChooseItem: CommonTextItemView

    /**
     * Created on first use by showSwitchClientPopup and kept afterwards; outside code can read it
     * but not replace it.
     */
    var switchClientPopup: CartSwitchClientPopuWindow? = null
        private set

    /**
     * Floating scan button created in setListeners; updateAuthorizationView swaps its icon
     * according to the scan permission.
     */
    private var scanButton: ScrollDragButton? = null

    private var curClientId: String? = null

    /**
     * Server total of cart rows, taken from the last page response. checkItemCount compares it
     * with the loaded rows, and onCheckoutClick blocks checkout above 500.
     */
    @Volatile
    private var cartTotalCount: Int = 0

    /**
     * Request code for client selection started from the switch popup; onActivityResult handles it
     * the same way as switchClientRequestCode.
     */
    val requestCodeSelectClient = 1300

    /**
     * Request code for the barcode scanner started by startScan.
     */
    private val requestCodeScan = 1400

    /**
     * Getter alias of clientInfo, so writes through it change whichever clientInfo object is
     * current.
     */
    private val mClientInfo: CartOrderClientInfo get() = clientInfo

    private lateinit var editOrderNum: TextView

    private lateinit var relayoutEditOrder: RelativeLayout

    private lateinit var canceleditOrder: TextView

    private lateinit var saveDraftOrder: Button

    private lateinit var buttonAddGoodsCart: ImageView

    private lateinit var layoutLoadFromDraft: LinearLayout // 从草稿开单

    private lateinit var tv_draf: TextView

    private lateinit var image_icon_tqcgd: ImageView

    private lateinit var QuickReceiptReturn: LinearLayout // 快速收款退货

    private lateinit var tvQuickAmount: TextView

    private lateinit var iamge_icon_kssk: ImageView

    private lateinit var footerPriceText: TextView

    private lateinit var clientText: TextView

    private lateinit var price_choose: CommonTextItemView

    private lateinit var officialClient: RelativeLayout

    private lateinit var travelerClient: RelativeLayout

    private lateinit var debt_amount: TextView

    private lateinit var cart_client_last_order_time: TextView

    private lateinit var goodsAmount: TextView

    private lateinit var goodsKind: TextView

    private lateinit var totalGoodsNumber: TextView

    private lateinit var tv_client_message: TextView

    /**
     * Request code 0x13 (19) for the order record screen opened from the header's right icon; its
     * result is ignored.
     */
    private val reqCodeBatch = 0x13

    private lateinit var clientNameText: TextView

    private var operateDialog: GoodsOperateDialogFragment? = null

    private lateinit var goodsCountText: TextView

    private lateinit var priceTypeText: TextView

    private lateinit var selectAllImage: ImageView

    private val addGoodsRequestCode: Int = requestCodeSearch

    /**
     * The same main-looper handler as mainHandler, used by finishLoadingUi and postDelayedAction.
     */
    private val handler: Handler = mainHandler

    /**
     * Request codes 0x03 for client switching and 0x04 for batch quantity changes.
     * onActivityResult tells results apart only by these values, so all request codes here must
     * stay distinct.
     */
    private val switchClientRequestCode = 0x03

    private val batchModifyRequestCode = 0x04

    //滑动菜单点击监听器
    private val itemClickListener: OnItemMenuClickListener = CartListItemClickListener(this)

    private lateinit var switchClientButton: Button

    private lateinit var image_xcx: ImageView

    private lateinit var settleAccounts: Button

    /**
     * Checked together with isRefreshingCartList in requestCartList. It is reset to false only by
     * a forced request or when the list is empty.
     */
    private var cartOperate = false

    /**
     * Set when requestCartList issues a request and reset only in its force or empty-list branch.
     * onCartInfoListResult reads it to decide whether to post the count event and switch between
     * the cart and the empty state.
     */
    private var isRefreshingCartList = false

    private lateinit var btnOption: Button

    private lateinit var cancel: Button

    private lateinit var layoutSelectGoods: LinearLayout

    private lateinit var stock_choose: CommonTextItemView

    private lateinit var switchClientButton2: Button

    /**
     * When true, the next Cart/Info result reuses StockManager.stockList instead of fetching the
     * warehouse list, and clears the flag.
     */
    var isLoadable = false

    /**
     * 监听用户配置更改
     */
    private var commonListener: CommonListener = object : CommonListener {
        // Registered through AppSettings.addConfigChangeListener in setListeners; any
        // configuration change reloads the whole cart whatever value is passed.
        override fun onConfigChanged(isSalesClient: Boolean) {
            reloadCartListData()
        }
    }

    /**
     * Registered with AuthorizationRepository in setListeners. It posts a CartNumEvent of "1"
     * before delegating to onAuthListener, so each check also triggers that event and, for
     * logged-in sales users, an elements request.
     */
    private val cartListener: AuthorizationRepository.AuthListener = object : AuthorizationRepository.AuthListener() {
        override fun isAuthorized(): Boolean {
            Bus.post(CartNumEvent("1"))
            return onAuthListener.isAuthorized()
        }
    }


    /**
     * Request code 0x02 for the batch price screen; only a RESULT_OK return clears the selection
     * and reloads.
     */
    private val batchPriceRequestCode = 0x02

    var clientId: String? = null

    private var authElementsPending = false

    private lateinit var optionLayout: RelativeLayout

    private lateinit var checkoutTipText: TextView

    private lateinit var bubbleLayout: BubbleRelativeLayout

    private lateinit var bubbleCloseText: TextView

    private lateinit var bubbleTitle: TextView

    private lateinit var editOrderLayout: RelativeLayout

    private lateinit var cancelEditOrder: TextView

    private lateinit var bottomLayout2: RelativeLayout

    private lateinit var checkoutView: TextView

    private lateinit var imageIconDraft: ImageView

    private lateinit var layoutQuickReceiptReturn: LinearLayout

    private lateinit var moreText: TextView

    private lateinit var bottomBarLayout: RelativeLayout

    private lateinit var travelerMessageText: TextView

    private lateinit var officialClientLayout: RelativeLayout

    private lateinit var debtAmountText: TextView

    private lateinit var debtAmountTipText: TextView

    private lateinit var businessTimeTipText: TextView

    private lateinit var clientMessageText: TextView

    private lateinit var centerXcxText: TextView

    private lateinit var emptyImage: ImageView

    private lateinit var deleteButton: Button

    private lateinit var orderButton: Button

    private lateinit var tipText: TextView

    private lateinit var clientLayout: LinearLayout

    private lateinit var goodsAmountText: TextView

    private lateinit var searchFilterHeaderBar: SearchFilterSubHeaderBar

    private lateinit var filterImage: ImageView

    private lateinit var companyNameText: TextView

    private lateinit var titleContainer: LinearLayout

    private lateinit var tvUserNameText: TextView

    private val delayedRemoveTask: Runnable = pendingRunnable

    /**
     * Set after the goods-create screen is opened from a library lookup; onResume clears it and
     * opens the scanner again.
     */
    var isEditing = false

    /**
     * When set, the next onResume clears it and reloads the cart.
     */
    private var isNoMoreData = false

    /**
     * When set, the next onResume clears it and redraws the rows.
     */
    var isEmptyState = false

    private val goodsCallback: GoodsChangeListener = goodsChangeListener

    /**
     * When true, the next onResume skips loadSaleSetting once and clears the flag.
     */
    @Volatile
    var isCheckingStock = false

    val firstRequestCode: Int = requestCode100

    val secondRequestCode: Int = requestCode200

    val thirdRequestCode: Int = requestCode300

    val fourthRequestCode: Int = requestCode400

    val fifthRequestCode: Int = requestCode500

    val sixthRequestCode: Int = requestCode600

    val seventhRequestCode: Int = requestCode700

    val eighthRequestCode: Int = requestCode800

    val ninthRequestCode: Int = requestCode900

    /**切换客户时为非零客户重置价格类型*/
    var clearPriceTypeOnSwitch = false

    val listener: AuthorizationRepository.AuthListener = cartListener

    val refreshListener: RefreshListenerAdapter = onRefreshListenerAdapter


    /**
     * Both layouts get the same adapter object, so refresh and load-more behave identically from
     * either one.
     */
    private fun initRefreshListener() {
        emptyRefreshLayout?.setOnRefreshListener(onRefreshListenerAdapter)
        refreshLayout.setOnRefreshListener(onRefreshListenerAdapter)
    }

    /**
     * Shows the batch dialog built from operateList. The chosen item's id selects the action, each
     * working on the adapter's current selection.
     */
    private fun onBatchOperateClick(view: View) {
        val dialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateList))
            .withListener(object : GoodsOperateDialogFragment.OperateItemListener {
                override fun onItemClick(item: GoodsOperateBean, position: Int) {
                    // 0: modify price, 1: modify quantity, 2: delete
                    when (item.id) {
                        0 -> {
                            // Rows without an itemId contribute an empty string, so the id list is
                            // as long as the selection. With an empty selection the method only
                            // shows a toast and the dialog stays open.
                            val itemIds = cartAdapter?.selectedItems
                                ?.map { it.buyInfo?.itemId ?: "" } ?: ArrayList()
                            if (itemIds.isEmpty()) {
                                ToastUtils.showMessage("请选择商品")
                                return
                            }
                            val intent = Intent(context, BatchModifyPriceActivity::class.java)
                            intent.putExtra("cartItemIds", ArrayList<String>().apply { addAll(itemIds) })
                            startActivityForResult(intent, batchPriceRequestCode)
                            goodsOperateDialog?.dismiss()
                        }
                        1 -> {
                            // If any selected row is multi-spec, a confirm dialog appears first;
                            // continuing calls openBatchModify, which leaves multi-spec rows out.
                            val multiGoods = cartAdapter?.selectedItems?.firstOrNull { it.isMulti }
                            if (multiGoods != null) {
                                RedTipDialog.create(
                                    activity,
                                    "多规格不支持批量修改数量，\n忽略后将不会修改多规格商品",
                                    null,
                                    object : RedTipDialog.ConfirmCallback {
                                        override fun onConfirm(dailog: RedTipDialog, text: String?) { dailog.dismiss(); openBatchModify() }
                                        override fun onCancel(dailog: RedTipDialog) { dailog.dismiss() }
                                    },
                                    true,
                                    confirmString = "忽略并继续"
                                ).show()
                            } else {
                                openBatchModify()
                            }
                        }
                        2 -> {
                            val itemIds = cartAdapter?.selectedItems
                                ?.map { it.buyInfo?.itemId ?: "" } ?: ArrayList()
                            if (itemIds.isEmpty()) {
                                ToastUtils.showMessage("请选择商品")
                                return
                            }
                            // The operate dialog is dismissed at once, while deletion waits for
                            // the tip dialog's confirmation and then sends all ids in one batch
                            // request.
                            showTipDialog("确认删除商品吗?") { deleteCartItems(itemIds) }
                            goodsOperateDialog?.dismiss()
                        }
                    }
                }
            })
        // Stored so the branches above, and openBatchModify, can dismiss it after starting their
        // action.
        goodsOperateDialog = dialog
        dialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
    }

    /** 批量删除：选中的购物车商品一次移出（BatchActionItems, DELETE），成功后重新加载购物车 */
    private fun deleteCartItems(itemIds: List<String>) {
        OrderCenterRepository.batchModifyItems(BatchModifyItemRequest().apply {
            this.itemIds = itemIds
            batchACType = BatchACType.DELETE
        }).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
            override fun onNext(result: Any) {
                reloadCartListData()
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        }, this)
    }

    /**
     * Stores the state and forwards it to the scan button's listener, so the button can react to
     * the list's idle or dragging state (0 means idle).
     */
    private fun setScrollState(state: Int) {
        scrollState = state
        scrollListener?.onScrollStateChanged(recyclerView, scrollState)
    }

    /**
     * Checking the box adds every current row to the selection; unchecking clears it. Rows are
     * then redrawn, and the counter and box state are refreshed.
     */
    private fun onCheckAllClick(view: View) {
        if (checkBoxCheckAll.isChecked) {
            cartAdapter?.selectedItems?.addAll(cartAdapter?.data ?: ArrayList())
        } else {
            cartAdapter?.selectedItems?.clear()
        }
        cartAdapter?.notifyDataSetChanged()
        updateCheckAllState()
    }

    /**
     * Global BaseConstant fields are updated even before the views exist, but header, edit-order
     * bar and price-type reload run only after initViews. A null info still refreshes the
     * edit-order bar and price types once the view exists.
     */
    fun updateCartInfo(info: CartInfo?) {
        if (info != null) {
            BaseConstant.lastRefreshTime = info.clientPriceTypeId
            val warehouseId = info.warehouseId
            // The warehouse id stored in cartTime is what onStockListChanged matches first when it
            // picks the selected warehouse.
            if (warehouseId != null) {
                BaseConstant.cartTime = warehouseId.toLong()
                BaseConstant.userName = info.warehouseName ?: ""
            }
        }
        if (isViewCreated) {
            if (info != null) {
                updateOrderClientInfo(info)
                // The header label reads "client-pricetype", with a missing part left blank; for
                // example, name A and price type B give "A-B".
                tabHeaderBar.selectText?.text =
                    "${clientInfo.cart_client_name ?: ""}-${clientInfo.cart_pricetype_name ?: ""}"
            }
            updateEditOrderView()
            // Price types are fetched again after every cart update; their result rebinds the
            // header and broadcasts any price-type or client change.
            mPresenter?.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
        }
    }

    /**
     * True only for a client whose isTravelerClient is true when the id equals the last-time price
     * type; that price type is then hidden from the list and cleared as the current choice.
     */
    private fun isTravelerLastTimePrice(priceTypeId: String?): Boolean {
        return orderClientInfo.isTravelerClient() &&
                priceTypeId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    /**
     * Runs three requests: the sale setting and menu events, a forced cart reload, and the
     * warehouse summary.
     */
    private fun reloadData() {
        reloadAuthorization()
        reloadCartListData()
        mPresenter.loadStockSummary("web/stock-srv/v0/warehouse/list")
    }

    /**
     * The replenish bubble appears only until the user closes it (the Bubble_Cart preference) and
     * only while the shared loadFlag is false.
     */
    private fun checkShowBubble() {
        if (!AppPrefsUtils.getBoolean("Bubble_Cart", false) && !loadFlag) {
            showQuickReplenishBubble()
        }
    }

    /**
     * Requests the sale setting and posts the verification and home-menu authorization events so
     * other screens refresh as well.
     */
    private fun reloadAuthorization() {
        mPresenter?.loadSaleSetting()
        Bus.send(VertificationChangeEvent())
        Bus.send(HomeMenuAuthorization())
    }


    /**
     * One-time hint anchored to the category icon. The Bubble_PickUp preference is set when it is
     * closed or when it is auto-dismissed after 10 seconds, so it never shows again.
     */
    private fun showGoodsCategoryPickUpBubble() {
        val hasPickUpShown = AppPrefsUtils.getBoolean("Bubble_PickUp", false)
        if(hasPickUpShown){
            return
        }
        val bubbleLayout = LayoutInflater.from(context).inflate(R.layout.layout_bubble_tips_pick_up,null,false) as BubbleRelativeLayout
        val handle = BubblePopupWindow(bubbleLayout, bubbleLayout)
        val btnClose: TextView = bubbleLayout.findViewById(R.id.tvClose)
        btnClose.setOnClickListener {
            AppPrefsUtils.putBoolean("Bubble_PickUp", true, false)
            handle.dismiss()
        }
        handle.showAtAnchor(
            searchFilterHeaderBar.leftIcon,
            BubbleStyle.ArrowDirection.Down,
            -10
        )
        postDelayed(10000L) {
            AppPrefsUtils.putBoolean("Bubble_PickUp", true, false)
            handle.dismiss()
        }
    }

    /**
     * Both buttons only close the dialog; used for the 500-item limit notice.
     */
    private class DialogListener : RedTipDialog.ConfirmCallback {
        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }

        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            dailog.dismiss()
        }
    }

    /**
     * Drops the call while a page or a full reload is in flight. The toggle is set before the
     * request, so a second load-more before the response is ignored. For example, a last endCursor
     * of "x" makes the next request start after "x".
     */
    private fun requestPage(method: () -> Unit) {
        if(cartInfoToggle || isRefreshing)return
        cartInfoToggle = true
        cartListReq.after = pageInfo?.endCursor
        method.invoke()
    }

    /**
     * Broadcasts only when the cached global price type or client differs from clientInfo. For
     * example, cached price type "1" and a new "2" post a sales PriceChangeEvent with "2". The new
     * values are then cached, with null stored as empty strings.
     */
    private fun syncPriceTypeAndClient() {
        if (BaseConstant.salesCode != clientInfo.cart_pricetype_id
            || BaseConstant.salesAlias != clientInfo.cart_client_id) {
            val event: BaseEvent = PriceChangeEvent(clientInfo.cart_pricetype_id)
            event.module_type = OrderType.sales.key
            Bus.send(event)
            BaseConstant.salesCode = clientInfo.cart_pricetype_id ?: ""
            BaseConstant.salesAlias = clientInfo.cart_client_id ?: ""
            BaseConstant.salesScanFlag = hasRelOrder()
        }
    }

    /**
     * Cancel reloads the cart so the changed prices show; confirm goes to the cashier with the
     * same checkout result.
     */
    fun showPriceChangedDialog(bean: CheckoutBean) {
        RedTipDialog.create(
            activity,
            "有部份商品信息资料发生了变化,\n是否继续提交？",
            callBack = object : RedTipDialog.ConfirmCallback {
                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                    reloadCartListData()
                }
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    startCashier(bean)
                }
            },
            canceledOnTouchOutside = true,
            btnStyle = 3
        ).show()
    }

    /**
     * The menu is closed first. Positions at or past the list size (such as the footer) are
     * ignored, and only right-side menus (direction -1) act.
     */
    fun onSwipeMenuItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        val direction = menuBridge.direction
        val menuPosition = menuBridge.position
        if (position >= mItemList!!.size) {
            return
        }
        // -1: menu on the right side of the item
        if (direction == -1) {
            when (menuPosition) {
                // Goods with status 1 cannot be ordered; otherwise the row's copyDeep result opens
                // in the detail screen's order tab.
                0 -> {
                    val bean = mItemList!![position]
                    if (bean?.goodsStatus == 1) {
                        showFragmentToast("该商品已删除，不能操作")
                    } else {
                        gotoGoodsDetail(mItemList!![position].copyDeep(), false, true)
                    }
                }
                1 -> enterEditMode()
                // The result arrives in onCommonCartInfoResult under CART_DELETE_GOODS, which
                // reloads the whole list.
                2 -> {
                    val bean = mItemList?.get(position)
                    mPresenter.deleteGoodsFromCart(ApiService.CART_DELETE_GOODS, DeleteGoodsCartReq(bean?.buyInfo?.itemId))
                }
            }
        }
    }

    /**
     * Opens detail for the first element only; the caller reaches here only when the search
     * returned exactly one goods entry.
     */
    private fun openGoodsDetail(requestCode: Int, list: List<GoodsDetailBean>) {
        val goodsBean = list[0].apply { needShowGoodsInCartInfo = true }
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf("GOODSBEAN" to goodsBean, "SELECTTAB" to GoodsDetailActivity.defaultSelectTab)
            ),
            requestCode
        )
    }

    /**
     * Switches the list into multi-select. It mirrors clearSelection, except that the current
     * selection is kept, and swipe menus are disabled while editing.
     */
    private fun enterEditMode() {
        layoutBottomOption.setVisibleOrGone(true)
        tvCheckTips.visibility = View.VISIBLE
        cartAdapter?.editMode = true
        cartAdapter?.notifyDataSetChanged()
        updateSwipeEnabled()
        checkBoxCheckAll.isChecked = false
        updateEditOrderView()
    }

    /**
     * Requires the selectGoods element. showOrderRecord is true only for a real client: for
     * example, client id "0" or an empty id gives false.
     */
    private fun openGoodsCategory() {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            val intent = Intent(context, GoodsCategoryActivity::class.java)
            intent.putExtra("fromType", 1)
            intent.putExtra("warehouseId", clientInfo.mStock?.warehouseId?.toLong())
            intent.putExtra(
                "showOrderRecord",
                !clientInfo.cart_client_id.isNullOrEmpty() && clientInfo.cart_client_id != "0"
            )
            startActivity(intent)
        } else {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * Shown from onCheckoutClick when cartTotalCount exceeds 500.
     */
    private fun showGoodsLimitDialog() {
        RedTipDialog.create(
            activity,
            "每个订单最多只能提交500个商品\n超出部份请先提交订单，再开单",
            null,
            DialogListener(),
            true,
            btnStyle = 1
        ).show()
    }

    /**
     * Uses the bubble view inside the layout, and only when the header's right icon is visible and
     * the bubble is not already showing. Closing it stores Bubble_Cart for good, while the
     * 10-second timeout only hides it, so a later bindHeaderBar may show it again.
     */
    private fun showQuickReplenishBubble() {
        val rightIcon = tabHeaderBar.rightIcon
        if (rightIcon?.visibility != View.VISIBLE || bubbleLayout.visibility == View.VISIBLE) {
            return
        }
        bubbleShown = true
        bubbleTitle.text = "点这里可以进行快速补货"
        bubbleCloseText.setOnClickListener {
            AppPrefsUtils.putBoolean("Bubble_Cart", true, false)
            bubbleLayout.setVisibleOrGone(false)
        }
        bubbleLayout.setVisibleOrGone(true)
        postDelayedAction(10000L)
    }

    /**
     * Scanning is allowed by either the goods-list add element or the sales cart selectGoods
     * element, both read from the global repository.
     */
    private fun checkAddGoodsPermission() {
        val canAddGoodsToCart = AuthRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add) || AuthRepository.hasElementAuthorization(AuthorizationPages.SaleCartPage.pageName, AuthorizationPages.CartPage.Elements.selectGoods)
        if (!canAddGoodsToCart) {
            ToastUtils.showResource(R.string.no_add_goods_and_add_cart_permission)
        } else {
            startScan()
        }
    }

    /**
     * The cast assumes the view sits in a RelativeLayout; any other parent makes it throw
     * ClassCastException.
     */
    private fun resetTopMargin(showView: View) {
        val params = showView.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = 0
    }

    /**
     * Expects the floating drag button to be the last child of dispatchTouchLayout. The hint is
     * one-time, stored in Bubble_Scan, whether it is closed or times out after 10 seconds.
     */
    private fun showScanTips() {
        val lastView = dispatchTouchLayout.getChildAt(dispatchTouchLayout.childCount - 1)
        if (lastView is DragButton && lastView.isShown) {
            val showGuideState = AppPrefsUtils.getBoolean("Bubble_Scan", false)
            if (showGuideState) {
                return
            }
            val bubbleLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_bubble_relayout,null,false) as BubbleRelativeLayout
            val handle = BubblePopupWindow(bubbleLayout, bubbleLayout)
            val btnClose: TextView = bubbleLayout.findViewById(R.id.tvClose)
            btnClose.setOnClickListener {
                AppPrefsUtils.putBoolean("Bubble_Scan", true, false)
                handle.dismiss()
            }
            handle.showAtAnchor(
                lastView,
                BubbleStyle.ArrowDirection.Down,
                10
            )
            postDelayed(10000L) {
                AppPrefsUtils.putBoolean("Bubble_Scan", true, false)
                handle.dismiss()
            }
        }
    }

    /**
     * Fills the share layout with the account name, the company name and the QR image decoded from
     * base64, or the default goods picture when qrData is empty. The filled layout is returned for
     * ShopScanFragment.
     */
    private fun fillShareLayout(mCompanyShareQrResp: CompanyShareQrResp?): View {
        AccountInfoCache.getAccountInfo()?.name?.let {
            tvUserNameText.text = it
        }
        val companyInfoBean = CompanyInfoCache.loadCompanyInfo()
        if (null != companyInfoBean) {
            companyNameText.text = companyInfoBean.companyName.toString()
        }
        if (TextUtils.isEmpty(mCompanyShareQrResp?.qrData)) {
            filterImage.setImageDrawable(resources.getDrawable(DefaultImages.goodsPictureRes))
        } else {
            filterImage.setImageBitmap(ImageUtils.decodeBase64ToBitmap(mCompanyShareQrResp?.qrData!!))
        }
        return shareShowLayout
    }

    @SuppressLint("AutoDispose")
    private fun registerBus() {
        if (busRegistered) {
            return
        }
        busRegistered = true

        addToBus(Bus.getBus().ofType(StockRefreshEvent::class.java).subscribe {
            onStockRefresh(it)
        }, this)

        // The event must carry cardInfo, because the non-null assertion throws otherwise.
        addToBus(Bus.getBus().ofType(RefreshCarList::class.java).subscribe {
            if (it.module_type == OrderType.sales.key) {
                val cartInfo = it.cardInfo!!
                // The whole list is reloaded only when updateShownCartItem reports that it could not
                // apply the change itself.
                if (updateShownCartItem(cartInfo)) {
                    reloadCartListData()
                }
            }
        }, this)

        // When priorityLastQuote is off, both the flag and the select_last_price preference are
        // turned off before the price types reload.
        addToBus(Bus.getBus().ofType(RefreshPriceTypeList::class.java).subscribe {
            if (it.module_type == OrderType.sales.key) {
                if (!AppSettings.priorityLastQuote) {
                    hasMoreData = false
                    AppPrefsUtils.putBoolean("select_last_price", false)
                }
                mPresenter?.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
            }
        }, this)

        // Delivered on the main thread. Only type 1 is handled. onStockListChanged assigns
        // selectedStock before posting its own ChooseStock, so that echo hits the identity check
        // and returns early.
        addToBus(Bus.getBus().ofType(ChooseStock::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.module_type == OrderType.sales.key) {
                    if (it.type == 1) {
                        if (selectedStock === it.stock) {
                            return@subscribe
                        }
                        BaseConstant.cartTime = it.stock.warehouseId.toLong()
                        BaseConstant.userName = it.stock.name ?: ""
                        selectedStock = it.stock
                        clientInfo.mStock = selectedStock
                        switchClientPopup?.updateClientInfo(clientInfo)
                        stockChooseItem.rightText = clientInfo.mStock?.name
                        // The server is told to switch warehouse. For a client whose
                        // isTravelerClient is true, processing stops here; otherwise the client is
                        // reset below.
                        mPresenter.switchWarehouse(selectedStock?.warehouseId ?: 0)
                        if (clientInfo.isTravelerClient()) {
                            return@subscribe
                        }
                        // A new client info with id "0" and an empty name replaces the current
                        // one, keeping only the new warehouse; the list is then emptied and the
                        // empty layout shown.
                        launch(Dispatchers.Main) {
                            clientInfo = clientInfo.let { orderClientInfo ->
                                CartOrderClientInfo(
                                    companyName = "",
                                    remark = null,
                                    mStock = it.stock
                                ).apply { cart_client_id = "0"; cart_client_name = "" }
                            }
                            // mutableMapOf returns a LinkedHashMap, which is a HashMap subclass,
                            // so this cast succeeds.
                            goodsInCartMap = mutableMapOf<Long, GoodsInCartBean>() as HashMap<Long, GoodsInCartBean>

                            mItemList = null

                            // Passing null empties the adapter, and showCartOrEmpty(false) then
                            // shows the empty layout.
                            cartAdapter?.setNewData(null)
                            refreshClientInfo()
                            showCartOrEmpty(false)
                        }
                    }
                }
            }, this)

        // Both id and name must be non-null, because of the assertions. The price switch forces a
        // list request, then the popup and row labels are updated.
        addToBus(
            Bus.getBus().ofType(ChoosePriceType::class.java)
                .subscribe {
                    if (it.module_type == OrderType.sales.key) {
                        val id = it.id!!
                        switchPrice(id, null)
                        switchClientPopup?.setPriceChooseText(it.name!!)
                        priceChooseItem.rightText = it.name
                    }
                },
            this
        )

        // Only sales events count. If backTop is present, handling ends there, scrolling to the
        // top only when it is true. If cardInfo is present and updateShownCartItem returns false,
        // handling also ends. Otherwise a cart or all-tab position schedules HomeTabCallback.
        addToBus(Bus.getBus().ofType(HomeBottomTabClickEvent::class.java).subscribe { event ->
            if (event.module_type != OrderType.sales.key) {
                return@subscribe
            }

            event.backTop?.let {
                if (it == true) {
                    recyclerView.scrollToPosition(0)
                    Bus.post(CartListPage())
                }
                return@subscribe
            }

            event.cardInfo?.let { info ->
                if (!updateShownCartItem(info)) {
                    return@subscribe
                }
            }

            event.position?.let { position ->
                if (position == HomeTabType.CART.type
                    || position == HomeTabType.All.type
                ) {
                    postDelayed(method = HomeTabCallback(event, this))
                }
            }
        }, this)




        // Shows or hides the floating scan button according to the global flag.
        addToBus(Bus.getBus().ofType(ScanButtonEvent::class.java)
            .subscribe {
                ScrollDragButton.showButton(dispatchTouchLayout, BaseConstant.isShowScanButton)
            }, this)
    }

    /**
     * Does nothing without an invalid-goods list; dialog actions are handled by
     * CheckoutDialogListener.
     */
    private fun showInvalidGoods(results: CheckoutBean?) {
        val invalidGoods = results?.invalidGoods ?: return
        InvalidGoodsDialog.create(activity, invalidGoods, CheckoutDialogListener(
            results, this), 1).show()
    }

    /**
     * itemId为空时为新加购，加购未返回前不重复提交
     */
    private fun startAddGoodsCartByPda(params: GoodsInCartBean, isByPda: Boolean?, scrollToFirstPosition: Int?) {
        // For a new item, the map entry flags the goods as being added, and the callback clears
        // the flag and highlights the row. The guard works only when goodsId is non-null. Existing
        // items drop any map entry and post directly.
        if (params.itemId.isNullOrEmpty()){
            if (goodsInCartMap?.get(params.goodsId)?.isAddCartIng == true) {
                return
            }
            params.goodsId?.let {
                goodsInCartMap.put(it, GoodsInCartBean().apply { isAddCartIng = true })
            }

            mPresenter.commonPostAddGoodsCart(
                ApiService.CART_SAVE_GOODS, params, isByPda = isByPda
            ) {
                goodsInCartMap[params.goodsId!!]?.isAddCartIng = false

                highlightAndScrollTo(scrollToFirstPosition)
            }
        }else{
            goodsInCartMap?.remove(params.goodsId)
            mPresenter.commonPostAddGoodsCart(
                ApiService.CART_SAVE_GOODS, params, isByPda = isByPda
            ) {
                highlightAndScrollTo(scrollToFirstPosition)
            }
        }
    }

    /**
     * 开启选择上次价且已选客户时，切换为上次价
     */
    private fun selectLastPriceForClient(clientId: Long) {
        // Acts only when hasMoreData is set and the client id is non-zero. isRefreshing is raised
        // first, so load-more stays blocked until the next Cart/Info result arrives.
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

    /**
     * The client, company, remark and linked-order fields are copied from clientInfo into
     * CartCasherInfo, and the checkout result and warehouse are passed as extras.
     */
    fun startCashier(checkoutResult: CheckoutBean?) {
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
                    "checkoutResult" to checkoutResult,
                    "stock" to clientInfo.mStock
                )
            ),
            cashierRequestCode
        )
    }

    /**
     * An empty id is ignored; otherwise a forced list request runs, and SwitchPriceCallback
     * performs the switch.
     */
    private fun switchPrice(priceId: String, info: CartInfo?) {
        if (!TextUtils.isEmpty(priceId)) {
            requestCartList(true, SwitchPriceCallback(priceId, this, info))
        }
    }



    /**
     * Goods with status 1 and entries without a goodsId are rejected with a toast. isNew clears
     * the itemId on the object passed in, which is why callers pass a copyDeep result. The tab
     * depends on isGotoOrder.
     */
    private fun gotoGoodsDetail(goods: CartGoodsBean, isNew: Boolean, isGotoOrder: Boolean) {
        if (goods.goodsStatus == 1) {
            BaseApplication.context.showContextToast("该商品已删除，不能操作")
            return
        }
        if (isNew) {
            goods.buyInfo?.itemId = null
        }

        if (TextUtils.isEmpty(goods.goodsId?.toString())) {
            showFragmentToast("商品id不能为空")
            return
        }

        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(), GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>(
                    "GOODSBEAN" to GoodsDetailBean(goodsId = goods.goodsId).apply {
                        itemId = goods.buyInfo?.itemId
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






    /**
     * Besides swapping the two layouts, the header label is disabled in the empty state and its
     * icon updated.
     */
    private fun showCartOrEmpty(isShowCart: Boolean) {
        cartListLayout.setVisibleOrGone(isShowCart)
        emptyLayout.setVisibleOrGone(!isShowCart)
        tabHeaderBar.selectText?.isEnabled = isShowCart
        tabHeaderBar.updateCenterTextIcon(isShowCart)
    }

    /**
     * Returns a new presenter on every call.
     */
    fun providePresent(): CartPresenter {
        return CartPresenter()
    }

    fun loadCart(loadMore: Boolean) {
        // (no loadCart above this class to call through to)
        // super.loadCart always runs, but the presenter is only asked for data when the cart read
        // element is authorized.
        if (onAuthListener.isAuthorized()) {
            if (loadMore) requestPage { mPresenter.loadCartList("web/order-srv/v1/Cart/Info", cartListReq = cartListReq) } else reloadCartListData()
        }
    }

    /**
     * Posts to the main handler. Its parameter order differs from onRefreshFinished: for example,
     * finishLoadingUi(true, true, null) enables load-more and finishes loading more.
     */
    private fun finishLoadingUi(enableLoadMore: Boolean? = null, finishLoadMore: Boolean? = null, finishRefresh: Boolean? = null) {
        handler.post {
            onRefreshFinished(finishRefresh, finishLoadMore, enableLoadMore, null)
        }
    }

    /**
     * True only when the adapter is non-empty and its data size equals the server total in
     * cartTotalCount. For example, 20 loaded rows with a total of 20 gives true, so load-more is
     * switched off. An empty adapter always gives false.
     */
    private fun checkItemCount(): Boolean {
        if (cartAdapter?.itemCount != null && cartAdapter?.itemCount != 0) {
            if (cartAdapter?.data?.size == cartTotalCount) {
                return true
            }
            return false
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cart_home
    }

    fun isActiveAwareOwner(): Boolean = true

    /**
     * Applies the current authorization elements to the bottom shortcuts, the header icons, the
     * adapter and the scan button. The receipt and draft handlers capture the permission when this
     * method runs, so a new elements result must call it again, as onAuthorizationElementsResult
     * does. The draft button checks saveAsDraft at click time instead.
     */
    private fun updateAuthorizationView() {
        val elements = AuthorizationPages.CartPage.Elements
        // 收款
        val hasReceipt = hasAuthorization(authorizationElements, elements.amount)
        layoutQuickReceiptReturn.setOnClickListener {
            if (hasReceipt) {
                startActivity<QuickReceiptReturnActivity>()
            } else {
                showFragmentToast(" 您没有“收款”权限\n无法进行相关操作")
            }
        }
        if (hasReceipt) {
            selectAllIcon.setBackgroundResource(R.drawable.icon_kssk)
            moreText.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            selectAllIcon.setBackgroundResource(R.drawable.icon_kssk_disabled)
            moreText.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }
        // 开单
        val hasDraft = hasAuthorization(authorizationElements, elements.draft)
        layoutLoadFromDraft.setOnClickListener {
            if (hasDraft) {
                startActivity<DraftListActivity>()
            } else {
                showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
            }
        }
        if (hasDraft) {
            imageIconDraft.setBackgroundResource(R.drawable.icon_tqcgd)
            checkoutView.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            imageIconDraft.setBackgroundResource(R.drawable.icon_tqcgd_disabled)
            checkoutView.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        val hasSelectGoods = hasAuthorization(authorizationElements, elements.selectGoods)
        if (hasSelectGoods) {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp)
            tvSelectGoods.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp_disabled)
            tvSelectGoods.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        orderButton.setOnClickListener {
            // 开单
            val hasOrder = hasAuthorization(authorizationElements, elements.saveAsDraft)
            if (hasOrder) {
                mPresenter.saveAsDraft("web/order-srv/v1/Cart/SaveAsDraft", DraftReq())
            } else {
                showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
            }
        }
        searchFilterHeaderBar.rightIcon?.setOnClickListener {
            checkAddGoodsPermission()
        }
        searchFilterHeaderBar.leftIcon?.setOnClickListener {
            openGoodsCategory()
        }

        // 扫码权限
        val hasAddGoods = AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add)
        // The scan icon depends on the global repository (goods-list add or sales cart
        // selectGoods), while the category icon depends only on this fragment's elements.
        val hasSelectGoodsAuthorization = hasAddGoods || AuthorizationRepository.hasElementAuthorization(AuthorizationPages.SaleCartPage.pageName, elements.selectGoods)
        searchFilterHeaderBar.rightIcon?.alpha = if (hasSelectGoodsAuthorization) 1f else 0.4f
        searchFilterHeaderBar.leftIcon?.alpha = if (hasSelectGoods) 1f else 0.4f

        // Quantity plus and minus work in the adapter only with the goodsAdd or goodsDecrease
        // element; otherwise the adapter calls onNoAuthorization, which shows a toast.
        cartAdapter?.hasAuthorization = (hasAuthorization(authorizationElements, elements.goodsAdd) || hasAuthorization(authorizationElements, elements.goodsDecrease))
        cartAdapter?.onNoAuthorization = {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }

        if (hasSelectGoodsAuthorization) {
            scanButton?.setIconRes(R.drawable.s_market_suspendbutton_scan)
        } else {
            scanButton?.setIconRes(R.drawable.s_market_suspendbutton_scan_packup)
        }
    }

    /**
     * With a linked order, the save-draft button is hidden and the edit bar shows the order
     * number; cancelling there clears the whole cart.
     */
    private fun updateEditOrderView() {
        orderButton.setVisibleOrGone(!hasRelOrder())
        if (hasRelOrder()) {
            editOrderLayout.setVisibleOrGone(true)
            editOrderNum.text = "编辑订单：" + (mClientInfo.mCartInfo?.relOrderNumber ?: "")
            cancelEditOrder.setOnClickListener { onClearCartClick(it) }
        } else {
            editOrderLayout.setVisibleOrGone(false)
            cancelEditOrder.setOnClickListener(null)
        }
    }

    /**
     * Sets a 40dp top margin and, like resetTopMargin, needs RelativeLayout parameters.
     */
    private fun applyTopMargin(showView: View) {
        val p = showView.layoutParams as RelativeLayout.LayoutParams
        val intValue = resources.getDimension(R.dimen.theme_dimes_common_40dp).toInt()
        p.topMargin = intValue
    }

    fun pageTitle(): String? = AuthorizationPages.CartPage.pageName

    // 购物车 loading
    private fun onCartInfoLoaded(result: CartInfoBean?) {
        // For example, 20 rows loaded with hasNextPage and a total of 45 enables load-more, while
        // 45 of 45 disables it. When pageInfo is present, hasNextPage must be non-null because of
        // the assertion.
        cartTotalCount = parseDoubleOrZero((result?.totalCount).toString()).toInt()
        if (result?.pageInfo != null && result.pageInfo?.hasNextPage!! && !checkItemCount()) {
            finishLoadingUi(true, true, null)
        } else {
            finishLoadingUi(false, true, null)
        }
    }

    /**
     * Ids are stored as strings, so a null id stays null rather than becoming "0".
     */
    private fun updateOrderClientInfo(cartInfo: CartInfo) {
        mClientInfo.mCartInfo = cartInfo
        mClientInfo.cart_pricetype_id = cartInfo.priceTypeId?.toString()
        mClientInfo.cart_client_id = cartInfo.clientId?.toString()
        mClientInfo.cart_client_name = cartInfo.clientName
        mClientInfo.companyName = cartInfo.companyName
        mClientInfo.remark = cartInfo.remark
    }

    /**
     * Leaves edit mode, hides the option bar and counter, clears the selection and re-enables
     * swiping. Used by loadAsyncData and after successful batch screens.
     */
    private fun clearSelection() {
        layoutBottomOption.setVisibleOrGone(false)
        tvCheckTips.visibility = View.GONE
        cartAdapter?.selectedItems?.clear()
        cartAdapter?.editMode = false
        cartAdapter?.notifyDataSetChanged()
        updateSwipeEnabled()
        checkBoxCheckAll.isChecked = false
        updateEditOrderView()
    }

    // 购物车

    private fun startScan() {
        // curClientId is cleared and hasLoaded is set before the scanner opens; the result returns
        // under requestCodeScan.
        curClientId = null
        hasLoaded = true
        startActivityForResult<HwScanQRCodeActivity>(requestCodeScan)
    }

    private fun showSwitchClientPopup(newClientInfo: CartOrderClientInfo?) {
        // The popup is created once. Later calls only update its client info, while the callback
        // below keeps the newClientInfo given at creation.
        if (switchClientPopup == null) {
            switchClientPopup = CartSwitchClientPopuWindow(context!!, newClientInfo ?: clientInfo, object : CartSwitchClientPopuWindow.SwitchClientCallback {
                override fun onSwitchClick() {
                    // 点击
                    startActivityForResult<SelectClientActivity>(requestCodeSelectClient, "CLIENTID" to newClientInfo?.cart_client_id?.toLong(), "CLIENTNAME" to newClientInfo?.cart_client_name)
                }

                override fun onPriceTypeSelected(priceId: String) {
                    switchPrice(priceId, null)
                }
            }).apply { setAlignBackground(true) }
        } else {
            switchClientPopup?.updateClientInfo(newClientInfo ?: clientInfo)
        }
        // The popup is shown anchored to the header bar, both on first creation and on later
        // updates.
        switchClientPopup?.showPopupWindow(tabHeaderBar)
    }


    /**
     * 高亮购物车列表行
     */
    private fun highlightAndScrollTo(scrollToFirstPosition: Int?) {
        // A null position changes nothing. For example, position 3 flags only row 3 for the
        // highlight background and scrolls it to the top with zero offset.
        scrollToFirstPosition?.let { firstPosition ->
            //告诉适配器修改item更新效果
            mItemList?.forEachIndexed { index, bean ->
                bean.needHighLightBg = index == firstPosition
            }
            cartAdapter?.notifyDataSetChanged()
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    scrollToFirstPosition,
                    0
            )
        }
    }

    /**
     * A client whose isTravelerClient is true shows only the traveler bar. Other clients also get
     * the last order time, the debt and "name-company" text, with missing parts left blank.
     */
    private fun refreshClientInfo() {
        officialClientLayout.setVisibleOrGone(!clientInfo.isTravelerClient())
        bottomBarLayout.setVisibleOrGone(clientInfo.isTravelerClient())
        //价格类型赋值
        priceChooseItem.setRightText(clientInfo.cart_pricetype_name)

        if (!clientInfo.isTravelerClient()) {
            footerPriceText.text = clientInfo?.mCartInfo?.lastOrderTime ?: ""
            debtAmountText.text = clientInfo.mCartInfo?.debit ?: ""
            clientMessageText.text =
                    "${clientInfo?.cart_client_name ?: ""}-${clientInfo?.companyName ?: ""}"
        }
    }

    /**
     * Requires the selectGoods element, and passes the current warehouse id to the search screen.
     */
    private fun openGoodsSearch() {
        if (hasAuthorization(
                        authorizationElements,
                        AuthorizationPages.CartPage.Elements.selectGoods
                )
        ) {
            startActivityForResult<SearchGoodHomeActivity>(
                    requestCodeSearch,
                    "showCartInfo" to true,
                    "warehouseId" to clientInfo.mStock?.warehouseId?.toLong()
            )
        } else {
            this.showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 渲染购物车汇总信息
     */
    private fun showCartSummary(result: CartInfo?) {
        result?.run {
            this@CartListFragment.goodsAmountText.text = goodsAmountStr ?: 0.toString()
            this@CartListFragment.clientText.setFormattedPrice(goodsKind.toString())
            this@CartListFragment.tipText.setFormattedPrice(totalGoodsNumber.toString())
        }
    }

    /**
     * 绑定header
     */
    private fun bindHeaderBar() {
        tabHeaderBar.run {
            if (clientInfo.isTravelerClient()) {
                selectText?.run {
                    text =
                            "${clientInfo.cart_client_name.orEmpty()}-${clientInfo.cart_pricetype_name.orEmpty()}"
                }
            } else {
                selectText?.run {
                    text =
                            "${clientInfo.cart_client_name.orEmpty()}-${clientInfo.cart_pricetype_name.orEmpty()}"
                }
            }

            if (!hasRelOrder()) {
                selectText?.setOnClickListener {
                    if (switchClientPopup?.isShowing() != true) {
                        showSwitchClientPopup(clientInfo)
                    }
                }
            } else {
                selectText?.setOnClickListener(null)
            }

            if (!clientInfo.isTravelerClient()) {
                rightIcon?.run { visibility = View.VISIBLE }
                checkShowBubble()
            } else {
                rightIcon?.run { visibility = View.INVISIBLE }
            }

            rightIcon?.run {
                setOnClickListener {

                    // Opens sale order records for the current client and warehouse; the client id
                    // string must parse as a Long.
                    startActivityForResult<OrderRecordActivity>(
                            reqCodeBatch,
                            "clientId" to clientInfo?.cart_client_id?.toLong(),
                            "orderType" to "ORDER_TYPE_SALE",
                            "warehouseId" to clientInfo.mStock?.warehouseId?.toLong(),
                            "warehouseName" to clientInfo.mStock?.name
                    )
                }
            }

            leftIcon?.run {
                setOnClickListener { onHomeMenuClick(it) }
            }
        }
    }

    /**
     * 处理购物车商品数量已更新
     *
     * @param result 购物车汇总信息
     */
    private fun updateCartItem(result: CartInfo) {

        /** 是否有更新已经存在购物车的商品. */
        var existCartGoods = false
        //新增时进入
        if (mItemList!!.isNotEmpty() && result.buyInfo != null) {
            result.goodsId?.run {
                val goodsId = this
                //新增时根据itemId遍历选取
                val matchedGoods = mItemList!!.filter { it.buyInfo?.itemId == result.buyInfo?.itemId }.firstOrNull()
                matchedGoods?.run {
                    existCartGoods = true
                    buyInfo?.number = result.buyInfo?.number
                    buyInfo?.itemId = result.buyInfo?.itemId
                    cartAdapter?.notifyItemChanged(mItemList!!.indexOf(matchedGoods))
                }
            }
        }
        if (!existCartGoods) {
            reloadCartListData()
        } else {
            showCartSummary(result)
        }

    }

    /**
     * 显示购物车商品列表
     *
     * @param result 购物车商品列表
     */
    private fun applyCartList(result: CartInfoListBean?) {
        if (result?.goods?.list == null) {
            return
        }

        pageInfo = result.goods?.pageInfo

        // A refresh replaces every row. The list scrolls back to the top only when the first row's
        // itemId has changed, for example when a new item now heads the list.
        if (isRefreshing) {
            //清空并添加新数据、刷新界面
            result.goods?.list?.run {
                //首条商品是否与当前列表不同
                var isHandled = if (this.isNotEmpty() && mItemList?.isNotEmpty() == true) {
                    this[0].buyInfo?.itemId != mItemList?.get(0)?.buyInfo?.itemId
                } else {
                    false
                }
                if (isHandled) {
                    mItemList?.clear()
                    mItemList?.addAll(this)
                    // The same list object that mItemList returns is handed back to the adapter
                    // after being refilled.
                    cartAdapter?.setNewData(mItemList)
                    recyclerView.scrollToPosition(0)
                } else {
                    mItemList?.clear()
                    mItemList?.addAll(this)
                    cartAdapter?.setNewData(mItemList)
                }
            }

            //结束刷新事件
            finishLoadingUi(finishRefresh = true)
            onCartInfoLoaded(result.goods)
            isRefreshing = false

        } else if (cartInfoToggle) {
            //追加数据并通知购物车列表页
            result.goods?.list?.run {
                cartAdapter?.addData(this)

                Bus.post(CartListPage(true))
            }
            onCartInfoLoaded(result.goods)
            cartInfoToggle = false
        }
    }

    /**
     * 更新全选状态
     */
    private fun updateCheckAllState() {
        tvCheckTips.text = "已选：${getSelectedCount()}"
        var selectCount = cartAdapter?.selectedItems?.size
                ?: 0
        val isAll = selectCount >= (cartAdapter?.data?.size ?: 0)
        if (!isAll) {
            checkBoxCheckAll.isChecked = isAll
        }
    }

    /**
     * 分享
     */
    private fun onShareClick(view: View) {
        // 比较结果未被使用
        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
        // Requests the company share QR; the result arrives in onCompanyShareQrResult.
        val companyId = CompanyInfoCache.loadCompanyInfo().companyId
        if (companyId != null) {
            mPresenter.loadShareQr(
                    "web/share-srv/v0/company/qrcode", companyId
            )
        }
    }

    /**
     * 开启批量改数
     *
     * 只对已选中的单规格商品批量改数
     */
    private fun openBatchModify() {
        //修改已选中的条目
        val selectedItems = cartAdapter?.selectedItems
        if (selectedItems.isNullOrEmpty()) {
            ToastUtils.showMessage("请选择商品")
            return
        }
        //获取单规格的商品id
        val cartItemIds: ArrayList<String> = cartAdapter?.selectedItems?.filter {
            !it.isMulti //单规格
        }?.map {
            it.buyInfo?.itemId ?: ""
        }?.toCollection(ArrayList()) ?: ArrayList()
        if (cartItemIds.isEmpty()) {
            ToastUtils.showMessage("没有可修改的单规格商品")
            return
        }
        val intent = Intent(context, BatchModifyNumberActivity::class.java)
            .apply {
                putExtra("cartItemIds", cartItemIds)
            }
        startActivityForResult(intent, batchModifyRequestCode)
        goodsOperateDialog?.dismiss()
    }

    /**
     * 客户信息（添加商品到购物车）
     */
    private fun onSelectClientClick(view: View) {
        // Opens client selection for the current client. The result, under
        // switchClientRequestCode, is handled in onActivityResult.
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            val cartClientId = clientInfo.cart_client_id
            startActivityForResult(
                requireActivity().intentFor<SelectClientActivity>("CLIENTID" to cartClientId?.toLong(),
                    "CLIENTNAME" to clientInfo.cart_client_name),
                switchClientRequestCode)
        } else {
            this.showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 客户信息（已选中）
     *
     */
    private fun onSelectClientDetailClick(view: View) {
        // Same flow as onSelectClientClick, started from the button shown for an already chosen
        // client.
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult(
                requireActivity().intentFor<SelectClientActivity>("CLIENTID" to clientInfo.cart_client_id?.toLong(),
                    "CLIENTNAME" to clientInfo.cart_client_name),
                switchClientRequestCode)
        } else {
            this.showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 关闭刷新、加载
     *
     *
     * @param refreshFinished   刷新完成
     * @param loadMoreFinished  加载更多完成
     * @param enableLoadMore    是否启用加载更多
     * @param state             刷新状态
     */
    private fun onRefreshFinished(refreshFinished: Boolean?,
                                  loadMoreFinished: Boolean?,
                                  enableLoadMore: Boolean?,
                                  state: Int?) {
        // The empty layout's refresh is always finished, while the main layout changes only for
        // flags that are exactly true, and load-more is enabled only for a non-null
        // enableLoadMore.
        emptyRefreshLayout?.finishRefreshing()

        if (refreshFinished == true) {
            refreshLayout.finishRefreshing()
        }

        if (loadMoreFinished == true) {
            refreshLayout.finishLoadmore()
        }

        enableLoadMore?.run {
            refreshLayout.setEnableLoadmore(this)
        }
    }

    /**
     * 购物车（点击结算）
     *
     * @param view
     */
    private fun onCheckoutClick(view: View) {
        //订单商品超过500项时弹出限额提示
        if (cartTotalCount > 500) {
            showGoodsLimitDialog()
        } else {
            //订单金额超过上限时提示，否则进入结算流程
            val amount = goodsAmountText.text?.toString().parseDoubleOrZero()
            val limitManager = AmountLimitManager
            if (amount > limitManager.orderMoneyMax) {
                showTipDialog("订单金额不能超过\n" +
                    NumberFormat.getNumberInstance(Locale.US).format(limitManager.orderMoneyMax)) {}
                return
            }
            mPresenter.loadCheckout("web/order-srv/v2/Cart/Checkout", CheckoutReq())
        }

    }

    /**
     * 更新购物车
     */
    private fun updateShownCartItem(info: CartInfo): Boolean {
        cartInfo = info
        val position = mItemList?.indexOfFirst { it.buyInfo?.itemId == cartInfo?.buyInfo?.itemId }
        val flag = position == null || position != -1
        cartInfo?.run {
            showCartSummary(this)
            //1、进行校验
            if (!flag) {
                return true
            }
            cartInfo.toString()
            val buyInfo = cartInfo?.buyInfo
            if ((buyInfo?.number == null || buyInfo?.number.parseDoubleOrZero() == 0.0)
                && position != null) {
                //删除
                mItemList?.removeAt(position)
                if (mItemList != null && mItemList!!.isEmpty()) {
                    //如果列表为空就刷新整个列表
                    loadAsyncData()
                }
            } else {
                mItemList?.run {
                    forEach {
                        if (it.buyInfo?.itemId == buyInfo?.itemId) {
                            it.buyInfo = buyInfo
                        }
                    }
                }
            }
            cartAdapter?.notifyDataSetChanged()
            syncPriceTypeAndClient()
        }
        return false
    }


    /***购物车列表部分 end  ******/

    /**
     * 初始化刷新机制和列表
     */
    private fun initRefreshAndList() {
        emptyRefreshLayout?.setHeaderView(CommonRefreshView(context))
        refreshLayout.setAutoLoadMore(true)
        //刷新控件设置刷新头布局
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(createItemDecoration())
        //菜单创建器
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        //菜单点击监听器
        recyclerView.setOnItemMenuClickListener(itemClickListener)
        val footView = layoutInflater.inflate(R.layout.layout_item_cart_add_goods_foot,
            recyclerView,
            false)
        footView.setOnClickListener { openGoodsCategory() }
        recyclerView.addFooterView(footView)
        recyclerView.setAdapter(cartAdapter)
        //列表条目点击监听
        cartAdapter?.listener = (object : CartItemActionListener<CartGoodsBean> {
            override fun onAddSubCartGoods(t: CartGoodsBean?, goodsInCartBean: GoodsInCartBean, positon: Int, itemView: View?) {
                // A zero number on an existing item deletes the row on the server; any other
                // change is saved through addCart.
                if (goodsInCartBean.number == 0.0 && !TextUtils.isEmpty(goodsInCartBean.itemId)) {

                    mPresenter?.deleteGoodsFromCart(ApiService.CART_DELETE_GOODS,
                        DeleteGoodsCartReq(goodsInCartBean.itemId))
                } else {
                    addCart(goodsInCartBean)
                }
            }

            // In edit mode, a tap toggles the row's selection; otherwise the row opens in the
            // detail tab.
            override fun onGoodsDetail(t: CartGoodsBean?, positon: Int, itemView: View) {
                if (mItemList?.isNotEmpty() == true) {
                    val cartGoodsBean = mItemList!![positon]
                    if (cartAdapter?.editMode == true) {
                        val selected: Boolean = cartAdapter?.selectedItems?.contains(cartGoodsBean) == true
                        if (selected) {
                            cartAdapter?.selectedItems?.remove(cartGoodsBean)
                        } else {
                            cartAdapter?.selectedItems?.add(cartGoodsBean)
                        }
                        cartAdapter?.notifyDataSetChanged()
                        updateCheckAllState()
                        return
                    } else {
                        gotoGoodsDetail(mItemList!![positon].copyDeep(), false, false)
                    }
                }

            }

            // Behaves like onGoodsDetail, but outside edit mode the detail opens in the order tab.
            override fun onOrderDetail(t: CartGoodsBean?, positon: Int, itemView: View) {
                if (mItemList?.isNotEmpty() == true) {
                    val cartGoodsBean = mItemList!![positon]
                    if (cartAdapter?.editMode == true) {
                        val selected: Boolean = cartAdapter?.selectedItems?.contains(cartGoodsBean) == true
                        if (selected) {
                            cartAdapter?.selectedItems?.remove(cartGoodsBean)
                        } else {
                            cartAdapter?.selectedItems?.add(cartGoodsBean)
                        }
                        cartAdapter?.notifyDataSetChanged()
                        updateCheckAllState()
                    } else {
                        gotoGoodsDetail(mItemList!![positon].copyDeep(), false, true)
                    }
                }
            }

        })
    }

    /**
     * The list and its adapter are prepared before the header and client info are bound, and the
     * edit-mode buttons are wired last.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRefreshAndList()
        // mRefreshViewHolder(): stands nowhere; initRefreshAndList above sets the refresh header
        bindHeaderBar()
        refreshClientInfo()
        cancel.setOnClickListener {
            clearSelection()
        }
        btnOption.setOnClickListener {
            onBatchOperateClick(it)
        }
        checkBoxCheckAll.setOnClickListener {
            onCheckAllClick(it)
        }
    }

    override fun setListeners() {
        initRefreshListener()
        registerBus()
        // Despite the field name, this is the settleAccounts button, and it starts checkout.
        deleteButton.setOnClickListener {
            onCheckoutClick(it)
        }
        searchFilterHeaderBar.searchSch?.setFocusable(false)
        searchFilterHeaderBar.searchSch?.setOnClickListener {
            openGoodsSearch()
        }
        layoutSelectGoods.setOnClickListener {
            openGoodsCategory()
        }
        buttonAddGoodsCart.setOnClickListener {
            openGoodsCategory()
        }
        emptyImage.setOnClickListener {
            onShareClick(it)
        }

        // The scan button is added into dispatchTouchLayout, and its scroll listener is kept for
        // setScrollState.
        scanButton = ScrollDragButton.create(dispatchTouchLayout, R.drawable.s_market_suspendbutton_scan, R.drawable.s_market_suspendbutton_scan_packup, BaseConstant.isShowScanButton, View.OnClickListener {
            checkAddGoodsPermission()
        })
        scrollListener = scanButton?.scrollListener
        // At the very top of the list, CartListPage is posted. Idle states and purely vertical
        // drags forward their state to the scan button, only when it differs from the last one.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    setScrollState(0)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val canScrollUp = recyclerView.canScrollVertically(-1)
                if (!canScrollUp) {
                    Bus.post(CartListPage())
                }

                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollState != recyclerView.scrollState) {
                        setScrollState(recyclerView.scrollState)
                    }
                } else {
                    val mDx1 = dx
                    val mDy1 = dy
                    if (mDx1 == 0 && mDy1 != 0 && scrollState != recyclerView.scrollState) {
                        setScrollState(recyclerView.scrollState)
                    }
                }
            }
        })
        priceChooseItem.setClickAction {
            requireActivity().startActivity<ChoosePriceTypeActivity>("orderClientInfo" to clientInfo)
        }
        stockChooseItem.setClickAction {
            requireActivity().startActivity<ChooseStockActivity>("selete" to clientInfo.mStock, "type" to 1)
        }
        switchClientButton2.setOnClickListener {
            onSelectClientClick(it)
        }
        switchClientButton.setOnClickListener {
            onSelectClientDetailClick(it)
        }

        // These three registrations are undone in onDestroy.
        AuthorizationRepository.addListener(cartListener)
        GoodsChangeNotifier.addListener(goodsCallback)
        AppSettings.addConfigChangeListener(commonListener)
    }

    /**
     * 请求最新的购物车列表
     */
    protected fun requestCartList(force: Boolean, method: (Boolean) -> Unit) {
        // A forced request, or an empty list, resets the in-flight flags and finishes refreshing.
        // The callback receives true in that case; since every caller here forces, it is true on
        // every call.
        var isReset = false
        if (force || mItemList == null || mItemList!!.isEmpty()) {
            cartOperate = false
            isRefreshingCartList = false
            isReset = true
            updateRefreshLayoutState(null, null, isReset)
            cartAdapter?.loadMoreComplete()
        }

        if (!cartOperate && !isRefreshingCartList) {
            isRefreshingCartList = true
            // An empty cursor makes the request start again from the first page.
            cartListReq.after = ""
            method.invoke(isReset)
        }
    }


    // 切换到有效客户后在主线程继续处理
    override fun onCartInfoListLoaded(result: CartInfoListBean) {
        // The switch body runs on the main thread. If the new info has a non-zero client id, the
        // last-time price may also be selected.
        launch(Dispatchers.Main) { onSwitchClientSuccessBody(result) }
        updateCartInfo(result.info)
        if (result.info?.clientId != null && result.info?.clientId != 0L) {
            launch(Dispatchers.Main) {
                selectLastPriceForClient(result.info?.clientId ?: 0)
            }
        }
    }

    /**
     * 处理购物车信息、切换客户和切换价格的返回结果
     * */
    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
        // Cart info, price switches and client switches all update the order context. Only
        // Cart/Info also refreshes warehouses and rows.
        when (path) {
            "web/order-srv/v1/Cart/Info", "web/order-srv/v1/Cart/SwitchPrice", "web/order-srv/v1/Cart/SwitchClient" -> {
                updateCartInfo(result.info)

                // The count event and the cart or empty layout change only for a Cart/Info result
                // while a list request is marked in flight.
                if (isRefreshingCartList && path == "web/order-srv/v1/Cart/Info") {
                    Bus.post(
                            CartNumEvent((result.info?.goodsKind ?: 0L).toString()).apply {
                                module_type = OrderType.sales.key
                            })
                    if (result.goods?.list.isNullOrEmpty()) {
                        cartAdapter?.data?.clear()
                        cartAdapter?.notifyDataSetChanged()
                        showCartOrEmpty(false)
                        // An empty cart with a linked order triggers the cancel-edit click, which
                        // clears the cart on the server.
                        if (hasRelOrder()) {
                            cancelEditOrder.performClick()
                        }
                    } else {
                        showCartOrEmpty(true)
                        showCartSummary(result.info)
                    }
                }
                if (path == "web/order-srv/v1/Cart/Info") {
                    // Warehouse data is refreshed only when there is no linked order, from the
                    // cached list when isLoadable is set, and otherwise from a new request.
                    if (!hasRelOrder()) {
                        if (isLoadable) {
                            isLoadable = false
                            onStockListChanged(StockManager.stockList)
                        } else {
                            StockManager.requestStockList()
                                    .subscribeWithLifecycleBinding(object : SimpleObserver<List<StockBean>>() {
                                        override fun onNext(result: List<StockBean>) {
                                            onStockListChanged(result)
                                        }

                                        override fun onError(e1: Throwable) {
                                            ErrorUtils.showError(e1)
                                        }
                                    }, this@CartListFragment)
                        }
                    }
                    applyCartList(result)
                    if (hasRelOrder()) {
                        selectLastPriceForClient(result.info?.clientId ?: 0)
                    }
                }

                // The scan flag follows whether the cart is editing a linked order.
                BaseConstant.salesScanFlag = hasRelOrder()

            }
        }
    }

    /**
     * Converts the untyped result with a JSON round trip. Any row with status 4 triggers the stock
     * warning, and confirming closes the switch popup and reloads after 300 ms.
     */
    override fun onDataResult(data: Any) {
        // 有库存不足的商品时提示，确认后刷新购物车
        val cart = JsonUtils.fromJson(JsonUtils.toJson(data), CartInfoListBean::class.java)
        val nostock = cart?.goods?.list?.firstOrNull { it.goodsStatus == 4 }
        if (nostock != null) {
            RedTipDialog.create(activity, "部分商品库存不足", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    switchClientPopup?.dismiss()
                    refreshLayout.postDelayed({
                        reloadCartListData()
                    }, 300L)
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true, btnStyle = 1).show()
        }

    }

    /**
     * The share layout is filled first and handed to the dialog fragment as its QR view.
     */
    override fun onCompanyShareQrResult(path: String, result: CompanyShareQrResp) {

        var shareQrView = fillShareLayout(result)
        val shareFragment = ShopScanFragment.newInstance(result)
        shareFragment.qrView = shareQrView
        shareFragment.show(childFragmentManager, "ShopScanFragment")

    }

    override fun onStockListResult(data: List<StockBean>) {
        // For example, one warehouse hides the picker and two show it; other screens learn the
        // same thing through StockChange.
        BaseConstant.initialized = data.size > 1
        stockChooseItem.setVisibleOrGone(BaseConstant.initialized)
        Bus.post(StockChange(BaseConstant.initialized))
    }


    /**
     * Picks the warehouse matching BaseConstant.cartTime, then the one with isDefault 1, then the
     * first; an empty list yields null. On the first selection the server switch is skipped. The
     * choice is always written back to clientInfo and AppSettings.
     */
    override fun onStockListChanged(data: List<StockBean>) {
        AppSettings.stocks = data.toMutableList()
        val select = data.firstOrNull { it.warehouseId.toLong() == BaseConstant.cartTime }
                ?: data.firstOrNull { it.isDefault == 1 }
                ?: data.firstOrNull()

        if (select != selectedStock) {
            val first = selectedStock == null
            selectedStock = select
            select?.let { Bus.post(ChooseStock(it, 1)) }

            BaseConstant.cartTime = selectedStock?.warehouseId?.toLong() ?: 0L
            BaseConstant.userName = selectedStock?.name ?: ""
            if (!first) {
                mPresenter.switchWarehouse(selectedStock?.warehouseId ?: 0)
            }
        }
        clientInfo.mStock = selectedStock
        AppSettings.selectedStock = selectedStock

        switchClientPopup?.updateClientInfo(clientInfo)
        stockChooseItem.rightText = clientInfo.mStock?.name
    }



    /**
     * Any pending hide is cancelled first, and a delay of zero or less only cancels it.
     */
    fun postDelayedAction(delayMillis: Long) {
        handler.removeCallbacks(delayedRemoveTask)

        if (delayMillis > 0) {
            handler.postDelayed(delayedRemoveTask, delayMillis) // 延迟指定时间后执行
        }
    }


    override fun onCheckoutResult(path: String, result: CheckoutBean) {
        // Checked in order: invalid goods, changed goods, then goods below the selling price
        // limit. The first non-empty list stops checkout, and only a clean result reaches the
        // cashier.
        when (path) {
            "web/order-srv/v2/Cart/Checkout" -> {
                //结算
                if (!result.invalidGoods.isNullOrEmpty()) { //    有失效商品
                    showInvalidGoods(result)
                    return
                }

                if (!result.changeGoods.isNullOrEmpty()) { //    有调价商品
                    showPriceChangedDialog(result)
                    return
                }
                if (!result.sellPriceListGoods.isNullOrEmpty()) {
                    showPriceLimitDialog()
                    reloadCartListData()
                    return
                }
                startCashier(result)
            }
        }
    }

    override fun onDraftReqResult(path: String, result: DraftReq) {
        when (path) {
            "web/order-srv/v1/Cart/SaveAsDraft" -> {
                // A saved draft empties the cart on the server side, so the list is reloaded.
                reloadCartListData()
            }
        }
    }

    override fun onCommonCartInfoResult(
        path: String,
        result: CartInfo
    ) {
        // Delete and clear results always reload. A save marked as coming from the PDA reloads;
        // any other save is merged in place by updateCartItem.
        when (path) {
            ApiService.CART_DELETE_GOODS -> {
                reloadCartListData()
            }
            ApiService.CART_SAVE_GOODS -> {
                if (result.isByPda != null && result.isByPda!!) {
                    reloadCartListData()
                } else {
                    updateCartItem(result)
                }
            }
            "web/order-srv/v1/Cart/Clear" -> {
                reloadCartListData()
            }
        }
    }

    /**
     * Binds views by id. Several fields are named differently from their ids: deleteButton is
     * settleAccounts, orderButton is saveDraftOrder, emptyImage is image_xcx, filterImage is
     * imageQr, clientText is goodsKind, tipText is totalGoodsNumber and footerPriceText is the
     * last order time.
     */
    override fun initViews(view: View) {
        tvUserNameText = view.findViewById(R.id.tvUserName)
        titleContainer=view.findViewById(R.id.title_container)
        companyNameText = view.findViewById(R.id.tv_company_name)
        filterImage = view.findViewById(R.id.imageQr)

        shareShowLayout=view.findViewById(R.id.shareShowLayout)
        tabHeaderBar = view.findViewById(R.id.mTabHeaderBar)
        searchFilterHeaderBar = view.findViewById(R.id.mSearchFilterHeaderBar)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        goodsAmountText = view.findViewById(R.id.goodsAmount)
        clientLayout = view.findViewById(R.id.layoutCount)
        clientText = view.findViewById(R.id.goodsKind)
        tipText = view.findViewById(R.id.totalGoodsNumber)
        orderButton = view.findViewById(R.id.saveDraftOrder)
        deleteButton = view.findViewById(R.id.settleAccounts)

        emptyImage = view.findViewById(R.id.image_xcx)
        centerXcxText = view.findViewById(R.id.centerXCX)
        clientMessageText = view.findViewById(R.id.tv_client_message)
        switchClientButton = view.findViewById(R.id.switchClientButton)

        businessTimeTipText = view.findViewById(R.id.bussinessTimeTip)
        footerPriceText = view.findViewById(R.id.cart_client_last_order_time)
        debtAmountTipText = view.findViewById(R.id.debt_amount_tip)
        debtAmountText = view.findViewById(R.id.debt_amount)
        officialClientLayout = view.findViewById(R.id.officialClient)

        travelerMessageText = view.findViewById(R.id.tv_traveler_message)
        switchClientButton2 = view.findViewById(R.id.switchClientButton2)
        bottomBarLayout = view.findViewById(R.id.travelerClient)

        priceChooseItem = view.findViewById(R.id.price_choose)
        stockChooseItem = view.findViewById(R.id.stock_choose)
        emptyRefreshLayout = view.findViewById(R.id.refreshLayoutEmpty)


        selectAllIcon = view.findViewById(R.id.iamge_icon_kssk)
        moreText = view.findViewById(R.id.tvQuickAmount)
        layoutQuickReceiptReturn = view.findViewById(R.id.QuickReceiptReturn)

        tvSelectGoods = view.findViewById(R.id.tvSelectGoods)
        layoutSelectGoods = view.findViewById(R.id.layoutSelectGoods)

        imageIconDraft = view.findViewById(R.id.image_icon_tqcgd)
        checkoutView = view.findViewById(R.id.tv_draf)
        layoutLoadFromDraft = view.findViewById(R.id.layoutLoadFromDraft)

        buttonAddGoodsCart = view.findViewById(R.id.buttonAddGoodsCart)
        bottomLayout2 = view.findViewById(R.id.layout_bottom)

        editOrderNum = view.findViewById(R.id.editOrderNum)
        cancelEditOrder = view.findViewById(R.id.canceleditOrder)
        editOrderLayout = view.findViewById(R.id.relayoutEditOrder)

        tvCheckTips = view.findViewById<TextView>(R.id.tvCheckTips)
        bottomLayout = view.findViewById<RelativeLayout>(R.id.layoutTips)
        bubbleTitle = view.findViewById<TextView>(R.id.bubble_title)
        bubbleCloseText = view.findViewById<TextView>(R.id.bubble_tvClose)
        bubbleLayout = view.findViewById(R.id.mBubblePopupWindow)

        checkBoxCheckAll = view.findViewById<CheckBox>(R.id.checkBoxCheckAll)
        checkoutTipText = view.findViewById<TextView>(R.id.tv_checkout_tip)
        cancel = view.findViewById<Button>(R.id.cancel)
        btnOption = view.findViewById<Button>(R.id.btnOption)
        optionLayout = view.findViewById<RelativeLayout>(R.id.option_layout)
        layoutBottomOption = view.findViewById(R.id.layoutBottomOption)


        dispatchTouchLayout = view.findViewById(R.id.mDispatchTouchRelativeLayout)
        cartListLayout = view.findViewById(R.id.mLayoutCartList)
        emptyLayout = view.findViewById(R.id.mLayoutEmpty)
        // Set last, after every lateinit view above is assigned.
        isViewCreated = true

    }

    /**
     * The selection is cleared and the last-price preference read before authorization is
     * requested; loading then continues in onAuthorizationElementsResult.
     */
    override fun loadAsyncData() {
        clearSelection()
        hasMoreData = AppPrefsUtils.getBoolean("select_last_price")
        mPresenter?.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.SaleCartPage.pageName, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scan (requestCodeScan) carries the scanned code in the "ScanQRCode" extra; a non-null value
        // becomes lastKeyword and is searched as a barcode.
        if (requestCode == requestCodeScan) {
            if (data != null) {
                lastKeyword = data.getStringExtra("ScanQRCode")
                lastKeyword?.run {
                    val barCodeReq = BarCodeReq()
                    barCodeReq.barcode = this
                    mPresenter?.findGoodsByBarCode("web/goods-srv/v2/search/SearchGoods", barCodeReq)
                }
            }

            // An empty or absent scan result clears clientId and hasLoaded.
            if (data == null || data.getStringExtra("ScanQRCode").isNullOrEmpty()) {
                clientId = null
                hasLoaded = false
            }
        } else if (requestCode == reqCodeBatch || requestCode == cashierRequestCode || requestCode == requestCodeSearch || requestCode == goodsDetailRequestCode) {
            // 这些请求返回后无需处理
        } else if (requestCode == cartRequestCode) {
            // Returning from a detail opened with cartRequestCode opens the scanner again.
            startScan()
        } else if (requestCode == switchClientRequestCode || requestCode == requestCodeSelectClient) {
            if (data != null) {
                // The chosen client must carry a non-null clientId. The cart then switches client
                // and the popup closes.
                val client = data.getSerializableExtra("Client") as Client?
                if (client != null && client.clientId != null) {
                    client.clientId!!.toLong()
                    switchClient(client)
                    switchClientPopup?.dismiss()
                }
            }
        } else if (requestCode == batchPriceRequestCode) {
            // Both batch screens clear the selection and reload only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                clearSelection()
                reloadCartListData()
            }
        } else if (requestCode == batchModifyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                clearSelection()
                reloadCartListData()
            }
        }
    }

    /**
     * Stores the elements, updates the enabled state of the views, starts the data reload and sets
     * the scan tone from the scan element.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authElementsPending = true
            authorizationElements = result
            updateAuthorizationView()
            reloadData()
            BaseConstant.scanToneEnabled = hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.scan)
        }
    }


    /**
     * 任务: 收到商品数据后，对其进行处理
     */
    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        // Exactly one result that is multi-spec, or any single result when continuous scanning is
        // off, opens detail. Under continuous scanning, detail uses request code 0, so its return
        // is ignored; otherwise cartRequestCode reopens the scanner. Every other case, including
        // an empty list, shows the add dialog.
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            goodsBeanList.list?.let {
                if (it.size == 1 && (it[0].isMulti == true || !AppSettings.continuousSweepCode)) {
                    if (AppSettings.continuousSweepCode) {
                        openGoodsDetail(defaultDetailRequestCode, it)
                    } else {
                        openGoodsDetail(cartRequestCode, it)
                    }
                } else {
                    //跳转结果页筛选列表
                    val fragment = ScanAddCartDialogFragment.newInstance(it)
                    // With continuous scanning, the list reloads only when the callback's flag is
                    // false; otherwise every dismissal reloads it.
                    fragment.onDissmissCallBack = { dismiss ->
                        if (AppSettings.continuousSweepCode) {
                            if (!dismiss) {
                                reloadCartListData()
                            }
                        } else {
                            reloadCartListData()
                        }
                    }
                    fragment.show(childFragmentManager, "ScanAddCartDialogFragment")
                }
            }
        }
    }


    /**
     * 任务: 收到加入购物车数据后，对其进行处理
     */
    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        // When the requested unit exists in the goods units and the server has a last price for
        // this goods id, the unit and price are replaced with the last values. The detail
        // reference is cleared before the add is posted with the PDA flag, so its save result
        // reloads the list.
        if (path == ApiService.GOODS_LIST_IN_CART) {
            val params = result.params as GoodsInCartBean?
            val goods = params?.parameter as GoodsDetailBean
            goods.let { tempGoods ->
                params?.let { param ->
                    param.goodsId?.toLong()?.let { goodsId ->
                        tempGoods.goodsUnit?.find { goodsUnitElement ->
                            goodsUnitElement.unitId == param.unitId
                        }?.let {
                            result.lastPrices?.let { lastPrice ->
                                lastPrice[goodsId.toString()]?.let { lastCartBean ->
                                    param.unitId = lastCartBean.lastUnitId
                                    param.price = lastCartBean.lastPrice.toString()
                                }
                            }
                        }
                        param.parameter = null
                        startAddGoodsCartByPda(param, true, null)
                    }
                }
            }
        }
    }


    /**
     * 任务: 请求发生错误时进行的处理
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // A failed refresh empties the rows. Every Cart/Info failure then finishes loading,
        // re-enables load-more and shows the cart or empty layout according to the rows left, and
        // still passes through to the base handler.
        path?.let {
            when (it) {
                "web/order-srv/v1/Cart/Info" -> {
                    if (isRefreshing) {
                        mItemList?.clear()
                        cartAdapter?.notifyDataSetChanged()
                        showCartOrEmpty(false)
                    }
                    // Both flags are cleared on every failure, so a failed refresh leaves
                    // isRefreshing false.
                    isRefreshing = false
                    cartInfoToggle = false
                    finishLoadingUi(null, true, true)
                    if (mItemList?.isNotEmpty() == true) {
                        showCartOrEmpty(true)
                    } else {
                        showCartOrEmpty(false)
                    }
                }

                "web/ucenter-srv/v0/auth/elements" -> {
                    // An authorization failure still reloads the cart and is reported as handled.
                    authElementsPending = true
                    reloadCartListData()
                    return true
                }

                "web/order-srv/v2/Cart/Checkout" -> {
                    // A warehouse or stock error with a message shows it and reloads when closed.
                    // Two specific codes reload silently, and any other checkout error returns
                    // false without the base handler.
                    if (code == HttpErrorCode.ERROR_CODE_WAREHOUSE_UNAVAILABLE || code == HttpErrorCode.ERROR_CODE_STOCK_NOT_ENOUGH) {
                        if (!text.isNullOrEmpty()) {
                            showErrorDialog(text) {
                                reloadCartListData()
                            }
                            return true
                        }
                    }
                    if (code == 111001401L || code == 111002410L) {
                        reloadCartListData()
                        return true
                    }
                    return false
                }
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * 任务: 收到可售价格数据后，对其进行处理
     */
    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        // Builds the selectable price list and fixes the current choice: without the pricetypeList
        // element only the current type is kept. A missing or unlisted current id falls back to
        // the list's default. For example, with permission and list [A default, B], a current id C
        // becomes A.
        result.prices?.toMutableList()?.let { pricesList ->
            val finalList: ArrayList<PriceTypeBean> = ArrayList()
            // The last-time price type is kept out of the list, but it can still set priceTypeId when
            // it is the default.
            pricesList.asSequence().filter { it.enabled == true }.forEach { item ->
                if (!isTravelerLastTimePrice(item.priceTypeId?.toString())) {
                    if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.pricetypeList)) {
                        finalList.add(item)
                    } else {
                        if (clientInfo.cart_pricetype_id == item.priceTypeId?.toString()) {
                            finalList.add(item)
                        }
                    }
                }
                // The default type id is stored globally even when that type was left out of the
                // list.
                if (item.isDefault == true) {
                    AppSettings.priceTypeId = item.priceTypeId
                }
            }
            if (isTravelerLastTimePrice(clientInfo.cart_pricetype_id)) {
                clientInfo.cart_pricetype_id = null
            }
            clientInfo.pricesList = finalList
            if (clientInfo.cart_pricetype_id.isNullOrEmpty() || !hasPriceType()) {
                clientInfo.pricesList
                    ?.asSequence()
                    ?.filter { it.isDefault == true }
                    ?.firstOrNull()
                    ?.let { clientInfo.cart_pricetype_id = it.priceTypeId?.toString() }
            }
            clientInfo.pricesList
                ?.asSequence()
                ?.filter { it.priceTypeId?.toString() == clientInfo.cart_pricetype_id }
                ?.firstOrNull()
                ?.let { clientInfo.cart_pricetype_name = it.priceName }
            // After the choice is settled, the header and client views are rebound and any change
            // is broadcast.
            bindHeaderBar()
            refreshClientInfo()
            syncPriceTypeAndClient()
        }
    }

    // 反注册增添购物车生命周期
    override fun onDestroy() {
        // Mirrors setListeners and registerBus, and also cancels a pending bubble hide.
        Bus.removeSubscriptions(this)
        AuthorizationRepository.removeListener(cartListener)
        GoodsChangeNotifier.removeListener(goodsCallback)
        AppSettings.removeConfigChangeListener(commonListener)
        handler.removeCallbacks(delayedRemoveTask)
        super.onDestroy()
    }

    /**
     * 任务: 收到本地商品数据后，对其进行处理
     */
    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        // In quick-add mode a dialog adds the library goods and reloads when it returns. Otherwise
        // the create screen opens, and isEditing makes the next onResume reopen the scanner.
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            val isQuick = SettingManager.settingResultInfo.operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuick) {
                val fragment = ScanAddGoodsDialogFragment.newInstance(goods)
                fragment.backMethod = {
                    reloadCartListData()
                }
                fragment.show(childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                val editOrCreate = Intent(context, GoodsCreateOrEditActivity::class.java)
                editOrCreate.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                editOrCreate.putExtra("goodsInLib", goods)
                startActivity(editOrCreate)
                isEditing = true
            }
        }
    }

    /**
     * 任务: 页面恢复时，对其进行处理
     */
    override fun onResume() {
        // Each pending flag is consumed once per resume: the sale setting is loaded unless a stock
        // check is pending, then a reload, a scanner restart or a redraw follows as flagged.
        super.onResume()

        if (!isCheckingStock)
            mPresenter?.loadSaleSetting()
        else
            isCheckingStock = false

        if (isNoMoreData) {
            isNoMoreData = false
            reloadCartListData()
        }

        if (isEditing) {
            isEditing = false
            startScan()
        }
        if (isEmptyState) {
            isEmptyState = false
            cartAdapter?.notifyDataSetChanged()
        }
    }

    // 加入购物车
    fun addCart(params: GoodsInCartBean) {
        // Saves the item; a null callback value triggers a full reload.
        mPresenter.commonPostAddGoodsCart(ApiService.CART_SAVE_GOODS, params) {
            if (null == it) {
                reloadCartListData()
            }
        }
    }

    // 列表中存在准备加入的商品时 添加商品数量
    fun addCartItem(params: GoodsInCartBean, goodsDetailBean: GoodsDetailBean?) {
        // The row is matched by goodsId. The number goes up by one only when the current number is
        // at least the minimum order amount: for example, 3 with minimum 2 gives 4, while with
        // minimum 5 the number is left unchanged. Price and unit come from the row, and that row
        // is highlighted.
        mItemList?.find { it.goodsId == params.goodsId }?.apply {
            params.itemId = buyInfo?.itemId

            val orgBuyNum = (buyInfo?.number).toDoubleOrZeroLegacy()
            val transferMinNum = MinOrderAmountHelper.getMinOrderAmountText(goodsDetailBean)
            val minOrderNum = transferMinNum.parseDoubleOrZero()
            if (orgBuyNum >= minOrderNum) {
                params.number = orgBuyNum + 1
            }
            params.price = buyInfo?.price
            params.unitId = buyInfo?.unit?.unitId
            startAddGoodsCartByPda(params, false, mItemList?.indexOf(this))
        }
            ?: run {
                // For new goods under the last-time price type, last prices are fetched first and
                // the add continues in onCommonGoodsListInCartResResult; otherwise the add is
                // posted directly.
                if (BaseConstant.salesCode == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    params.goodsId?.toLong()?.let { goodsId ->
                        val url = ApiService.GOODS_LIST_IN_CART
                        val goodsListInCartReq = GoodsListInCartReq()
                        goodsListInCartReq.goodsIds = ArrayList()
                        goodsListInCartReq.goodsIds?.add(goodsId)
                        params.parameter = goodsDetailBean
                        mPresenter.loadGoodsListInCart(url, goodsListInCartReq, params)
                    }
                } else {
                    startAddGoodsCartByPda(params, false, null)
                }
            }
    }


    /**页面是否有跟过单*/
    private fun hasRelOrder(): Boolean {
        // True when the cart has a linked order; a null relOrder gives null here and therefore
        // false.
        var localCartType = clientInfo.mCartInfo?.relOrder?.toString()
        return !TextUtils.isEmpty(localCartType)
    }

    /**
     * True only when the current price type id appears in the loaded price list.
     */
    fun hasPriceType(): Boolean {
        var pricesResult = clientInfo.pricesList?.filter { it.priceTypeId?.toString() == clientInfo.cart_pricetype_id }
        return !pricesResult.isNullOrEmpty()
    }

    private fun showPriceLimitDialog() {
        showErrorDialog("售价低于商品的【销售限价】 ，不允许下单", 2, "我知道了")
    }

    private fun updateSwipeEnabled() {
        // Swipe menus work only outside edit mode; a null adapter also disables them.
        recyclerView.setSwipeItemMenuEnabled(cartAdapter?.editMode == false)
    }

    private fun getSelectedCount(): Int {
        return cartAdapter?.selectedItems?.size ?: 0
    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : LinearRvItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The position equal to the data size is the footer added in initRefreshAndList,
                // so with 5 rows, position 5 gets a 60dp bottom offset.
                when (parent.getChildLayoutPosition(view)) {
                    cartAdapter?.data?.size -> {
                        outRect.set(outRect.left, outRect.top, outRect.right, DisplayUtils.dpToPx(60f))
                    }
                }
            }
        }
    }

    /**
     * Refreshes the totals, removes the row with the given itemId if present, posts the new kinds
     * count, redraws the list and reports the idle scroll state.
     */
    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) {
        showCartSummary(result)

        mItemList?.run {
            indexOfFirst { it.buyInfo?.itemId == itemId }.let { index ->
                if (index >= 0) {
                    removeAt(index)
                }
            }
        }

        // 通知购物车商品种类数量
        val newEvent = CartNumEvent((result.goodsKind ?: 0L).toString())
        newEvent.module_type = OrderType.sales.key
        Bus.post(newEvent)

        cartAdapter?.notifyDataSetChanged()
        setScrollState(0)
    }

    internal fun switchClient(client: Client?) {
        requestCartList(true) {
            val req = CartInfoReq(businessId = client?.clientId)
            // 非零客户时重置价格类型
            if (hasMoreData) {
                if (client?.clientId != 0L) {
                    req.priceTypeId = -1L
                }
            }
            mPresenter.switchClient(req)
        }
    }

    /**
     * A full reload from the first page with a fresh request and page info. isRefreshing takes the
     * reset flag, so applyCartList replaces the rows.
     */
    fun reloadCartListData() {
        requestCartList(true) {
            isRefreshing = it
            val req = CartListReq()
            req.orderType = OrderType.sales.key
            cartListReq = req
            pageInfo = PageInfo()
            getFragmentTag()
            mPresenter?.loadCartList("web/order-srv/v1/Cart/Info", cartListReq = cartListReq)
        }
    }

    /** 在主线程更新刷新控件状态 */
    private fun updateRefreshLayoutState(enable: Boolean?, finishLoadMore: Boolean?, finishRefresh: Boolean?) {
        // Runs onRefreshFinished on the main thread, with the same argument reordering as
        // finishLoadingUi; errors are swallowed.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onRefreshFinished(finishRefresh, finishLoadMore, enable, null) }, { })
    }

    private fun hideBubblePopup() {
        bubbleLayout.setVisibleOrGone(false)
    }

    /**
     * These click helpers all open the same batch-operation dialog.
     */
    private fun onOptionViewClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onOptionTextClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onOptionIconClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onOptionLayoutClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onOperateViewClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onOperateTextClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onSubmitViewClick(view: View) {
        onCheckoutClick(view)
    }

    private fun onMoreViewClick(view: View) {
        onBatchOperateClick(view)
    }

    private fun onClearCartClick(view: View) {
        // The clear result arrives in onCommonCartInfoResult, which reloads the list.
        mPresenter.clearCart("web/order-srv/v1/Cart/Clear")
    }

    private fun onHomeMenuClick(view: View) {
        Bus.post(HomeMenuEvent())
    }

    private fun onStockRefresh(event: StockRefreshEvent) {
        // Reloads the warehouse list; the result arrives in onStockListResult.
        mPresenter.loadStockList("web/stock-srv/v0/warehouse/list")
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override fun injectOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    companion object {
        /**
         * Shared by every instance; checkShowBubble shows the replenish bubble only while it is
         * false.
         */
        private var loadFlag = false
        private val TAG: String = CartListFragment::class.java.simpleName

        var needRefresh: Boolean = false

        fun getLoadFlag(): Boolean {
            return loadFlag
        }

        fun setCartFlag(flag: Boolean) {
            loadFlag = flag
        }

        fun getFragmentTag(): String {
            return TAG
        }
    }

}
