/*
 * Shows one sale order and its actions. initPreData reads the order id from the intent.
 * initDataAfterViews then sends two presenter requests, one for the detail and one for the goods.
 * Each result callback ignores any path but its own. The detail result is kept in order, returned
 * to the caller as the activity result and passed to bindOrder, which fills the texts and decides
 * which action buttons are visible. The actions open other screens for a result or call the
 * presenter. After a payment, a cancel or a remark update, onActivityResult or onCommonOrderResult
 * reloads the order, so the screen and the returned result stay current.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.ordercenter.PrintHelper
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OrderGoodsListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.ordercenter.data.protocol.order.OrderUpdateReq
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import com.kotlin.ordercenter.ui.order.cashier.CartOrderCancelActivity
import com.kotlin.ordercenter.ui.order.cashier.OrderCashierActivity
import com.kotlin.ordercenter.ui.order.home.order.OrderChooseStockDialog
import com.kotlin.ordercenter.ui.order.operatelog.OrderOperateLogActivity
import com.kotlin.ordercenter.util.showOrderConfirmDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 销售单详情（/orderCenter/activity/order_detail）：由订单列表、收款结果页、客户往来和 H5 页面以
 * "ORDERID" 和 "ORDERTYPE"（1 普通销售单，2 云店订单）打开。显示订单的客户、金额、收款与出库状态、
 * 仓库、商品和备注，提供收款、作废、确认（选仓库）、切换仓库、编辑（回到购物车）、打印、物流、
 * 电子单据和操作日志。
 */
@Route(path = "/orderCenter/activity/order_detail")
class OrderDetailActivity : BaseOrderMvpActivity() {

    /**
     * Shared type codes, request paths and request codes. The paths also act as keys: each result
     * callback compares its path with one of them to tell which request answered.
     */
    companion object {
        /** 普通销售单 */
        @get:JvmName("consumeOrderType")
        val orderType: Int = 1

        /** 云店（线上）订单 */
        const val onlineType: Int = 2

        /**
         * OrderType, ORDER_MASTER and Accessor.SELL_ORDER_TYPE all read orderType, so each gives
         * 1.
         */
        @get:JvmName("orderTypeOf") val OrderType: Int get() = orderType
        val ORDER_MASTER: Int get() = orderType
        val accessor = Accessor

        /**
         * Gives 1, which initPreData uses as the ORDERTYPE default.
         */
        fun getConsumeType(): Int = orderType

        /**
         * Returns onlineType, which is 2, and not orderType.
         */
        fun getOrderType(): Int = onlineType

        object Accessor {
            val SELL_ORDER_TYPE: Int get() = orderType
        }

        /**
         * detailPath and goodsPath are sent together by loadOrderDetail, while editPath is sent
         * only by editOrder.
         */
        const val detailPath = "web/order-srv/v1/Order/Detail"
        const val goodsPath = "web/order-srv/v1/Order/OrderGoods"
        const val editPath = "web/order-srv/v2/Order/Edit"
        /**
         * The three request codes are told apart in onActivityResult.
         */
        const val cashierRequest = 11
        const val cancelRequest = 12
        const val remarkRequest = 13
    }

    /**
     * Null when the intent has no ORDERID. In that case loadOrderDetail, editOrder, printing and
     * electronic documents do nothing.
     */
    var orderIdValue: Long? = null
    /**
     * Inside the class, an unqualified orderType means this property and not the companion's.
     * bindOrder reads it only to pick the title.
     */
    var orderType: Int = getConsumeType()
    /**
     * Preselected warehouse for the choose dialog; it is checked before order.warehouseId.
     */
    var stockWarehouseId: Int? = null
    /**
     * The latest detail result. It is null until the first load, so openCashier and
     * openCancelOrder return early, and the remark editor starts with "".
     */
    var order: OrderBean? = null

    /**
     * onCartInfoResult replaces this adapter's whole list on each goods load.
     */
    private val goodsAdapter = OrderGoodsListAdapter()
    /** 打印（同订单列表）：蓝牙打印机打印返回的内容，云打印机的任务交给首页查询结果 */
    private val printHelper by lazy { PrintHelper(this) }

    /**
     * Each view is found on first access, so none of them may be read before the layout from
     * getLayoutResId has been set.
     */
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private val orderNumberText: TextView by lazy { findViewById<TextView>(R.id.tvOrderNumber) }
    private val orderStatusText: TextView by lazy { findViewById<TextView>(R.id.tvOrderStatus) }
    private val clientText: TextView by lazy { findViewById<TextView>(R.id.tv_client) }
    private val createdAtText: TextView by lazy { findViewById<TextView>(R.id.tvCreatedAt) }
    private val businessAtText: TextView by lazy { findViewById<TextView>(R.id.tvBusinessAt) }
    private val staffText: TextView by lazy { findViewById<TextView>(R.id.tvStaff) }
    private val warehouseText: TextView by lazy { findViewById<TextView>(R.id.tvWarehouse) }
    private val goodsAmountText: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }
    private val offerText: TextView by lazy { findViewById<TextView>(R.id.tvOffer) }
    private val orderAmountText: TextView by lazy { findViewById<TextView>(R.id.tvOrderAmount) }
    private val paidAmountText: TextView by lazy { findViewById<TextView>(R.id.tvPaidAmount) }
    private val oweAmountText: TextView by lazy { findViewById<TextView>(R.id.tvOweAmount) }
    private val stockStatusText: TextView by lazy { findViewById<TextView>(R.id.tvStockStatus) }
    private val remarkText: TextView by lazy { findViewById<TextView>(R.id.remark) }
    private val goodsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.mRecyclerView) }
    private val receiveButton: Button by lazy { findViewById<Button>(R.id.btnReceive) }
    private val confirmButton: Button by lazy { findViewById<Button>(R.id.btnConfirm) }
    private val stockButton: Button by lazy { findViewById<Button>(R.id.btnSwitchWarehouse) }
    private val editButton: Button by lazy { findViewById<Button>(R.id.btnEdit) }
    private val cancelButton: Button by lazy { findViewById<Button>(R.id.btnCancel) }
    private val printButton: Button by lazy { findViewById<Button>(R.id.btnPrint) }
    private val logisticsButton: Button by lazy { findViewById<Button>(R.id.btnLogistics) }
    private val documentsButton: Button by lazy { findViewById<Button>(R.id.btnDocuments) }
    private val logButton: Button by lazy { findViewById<Button>(R.id.btnOperateLog) }

    override fun getLayoutResId(): Int = R.layout.activity_order_detail

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    /**
     * The -1 default works as a sentinel: takeIf turns it into null, so a missing id and an id of
     * -1 are treated the same way.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            // 没有 ORDERID 时为 -1，不加载也不能操作
            orderIdValue = it.getLongExtra("ORDERID", -1L).takeIf { id -> id != -1L }
            orderType = it.getIntExtra("ORDERTYPE", getConsumeType())
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        goodsList.layoutManager = LinearLayoutManager(this)
        goodsList.adapter = goodsAdapter
    }

    /**
     * The confirm and switch-warehouse buttons open the same warehouse dialog and differ only in
     * the callback they pass.
     */
    override fun initListeners() {
        receiveButton.setOnClickListener { openCashier() }
        cancelButton.setOnClickListener { openCancelOrder() }
        confirmButton.setOnClickListener { chooseWarehouse(ConfirmWarehouseCallback(this)) }
        stockButton.setOnClickListener { chooseWarehouse(SwitchWarehouseCallback(this)) }
        // editOrder runs only after the user confirms the dialog.
        editButton.setOnClickListener { showOrderConfirmDialog("编辑后将作废原订单并生成新订单，确定编辑？") { editOrder() } }
        printButton.setOnClickListener { orderIdValue?.let { printHelper.doPrint(it, this, 0) } }
        logisticsButton.setOnClickListener { startActivity<OrderLogisticsActivity>("ORDERID" to orderIdValue) }
        documentsButton.setOnClickListener { loadElectronicDocuments() }
        logButton.setOnClickListener { startActivity<OrderOperateLogActivity>("ORDERID" to orderIdValue) }
        // Whatever the editor returns comes back under remarkRequest and is compared with
        // order.remark before any update is sent.
        remarkText.setOnClickListener {
            startActivityForResult<BaseCartRemarkActivity>(remarkRequest, "CONTENT" to (order?.remark ?: ""))
        }
    }

    override fun initDataAfterViews() {
        loadOrderDetail()
    }

    /**
     * The two requests are independent and can answer in either order. Each answer updates only
     * its own part of the screen.
     */
    private fun loadOrderDetail() {
        val id = orderIdValue ?: return
        presenter.loadOrder(detailPath, id)
        presenter.loadCartInfo(goodsPath, id)
    }

    /**
     * Every successful reload overwrites the activity result, so the caller gets the latest
     * OrderBean whenever this screen finishes after at least one load.
     */
    override fun onOrderResult(path: String, result: OrderBean) {
        if (path != detailPath) return
        order = result
        setResult(Activity.RESULT_OK, Intent().putExtra(com.kotlin.ordercenter.util.OrderKeys.orderBeanKey, result))
        bindOrder(result)
    }

    /**
     * Results for other paths are ignored.
     */
    override fun onCartInfoResult(path: String, result: CartInfoBean) {
        if (path == goodsPath) goodsAdapter.setNewData(result.list)
    }

    /**
     * The path is not checked here, so any common-order answer, including the one from the remark
     * update, triggers a full reload.
     */
    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
        // 确认、切换仓库、修改备注之后重新加载
        loadOrderDetail()
    }

    /**
     * Fills the screen from one OrderBean and derives button visibility from orderStatus,
     * stockStatus and oweAmount.
     */
    private fun bindOrder(o: OrderBean) {
        headerBar.setTitle(if (orderType == onlineType) "云店订单详情" else "销售单详情")
        orderNumberText.text = o.orderNumber
        orderStatusText.text = statusText(o)
        // The check is true when business is null or is a traveler client, and both cases show 散客.
        // Otherwise, clientName "A" with companyName "B" shows "A-B", and an empty companyName
        // shows just "A".
        clientText.text = if (o.business?.isTravelerClient() != false) "散客" else
            "${o.business?.clientName ?: ""}${if (o.business?.companyName.isNullOrEmpty()) "" else "-" + o.business?.companyName}"
        createdAtText.text = o.createdAt
        businessAtText.text = o.businessAt
        staffText.text = o.staffName
        warehouseText.text = o.warehouseName
        orderAmountText.text = o.orderAmount
        offerText.text = o.offer
        // The goods amount is orderAmount plus offer, rounded half-up to 2 places. For example,
        // "90.5" and "9.5" give "100.00". An unparseable offer counts as zero. An unparseable
        // orderAmount shows orderAmount as it is.
        goodsAmountText.text = o.orderAmount?.toBigDecimalOrNull()?.add(o.offer?.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO)
            ?.setScale(2, java.math.RoundingMode.HALF_UP)?.toPlainString() ?: o.orderAmount
        paidAmountText.text = o.paidAmount
        oweAmountText.text = o.oweAmount
        // Every value except "stocked", null included, shows 未出库.
        stockStatusText.text = if (o.stockStatus == "stocked") "已出库" else "未出库"
        remarkText.text = o.remark
        val canceled = o.orderStatus == "canceled"
        val unconfirmed = o.orderStatus == "unconfirmed"
        // A null or unparseable oweAmount counts as 0, which hides the receive button.
        val owe = o.oweAmount?.toDoubleOrNull() ?: 0.0
        // Receive shows only when the order is neither canceled nor unconfirmed and something is
        // owed, so "0.00" hides it. Confirm shows only while unconfirmed. Switch-warehouse shows
        // when the order is not canceled and not stocked. Edit needs the order to be neither
        // canceled nor unconfirmed. Cancel shows unless the order is canceled.
        receiveButton.visibility = if (!canceled && !unconfirmed && owe > 0) View.VISIBLE else View.GONE
        confirmButton.visibility = if (unconfirmed) View.VISIBLE else View.GONE
        stockButton.visibility = if (!canceled && o.stockStatus != "stocked") View.VISIBLE else View.GONE
        editButton.visibility = if (!canceled && !unconfirmed) View.VISIBLE else View.GONE
        cancelButton.visibility = if (!canceled) View.VISIBLE else View.GONE
    }

    /**
     * The order of the checks matters. A canceled or unconfirmed order shows that status even when
     * payStatus is "paid", and any payStatus other than "paid", null included, shows 欠款.
     */
    private fun statusText(o: OrderBean): String = when {
        o.orderStatus == "canceled" -> "已作废"
        o.orderStatus == "unconfirmed" -> "待确认"
        o.payStatus == "paid" -> "已结清"
        else -> "欠款"
    }

    /**
     * The preselected id comes from stockWarehouseId, then order.warehouseId, then 0. The callback
     * is set before show so the dialog has it from the start.
     */
    private fun chooseWarehouse(callback: (com.kotlin.base.data.protocol.goods.StockBean) -> Unit) {
        OrderChooseStockDialog.newInstance(stockWarehouseId ?: order?.warehouseId?.toInt() ?: 0)
            .also { it.callback = callback }
            .show(supportFragmentManager, "OrderChooseStockDialog")
    }

    /**
     * The cashier gets oweAmount as its orderAmount, so it collects only the outstanding balance.
     * Only a RESULT_OK answer reloads this screen.
     */
    private fun openCashier() {
        val o = order ?: return
        startActivityForResult<OrderCashierActivity>(
            cashierRequest,
            "CARTORDERCLIENTINFO" to CartCasherInfo(
                clientName = if (o.business?.isTravelerClient() != false) "散客" else o.business?.clientName,
                clientId = o.business?.businessId?.toString(),
                companyName = o.business?.companyName,
                balance = o.business?.balance ?: 0.0,
                paidAmount = o.paidAmount,
                orderAmount = o.oweAmount,
                relOrder = o.orderId?.toString(),
                relOrderNumber = o.orderNumber
            ),
            "order_number" to o.orderNumber
        )
    }

    /**
     * Unlike the cashier, this passes the full orderAmount and the phone number. Any answer under
     * cancelRequest reloads this screen.
     */
    private fun openCancelOrder() {
        val o = order ?: return
        startActivityForResult<CartOrderCancelActivity>(
            cancelRequest,
            "CARTORDERCLIENTINFO" to CartCasherInfo(
                clientId = o.business?.businessId?.toString(),
                clientName = if (o.business?.isTravelerClient() != false) "散客" else o.business?.clientName,
                phoneNumber = o.business?.phoneNumber,
                companyName = o.business?.companyName,
                relOrder = o.orderId?.toString(),
                relOrderNumber = o.orderNumber,
                orderAmount = o.orderAmount,
                paidAmount = o.paidAmount
            )
        )
    }

    /** 编辑：订单的商品回到购物车（Order/Edit），在开单页修改后重新结账。 */
    private fun editOrder() {
        // The order's goods go back to the cart through editPath, and the answer arrives in
        // onCartInfoListResult.
        val id = orderIdValue ?: return
        presenter.loadCartInfoList(editPath, CommonOrderReq(id))
    }

    /**
     * Once the goods are back in the cart, the bus events ask the home screen to show the sales
     * cart tab and refresh its list, then this screen closes. Answers for other paths are ignored.
     */
    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
        if (path != editPath) return
        hideLoading()
        Bus.post(CartListPage(true).apply { module_type = com.kotlin.base.data.protocol.order.OrderType.sales.key })
        Bus.post(HomeTabStatusEvent(HomeTabType.CART, toGoHome = true).apply { module_type = com.kotlin.base.data.protocol.order.OrderType.sales.key })
        finish()
    }

    /**
     * This goes straight to orderService rather than through a presenter callback. The
     * subscription is bound to this activity's lifecycle.
     */
    private fun loadElectronicDocuments() {
        val id = orderIdValue ?: return
        showLoadingDefault(true)
        presenter.orderService.getElectronicDocuments(GetElectronicDocumentsReq(id, 0))
            .subscribeWithLifecycleBinding(ElectronicDocumentsObserver(this), this)
    }

    /**
     * printHelper is lazy, so reading it here creates it even if nothing was printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        printHelper.release()
    }

    /**
     * A cashier answer reloads only on RESULT_OK, while a cancel reloads on any result. A remark
     * is sent to Order/Update only when the editor returned CONTENT and it differs from the
     * current remark, and that update's answer reloads through onCommonOrderResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            cashierRequest -> if (resultCode == Activity.RESULT_OK) loadOrderDetail()
            // 作废页作废后只提示并关闭，不回传结果：回来时重新加载
            cancelRequest -> loadOrderDetail()
            remarkRequest -> data?.getStringExtra("CONTENT")?.let { remark ->
                if (remark != order?.remark) presenter.updateOrder("web/order-srv/v1/Order/Update", OrderUpdateReq(orderId = orderIdValue, remark = remark))
            }
        }
    }
}
