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

/**
 * desc : 采购清单 fragment
 */

class CartListFragment : BaseCartMvpFragment() {

    @Volatile
    private var cartCount: Int = 0
    private var cartInfo: CartInfo? = null

    // 是否在加载更多
    private var isLoadingMore: Boolean = false

    // 是否在下拉刷新
    private var isRefreshing: Boolean = false

    private var pageInfo: PageInfo? = null

    private var switchClientPopupWindow: CartSwitchClientPopuWindow? = null

    private var stockBean: StockBean? = null

    private var busSubscribed: Boolean = false

    private var switchClientButton: Button? = null
    private var enterCasherBtn: Button? = null

    private var isCheckStockRequest: Boolean = false

    private var headerView: View? = null

    //是否全选
    @Volatile
    private var isAllChecked: Boolean = false

    private var footerView: View? = null
    private var statusText: TextView? = null
    private var clientMessage: TextView? = null
    private var cartClientLastOrderTime: TextView? = null
    private var companyItemView: CommonTextItemView? = null
    private var clientItemView: CommonTextItemView? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null

    private var isEditMode: Boolean = false//是否编辑模式 默认false

    private var floatingButton: ScrollDragButton? = null

    private var scanCode: String? = null

    private var selectLastPrice: Boolean = false// 是否选择的上次进价

    private var hasLoadedData: Boolean = false

    private var authorizationElements: AuthorizationElements? = null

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
    private lateinit var refreshLayoutEmpty: TwinklingRefreshLayout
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
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerView: SwipeRecyclerView
    private lateinit var searchFilterHeaderBar: SearchFilterSubHeaderBar
    private lateinit var toolbar: SelectLayoutMarketHeaderBar
    private lateinit var layoutCartContent: View
    private lateinit var layoutCartEmpty: View

    /**
     * Each request code is distinct, so activity results can be told apart.
     */
    private val addGoodsRequestCode = 100
    private val scanRequestCode = 200
    private val clientRequestCode = 300
    private val stockRequestCode = 400
    private val cashierRequestCode = 500
    private val editCartRequestCode = 600
    private val refreshRequestCode = 700

    @Volatile
    private var cartListReq: CartListReq = CartListReq().apply { orderType = OrderType.purchase.key }

    @Volatile
    private var cartOrderClientInfo = CartOrderClientInfo()

    private var goodsInCartMap = hashMapOf<Long, GoodsInCartBean>()

    private var cartAdapter: CartListAdapter? = CartListAdapter(itemList = ArrayList())

    private var itemList: MutableList<CartGoodsBean>? = ArrayList()

    private var highlightPosition: Int = -1

    private val authListener = object : AuthorizationRepository.AuthListener {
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

    private val goodsListener = object : GoodsChangeListener {
        override fun onGoodsChanged(goodsId: Long) {
            // Only goods that are in the loaded cart rows mark the list as all checked; changes to
            // other goods are ignored.
            val orderCartItem = getMItemList()?.find { it.goodsId == goodsId }
            if (orderCartItem != null) {
                setAllChecked(true)
            }
        }

        override fun onGoodsAdded(goodsId: Long) {}

        override fun onGoodsRemoved(goodsId: Long) {}
    }

    private var commonListener = object : CommonListener {
        override fun onCustomNumberEnabled(enableCustomNumber: Boolean) {
            // Switching custom numbering on or off reloads the cart data.
            refreshCartData(true)
        }
    }

    private val refreshListenerAdapter = object : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            // On the last page the footer is closed at once and no request is sent.
            if (isLastPage()) {
                refreshLayout?.finishLoadmore()
                return
            }
            // The flag is set inside the delayed block, so it is true only once the request is
            // actually made.
            runDelayed(500L) {
                isLoadingMore = true
                mPresenter?.initCartData(cartListReq)
            }
        }

        // Pull-to-refresh waits 1000 ms, twice the load-more delay, before reloading.
        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            runDelayed(1000L) {
                isRefreshing = true
                reloadCartListData()
            }
        }
    }

    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            val menuHeight = resources.getDimensionPixelSize(
                com.kotlin.goodscenter.R.dimen.theme_dimes_form_item_general_height_60dp
            )
            val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
            val disableMaxRect = DisplayUtils.getDimensionResPixels(R.dimen.dp_29)
            val disableRadius = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
            // The order item is as wide as a row is tall, so with menuHeight for the delete item
            // both buttons are square.
            val disableItemWidth = menuHeight
            val disableItem = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(textSize).width(disableMaxRect).height(disableRadius).endConfig().buildRect("同品", 0)

            swipeRightMenu.run {
                addMenuItem(SwipeMenuItem(activity).setBackground(R.drawable.ic_action_goods_edit_blue).setText("下单").setTextSize(textSize).setTextColor(Color.WHITE).setWidth(disableItemWidth).setHeight(-1).setImage(disableItem))
                addMenuItem(SwipeMenuItem(activity).setBackground(R.drawable.ic_action_delete).setText("删除").setTextSize(textSize).setTextColor(Color.WHITE).setWidth(menuHeight).setHeight(-1))
            }
        }
    }

    private val menuClickListener = OnItemMenuClickListener { menuBridge, position ->
        onSwipeMenuItemClick(menuBridge, position)
    }

    private fun showCartSummary(result: CartInfo?) {
        // Fails fast when the view has not been bound yet.
        goodsAmount
        if (result != null) {
            // A missing goodsAmountStr is shown as "0" rather than left blank.
            goodsAmount.text = (result.goodsAmountStr ?: 0).toString()
            goodsKind.setFormattedPrice(result.goodsKind.toString())
            totalGoodsNumber.setFormattedPrice(result.totalGoodsNumber.toString())
        }
    }

    /**
     * The view's parent must be a RelativeLayout, or the cast throws ClassCastException. Any
     * existing top margin is replaced by 40dp.
     */
    private fun addTopMargin(showView: View) {
        (showView.layoutParams as RelativeLayout.LayoutParams).topMargin =
            resources.getDimension(R.dimen.theme_dimes_common_40dp).toInt()
    }

    private fun updateCartItem(result: CartInfo) {
        var canFindItem = false
        // An empty list, or a result without buyInfo or goodsId, cannot be matched to a row, so
        // the whole list is reloaded instead.
        if (getMItemList()!!.isEmpty() || result.buyInfo == null || result.goodsId == null) {
            reloadCartListData()
            return
        } else {
            // Only the first row with the same buyInfo itemId is patched. Of its fields, only
            // number and itemId are copied, and only that row is redrawn.
            getMItemList()!!.filter { it.buyInfo?.itemId == result.buyInfo?.itemId }.firstOrNull()
                ?.let {
                    it.buyInfo?.number = result.buyInfo?.number
                    it.buyInfo?.itemId = result.buyInfo?.itemId
                    getCartAdapter()?.notifyItemChanged(getMItemList()!!.indexOf(it))

                    canFindItem = true
                }
            // A result whose itemId is not on the loaded pages triggers a full reload. The summary
            // is refreshed only after a successful in-place update.
            if (!canFindItem) {
                reloadCartListData()
            } else {
                showCartSummary(result)
            }
        }
    }

    private fun fillOrderClientInfo(cartInfo: CartInfo) {
        cartOrderClientInfo.mCartInfo = cartInfo
        // Null ids stay null instead of becoming the string "null".
        cartOrderClientInfo.cart_pricetype_id = cartInfo.priceTypeId?.toString()
        cartOrderClientInfo.cart_client_id = cartInfo.clientId?.toString()
        cartOrderClientInfo.cart_client_name = cartInfo.clientName
        cartOrderClientInfo.companyName = cartInfo.companyName
        cartOrderClientInfo.remark = cartInfo.remark
    }

    private fun updateCartList(result: CartInfoListBean?) {
        // A response without a goods list returns here, so pageInfo and the refresh and load-more
        // flags keep their previous values.
        if (result == null || result.goods?.list == null) {
            return
        }
        pageInfo = result.goods?.pageInfo
        // Only one of the flags is handled per response, and refresh is checked first. If neither
        // is set, only pageInfo is updated.
        if (isRefreshing) {
            result.goods?.list?.let { list ->
                // 首项变化说明清单已更换，需要回到顶部
                val isNewList = if (list.isNotEmpty() && getMItemList()?.isNotEmpty() == true) {
                    // Both lists must be non-empty to compare their first itemIds. Otherwise the
                    // list counts as unchanged and keeps its scroll position.
                    list[0].buyInfo?.itemId != getMItemList()?.get(0)?.buyInfo?.itemId
                } else {
                    false
                }
                // Both branches replace the rows in the same way; a new list also jumps back to
                // the first row.
                if (isNewList) {
                    getMItemList()?.clear()
                    getMItemList()?.addAll(list)
                    getCartAdapter()?.setNewData(getMItemList())
                    mRecyclerView.scrollToPosition(0)
                } else {
                    getMItemList()?.clear()
                    getMItemList()?.addAll(list)
                    getCartAdapter()?.setNewData(getMItemList())
                }
            }
            refreshLayout.finishRefreshing()
            refreshLayoutEmpty.finishRefreshing()
            showCartInfo(result.goods)
            isRefreshing = false
        } else if (isLoadingMore) {
            // Load-more appends the page to the adapter and announces it with CartListPage(true)
            // on the bus.
            result.goods?.list?.let { list ->
                getCartAdapter()?.addData(list)
                Bus.send(CartListPage(true))
            }
            showCartInfo(result.goods)
            isLoadingMore = false
        }
    }

    private fun startQrScan() {
        // Any code left from an earlier scan is cleared before the scanner opens, so a new result
        // cannot be confused with it.
        scanCode = null
        isScanStarted = true
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), HwScanQRCodeActivity::class.java, arrayOf()),
            scanRequestCode
        )
    }

    private fun highlightItem(scrollToFirstPosition: Int?) {
        // A null position does nothing. Otherwise exactly one row, the one at that index, is
        // highlighted, and an index outside the list highlights none.
        scrollToFirstPosition?.let { position ->
            getMItemList()?.forEachIndexed { index, item ->
                item.needHighLightBg = (index == position)
            }
            getCartAdapter()?.notifyDataSetChanged()
            // The cast assumes the list uses a LinearLayoutManager; another manager throws here.
            val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
            // An offset of 0 puts the highlighted row at the top edge of the list.
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }
}
