/*
 * Collects a cash amount, an optional deduction from the client's balance, a ledger account and a
 * remark, and posts them as one batch receipt against the client's debts. Intent extras seed
 * receiptReq in initPreData. After that, the amount field's watcher, the balance switch and the
 * dialogs keep updating that shared request and the debt, balance and balanceDeduction fields. On
 * save, submitReceipt compares cash plus deduction with the debt and asks for confirmation when
 * they differ. It then sends a deep copy built by buildRequest, and onFinanceResult closes the
 * screen with RESULT_OK.
 */
package com.kotlin.ordercenter.ui.common

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.roundDouble
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.data.finance.BatchReceiptReq
import com.kotlin.business.data.finance.BatchReceiptType
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.copyDeep
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.formatPrice
import com.kotlin.business.utils.multiplyFormatted
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Receipt against a client's debts (the sales twin of purchaseorder's screen of the same name, written
 * from its callers: the client detail and its receipt-verification list open it with USERINFO, BATCHRECEIPTTYPE
 * and, for chosen orders, DEBITIDLIST). Posts OrderPresenter.batchReceipt and returns RESULT_OK.
 */
@Route(path = "/orderCenter/activity/receipt_verification_cashier")
class ReceiptVerificationCashierActivity : BaseOrderMvpActivity() {

    /**
     * Client debt, read once in initBalanceViews with null taken as 0.0. The over- and underpaid
     * checks and the balance deduction are measured against it.
     */
    var debt: Double = 0.0
    /**
     * Client balance as loaded. It is never reduced here; the remaining balance after a deduction
     * is only shown as text.
     */
    var balance: Double = 0.0
    /**
     * Part of the balance applied to this receipt. applyBalanceDeduction sets it, and it goes back
     * to 0.0 when the switch is turned off.
     */
    var balanceDeduction: Double = 0.0
    /** The typed amount, read from the field while it exists. */
    var inputAmount: Double = 0.0
        get() = if (amount != null) amount.text?.toString().parseDoubleOrZero() else field
    /**
     * Remark last picked from the history list, used to preselect the same entry the next time
     * that list opens.
     */
    var lastRemark: String? = null
    /**
     * Remark sent as receiptReq.comment, filled from the remark screen or from the history list.
     */
    var remarkContent = ""
    val remarkRequestCode: Int = 100
    var client = Client()
    /**
     * Default only: initPreData replaces it with the BATCHRECEIPTTYPE extra, or 1 when the extra
     * or the intent is absent.
     */
    var receiptTypeKey = BatchReceiptType.receiptTypeIdList.key
    /**
     * Request shared by the whole screen. initPreData sets the client, type and debts; the text
     * watcher keeps receiptAmount current; the ledger dialog sets ledgerId. Submission sends a
     * copy of it.
     */
    var receiptReq = BatchReceiptReq()

    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val mScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val tvRemark: TextView by lazy { findViewById<TextView>(R.id.remark) }
    private val ivRemarkHistory: ImageView by lazy { findViewById<ImageView>(R.id.iamge_remark_history) }
    private val receiptType: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.receiptType) }
    private val layoutBalance: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBalance) }
    private val tvBalanceDeduction: TextView by lazy { findViewById<TextView>(R.id.tvBalanceDeduction) }
    private val switchUseBalance: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchUseBalance) }
    private val tvBalance: TextView by lazy { findViewById<TextView>(R.id.tvBalance) }
    private val tv_unit: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }
    private val amount: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }
    private val goodsAmount: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }
    private val count_tv_tip: TextView by lazy { findViewById<TextView>(R.id.count_tv_tip) }
    private val tv_client: TextView by lazy { findViewById<TextView>(R.id.tv_client) }

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_receipt_verification_cashier

    override fun initPreData(savedInstanceState: Bundle?) {
        // Without USERINFO the default Client() stays, and clientId, debt and balance come from
        // it.
        intent?.getSerializableExtra("USERINFO")?.let { client = it as Client }
        receiptTypeKey = intent?.getIntExtra("BATCHRECEIPTTYPE", 1) ?: 1
        val debitIdList = intent?.getStringArrayListExtra("DEBITIDLIST")?.toList()
        receiptReq.clientId = client.clientId
        receiptReq.receiptType = receiptTypeKey
        // debitId is set only for a non-empty list, so without chosen orders the request keeps the
        // debitId it was created with.
        if (!debitIdList.isNullOrEmpty()) {
            receiptReq.debitId = debitIdList
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        receiptType.setRightText(BatchReceiptType.getBatchReceiptTypeByKey(receiptTypeKey).value)
        tv_client.text = "${client.name.orEmpty()}-${client.companyName.orEmpty()}"
        count_tv_tip.text = "单据欠款："
        // Shows the client's debt as given; the debt field used for the checks is parsed
        // separately in initBalanceViews.
        goodsAmount.text = client.debt.formatDouble()
        initBalanceViews()
        setupKeyboard(mScrollView, amount)
    }

    override fun initListeners() {
        tvRemark.setOnClickListener {
            // The remark screen receives the current text and hands the edited text back through
            // onActivityResult.
            startActivityForResult<BaseCartRemarkActivity>(remarkRequestCode, "CONTENT" to remarkContent)
        }
        ivRemarkHistory.setOnClickListener {
            presenter.loadRemarkHistory("web/order-srv/v2/Common/remarkHistory", RemarkHistoryReq(RemarkHistoryType.ORDER_SALE.key))
        }
        mSaveBtn.setOnClickListener {
            // Zero cash is allowed only when the balance pays.
            if (amount.text?.toString().parseDoubleOrZero() == 0.0 && !switchUseBalance.isChecked) {
                showContextToast("金额不能为空或者0")
                return@setOnClickListener
            }
            submitReceipt()
        }
    }

    override fun initDataAfterViews() {
        // Loads the ledger accounts once; onLedgerAccountListResult then picks the first as the
        // default and wires the chooser.
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == remarkRequestCode && data != null) {
            // Any returned data replaces the remark whatever the resultCode is, and a missing
            // CONTENT clears it.
            remarkContent = data.getStringExtra("CONTENT") ?: ""
            tvRemark.text = remarkContent
        }
    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        // With an empty list the ledger stays unset, but the chooser is still wired, with that
        // empty list.
        if (result.isNotEmpty()) {
            receiptReq.ledgerId = result[0].ledgerId
            tv_unit.text = result[0].ledgerName.toString()
        }
        tv_unit.setOnClickListener {
            // The current ledgerId is passed for preselection, or -1L when none is set.
            FinanceListDialogFragment.newInstance(ArrayList(result), receiptReq.ledgerId ?: -1L, object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(id: String?, name: String?) {
                    if (id != null) {
                        // The dialog returns the id as a string; toLong throws
                        // NumberFormatException if it is not numeric.
                        receiptReq.ledgerId = id.toLong()
                        tv_unit.text = name.toString()
                    }
                }
            }).show(supportFragmentManager, "FinanceListDialogFragment")
        }
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        val list = result.remarks
        if (list.isNullOrEmpty()) {
            ToastUtils.showMessage("暂无历史备注")
            return
        }
        // Index of the entry whose hash code matches lastRemark. It stays -1 without a match;
        // because the loop does not stop, a repeated text ends on its last index.
        var lastRemarkId = -1
        val items = arrayListOf<SimpleListItem>()
        for ((i, text) in list.withIndex()) {
            // Each item's id is its index in list, which onItemSelected turns back into the remark
            // text.
            items.add(SimpleListItem(id = i.toString(), type = 2000, value = text))
            if (text.hashCode() == lastRemark?.hashCode() ?: 0) lastRemarkId = i
        }
        // lastRemarkId goes in the ledgerId parameter to mark the preselected row.
        BaseBottomSelectDialogFragment.newInstance(title = "最近使用备注信息", dataList = items, ledgerId = lastRemarkId.toLong(), listSelectCallBack = object : BaseBottomSelectDialogFragment.ItemSelectListener {
            override fun onItemSelected(id: String?, name: String?) {
                if (id != null) {
                    // Both fields take the picked text, so the next history request preselects it.
                    lastRemark = list[id.toInt()]
                    remarkContent = list[id.toInt()]
                    tvRemark.text = remarkContent
                }
            }
        }).show(supportFragmentManager, "BaseBottomSelectDialogFragment")
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
        showContextToast("提交成功")
        // The result is set before finish so the opener receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    private fun setupKeyboard(scrollView: ScrollInterceptScrollView, amountEdit: SecurityEditText) {
        // The keyboard is built on the first global layout, once the scroll view is laid out. The
        // listener then removes itself, so only one keyboard is bound.
        scrollView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)).bindEditText(amountEdit)
                scrollView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /** Cash plus the balance deduction. */
    private fun getPayableAmount(): Double = inputAmount.roundDouble().addDoubles(balanceDeduction) ?: 0.0

    /**
     * Both sides must be non-negative. With debt 100, cash 120 and no deduction, the payable 120
     * exceeds the debt, so a surplus of 20 is announced as going to the client's balance.
     */
    private fun isOverpaid() = getPayableAmount() >= 0 && debt >= 0 && debt < getPayableAmount()

    /**
     * With debt 100, cash 60 and a deduction of 30, the payable 90 falls short, so the tip warns
     * which orders are settled first. Equal amounts match neither check.
     */
    private fun isUnderpaid() = getPayableAmount() >= 0 && debt >= 0 && debt > getPayableAmount()

    private fun submitReceipt() {
        // The remark goes into the shared request before buildRequest copies it.
        receiptReq.comment = remarkContent
        val tip = when {
            isOverpaid() -> "超过应收金额部份（${getPayableAmount().subtractDoubles(debt).toString().formatDecimal(2)}元）将会转入到客户余额，确认收款？"
            // receiptTypeTimeDesc settles the latest orders first; every other type is described
            // as settling the earliest first.
            isUnderpaid() -> "收款金额少于已选单据欠款金额，系统将优先结清${if (receiptTypeKey == BatchReceiptType.receiptTypeTimeDesc.key) "最晚" else "最早"}的单据，确认收款？"
            else -> null
        }
        if (tip == null) {
            // An exact payment posts at once, without a dialog.
            presenter.batchReceipt(BatchReceiptPath, buildRequest())
            return
        }
        // Cancel only dismisses the dialog: nothing is posted, and receiptReq is unchanged.
        InputTipDialog.create(this, tip, null, object : InputTipDialog.InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                presenter.batchReceipt(BatchReceiptPath, buildRequest())
                dailog.dismiss()
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }
        }, true).show()
    }

    /** A copy of the request with the amount in cents and the balance switch. */
    private fun buildRequest(): BatchReceiptReq {
        // Working on a deep copy keeps the amount and switch state out of receiptReq, so a
        // cancelled or repeated submit starts from the same base.
        val request = receiptReq.copyDeep()
        val inputValue = amount.text?.toString()
        if (!TextUtils.isEmpty(inputValue)) {
            // The amount is sent as a string multiplied by 100, so 12.34 goes out scaled to cents.
            // An empty field keeps the value the text watcher last stored.
            request.receiptAmount = inputValue!!.multiplyFormatted("100").toString()
        }
        // useBalance is the switch state mapped to the request's string code through
        // BooleanStringType.
        request.useBalance = BooleanStringType.getStringByBolean(switchUseBalance.isChecked).reqNumber
        return request
    }

    /** Deducts debt less cash from the balance, at most the whole balance. */
    fun applyBalanceDeduction() {
        // The wanted deduction is debt minus cash, passed through formatPrice and parsed back; for
        // example, debt 100 and cash 30 want 70.
        val wanted = debt.subtractDoubles(inputAmount).toString().formatPrice().parseDoubleOrZero()
        // The deduction is capped at the balance. With balance 50 it is 50 and 0 remains shown;
        // with balance 200 it is 70 and 130 remains.
        balanceDeduction = if (wanted > balance) balance else wanted
        tvBalance.text = (balance.subtractDoubles(balanceDeduction) ?: 0.0).doubleToPlainString()
        val deductionAmount = balanceDeduction.doubleToPlainString()
        val sp = SpannableString("(余额抵扣$deductionAmount)")
        // The first 5 characters, the opening bracket and the four-character label, are grey; the
        // amount follows in blue, and the closing bracket is grey.
        sp.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_GREY), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_BLUE), 5, 5 + deductionAmount.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_GREY), 5 + deductionAmount.length, sp.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvBalanceDeduction.text = sp
    }

    /** The balance switch works only with a positive balance and cash below the debt. */
    private fun refreshBalanceState() {
        // Nothing changes while the balance row is hidden.
        if (layoutBalance.visibility != View.VISIBLE) return
        // For example, with balance 50 and debt 100, cash of 40 enables the switch, while cash of
        // 100 or more disables it.
        if (balance > 0.0 && inputAmount >= 0.0 && inputAmount < debt) {
            switchUseBalance.isEnabled = true
        } else {
            // Unchecking fires the switch listener, which clears the deduction before the switch
            // is disabled.
            switchUseBalance.isChecked = false
            switchUseBalance.isEnabled = false
            tvBalance.text = balance.formatDouble()
        }
    }

    private fun initBalanceViews() {
        // A null balance or debt becomes 0.0 before it is parsed.
        balance = (client.balance ?: 0.0).toString().parseDoubleOrZero()
        debt = (client.debt ?: 0.0).toString().parseDoubleOrZero()
        amount.setEditDigitsFilter(false)
        amount.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Each edit stores the amount times 100 in receiptReq; buildRequest's copy keeps
                // this value when the field is empty.
                receiptReq.receiptAmount = inputAmount.toString().multiplyFormatted("100").toString()
                refreshBalanceState()
                // refreshBalanceState runs first and unchecks the switch once cash reaches the
                // debt, so the deduction is recomputed only while cash is below it.
                if (switchUseBalance.isChecked) applyBalanceDeduction()
            }
        })
        tvBalance.text = balance.formatDouble()
        // Turning the switch off restores the full balance text and clears the deduction's text
        // and value.
        switchUseBalance.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                applyBalanceDeduction()
            } else {
                tvBalance.text = balance.formatDouble()
                tvBalanceDeduction.text = ""
                balanceDeduction = 0.0
            }
        }
        // Sets the switch's initial enabled state from the loaded balance and debt.
        refreshBalanceState()
    }

    companion object {
        /**
         * Path for batchReceipt, used for both the direct and the confirmed submission.
         */
        const val BatchReceiptPath = "web/finance-srv/v0/client/batchReceipt"
    }
}
