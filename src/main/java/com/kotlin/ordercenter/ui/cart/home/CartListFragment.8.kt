package com.kotlin.ordercenter.ui.cart.home

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.DispatchTouchRelativeLayout
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 购物车列表 fragment
 */
class CartListFragment : BaseCartMvpFragment() {



    /**
     * These values are the request codes matched in onActivityResult. Each must stay distinct,
     * because only the first matching branch runs. cashierRequestCode is decimal 31 (0x1F),
     * between 0x13 and 0x20.
     */
    private val goodsDetailRequestCode = 0x10

    private val paddingMedium = 0x0

    private val cartRequestCode = 0x01

    private val batchModifyRequestCode = 0x04

    private val requestCodeSearch = 0x20

    private val cashierRequestCode = 31

    private val cornerRadius = 0x02

    private val paddingTiny = 0x03

    private val reqCodeBatch = 0x13

    private var clientId: String? = null

    private var hasLoaded = false

    private var hasMoreData = false

    private var authElementsPending = false

    private var authorizationElements: AuthorizationElements? = null

    private lateinit var dispatchTouchLayout: DispatchTouchRelativeLayout
    private lateinit var layoutBottomOption: FrameLayout
    private lateinit var optionLayout: RelativeLayout
    private lateinit var btnOption: Button
    private lateinit var cancel: Button
    private lateinit var checkoutTipText: TextView
    private lateinit var checkBoxCheckAll: CheckBox
    private lateinit var bubbleLayout: BubbleRelativeLayout
    private lateinit var bubbleCloseText: TextView
    private lateinit var bubbleTitle: TextView
    private lateinit var bottomLayout: RelativeLayout
    private lateinit var tvCheckTips: TextView
    private lateinit var editOrderLayout: RelativeLayout
    private lateinit var cancelEditOrder: TextView
    private lateinit var editOrderNum: TextView
    private lateinit var bottomLayout2: RelativeLayout
    private lateinit var buttonAddGoodsCart: ImageView
    private lateinit var layoutLoadFromDraft: LinearLayout
    private lateinit var checkoutView: TextView
    private lateinit var imageIconDraft: ImageView
    private lateinit var layoutSelectGoods: LinearLayout
    private lateinit var tvSelectGoods: TextView
    private lateinit var layoutQuickReceiptReturn: LinearLayout
    private lateinit var moreText: TextView
    private lateinit var selectAllIcon: ImageView
    private var emptyRefreshLayout: TwinklingRefreshLayout? = null
    private lateinit var stockChooseItem: CommonTextItemView
    private lateinit var priceChooseItem: CommonTextItemView
    private lateinit var bottomBarLayout: RelativeLayout
    private lateinit var switchClientButton2: Button
    private lateinit var travelerMessageText: TextView
    private lateinit var officialClientLayout: RelativeLayout
    private lateinit var debtAmountText: TextView
    private lateinit var debtAmountTipText: TextView
    private lateinit var footerPriceText: TextView
    private lateinit var businessTimeTipText: TextView
    private lateinit var switchClientButton: Button
    private lateinit var clientMessageText: TextView
    private lateinit var centerXcxText: TextView
    private lateinit var emptyImage: ImageView
    private lateinit var deleteButton: Button
    private lateinit var orderButton: Button
    private lateinit var tipText: TextView
    private lateinit var clientText: TextView
    private lateinit var clientLayout: LinearLayout
    private lateinit var goodsAmountText: TextView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var searchFilterHeaderBar: SearchFilterSubHeaderBar
    private lateinit var tabHeaderBar: SelectLayoutMarketHeaderBar
    private lateinit var shareShowLayout: RelativeLayout
    private lateinit var filterImage: ImageView
    private lateinit var companyNameText: TextView
    private lateinit var titleContainer: LinearLayout
    private lateinit var tvUserNameText: TextView
    private lateinit var cartListLayout: View
    private lateinit var emptyLayout: View

    private lateinit var handler: Handler
    private lateinit var delayedRemoveTask: Runnable
    /**
     * Any pending delayedRemoveTask is removed first, so at most one is queued. A delay of zero or
     * less only cancels it.
     */
    fun postDelayedAction(delayMillis: Long) {
        handler.removeCallbacks(delayedRemoveTask)

        if (delayMillis > 0) {
            handler.postDelayed(delayedRemoveTask, delayMillis) // 延迟指定时间后执行
        }
    }


    /**
     * Checks run in this order and the first non-empty list stops the flow: invalid goods, then
     * price-changed goods, then goods hitting the sell price limit. startCashier is reached only
     * when all three are null or empty.
     */
    override fun onCheckoutResult(path: String, result: CheckoutBean) {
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
                // Only this branch also reloads the cart, so the list reflects the limited prices
                // after the dialog is shown.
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
                // Saving the cart as a draft is followed by a full reload of the cart list.
                reloadCartListData()
            }
        }
    }

    override fun onCommonCartInfoResult(
        path: String,
        result: CartInfo
    ) {
        when (path) {
            // Deleting goods or clearing the cart always reloads the whole list rather than
            // patching single rows.
            ApiService.urls.deleteCartGoodsPath -> {
                reloadCartListData()
            }
            ApiService.urls.saveCartGoodsPath -> {
                // isByPda is a nullable Boolean; null is treated like false and only the returned
                // item is updated instead of reloading the whole list.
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

    }

    /**
     * Cart data is not requested here. loadCartData runs only after the authorization elements
     * arrive in onAuthorizationElementsResult.
     */
    override fun loadAsyncData() {
        clearSelection()
        // Re-read from the "select_last_price" preference on every load, so a change made
        // elsewhere applies on the next load.
        hasMoreData = AppPrefsUtils.getBoolean2("select_last_price")
        mPresenter?.loadAuthElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.SaleCartPage.pageName, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode 0 carries the scanned code in the "ScanQRCode" extra; a non-null value
        // becomes lastKeyword and is searched as a barcode.
        if (requestCode == paddingMedium) {
            if (data != null) {
                lastKeyword = data.getStringExtra("ScanQRCode")
                lastKeyword?.run {
                    val barCodeReq = BarCodeReq()
                    barCodeReq.barcode = this
                    mPresenter?.findGoodsByBarCode("web/goods-srv/v2/search/SearchGoods", barCodeReq)
                }
            }

            // Runs after the search branch above. A null result or a null or empty "ScanQRCode"
            // extra clears clientId and resets hasLoaded.
            if (data == null || data.getStringExtra("ScanQRCode").isNullOrEmpty()) {
                clientId = null
                hasLoaded = false
            }
        } else if (requestCode == reqCodeBatch || requestCode == cashierRequestCode || requestCode == requestCodeSearch || requestCode == goodsDetailRequestCode) {
            // 这些请求返回后无需处理
        } else if (requestCode == cartRequestCode) {
            // Scanning starts again whatever resultCode or data came back.
            startScan()
        } else if (requestCode == paddingTiny) {
            if (data != null) {
                // A null extra or a client without clientId is ignored and the current client
                // stays selected.
                val client = data.getSerializableExtra("Client") as Client?
                if (client != null && client.clientId != null) {
                    // The result is unused, but a clientId that is not a valid Long throws
                    // NumberFormatException here, so switchClient below is not reached.
                    client.clientId!!.toLong()
                    switchClient(client)
                    switchClientPopup?.dismiss()
                }
            }
        } else if (requestCode == cornerRadius) {
            // Selection is cleared and the list reloaded only on RESULT_OK; a cancelled return
            // leaves the cart as it was.
            if (resultCode == Activity.RESULT_OK) {
                clearSelection()
                reloadCartListData()
            }
        } else if (requestCode == batchModifyRequestCode) {
            // Same rule as above: only RESULT_OK clears the selection and reloads.
            if (resultCode == Activity.RESULT_OK) {
                clearSelection()
                reloadCartListData()
            }
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            // The elements are stored before updateAuthorizationView and loadCartData run, so both
            // see the new result.
            authElementsPending = true
            authorizationElements = result
            updateAuthorizationView()
            loadCartData()
            // The scan tone setting is global and is refreshed each time the elements load for
            // this page.
            BaseConstant.scanToneEnabled = hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.scan)
        }
    }

}
