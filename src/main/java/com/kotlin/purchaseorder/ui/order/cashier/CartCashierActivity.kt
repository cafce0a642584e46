/*
 * The purchase checkout screen. initPreData seeds saveReq from the intent: warehouse, staff,
 * stock-in flag and the first ledger. The order amount is the goods amount minus the discount set
 * in the discount dialog. The ledger comes from a presenter-loaded list, the warehouse from a
 * ChooseStock bus event with type 3, and the remark from an activity result. confirmSubmit checks
 * the ledger and any overpayment, then submitOrder sends a copy of saveReq with the typed payment.
 * On success the screen may request print data, posts a cart-tab event and finishes with
 * RESULT_OK. Print data goes to BluetoothPrintService, with any QR image loaded first.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.order.OrderReceive
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveBeanReq
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveRes
import com.kotlin.purchaseorder.data.protocol.order.copyDeep
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import com.kotlin.purchaseorder.ui.order.detail.BluetoothPrintService
import com.kotlin.purchaseorder.util.OrderConstants
import com.suke.widget.SwitchButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 进货车收银台：采购开单的结账页。进货车 CartListFragment 以 "CARTORDERCLIENTINFO"（CartCasherInfo）和
 * "checkoutResult"（PurchaseCart/Checkout 的结果）打开本页；商品金额减去整单优惠为订单金额，本次付款、
 * 结算账户、开单入库、仓库和备注一并提交（PurchaseOrder/Submit），成功后按打印开关打印采购单，
 * 以 RESULT_OK 结束，进货车随之清空。
 */
class CartCashierActivity : BaseOrderMvpActivity() {
    /**
     * Also used to filter onOrderSaveResult.
     */
    val submitPath = "web/order-srv/v1/PurchaseOrder/Submit"
    /**
     * The path given to presenter.printOrder after a save.
     */
    val printPath = "web/print-srv/v3/print/so-print"
    /**
     * Identifies the remark editor's answer in onActivityResult.
     */
    val remarkRequestCode = 100
    /**
     * Sent as "type" to ChooseStockActivity and matched on ChooseStock events, so picks made for
     * other types are ignored here.
     */
    val stockType = 3

    /**
     * Stays an empty CartCasherInfo when the extra is missing or of another type.
     */
    var cashierInfo: CartCasherInfo = CartCasherInfo()
    var selectedStock: StockBean? = null
    var checkoutResult: CheckoutBean? = null
    /**
     * receive is created up front because ledgerId and amount are written through receive?. and
     * would be skipped if it were null.
     */
    var saveReq = OrderSaveBeanReq(receive = OrderReceive())
    var goodsAmount: Double = 0.0
    /**
     * Both values are handed back to the discount dialog so it reopens with the last choice. Only
     * discountsMount enters the amount calculation.
     */
    var discountsMount: Double = 0.0
    var discountsPrecentage: Double = 100.0
    var remarkContent = ""

    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private val scrollView: ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val clientText: TextView by lazy { findViewById<TextView>(R.id.tv_client) }
    private val goodsAmountText: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }
    private val discountText: TextView by lazy { findViewById<TextView>(R.id.tvDiscount) }
    private val orderAmountText: TextView by lazy { findViewById<TextView>(R.id.tvOrderAmount) }
    private val amountInput: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }
    private val ledgerText: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }
    private val stockInSwitch: SwitchButton by lazy { findViewById<SwitchButton>(R.id.switchStockIn) }
    private val printSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchPrint) }
    private val warehouseText: TextView by lazy { findViewById<TextView>(R.id.tvWarehouse) }
    private val remarkText: TextView by lazy { findViewById<TextView>(R.id.remark) }
    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }

    override fun getLayoutResId(): Int = R.layout.p_activity_cart_cashier

    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectCartCashierActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            (getSerializableExtra("CARTORDERCLIENTINFO") as? CartCasherInfo)?.let { cashierInfo = it }
            checkoutResult = getSerializableExtra("checkoutResult") as? CheckoutBean
            selectedStock = getSerializableExtra("selete") as? StockBean
        }
        // Stays null when no "selete" stock was passed, and only onStockChosen sets it later.
        saveReq.warehouseId = selectedStock?.warehouseId?.toLong()
        remarkContent = cashierInfo.remark ?: ""
        goodsAmount = checkoutResult?.goodsAmount.parseDoubleOrZero()
        saveReq.staffId = checkoutResult?.staffId
        // 开单入库：上次的选择（OrderInStepSwitchListener 记下的）优先，否则按结账结果
        saveReq.stockOut = AppPrefsUtils.getBooleanOrDefault(OrderConstants.EXTRA_ORDER_IN_STEP_LIBRARY, false, checkoutResult?.orderInStepLibrary ?: false)
        // The first ledger is preselected. It is null when the list is null or empty, and then
        // confirmSubmit asks for a ledger as soon as a payment is typed.
        saveReq.receive?.ledgerId = checkoutResult?.ledgers?.firstOrNull()?.ledgerId
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        clientText.text = if (cashierInfo.isTravelerClient()) "其他供应商" else
            "${cashierInfo.clientName ?: ""}${if (cashierInfo.companyName.isNullOrEmpty()) "" else "-" + cashierInfo.companyName}"
        goodsAmountText.text = goodsAmount.toString().formatAmount()
        remarkText.text = remarkContent
        ledgerText.text = checkoutResult?.ledgers?.firstOrNull()?.ledgerName ?: ""
        // With no stock passed, the label falls back to the AppSettings stock whose isDefault is
        // 1, or "".
        warehouseText.text = (selectedStock ?: AppSettings.stocks?.firstOrNull { it.isDefault == 1 })?.name ?: ""
        stockInSwitch.isChecked = saveReq.stockOut == true
        stockInSwitch.setOnCheckedChangeListener(OrderInStepSwitchListener())
        printSwitch.isChecked = AppPrefsUtils.getBoolean(OrderConstants.EXTRA_ORDER_PRINT, false)
        printSwitch.setOnCheckedChangeListener(PrintSwitchListener())
        amountInput.setEditDigitsFilter(true)
        updateOrderAmount()
        // The keyboard is bound after the first layout pass, and removing the listener keeps the
        // binding from being repeated on later layouts.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)).bindEditText(amountInput)
                scrollView.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
    }

    override fun initListeners() {
        discountText.setOnClickListener { openDiscountInput() }
        // The list answers in onLedgerAccountListResult.
        ledgerText.setOnClickListener { presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId") }
        // Started without a result request, because the choice comes back as a ChooseStock bus
        // event.
        warehouseText.setOnClickListener { startActivity<ChooseStockActivity>("selete" to selectedStock, "type" to stockType) }
        remarkText.setOnClickListener {
            startActivityForResult<BaseCartRemarkActivity>(remarkRequestCode, OrderConstants.EXTRA_CONTENT to remarkContent)
        }
        saveButton.setOnClickListener { confirmSubmit() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lives until onDestroy removes it with removeSubscriptions(this).
        Bus.observe<ChooseStock>().subscribe { if (it.type == stockType) onStockChosen(it.stock) }.addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    /**
     * Updates saveReq and the label together, so what is submitted matches what is shown.
     */
    private fun onStockChosen(stock: StockBean) {
        selectedStock = stock
        saveReq.warehouseId = stock.warehouseId.toLong()
        warehouseText.text = stock.name
    }

    /** 整单优惠：DiscountsInputDialogFragment 给出优惠金额和折扣百分比。 */
    private fun openDiscountInput() {
        // The current goods amount, discount and percentage are passed in, and confirming writes
        // both values back and recomputes the amount.
        DiscountsInputDialogFragment.newInstance(goodsAmount, discountsMount, discountsPrecentage,
            object : DiscountsInputDialogFragment.DiscountsInputCallBack {
                override fun onDiscountsConfirmed(discountsMount: Double, discountsPrecentage: Double) {
                    this@CartCashierActivity.discountsMount = discountsMount
                    this@CartCashierActivity.discountsPrecentage = discountsPrecentage
                    updateOrderAmount()
                }
            }).show(supportFragmentManager, "DiscountsInputDialogFragment")
    }

    /** 订单金额 = 商品金额 - 优惠金额；开启默认付款时本次付款随之填入订单金额。 */
    private fun updateOrderAmount() {
        // Keeps saveReq.orderAmount in step with the label. For example, goods of 100 with a
        // discount of 15.5 gives 84.5. With collectionEqualPayable on, each call overwrites
        // whatever payment was typed.
        saveReq.orderAmount = getOrderAmount()
        discountText.text = if (discountsMount > 0) "-${discountsMount.toString().formatAmount()}" else ""
        orderAmountText.text = getOrderAmount().toString().formatAmount()
        if (AppSettings.collectionEqualPayable) {
            amountInput.setSelectAllOnFocus(true)
            amountInput.setText(getOrderAmount().toString().formatAmount())
        }
    }

    /**
     * When subtractDoubles yields null, the discount is ignored and the goods amount is used.
     */
    fun getOrderAmount(): Double = goodsAmount.subtractDoubles(discountsMount) ?: goodsAmount

    /**
     * Read from the field on each call, so a submit always uses the current text.
     */
    fun getInputAmount(): Double = amountInput.text?.toString().parseDoubleOrZero()

    /** 付款多于订单金额的部分转入供应商余额，先确认；其他供应商（散户）不能多付。 */
    private fun confirmSubmit() {
        if (getInputAmount() > 0 && saveReq.receive?.ledgerId == null) {
            showContextToast("请选择结算账户")
            return
        }
        val excess = getInputAmount().subtractDoubles(getOrderAmount()) ?: 0.0
        if (excess <= 0) {
            submitOrder()
        } else if (cashierInfo.isTravelerClient()) {
            showContextToast("付款金额不能大于应付金额")
        } else {
            InputTipDialog.create(this, title = "超过应付金额部份（${excess.toString().formatAmount()}元）将会转入到供应商余额，确认付款？",
                callBack = DialogConfirmListener { submitOrder() }).show()
        }
    }

    /**
     * The remark and the switch state are copied into saveReq only at submit time, and the amount
     * is written on the copy that copyDeep returns, not on saveReq.
     */
    private fun submitOrder() {
        saveReq.remark = remarkContent
        saveReq.stockOut = stockInSwitch.isChecked
        val request = saveReq.copyDeep()
        request.receive?.amount = getInputAmount()
        presenter.saveOrder(submitPath, request)
    }

    /**
     * Answers for other paths are ignored. Printing is requested only when the switch is on and an
     * orderId came back. The purchase cart tab is told to refresh before this screen closes with
     * RESULT_OK.
     */
    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
        if (path != submitPath) return
        showContextToast(result.payStatus?.detail ?: "开单成功")
        if (printSwitch.isChecked && result.orderId != null) presenter.printOrder(printPath, result.orderId!!)
        // The cart tab of the purchase home reloads the (now empty) cart, as the order screens do.
        Bus.post(HomeTabStatusEvent(HomeTabType.CART, false).apply { module_type = OrderType.purchase.key })
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** 蓝牙打印：带二维码时先取二维码图，再由 PrintOrderBitmapCallback 交给打印服务。 */
    override fun onPrintResult(path: String, result: PrintResultInfo) {
        // The path is not checked here. Content that does not parse into a PrintResult ends the
        // method without printing.
        val printResult = JsonUtils.fromJson(result.content, PrintResult::class.java) as? PrintResult ?: return
        val printIntent = Intent(applicationContext, BluetoothPrintService::class.java)
        printIntent.putExtra("title", printResult.title)
        printIntent.putExtra("content", printResult.content)
        printIntent.putExtra("qrcodeTitle", printResult.qrcodeTitle)
        printIntent.putExtra("printTime", printResult.printTime)
        // Without a qrcode the service starts at once. Otherwise the image is loaded at 192 by
        // 192, and the callback receives the prepared intent.
        if (printResult.qrcode.isNullOrEmpty()) startService(printIntent)
        else FileUtils.loadBitmapSized(this, printResult.qrcode!!, 192, 192, PrintOrderBitmapCallback(printIntent, this))
    }

    /**
     * An empty list opens nothing. The current ledgerId, or the first item's when none is set, is
     * marked as selected.
     */
    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        if (result.isEmpty()) return
        FinanceListDialogFragment.newInstance(ArrayList(result), saveReq.receive?.ledgerId ?: result[0].ledgerId!!,
            object : FinanceListDialogFragment.SelectCallback {
                // A null ledgerId leaves both saveReq and the label unchanged.
                override fun onItemSelected(ledgerId: String?, ledgerName: String?) {
                    ledgerId?.let {
                        saveReq.receive?.ledgerId = it.toLong()
                        ledgerText.text = ledgerName ?: ""
                    }
                }
            }).show(supportFragmentManager, "FinanceListDialogFragment")
    }

    /**
     * The result code is not checked: any data under this request replaces the remark, and a
     * missing CONTENT becomes "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == remarkRequestCode && data != null) {
            remarkContent = data.getStringExtra(OrderConstants.EXTRA_CONTENT) ?: ""
            remarkText.text = remarkContent
        }
    }
}
