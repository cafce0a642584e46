package com.kotlin.ordercenter.ui.cart.home

import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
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
import com.kotlin.business.respository.AuthRepository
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

class CartListFragment : BaseCartMvpFragment() {

    private val requestCode100 = 100
    private val requestCode200 = 200
    private val requestCode300 = 300
    private val requestCode400 = 400
    private val requestCode500 = 500
    private val requestCode600 = 600
    private val requestCode700 = 700
    private val requestCode800 = 800
    private val requestCode900 = 900
    private var authorizationElements: AuthorizationElements?= null

    private var hasLoaded= false
    private var isRefreshing = false

    private var cartInfo: CartInfo? = null

    @Volatile
    private var cartVersion = 0
    private var isLoadingMore = false
    private var isViewCreated = false
    private var isPaused = false
    private var pageInfo: PageInfo? = null
    @Volatile
    private var isRequesting = false

    private var switchClientPopupWindow: CartSwitchClientPopuWindow? = null

    private var selectedStock: StockBean?= null

    private var scrollListener:RecyclerView.OnScrollListener?= null
    private var scrollDragButton : ScrollDragButton? = null
    private var goodsOperateDialog: GoodsOperateDialogFragment?=null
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
    private  lateinit var dispatchTouchLayout:DispatchTouchRelativeLayout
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
    private lateinit var checkBoxCheckAll : CheckBox


    /**
     * New cart requests start as sales orders.
     */
    @Volatile
    private var  cartListReq =  CartListReq().apply {
        this.orderType = OrderType.sales.key
    }
    /**
     * 订单客户参数
     */
    @Volatile
    private var  orderClientInfo = CartOrderClientInfo()
    /**
     * 主线程Handler
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var  goodsInCartMap: HashMap<Long, GoodsInCartBean> = HashMap<Long,GoodsInCartBean>()

    //适配器
    private var cartAdapter: CartListAdapter? =   CartListAdapter(data = ArrayList())
    //列表数据
    var mItemList: MutableList<CartGoodsBean>? = mutableListOf()

    /**
     * -1 means no scroll state has been set yet.
     */
    private var scrollState = -1
    /**
     * Ids 0, 1 and 2 are the values matched by the when branches in onBatchOperateClick.
     */
    private var operateList: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(0, "改价格", R.drawable.icon_gaijiage, true),
        GoodsOperateBean(1, "改数量", R.drawable.icon_gaishuliang, true),
        GoodsOperateBean(2, "删除", R.drawable.icon_delete, true)
    )


    /**
     * Reports authorization only for sales carts; as a side effect it requests the sale-cart page
     * elements when shouldLoadAuthorization() allows.
     */
    private val onAuthListener = object  : AuthRepository.AuthListener {
        override fun isAuthorized(): Boolean {
            TAG
            if(BaseConstant.orderType == OrderType.sales.key){
                if(shouldLoadAuthorization()){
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

    private val goodsChangeListener = object : GoodsChangeListener {
        override fun onGoodsUpdated(goodsId: Long) {
            // Reload only when the changed goods is in the cart
            val goods = mItemList?.firstOrNull { it.goodsId == goodsId }
            if (goods != null) {
                refreshCartData(true)
            }
        }

        // Additions and deletions of goods never trigger a cart reload here.
        override fun onGoodsAdded(goodsId: Long) {}

        override fun onGoodsDeleted(goodsId: Long) {}
    }


    private var customNumberListener: CommonListener= object : CommonListener {
        override fun onCustomNumberChanged(enableCustomNumber: Boolean) {
            setEmptyState(true)
        }
    }

    private var isFirstVisible = true

    private var isFirstLoad = true

    private var pendingRunnable: Runnable = Runnable { runPendingTask() }

    /**
     * Shared by the list and the empty-state refresh layouts, so pull-to-refresh works in both
     * states.
     */
    private val onRefreshListenerAdapter = object : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            // With no more pages, load-more ends at once and no request is sent.
            if (hasNoMoreData()) {
                refreshLayout?.finishLoadmore()
                return
            }
            // Load-more waits 500 ms and refresh waits 1000 ms before the request starts.
            runDelayed(500L) { loadMoreCart() }
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            runDelayed(1000L) { refreshCart() }
        }
    }

    /**
     * Adds three right-swipe items on every row: the "同品" order action, multi-select, and delete.
     * Their order sets the menu positions that onSwipeMenuItemClick receives.
     */
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            val dimensionPixelSize = resources.getDimensionPixelSize(
                com.kotlin.goodscenter.R.dimen.theme_dimes_form_item_general_height_60dp
            )
            val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
            val sameGoodsDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT)
                .fontSize(textSize).width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("同品", 0)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(com.kotlin.goodscenter.R.drawable.ic_action_goods_edit).setText("下单").setTextSize(textSize).setTextColor(-1)
                    .setWidth(dimensionPixelSize).setHeight(-1).setImage(sameGoodsDrawable)
            )
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_multi_select).setText("多选\n操作")
                    .setTextSize(textSize).setTextColor(-1).setWidth(dimensionPixelSize).setHeight(-1)
            )
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(com.kotlin.goodscenter.R.drawable.ic_action_delete).setText("删除").setTextSize(textSize).setTextColor(-1)
                    .setWidth(dimensionPixelSize).setHeight(-1)
            )
        }
    }

    private val onItemMenuClickListener: OnItemMenuClickListener =
        OnItemMenuClickListener { menuBridge, position -> onSwipeMenuItemClick(menuBridge, position) }


    private fun initRefreshListener() {
        emptyRefreshLayout?.setOnRefreshListener(onRefreshListenerAdapter)
        refreshLayout.setOnRefreshListener(onRefreshListenerAdapter)
    }

    /**
     * Opens the batch sheet; item ids 0, 1 and 2 mean price, quantity and delete, and must match
     * operateList.
     */
    private fun onBatchOperateClick(view: View) {
        val dialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateList))
            .setOnItemClickListener(object : GoodsOperateDialogFragment.OnItemClickListener {
                override fun onItemClick(item: GoodsOperateBean, position: Int) {
                    // 0: modify price, 1: modify quantity, 2: delete
                    when (item.id) {
                        0 -> {
                            // A selected row with no buyInfo maps to an empty id but still counts,
                            // so the empty-selection check only fires when nothing is selected at
                            // all.
                            val itemIds = getCartListAdapter()?.getSelectedItems()
                                ?.map { it.buyInfo?.itemId ?: "" } ?: ArrayList()
                            if (itemIds.isEmpty()) {
                                ToastUtils.showMessage("请选择商品")
                                // Returning here leaves the operate sheet open so the user can
                                // select items and try again.
                                return
                            }
                            val intent = Intent(context, BatchModifyPriceActivity::class.java)
                            // The ids are copied into an ArrayList so the value matches a putExtra
                            // overload; a plain List does not.
                            intent.putExtra("cartItemIds", ArrayList<String>().apply { addAll(itemIds) })
                            startActivityForResult(intent, getModifyPriceRequestCode())
                            goodsOperateDialog?.dismiss()
                        }
                        1 -> {
                            // If any selected row is multi-spec, the user must confirm before
                            // batchModifyQuantity runs, since those rows are left unchanged.
                            val multiGoods = getCartListAdapter()?.getSelectedItems()?.firstOrNull { it.isMulti }
                            if (multiGoods != null) {
                                RedTipDialog.create(
                                    activity,
                                    "多规格不支持批量修改数量，\n忽略后将不会修改多规格商品",
                                    null,
                                    { batchModifyQuantity() },
                                    true,
                                    confirmText = "忽略并继续"
                                ).show()
                            } else {
                                batchModifyQuantity()
                            }
                        }
                        2 -> {
                            val itemIds = getCartListAdapter()?.getSelectedItems()
                                ?.map { it.buyInfo?.itemId ?: "" } ?: ArrayList()
                            if (itemIds.isEmpty()) {
                                ToastUtils.showMessage("请选择商品")
                                return
                            }
                            // Deletion runs only after the tip dialog is confirmed, but the
                            // operate sheet is dismissed right away.
                            showTipDialog("确认删除商品吗?") { deleteCartItems(itemIds) }
                            goodsOperateDialog?.dismiss()
                        }
                    }
                }
            })
        goodsOperateDialog = dialog
        dialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
    }

    /**
     * Sends the stored state to the scroll listener by hand, as if the RecyclerView itself had
     * changed state.
     */
    private fun setScrollState(state: Int) {
        scrollState = state
        scrollListener?.onScrollStateChanged(mRecyclerView, scrollState)
    }

    /**
     * Checking adds every adapter row to the selection and unchecking clears it. The whole list is
     * then rebound and the summary recomputed.
     */
    private fun onCheckAllClick(view: View) {
        if (checkBoxCheckAll.isChecked) {
            cartAdapter?.getSelectedItems()?.addAll(cartAdapter?.data ?: ArrayList())
        } else {
            cartAdapter?.getSelectedItems()?.clear()
        }
        cartAdapter?.notifyDataSetChanged()
        updateSelectedSummary()
    }

    /**
     * The global client price type and warehouse are stored even before the view exists. The
     * warehouse is stored only when its id is non-null, and a missing name becomes "".
     */
    private fun updateCartInfo(info: CartInfo?) {
        if (info != null) {
            BaseConstant.setAliasForType(info.clientPriceTypeId?.toString())
            val warehouseId = info.warehouseId
            if (warehouseId != null) {
                BaseConstant.cartTime = warehouseId.toLong()
                BaseConstant.userName = info.warehouseName ?: ""
            }
        }
        // Views are lateinit, so they are touched only after the view is created.
        if (isViewCreated) {
            if (info != null) {
                updateClientInfo(info)
                // Shows "client-priceType", with a missing part left blank; for example, client
                // "A" with no price type shows "A-".
                mTabHeaderBar.selectText?.text =
                    "${getClientInfo().cart_client_name ?: ""}-${getClientInfo().cart_pricetype_name ?: ""}"
            }
            refreshHeaderViews()
            mPresenter?.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
        }
    }

    /**
     * True only for a traveler client whose price type id, compared as a string, is the last-time
     * purchase price.
     */
    private fun isTravelerLastTimePrice(priceTypeId: String?): Boolean {
        return orderClientInfo.isTravelerClient() &&
                priceTypeId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    /**
     * Authorization is reloaded first, then the cart list, then the warehouse stock summary.
     */
    private fun reloadData() {
        reloadAuthorization()
        loadCartList()
        mPresenter.loadStockSummary("web/stock-srv/v0/warehouse/list")
    }

    /**
     * The cart bubble shows until the "Bubble_Cart" pref is true, and never while loadFlag is set.
     */
    private fun checkShowBubble() {
        if (!AppPrefsUtils.getBoolean2("Bubble_Cart", false) && !loadFlag) {
            showCartBubble()
        }
    }

    /**
     * Besides reloading this user's authorization, it posts bus events so other screens can
     * refresh their verification and home-menu authorization.
     */
    private fun reloadAuthorization() {
        mPresenter?.loadUserAuthorization()
        Bus.send(VertificationChangeEvent())
        Bus.send(HomeMenuAuthorization())
    }


    /**
     * loadFlag is shared by every instance of this fragment, so setting it anywhere suppresses the
     * bubble in all of them.
     */
    companion object {
        var loadFlag=false
        val TAG: String = "CartListFragment"
    }
}
