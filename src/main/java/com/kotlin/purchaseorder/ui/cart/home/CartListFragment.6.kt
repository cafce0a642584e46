package com.kotlin.purchaseorder.ui.cart.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.respository.AuthRepository
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.CartListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.purchaseorder.ui.order.cashier.ChooseStockActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * Purchase cart screen: shows the cart list and the client, price type and warehouse bar, and
 * starts checkout, search, scan and order record screens.
 */
class CartListFragment : BaseCartMvpFragment() {

    //进货单列表适配器
    private var cartListAdapter: CartListAdapter? = null

    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var rootLayout: RelativeLayout

    private lateinit var buttonAddGoodsCart: ImageView
    private var floatingButton: ScrollDragButton? = null
    private lateinit var settleAccounts: Button
    private var emptyView: View? = null
//  客户资料栏相关
    private var travelerClientView: View? = null
    private var clientItemView: CommonTextItemView? = null
    private var companyItemView: CommonTextItemView? = null
    private var switchClientButton2: Button? = null
    private var switchClientButton: Button? = null
    private var clientMessage: TextView? = null
    private lateinit var clientNameText: TextView
    private lateinit var cancelEditOrderText: TextView
    private var debitText: TextView? = null
    private var cartClientLastOrderTime: TextView? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    private lateinit var emptyImageView: ImageView
    private lateinit var layoutSelectGoods: LinearLayout
    private lateinit var searchFilterHeaderBar: SearchFilterSubHeaderBar
    private lateinit var tabHeaderBar: SelectLayoutMarketHeaderBar
    private lateinit var goodsListener: GoodsChangeListener
    private lateinit var authListener: AuthRepository.AuthListener
    private lateinit var commonInterceptor: CommonListener
    /**
     * Request codes must stay distinct so returning results can be told apart.
     */
    private val clientRequestCode: Int = 0x05

    /**
     * Volatile, so a replaced client info object is seen by every thread that reads it.
     */
    @Volatile
    private var mCartOrderClientInfo: CartOrderClientInfo = CartOrderClientInfo()
    private val editCartRequestCode: Int = 0x09
    //  为 true 时用购物车结果刷新客户、仓库和品价
    private var hasLoadedData: Boolean = false

    // 有开单权限时打开订单记录，否则提示无权限
    private fun onOrderRecordClick(selectGoodsAuthorization: Ref.BooleanRef, view: View) {
        // The flag is read when the tap happens, so a change to the authorization after setup
        // still applies.
        if (selectGoodsAuthorization.element) {
            startActivityForResult(
                requireActivity().intentFor<OrderRecordActivity>(
                    "clientId" to mCartOrderClientInfo?.cart_client_id?.toLong(),
                    "orderType" to "ORDER_TYPE_PURCHASE",
                    "warehouseId" to mCartOrderClientInfo.mStock?.warehouseId,
                    "warehouseName" to mCartOrderClientInfo.mStock?.name
                ),
                editCartRequestCode
            )
        } else {
            showFragmentToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initRecyclerView()
        updateHeaderBar()

        // Each lookup goes through view?, so if the fragment view is not created yet, these fields
        // stay null and the later ?. calls skip them.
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

    override fun onCartInfoList(result: CartInfoListBean) {
        super.onCartInfoList(result)
        // Only when hasLoadedData is true does a cart result overwrite the client info, header
        // text, stored warehouse and price type list.
        if (hasLoadedData) {
            val info = result.info
            if (info != null) {
                fillOrderClientInfo(info)
                // 更新客户与品价
                val tabHealder = tabHeaderBar.selectText
                // Header reads client name, dash, price type name, e.g. "A" and "B" give "A-B";
                // both null give "-".
                tabHealder?.let { it.text = (cartOrderClientInfo.cart_client_name ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "") }
                // 记录当前仓库
                info.warehouseId?.let {
                    // The warehouse id is kept in scanTime and its name in userAccount; a null
                    // name is stored as an empty string, and a null id leaves both unchanged.
                    BaseConstant.scanTime = it.toLong()
                    BaseConstant.userAccount = info.warehouseName ?: ""
                }
            }
            updateEditOrderView()
            mPresenter?.getPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
        }
        // A null or zero clientId leaves the client name line and message as they were.
        if (result.info != null && result.info?.clientId != null) {
            if (result.info != null && result.info?.clientId != 0L) {
                launch(Dispatchers.Main) {
                    // Without a credit_book the line is client and sale name ("A - B"); with one,
                    // acc_name is appended ("A - B - C").
                    if (TextUtils.isEmpty(result.info?.account?.credit_book)) {
                        clientNameText.text = result.info?.account?.client_name + " - " + result.info?.account?.sale_name
                    } else {
                        clientNameText.text = result.info?.account?.client_name + " - " + result.info?.account?.sale_name + " - " + result.info?.account?.acc_name
                    }
                    val orderCntText = "历史采购 " + result.info?.account?.order_cnt + " 次"
                    val orderSumText = "采购总额 " + result.info?.account?.order_sum + " 元"
                    // Shows the order count when order_cnt is non-empty, e.g. "历史采购 3 次",
                    // otherwise falls back to the order total.
                    clientMessage?.text = if (!TextUtils.isEmpty(result.info?.account?.order_cnt)) orderCntText else orderSumText
                }
            }
        }
    }

    override fun initListeners() {
        AuthRepository.addListener(authListener)
        initRefreshListeners()
        subscribeBusEvents()

        settleAccounts.setOnClickListener { v -> onCheckoutClick(v) }

        // 搜索框不可输入，点击进入搜索
        searchFilterHeaderBar.searchSch?.isFocusable = false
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
        scrollListener = floatingButton?.scrollListener

        //    进货单列表滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only at the top, so CartListPage is posted on
                // every scroll callback while the list sits there.
                if (!this@CartListFragment.recyclerView.canScrollVertically(-1)) {
                    // 到达顶部
                    Bus.post(CartListPage())
                }
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    //  更新滚动状态
                    if (pageCount != recyclerView.scrollState) {
                        updateState(recyclerView.scrollState)
                    }
                } else {
                    // During a drag or fling, only purely vertical movement updates the state.
                    if (dx == 0 && dy != 0) {
                        //  上下滑动时更新滚动状态
                        if (pageCount != recyclerView.scrollState) {
                            updateState(recyclerView.scrollState)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reaching idle always calls updateState, without the pageCount check.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    //  更新滚动状态
                    updateState(RecyclerView.SCROLL_STATE_IDLE)
                }
            }
        })

        //    品价选择
        clientItemView?.setClickAction {
            requireActivity().startActivity<ChoosePriceTypeActivity>(
                "orderClientInfo" to cartOrderClientInfo
            )
        }
        companyItemView?.setClickAction {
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
        AppSettings.addConfigChangeListener(commonInterceptor)

    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
        // All three paths refresh client data; the goods count, list visibility, stock list and
        // handleCartInfoList steps run only for the Info path.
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
                        if(result.goods?.list?.isNotEmpty() == true){
                            setCartListVisible(true)
                            showCartSummary(result.info)
                        }else{
                            //    购物车为空时清空列表
                            cartListAdapter?.data?.clear()
                            cartListAdapter?.notifyDataSetChanged()
                            setCartListVisible(false)
                            // With a related order, an empty cart taps the cancel-edit text,
                            // running its click listener.
                            if(hasRelOrder())cancelEditOrderText.performClick()
                        }
                    }
                    updateEditOrderView()
                    mPresenter?.getPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
                }
                if (path == "web/order-srv/v1/PurchaseCart/Info") {
                    // The stock list is fetched only when no related order is being edited.
                    if(!hasRelOrder())mPresenter.getStockList("web/stock-srv/v0/warehouse/own")
                    handleCartInfoList(result)
                }
                // scanFlag is reset after every result on these paths to match hasRelOrder().
                BaseConstant.scanFlag = hasRelOrder()
            }
        }
    }

    // 没有失效和变动商品时直接结算，否则先提示失效商品，再提示变动商品
    override fun onCheckoutResult(path: String, result: CheckoutBean) {
        if (path == "web/order-srv/v2/PurchaseCart/Checkout") {
            // The cashier opens only when both lists are null or empty; invalid goods are reported
            // first, and changed goods only when there are no invalid ones.
            if (result.invalidGoods.isNullOrEmpty() && result.changeGoods.isNullOrEmpty()) {
                startCashier(result)
                return
            }
            if (!result.invalidGoods.isNullOrEmpty()) {
                showInvalidGoodsDialog(result)
            } else if (!result.changeGoods.isNullOrEmpty()) {
                showChangedGoodsConfirm(result)
            }
        }
    }

    override fun onSaveDraftResult(path: String, result: DraftReq) {
        if (path == "web/order-srv/v1/PurchaseCart/SaveAsDraft") {
            // A saved draft changes the cart, so the list is fetched again.
            reloadCartListData()
        }
    }
}
