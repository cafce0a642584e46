/*
 * Checkout for a cart order. The goods amount minus the whole-order discount gives the order
 * amount, and the amount collected now, ledger, balance deduction, stock-out, warehouse and remark
 * are gathered alongside it. All of these accumulate in saveReq, which the amount watcher, the
 * balance switch, the discount and ledger dialogs and the ChooseStock bus event keep updating.
 * confirmSubmit checks the ledger and any overpayment, and submitOrder posts a deep copy.
 * onOrderSaveResult then opens PayStatusActivity and finishes with RESULT_OK.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.RedTipDialog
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
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.order.OrderReceive
import com.kotlin.ordercenter.data.protocol.order.OrderSaveBeanReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.data.protocol.order.copyDeep
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import com.suke.widget.SwitchButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 购物车收银台：销售开单的结账页。CartListFragment 以 "CARTORDERCLIENTINFO"（CartCasherInfo）和
 * "checkoutResult"（Checkout 的结果）打开本页；商品金额减去整单优惠为订单金额，本次收款、结算账户、
 * 余额抵扣、开单出库、仓库、业务日期和备注一并提交（Order/Submit），成功后进入收款结果页并以
 * RESULT_OK 结束，购物车随之刷新。
 */
class CartCashierActivity : BaseOrderMvpActivity() {
    /**
     * Used both to post the order and to ignore save results for other paths.
     */
    val submitPath = "web/order-srv/v1/Order/Submit"
    val remarkRequestCode = 100
    /**
     * Tags this screen's warehouse choice: it is sent to ChooseStockActivity and used to filter
     * ChooseStock bus events.
     */
    val stockType = 2

    var cashierInfo: CartCasherInfo = CartCasherInfo()
    var checkoutResult: CheckoutBean? = null
    /**
     * Request built up across the screen. submitOrder sends a deep copy, so this instance stays
     * the base for another attempt.
     */
    @Volatile
    var saveReq = OrderSaveBeanReq(receive = OrderReceive())
    /**
     * Set once from checkoutResult, and 0.0 when there is none.
     */
    var goodsAmount: Double = 0.0
    /**
     * Discount amount and percentage from the discount dialog; 0.0 off and 100.0 percent mean no
     * discount yet.
     */
    var discountsMount: Double = 0.0
    var discountsPrecentage: Double = 100.0
    /**
     * Balance from checkoutResult. The balance row is hidden when it is not positive.
     */
    var customerBalance: Double = 0.0
    var remarkContent = ""
    /**
     * Last chosen warehouse, passed back to ChooseStockActivity as the current selection.
     */
    var selectedStock: StockBean? = null

    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private val scrollView: ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val clientText: TextView by lazy { findViewById<TextView>(R.id.tv_client) }
    private val goodsAmountText: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }
    private val discountText: TextView by lazy { findViewById<TextView>(R.id.tvDiscount) }
    private val orderAmountText: TextView by lazy { findViewById<TextView>(R.id.tvOrderAmount) }
    private val amountTipIcon: ImageView by lazy { findViewById<ImageView>(R.id.imageAmountTip) }
    private val amountInput: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }
    private val unitText: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }
    private val balanceLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBalance) }
    private val balanceText: TextView by lazy { findViewById<TextView>(R.id.tvBalance) }
    private val useBalanceSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchUseBalance) }
    private val oweText: TextView by lazy { findViewById<TextView>(R.id.tvOweAmount) }
    private val stockOutSwitch: SwitchButton by lazy { findViewById<SwitchButton>(R.id.switchStockOut) }
    private val warehouseText: TextView by lazy { findViewById<TextView>(R.id.tvWarehouse) }
    private val businessDateText: TextView by lazy { findViewById<TextView>(R.id.tvBusinessDate) }
    private val businessDateTipIcon: ImageView by lazy { findViewById<ImageView>(R.id.imageBusinessDateTip) }
    private val staffText: TextView by lazy { findViewById<TextView>(R.id.tvStaff) }
    private val remarkText: TextView by lazy { findViewById<TextView>(R.id.remark) }
    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }

    override fun getLayoutResId(): Int = R.layout.activity_cart_cashier

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            (getSerializableExtra("CARTORDERCLIENTINFO") as? CartCasherInfo)?.let { cashierInfo = it }
            checkoutResult = getSerializableExtra("checkoutResult") as? CheckoutBean
        }
        remarkContent = cashierInfo.remark ?: ""
        // Without a checkout result, the goods amount and balance are parsed from null through
        // parseDoubleOrZero.
        goodsAmount = checkoutResult?.goodsAmount.parseDoubleOrZero()
        customerBalance = checkoutResult?.balance.parseDoubleOrZero()
        saveReq.staffId = checkoutResult?.staffId
        saveReq.businessAt = checkoutResult?.businessAt
        // 开单出库：上次的选择（OrderOutStepSwitchListener 记下的）优先，否则按结账结果
        saveReq.stockOut = AppPrefsUtils.getBooleanOrDefault("orderOutStepLibrary", false, checkoutResult?.orderOutStepLibrary ?: false)
        // The first ledger from checkout becomes the default account. Without ledgers,
        // receive.ledgerId stays unset and a positive amount is refused on save.
        checkoutResult?.ledgers?.firstOrNull()?.let { saveReq.receive?.ledgerId = it.ledgerId }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        clientText.text = if (cashierInfo.isTravelerClient()) "散客" else
            "${cashierInfo.clientName ?: ""}${if (cashierInfo.companyName.isNullOrEmpty()) "" else "-" + cashierInfo.companyName}"
        goodsAmountText.text = (goodsAmount.toString()).formatAmount()
        oweText.text = (checkoutResult?.oweAmount ?: "0").formatAmount()
        staffText.text = checkoutResult?.staffName ?: ""
        businessDateText.text = saveReq.businessAt ?: ""
        remarkText.text = remarkContent
        unitText.text = checkoutResult?.ledgers?.firstOrNull()?.ledgerName ?: ""
        // The default warehouse is only displayed. saveReq.warehouseId is set only through
        // onStockChosen, which the stock extra below uses.
        warehouseText.text = AppSettings.stocks?.firstOrNull { it.isDefault == 1 }?.name ?: ""
        (intent?.getSerializableExtra("stock") as? StockBean)?.let { onStockChosen(it) }
        // The state is set before the listener is attached, so the initial value is not reported
        // to OrderOutStepSwitchListener.
        stockOutSwitch.isChecked = saveReq.stockOut == true
        stockOutSwitch.setOnCheckedChangeListener(OrderOutStepSwitchListener())
        // 散客没有余额可用
        balanceLayout.visibility = if (cashierInfo.isTravelerClient() || customerBalance <= 0) View.GONE else View.VISIBLE
        balanceText.text = customerBalance.doubleToPlainString()
        amountInput.setEditDigitsFilter(true)
        // Each edit stores the collected amount and, while the switch is on, recomputes the
        // deduction against the new amount.
        amountInput.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                saveReq.receive?.amount = getInputAmount()
                if (useBalanceSwitch.isChecked) onUseBalanceChanged(true)
            }
        })
        // Runs after the watcher is attached, so an amount filled in by default collection also
        // reaches saveReq.receive.
        updateOrderAmount()
        initKeyboard()
    }

    override fun initListeners() {
        discountText.setOnClickListener { openDiscountInput() }
        amountTipIcon.setOnClickListener { CartCashierAmountTipDialog(this).showPopupWindow() }
        businessDateTipIcon.setOnClickListener { CartCashierBusinessDateTipDialog(this).showPopupWindow() }
        // The ledger list is fetched on each tap; the chooser opens in onLedgerAccountListResult.
        unitText.setOnClickListener { presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId") }
        warehouseText.setOnClickListener {
            // The choice comes back as a ChooseStock bus event, not as an activity result.
            startActivity<ChooseStockActivity>("selete" to selectedStock, "type" to stockType)
        }
        remarkText.setOnClickListener {
            startActivityForResult<BaseCartRemarkActivity>(remarkRequestCode, "CONTENT" to remarkContent)
        }
        useBalanceSwitch.setOnCheckedChangeListener { _, checked -> onUseBalanceChanged(checked) }
        saveButton.setOnClickListener { confirmSubmit() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only events with this screen's stockType update the warehouse. The subscription is tied
        // to this activity and dropped in onDestroy.
        Bus.observe<ChooseStock>()
            .subscribe { if (it.type == stockType) onStockChosen(it.stock) }
            .addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    private fun onStockChosen(stock: StockBean) {
        selectedStock = stock
        saveReq.warehouseId = stock.warehouseId.toLong()
        warehouseText.text = stock.name
    }

    //设置自定义键盘
    private fun initKeyboard() {
        // Built on the first layout; the listener then removes itself so only one keyboard is
        // bound.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
                    .bindEditText(amountInput)
                scrollView.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /** 整单优惠：DiscountsInputDialogFragment 给出优惠金额和折扣百分比。 */
    private fun openDiscountInput() {
        DiscountsInputDialogFragment.newInstance(goodsAmount, discountsMount, discountsPrecentage,
            object : DiscountsInputDialogFragment.OnDiscountsInputListener {
                override fun onDiscountsInput(discountsMount: Double, discountsPrecentage: Double) {
                    // Discounts below 0 or above the goods amount are refused and the previous
                    // values stay; for example, goods of 100 reject 120.
                    if (discountsMount < 0 || discountsMount > goodsAmount) {
                        showContextToast("优惠金额不能大于商品金额")
                        return
                    }
                    this@CartCashierActivity.discountsMount = discountsMount
                    this@CartCashierActivity.discountsPrecentage = discountsPrecentage
                    updateOrderAmount()
                }
            }).show(supportFragmentManager, "DiscountsInputDialogFragment")
    }

    /** 订单金额 = 商品金额 - 优惠金额；开启默认收款时本次收款随之填入订单金额。 */
    private fun updateOrderAmount() {
        // For example, goods of 100 with 15 off give 85, and the discount is shown with a leading
        // minus.
        val orderAmount = getOrderAmount()
        saveReq.orderAmount = orderAmount
        discountText.text = if (discountsMount > 0) "-${(discountsMount.toString()).formatAmount()}" else ""
        orderAmountText.text = (orderAmount.toString()).formatAmount()
        // With collection equal to payable, the field is overwritten with the order amount, which
        // fires the watcher and updates receive.amount. Select-all lets the next typed digit
        // replace it.
        if (AppSettings.collectionEqualPayable) {
            amountInput.setSelectAllOnFocus(true)
            amountInput.setText((orderAmount.toString()).formatAmount())
        }
        // The order amount changed, so an active deduction is recomputed.
        if (useBalanceSwitch.isChecked) onUseBalanceChanged(true)
    }

    /**
     * Falls back to the goods amount when subtractDoubles yields null.
     */
    fun getOrderAmount(): Double = goodsAmount.subtractDoubles(discountsMount) ?: goodsAmount

    fun getInputAmount(): Double = amountInput.text?.toString().parseDoubleOrZero()

    /** 余额抵扣本单未收部分，最多抵扣客户余额。 */
    private fun onUseBalanceChanged(checked: Boolean) {
        saveReq.useBalance = checked
        if (checked) {
            // The unpaid part is the order amount minus cash; for example, order 85 and cash 50
            // leave 35.
            val unpaid = getOrderAmount().subtractDoubles(getInputAmount()) ?: 0.0
            // The deduction is the unpaid part capped at the balance and never negative. Balance
            // 20 gives 20, balance 100 gives 35, and cash of 90 gives 0.
            saveReq.balance = if (unpaid > customerBalance) customerBalance else if (unpaid > 0) unpaid else 0.0
            // Shows the balance left after the deduction.
            balanceText.text = customerBalance.subtractDoubles(saveReq.balance ?: 0.0)?.doubleToPlainString()
        } else {
            saveReq.balance = 0.0
            balanceText.text = customerBalance.doubleToPlainString()
        }
    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        val list = arrayListOf<LedgerAccount>().apply { addAll(result) }
        // An empty list opens no dialog and keeps the current ledger.
        if (list.isEmpty()) return
        // Preselects the current ledger, or the first account's id when none is set.
        FinanceListDialogFragment.newInstance(list, saveReq.receive?.ledgerId ?: list[0].ledgerId!!,
            object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(id: String?, value: String?) {
                    if (id != null) {
                        saveReq.receive?.ledgerId = id.toLong()
                        unitText.text = value.toString()
                    }
                }
            }).show(supportFragmentManager, "FinanceListDialogFragment")
    }

    /**
     * Remark history is not requested from this screen, so there is nothing to handle.
     */
    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
    }

    /** 散客多收不能转入余额；其他客户多收的部分确认后转入客户余额。 */
    private fun confirmSubmit() {
        // Collected is cash plus the balance deduction, and excess is what exceeds the order
        // amount. For example, order 85, cash 100 and no deduction give 15.
        val paid = getInputAmount() + (saveReq.balance ?: 0.0)
        val excess = paid.subtractDoubles(getOrderAmount()) ?: 0.0
        // A positive cash amount needs a ledger account; payment from balance alone does not.
        if (getInputAmount() > 0 && saveReq.receive?.ledgerId == null) {
            showContextToast("请选择结算账户")
            return
        }
        // Travelers cannot keep an overpayment, since they have no balance to receive it.
        if (excess > 0 && cashierInfo.isTravelerClient()) {
            showContextToast("收款金额不能大于应收金额")
            return
        }
        // Other clients confirm before the excess goes to their balance; an exact or short payment
        // submits directly.
        if (excess > 0) {
            RedTipDialog.create(this, "超过应收金额部份（${(excess.toString()).formatAmount()}元）将会转入到客户余额，确认收款？",
                null, ConfirmInputListener { submitOrder() }, true).show()
        } else {
            submitOrder()
        }
    }

    private fun submitOrder() {
        // The remark and stock-out state are written into saveReq before the copy so that they are
        // sent.
        saveReq.remark = remarkContent
        saveReq.stockOut = stockOutSwitch.isChecked
        // The copy carries the current field amount, so the shared saveReq is not the object
        // handed to the presenter.
        val request = saveReq.copyDeep()
        request.receive?.amount = getInputAmount()
        presenter.saveOrder(submitPath, request)
    }

    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
        // Results for other paths are ignored.
        if (path != submitPath) return
        // Status is SUCCESS when payStatus reports success; otherwise realPayStatus is passed
        // through.
        startActivity<PayStatusActivity>(
            "amount_real" to getInputAmount(),
            "amount_should" to getOrderAmount(),
            "isOrder" to true,
            "isSubmitOrder" to true,
            "status" to if (result.payStatus?.success == true) "SUCCESS" else result.realPayStatus,
            "payId" to result.orderId,
            "payNumber" to result.orderNumber,
            "msg" to result.payStatus?.detail,
            "transId" to result.transId
        )
        // The result is set before finish so the opener receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == remarkRequestCode && data != null) {
            // Any returned data replaces the remark whatever the resultCode is, and a missing
            // CONTENT clears it.
            remarkContent = data.getStringExtra("CONTENT") ?: ""
            remarkText.text = remarkContent
        }
    }
}
