/*
 * Drives the screen that records a payment against a purchase order. It reads the cart cashier
 * info from the intent and shows the supplier, the amount owed and the supplier balance. As the
 * user types an amount, switches balance deduction on or off, picks a ledger account or picks a
 * remark, it fills in an OrderReceiveReq. Typing updates the request and then refreshBalanceState,
 * which may reapply the deduction into orderReceiveReq.balance. Presenter callbacks supply the
 * ledger list, the remark history and the save result. On save, validateAmount gates
 * submitReceive, which may ask for confirmation before sending a copyDeep of the request.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.roundDouble
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.order.OrderReceive
import com.kotlin.purchaseorder.data.protocol.order.OrderReceiveReq
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveRes
import com.kotlin.purchaseorder.data.protocol.order.copyDeep
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import org.jetbrains.anko.startActivityForResult
import com.kotlin.base.ext.formatDecimal

class OrderCashierActivity : BaseOrderMvpActivity() {

    /**
     * Set only to the first loaded account; later picks in the ledger dialog change
     * orderReceiveReq.receive.ledgerId but not this field.
     */
    var ledgerAccount: LedgerAccount? = null

    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val scrollView: ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val remarkLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.remarkLayout) }
    private val remarkView: TextView by lazy { findViewById<TextView>(R.id.remark) }
    private val remarkHistoryIcon: ImageView by lazy { findViewById<ImageView>(R.id.iamge_remark_history) }
    private val balanceLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBalance) }
    private val balanceDeductionView: TextView by lazy { findViewById<TextView>(R.id.tvBalanceDeduction) }
    private val balanceCenterLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutBalanceCenter) }
    private val useBalanceLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutUseBalance) }
    private val useBalanceSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchUseBalance) }
    private val balanceView: TextView by lazy { findViewById<TextView>(R.id.tvBalance) }
    private val unitView: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }
    private val amountEdit: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }
    private val cashTextTip: TextView by lazy { findViewById<TextView>(R.id.cashTextTip) }
    private val goodsAmountView: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }
    private val countTipView: TextView by lazy { findViewById<TextView>(R.id.count_tv_tip) }
    private val clientView: TextView by lazy { findViewById<TextView>(R.id.tv_client) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }

    /**
     * Parsed from cartCasherInfo.orderAmount; it may be negative, a case isUnderpaid handles.
     */
    var receivable: Double = 0.0
    /**
     * Last amount parsed by the text watcher in initBalanceView.
     */
    var pendingAmount: Double = 0.0

    /**
     * Remark last chosen from the history dialog, used to preselect that entry the next time the
     * dialog opens.
     */
    var selectedRemark: String? = null
    var balance: Double = 0.0
    /**
     * Request code for the remark editor; onActivityResult accepts only results carrying this
     * code.
     */
    val requestCode = 100
    /**
     * Copied into orderReceiveReq.remark only when submitReceive runs.
     */
    var remark: String = ""

    @Volatile
    var cartCasherInfo: CartCasherInfo = CartCasherInfo()
    @Volatile
    var orderReceiveReq = OrderReceiveReq(receive = OrderReceive())

    override fun getLayoutResId(): Int = R.layout.p_activity_order_cashier

    /**
     * The extra is cast to CartCasherInfo; if it is absent, the default empty info stays and
     * orderId is not set.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            it.getSerializableExtra("CARTORDERCLIENTINFO")?.let { info ->
                cartCasherInfo = info as CartCasherInfo
                orderReceiveReq.orderId = cartCasherInfo.relOrder?.toLong()
            }
        }
    }

    /**
     * The views read cartCasherInfo, so they depend on initPreData having filled it from the
     * intent first.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        bindOrderInfo()
        initBalanceView()
        setupKeyboard()
    }

    /**
     * The result callback writes into unitView, so the ledger list is loaded only after the views
     * exist.
     */
    override fun initDataAfterViews() {
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderCashierActivity(this)
    }

    /**
     * Expects cartCasherInfo.balance and orderAmount to be present, because both are forced
     * non-null here.
     */
    private fun initBalanceView() {
        balance = cartCasherInfo.balance!!
        receivable = cartCasherInfo.orderAmount?.parseDoubleOrZero()!!
        amountEdit.setEditDigitsFilter(true)
        // Each edit re-reads the field into receive.amount and then rechecks whether balance
        // deduction is allowed for the new amount.
        amountEdit.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                pendingAmount = s?.toString()?.parseDoubleOrZero()!!
                orderReceiveReq.receive?.amount = getAmountValue()
                refreshBalanceState()
            }
        })

        // The balance row shows only for a non-traveler client who owes a positive amount; while
        // it is hidden, refreshBalanceState returns at once.
        balanceLayout.setVisibleOrGone(!cartCasherInfo.isTravelerClient() && receivable > 0)
        balanceView.text = balance.doubleToPlainString().toString()
        // Turning the switch off restores the full balance text and removes the deduction from the
        // request.
        useBalanceSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                applyBalanceDeduction()
            } else {
                balanceView.text = balance.doubleToPlainString().toString()
                balanceDeductionView.text = ""
                orderReceiveReq.balance = 0.0
            }
        }
        // Initial check, so the switch starts disabled when no deduction applies.
        refreshBalanceState()

        // The watcher is registered above, so this prefill also sets receive.amount and the switch
        // state.
        if (AppSettings.collectionEqualPayable) {
            amountEdit.setSelectAllOnFocus(true)
            amountEdit.setText(cartCasherInfo.orderAmount.formatAmount())
        }
    }

    /**
     * A traveler client gets a fixed label; if there is no order amount, the debt line keeps its
     * layout defaults.
     */
    private fun bindOrderInfo() {
        when {
            cartCasherInfo.isTravelerClient() -> clientView.text = "其他供应商"
            else -> clientView.text = "${cartCasherInfo.clientName ?: ""}-${cartCasherInfo.companyName ?: ""}"
        }
        if (cartCasherInfo.orderAmount.isNullOrEmpty()) return

        countTipView.text = "本单欠款(${cartCasherInfo.relOrderNumber})："
        goodsAmountView.text = cartCasherInfo.orderAmount.formatAmount()
    }

    fun getAmountValue(): Double {
        // Falls back to the last typed amount when the input view is missing
        return if (amountEdit != null) {
            amountEdit?.text?.toString().toString().parseDoubleOrZero()
        } else {
            pendingAmount
        }
    }

    /**
     * The amount still needed is receivable minus the typed amount. If that exceeds the balance,
     * the whole balance is used and the shown balance drops to zero; otherwise only the needed
     * part is used. Example: with receivable 100, typed 30 and balance 50, the need of 70 exceeds
     * 50, so orderReceiveReq.balance is 50. With balance 200 instead, the deduction is 70 and 130
     * is shown.
     */
    fun applyBalanceDeduction() {
        val remainder: String
        if (getDeductionAmount() > balance) {
            balanceView.text = "0.0"
            remainder = balance.doubleToPlainString().toString()
            orderReceiveReq.balance = balance
        } else {
            balanceView.text = balance.subtractDoubles(getDeductionAmount()).doubleToPlainString().toString()
            remainder = getDeductionAmount().doubleToPlainString().toString()
            orderReceiveReq.balance = getDeductionAmount()
        }

        // The first 5 characters (the opening parenthesis and the four-character label) are grey,
        // the digits of the remainder are blue, and the closing parenthesis is grey.
        val span = SpannableString("(余额抵扣$remainder)").apply {
            setSpan(
                    TextAppearanceSpan(this@OrderCashierActivity, R.style.Text_STYLE_GREY),
                    0,
                    5,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                    TextAppearanceSpan(
                            this@OrderCashierActivity,
                            R.style.Text_STYLE_BLUE
                    ),
                    5,
                    5 + remainder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                    TextAppearanceSpan(
                            this@OrderCashierActivity,
                            R.style.Text_STYLE_GREY
                    ),
                    5 + remainder.length,
                    5 + remainder.length + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        balanceDeductionView.text = span
    }

    /**
     * The remark text opens the editor seeded with the current remark, the remark row loads the
     * history, and save submits only after validation passes.
     */
    override fun initListeners() {
        remarkView.setOnClickListener {
            startActivityForResult<BaseCartRemarkActivity>(
                    requestCode,
                    "CONTENT" to remark
            )
        }
        remarkLayout.setOnClickListener {
            presenter.loadRemarkHistory("web/order-srv/v2/Common/remarkHistory", RemarkHistoryReq(RemarkHistoryType.ORDER_PURCHASE.key))
        }
        saveButton.setOnClickListener {
            if (validateAmount()) submitReceive()
        }
    }

    /**
     * The first account becomes the default and its ledgerId is written to the request.
     */
    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        if (result.size > 0) {
            ledgerAccount = result[0]
            orderReceiveReq.receive?.ledgerId = ledgerAccount?.ledgerId
            unitView.text = ledgerAccount?.ledgerName.toString()
        }

        unitView.setOnClickListener {
            // The dialog receives the request's current ledgerId so it can mark the active choice.
            FinanceListDialogFragment.newInstance(
                ArrayList(result),
                orderReceiveReq.receive?.ledgerId!!,
                object : FinanceListDialogFragment.SelectCallback {
                    override fun onItemSelected(id: String?, name: String?) {
                        id?.let {
                            // The selected id arrives as a string and is stored as a Long on the
                            // request.
                            orderReceiveReq.receive?.ledgerId = it.toLong()
                            unitView.text = name.toString()
                        }
                    }
                }
            ).show(supportFragmentManager, "FinanceListDialogFragment")
        }
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        showRemarkHistoryDialog(result)
    }

    /**
     * Each remark becomes an item whose id is its list index, so the callback maps a selection
     * back with toInt(). defaultIndex stays -1 when nothing matches and is passed as ledgerId for
     * preselection.
     */
    private fun showRemarkHistoryDialog(result: RemarkHistoryBeanList?) {
        val remarkList = result?.remarks ?: return
        val items = arrayListOf<SimpleListItem>()
        var defaultIndex = -1
        remarkList.forEachIndexed { index, text ->
            items.add(
                    SimpleListItem(
                            id = index.toString(),
                            type = 2000,
                            value = text
                    )
            )
            if (text.hashCode() == (selectedRemark?.hashCode() ?: 0)) {
                defaultIndex = index
            }
        }
        BaseBottomSelectDialogFragment.newInstance(
                title = "最近使用备注信息", dataList = items, ledgerId = defaultIndex.toLong(),
                listSelectCallBack = object : BaseBottomSelectDialogFragment.ItemSelectListener {
                    override fun onItemSelected(id: String?, name: String?) {
                        id?.let {
                            // Sets both fields: selectedRemark drives the next preselection, and
                            // remark is what gets submitted.
                            selectedRemark = remarkList[it.toInt()]
                            remark = remarkList[it.toInt()]
                            remarkView.text = remark
                        }
                    }
                }
        ).show(supportFragmentManager, "BaseBottomSelectDialogFragment")
    }

    /**
     * Only the purchase-order receive path closes the screen and reports RESULT_OK to the caller.
     */
    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
        if (path == "web/order-srv/v1/PurchaseOrder/Receive") {
            showContextToast("采购单收款成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data leaves the current remark unchanged; a missing extra clears it to
        // an empty string.
        if (requestCode == this.requestCode && data != null) {
            remark = data.getStringExtra("CONTENT") ?: ""
            remarkView.text = remark
        }
    }

    /**
     * Only traveler clients are checked here, and either mismatch blocks the save. Other clients
     * always pass, and any mismatch for them leads to the confirmation dialog in submitReceive.
     */
    private fun validateAmount(): Boolean {
        var valid = true
        if (cartCasherInfo.isTravelerClient()) {
            when {
                isOverpaid() -> { showContextToast("收款金额不能大于应收金额"); valid = false }
                isUnderpaid() -> { showContextToast("收款金额不能大于应收金额"); valid = false }
            }
        }
        return valid
    }

    /**
     * The switch is enabled only when the balance is positive and the typed amount lies in [0,
     * receivable). Example: with receivable 100 and 100 typed, the switch is unchecked and
     * disabled. If it was on, unchecking it fires its listener, which clears
     * orderReceiveReq.balance.
     */
    private fun refreshBalanceState() {
        if (!isBalanceVisible()) return
        if (!(balance > 0 && getAmountValue() >= 0 && getAmountValue() < receivable)) {
            useBalanceSwitch.isChecked = false
            useBalanceSwitch.isEnabled = false
            balanceView.text = balance.doubleToPlainString().toString()
            return
        }
        useBalanceSwitch.isEnabled = true
        if (useBalanceSwitch.isChecked) applyBalanceDeduction()
    }

    /**
     * Both branches send a copyDeep of the request. In each, receive.amount is re-read from the
     * field when the field is not empty.
     */
    private fun submitReceive() {
        orderReceiveReq.remark = remark
        if (needsConfirm()) {
            // The figure is getExcessAmount: the rounded typed amount plus the deduction, minus
            // the receivable, shown to two decimals. Example: receivable 100 and typed 120 with no
            // deduction gives 20.
            InputTipDialog.create(
                context = this,
                title = "超过应收金额部份（${getExcessAmount().toString().formatDecimal(2)}元）将会转入到供应商余额确认收款？",
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onCancel(dailog: InputTipDialog) { dailog.dismiss() }
                    override fun onConfirm(dailog: InputTipDialog, text: String?) {
                        presenter.receiveOrder("web/order-srv/v1/PurchaseOrder/Receive",
                            orderReceiveReq.copyDeep().apply {
                                if (!TextUtils.isEmpty(amountEdit.text?.toString())) {
                                    receive?.amount = amountEdit.text?.toString()?.parseDoubleOrZero()
                                }
                            })
                        dailog.dismiss()
                    }
                },
                isTipType = true
            ).show()
        } else {
            presenter.receiveOrder("web/order-srv/v1/PurchaseOrder/Receive",
                orderReceiveReq.copyDeep().apply {
                    if (!TextUtils.isEmpty(amountEdit.text?.toString())) {
                        receive?.amount = amountEdit.text?.toString()?.parseDoubleOrZero()
                    }
                })
        }
    }

    /**
     * The keyboard is attached after the first layout pass of the scroll view, and the listener
     * then removes itself so the binding happens only once.
     */
    private fun setupKeyboard() {
        scrollView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
                    .bindEditText(amountEdit)
                scrollView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }
        })
    }

    private fun isBalanceVisible(): Boolean = balanceLayout.visibility == View.VISIBLE
    private fun needsConfirm(): Boolean = isOverpaid() || isUnderpaid()

    /**
     * Example: typed 30 plus a deduction of 50 gives 80.
     */
    private fun getRemainingAmount(): Double = getAmountValue().roundDouble().addDoubles(getBalanceAmount()) ?: 0.0
    private fun getExcessAmount(): Double = getRemainingAmount().subtractDoubles(receivable) ?: 0.0
    private fun getDeductionAmount(): Double = receivable.subtractDoubles(getAmountValue()) ?: 0.0
    private fun getBalanceAmount(): Double = orderReceiveReq.balance
    /**
     * Example: receivable 100 and typed 120 with no deduction gives 120 > 100, so this is true.
     */
    private fun isOverpaid(): Boolean = getRemainingAmount() >= 0 && receivable >= 0 && receivable < getRemainingAmount()
    /**
     * Example: receivable -20 and typed 0 gives 0 > -20, so this is true and a save needs
     * confirmation.
     */
    private fun isUnderpaid(): Boolean = receivable < 0 && receivable < getRemainingAmount()
}
