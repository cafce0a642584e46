package com.kotlin.ordercenter.ui.cart.home

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.StockChange
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.base.widgets.DispatchTouchRelativeLayout
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisible
import com.kotlin.base.ext.observeWith
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.ui.order.cashier.ChooseStockActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class CartListFragment : BaseCartMvpFragment() {

    companion object {
        /**
         * Kept in the companion object, so the flag is shared by every instance and outlives a
         * recreated fragment.
         */
        private var loadFlag = false
        val fragmentTag: String = CartListFragment::class.java.simpleName

        fun getCartFlag(): Boolean {
            return loadFlag
        }

        fun setCartFlag(flag: Boolean) {
            loadFlag = flag
        }
    }

    private lateinit var switchClientButton: Button
    private lateinit var image_xcx: ImageView
    private lateinit var settleAccounts: Button
    private var cartOperate = false
    private var isRefreshingCartList = false
    private lateinit var mRecyclerView: SwipeRecyclerView
    private lateinit var mSearchFilterHeaderBar: SearchFilterSubHeaderBar
    var switchClientPopup: CartSwitchClientPopuWindow? = null
        private set
    private var selectedStock: StockBean? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private lateinit var mDispatchTouchRelativeLayout: DispatchTouchRelativeLayout
    private var loadingDialog: ScrollDragButton? = null
    private lateinit var btnOption: Button
    private lateinit var cancel: Button
    private lateinit var checkBoxCheckAll: CheckBox
    private lateinit var canceleditOrder: TextView
    private lateinit var buttonAddGoodsCart: ImageView
    private lateinit var layoutSelectGoods: LinearLayout
    private lateinit var stock_choose: CommonTextItemView
    private lateinit var price_choose: CommonTextItemView
    private lateinit var switchClientButton2: Button
    private var cartListAdapter: CartListAdapter? = null
    private var isLoadable = false

    private var authorizationElements: AuthorizationElements? = null


    override fun initViews3(savedInstanceState: Bundle?) {
        cartView()
        mRefreshViewHolder()
        searchFilterHeaderBar()
        setClientLayout()
        cancel.setOnClickListener {
            onClickDelete(this, it)
        }
        btnOption.setOnClickListener {
            showOperateDialog(this, it)
        }
        checkBoxCheckAll.setOnClickListener {
            onCheckAllClick(this, it)
        }
    }

    override fun bindListeners() {
        bindLis()
        bindEvent()
        settleAccounts.setOnClickListener {
            onCheckoutClick(this, it)
        }
        // Not focusable, so the first tap reaches the click handler instead of opening the
        // keyboard.
        mSearchFilterHeaderBar.searchSch?.setFocusable(false)
        mSearchFilterHeaderBar.searchSch?.setOnClickListener {
            onClickReload(this, it)
        }
        layoutSelectGoods.setOnClickListener {
            onClickSubmit(this, it)
        }
        buttonAddGoodsCart.setOnClickListener {
            onClickBottom(this, it)
        }
        image_xcx.setOnClickListener {
            onShareClick(this, it)
        }

        loadingDialog = ScrollDragButton.create(mDispatchTouchRelativeLayout, R.drawable.s_market_suspendbutton_scan, R.drawable.s_market_suspendbutton_scan_packup, BaseConstant.isShowScanButton, View.OnClickListener {
            onClickCheckout(this, it)
        })
        scrollListener = loadingDialog?.scrollListener
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // SCROLL_STATE_IDLE is 0, so this resets the status whenever scrolling stops.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    setStatus(0)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val canScrollUp = mRecyclerView.canScrollVertically(-1)
                // Posted on every scroll callback while the list is at its top, so listeners may
                // receive it several times.
                if (!canScrollUp) {
                    Bus.post(CartListPage())
                }

                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (sortMode != recyclerView.scrollState) {
                        setStatus(recyclerView.scrollState)
                    }
                } else {
                    val mDx1 = dx
                    val mDy1 = dy
                    // While scrolling, only purely vertical movement (dx == 0, dy != 0) changes
                    // the status, and only when it differs from sortMode.
                    if (mDx1 == 0 && mDy1 != 0 && sortMode != recyclerView.scrollState) {
                        setStatus(recyclerView.scrollState)
                    }
                }
            }
        })
        price_choose.setClickAction {
            requireActivity().startActivity<ChoosePriceTypeActivity>("orderClientInfo" to clientInfo)
        }
        stock_choose.setClickAction {
            requireActivity().startActivity<ChooseStockActivity>("selete" to clientInfo.mStock, "type" to 1)
        }
        switchClientButton2.setOnClickListener {
            onSelectClientClick2(this, it)
        }
        switchClientButton.setOnClickListener {
            onSelectClientDetailClick(this, it)
        }

        AuthorizationRepository.addListener(cartListener)
        GoodsChangeNotifier.addListener(goodsCallback)
        AppSettings.addConfigChangeListener(commonListener)
    }

    /**
     * 请求最新的购物车列表
     */
    protected fun requestCartList(force: Boolean, method: (Boolean) -> Unit) {
        var isReset = false
        if (force || mItemList == null || mItemList!!.isEmpty()) {
            cartOperate = false
            isRefreshingCartList = false
            isReset = true
            updateRefreshState(null, null, isReset)
            cartListAdapter?.loadMoreComplete()
        }

        // Only one cart request runs at a time. A forced call or an empty list clears both busy
        // flags first, so a stuck flag cannot block the reload. Then isReset is true for the
        // callback. With force false, a non-empty list and a request already running, the callback
        // is not invoked.
        if (!cartOperate && !isRefreshingCartList) {
            isRefreshingCartList = true
            cartListReq.after = ""
            method.invoke(isReset)
        }
    }


    // 切换到有效客户后在主线程继续处理
    override fun onSwitchClientSuccess(result: CartInfoListBean) {
        super.onSwitchClientSuccess(result)
        updateCartInfo(result.info)
        // A null or zero clientId skips the price lookup. The lookup is posted to the main thread.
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
        when (path) {
            "web/order-srv/v1/Cart/Info", "web/order-srv/v1/Cart/SwitchPrice", "web/order-srv/v1/Cart/SwitchClient" -> {
                updateCartInfo(result.info)

                // The goods count and the empty or filled view are only updated for an Info result
                // that this fragment requested. SwitchPrice and SwitchClient results only refresh
                // the header info.
                if (isRefreshingCartList && path == "web/order-srv/v1/Cart/Info") {
                    Bus.post(
                            CartNumEvent((result.info?.goodsKind ?: 0L).toString()).apply {
                                module_type = OrderType.sales.key
                            })
                    if (result.goods?.list.isNullOrEmpty()) {
                        cartListAdapter?.data?.clear()
                        cartListAdapter?.notifyDataSetChanged()
                        showCartOrEmpty(false)
                        // An emptied cart with a related order runs the same handler as tapping
                        // canceleditOrder.
                        if (hasRelOrder()) {
                            canceleditOrder.performClick()
                        }
                    } else {
                        showCartOrEmpty(true)
                        showCartSummary(result.info)
                    }
                }
                if (path == "web/order-srv/v1/Cart/Info") {
                    // While a related order exists the stock list is not touched. isLoadable lets
                    // the next Info result reuse the cached StockManager list once instead of
                    // requesting it again.
                    if (!hasRelOrder()) {
                        if (isLoadable) {
                            isLoadable = false
                            onStockListChanged(StockManager.getStockList())
                        } else {
                            StockManager.requestStockList2()
                                    .observeWith(object : SimpleObserver<MutableList<StockBean>>() {
                                        override fun onNext(result: MutableList<StockBean>) {
                                            onStockListChanged(result)
                                        }

                                        override fun onError(e1: Throwable?) {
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

                // Runs for all three paths, so the scan flag always follows the latest hasRelOrder
                // state.
                BaseConstant.salesScanFlag = hasRelOrder()

            }
        }
    }

    /**
     * 监听用户配置更改
     */
    private var commonListener: CommonListener = object : CommonListener {
        override fun onSettingBannerUpdate() {

        }

        override fun onSettingUpdate(isSalesClient: Boolean) {
            // Every settings update reloads the cart, whatever isSalesClient is.
            reloadCartListData()
        }
    }

    private val cartListener: AuthorizationRepository.AuthListener = object : AuthorizationRepository.AuthListener {
        override fun invoke(elements: AuthorizationElements?) {
            // Any authorization change posts a cart count event before the new elements are
            // stored.
            Bus.post(CartNumEvent("1"))
            authorizationElements = elements
        }
    }


    override fun onDataResult(data: Any) {
        // 有库存不足的商品时提示，确认后刷新购物车
        val cart = JsonUtils2.fromJson(JsonUtils2.toJson(data), CartInfoListBean::class.java)
        val nostock = cart?.goods?.list?.firstOrNull { it.goodsStatus == 4 }
        if (nostock != null) {
            RedTipDialog.build(activity, "部分商品库存不足", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    switchClientPopup?.dismiss()
                    // The reload waits 300 ms after the popup call before requesting the cart
                    // again.
                    refreshLayout.postDelayed({
                        reloadCartListData()
                    }, 300L)
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true, type = 1).show()
        }

    }

    override fun onCompanyShareQrResult(path: String, result: CompanyShareQrResp) {

        var shareQrView = fillShareLayout(result)
        val shareFragment = ShopScanFragment.newInstance(result)
        shareFragment.setQrView(shareQrView)
        shareFragment.show(childFragmentManager, "ShopScanFragment")

    }

    override fun onStockListResult(data: MutableList<StockBean>) {
        // The stock chooser is only shown when there is more than one stock. One or zero stocks
        // hides it and posts StockChange(false).
        BaseConstant.initialized = data.size > 1
        stock_choose.setVisible(BaseConstant.initialized)
        Bus.post(StockChange(BaseConstant.initialized))
    }


    override fun onStockListChanged(data: MutableList<StockBean>) {
        AppSettings.setStocks(data)
        // Stock choice order: the warehouse saved in cartTime, then the stock with isDefault == 1,
        // then the first entry. An empty list gives null.
        val select = data.firstOrNull { it.warehouseId == BaseConstant.cartTime }
                ?: data.firstOrNull { it.isDefault == 1 }
                ?: data.firstOrNull()

        // The comparison uses StockBean equality, so an equal list entry does not post ChooseStock
        // or switch warehouses again.
        if (select != selectedStock) {
            // The first stock chosen only records the selection. Only a later change calls
            // switchWarehouse on the presenter.
            val first = selectedStock == null
            selectedStock = select
            Bus.post(ChooseStock(select!!, 1))

            BaseConstant.cartTime = selectedStock?.warehouseId ?: 0L
            BaseConstant.userName = selectedStock?.name ?: ""
            if (!first) {
                mPresenter.switchWarehouse(selectedStock?.warehouseId ?: 0)
            }
        }
        clientInfo.mStock = selectedStock
        AppSettings.setSelectedStock(selectedStock)

        switchClientPopup?.updateClientInfo(clientInfo)
        stock_choose.rightText = clientInfo.mStock?.name
    }


}
