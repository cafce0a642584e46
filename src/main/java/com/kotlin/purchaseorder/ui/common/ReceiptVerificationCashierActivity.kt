/*
 * Runs a cashier screen that settles a client's selected debit documents in one batch receipt,
 * optionally drawing on the client's account balance. The intent supplies the client, receipt type
 * and document IDs, which are written into the shared paymentReq template. Views are then bound,
 * listeners wired and ledger accounts loaded. Presenter callbacks fill in the ledger, remark
 * history and the final result. Typing in the amount field updates inputAmount and the balance
 * switch, and saving sends a deep copy of paymentReq to batchPay, after a confirmation dialog when
 * the payable amount differs from the debt.
 */
package com.kotlin.purchaseorder.ui.common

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryMessages
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.roundDouble
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.BatchPaymentReq
import com.kotlin.business.data.finance.BatchReceiptType
import com.kotlin.business.data.finance.PurchaseBatchReceiptType
import com.kotlin.business.data.finance.base.BatchPaymentResult
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.copyDeep
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.formatPrice
import com.kotlin.business.utils.multiplyFormatted
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import com.kotlin.suppliercenter.data.protocol.client.Client

import org.jetbrains.anko.startActivityForResult
import com.kotlin.base.ext.formatDecimal

@Route(path = "/purchase/orderCenter/activity/receipt_verification_cashier")
class ReceiptVerificationCashierActivity : BaseOrderMvpActivity() {

    /**
     * First account of the loaded ledger list, used only to seed paymentReq.ledgerId and the
     * account label.
     */
    var ledgerAccount: LedgerAccount? = null
    /**
     * Client's debt on the selected documents, parsed from client.debt in initBalanceViews (0 when
     * absent); compared with the payable amount to detect over- or under-payment.
     */
    var debt: Double = 0.0

    /**输入框中的金额，输入框不可用时取最近一次记录的值*/
    var inputAmount: Double = 0.0
        get() {
            // The getter reads the live text of the amount field, not the backing field, so the
            // assignment in the text watcher only stores a value this getter does not return while
            // the field exists.
            if (amount != null) {
                return amount.text?.toString().toString().parseDoubleOrZero()
            }
            return field
        }
    /**
     * Part of the client balance applied to this receipt; set by applyBalanceDeduction and reset
     * to 0 when the balance switch is turned off.
     */
    var balanceDeduction: Double = 0.0

    /**
     * Remark most recently picked from history, used to preselect its row the next time the
     * history dialog opens.
     */
    var lastRemark: String? = null

    var debitIdList: List<String>? = null

    /**
     * Client account balance available for deduction, parsed from client.balance (0 when absent).
     */
    var balance: Double = 0.0

    /**
     * Request code for the remark editor, matched in onActivityResult.
     */
    val remarkRequestCode: Int = 100

    /**
     * Current remark text, copied into paymentReq.comment when submitting.
     */
    var remarkContent = ""

    /**
     * Stays an empty Client unless the intent carries a USERINFO extra.
     */
    @Volatile
    var client = Client()

    /**
     * Receipt type key; initPreData overwrites it with the BATCHRECEIPTTYPE extra, or 1 when that
     * extra is missing.
     */
    var receiptTypeKey = BatchReceiptType.receiptTypeIdList.key

    /**
     * Template request shared across the screen; each submission sends a deep copy, so per-submit
     * fields set on the copy do not change this template.
     */
    @Volatile
    var paymentReq = BatchPaymentReq()
    //保存
    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }

    private val mScrollView by lazy {
        findViewById<ScrollInterceptScrollView>(R.id.mScrollView)
    }

    private val remarkLayout by lazy { findViewById<RelativeLayout>(R.id.remarkLayout) }

    //备注
    private val tvRemark: TextView by lazy { findViewById<TextView>(R.id.remark) }

    private val ivRemarkHistory: ImageView by lazy { findViewById<ImageView>(R.id.iamge_remark_history) }

    private val receiptType: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.receiptType) }

    private val layoutBalance: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBalance) }

    private val tvBalanceDeduction: TextView by lazy { findViewById<TextView>(R.id.tvBalanceDeduction) }

    private val layoutBalanceCenter: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutBalanceCenter) }

    private val layoutUseBalance: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutUseBalance) }


    private val switchUseBalance: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchUseBalance) }


    //客户账户 结余 tvBalance 底部账户 tv_unit
    private val tvBalance: TextView by lazy { findViewById<TextView>(R.id.tvBalance) }

    private val tv_unit: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }

    /**
     * Amount field in yuan, driven by the custom number keyboard; the request receives this value
     * multiplied by 100.
     */
    private val amount: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }

    private val cashTextTip: TextView by lazy { findViewById<TextView>(R.id.cashTextTip) }

    //货款 金额
    private val goodsAmount: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }

    //单据欠款
    private val count_tv_tip: TextView by lazy { findViewById<TextView>(R.id.count_tv_tip) }

    //店名 名称
    private val tv_client: TextView by lazy { findViewById<TextView>(R.id.tv_client) }

    private val mHeaderBar by lazy {

        findViewById<TextMarketHeaderBar>(R.id.mHeaderBar)

    }


    /**
     * Registers this activity with the injected purchase-order component when one is supplied.
     */
    override fun initComponent(postOrderComponent: PurchaseOrderComponent?) {

        postOrderComponent?.injectReceiptVerificationCashierActivity(this)

    }


    override fun getLayoutResId(): Int = R.layout.p_activity_receipt_verification_cashier

    override fun onRemarkHistoryResult(result: RemarkHistoryMessages) {
        super.onRemarkHistoryResult(result)

        showRemarkHistory(result)
    }

    /**
     * Builds one dialog row per history message, with the row id set to its list index. The row
     * whose hash matches lastRemark's is preselected, and the last match wins. Example: messages
     * ["a","b"] and lastRemark "b" give lastRemarkId 1. When nothing matches, -1 is passed.
     */
    private fun showRemarkHistory(result: RemarkHistoryMessages) {
        val list = result.messages
        var lastRemarkId = -1
        if (list != null && list.isNotEmpty()) {
            val selectItems = arrayListOf<SimpleListItem>()
            for (i in 0 until list.size) {
                val text = list[i]
                selectItems.add(SimpleListItem(id = i.toString(), value = text, type = 2000))
                // Elvis binds tighter than ==, so with a null lastRemark each text's hash is
                // compared with 0.
                if (text.hashCode() == lastRemark?.hashCode() ?: 0) {
                    lastRemarkId = i
                }
            }
            val fragment = BaseBottomSelectDialogFragment.newInstance(title = "最近使用备注信息", dataList = selectItems, ledgerId = lastRemarkId.toLong(), listSelectCallBack = object : BaseBottomSelectDialogFragment.ItemSelectListener {
                override fun onItemSelected(id: String?, name: String?) {
                    if (id != null) {
                        // The id is the list index as a string, so it maps straight back to the
                        // message.
                        val index = id.toInt()
                        lastRemark = list[index]
                        remarkContent = list[index]
                        tvRemark.text = remarkContent
                    }
                }
            })
            fragment.show(supportFragmentManager, "BaseBottomSelectDialogFragment")
        } else {
            // Null or empty history shows a toast instead of the dialog.
            ToastUtils.showMessage("暂无历史备注")
        }
    }

    /**
     * Makes the first account the default ledger for the request and label. Each call replaces the
     * label's click listener, which opens a picker over the same list with the current ledgerId
     * preselected.
     */
    override fun onLedgerAccountListResult(requestPath: String, listResult: List<LedgerAccount>) {


        if (listResult.size > 0) {

            ledgerAccount = listResult[0]

            paymentReq.ledgerId = ledgerAccount?.ledgerId

            tv_unit.text = ledgerAccount?.ledgerName.toString()

        }

        tv_unit.setOnClickListener {
            val list = arrayListOf<LedgerAccount>()

            list.addAll(listResult)



            val fragment = FinanceListDialogFragment.newInstance(list, paymentReq.ledgerId!!, object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(id: String?, name: String?) {
                    if (id != null) {
                        // The picker returns the ledger id as a string; it is stored as a Long in
                        // the template, so every later submission copies it.
                        paymentReq.ledgerId = id.toLong()
                        //修改底部账户
                        tv_unit.text = name.toString()

                    }
                }
            })
            fragment.show(supportFragmentManager, "FinanceListDialogFragment")
        }
    }

    /**
     * Takes the edited remark from the remark editor's CONTENT extra, or an empty string when that
     * extra is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == remarkRequestCode && data != null) {
            remarkContent = data.getStringExtra("CONTENT") ?: ""

            tvRemark.setText(remarkContent)
        }
    }

    /**
     * Reads the client, receipt type and document IDs from the intent, then seeds paymentReq.
     * debitId is set only when the list is non-empty, so otherwise it keeps the template's value.
     */
    override fun initPreData(savedInstanceState: Bundle?) {

        /*客户信息*/
        intent?.getSerializableExtra("USERINFO")?.let {
            client = it as Client
        }
        /*收款类型*/
        intent?.let {
            receiptTypeKey = it.getIntExtra("BATCHRECEIPTTYPE", 1)
        }
        /*单据ID*/
        intent?.getStringArrayListExtra("DEBITIDLIST")?.let {
            debitIdList = it.toList()
        }

        paymentReq.clientId = client.userId
        paymentReq.receiptType = receiptTypeKey

        if (!debitIdList.isNullOrEmpty()) {
            paymentReq.debitId = debitIdList
        }
    }


    /**
     * Reports success to the caller with RESULT_OK and closes the screen.
     */
    override fun onBatchPaymentResult(batchPaymentResult: BatchPaymentResult) {
        showContextToast("提交成功")
        setResult(RESULT_OK)
        finish()
    }


    /**
     * Shows the receipt type name for receiptTypeKey, so initPreData must already have run. Then
     * binds the client, the balance views and the keyboard.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        receiptType.setRightText(PurchaseBatchReceiptType.getBatchReceiptTypeByKey(receiptTypeKey).value.toString())

        bindClientInfo()

        initBalanceViews()

        val scrollView = mScrollView

        setupKeyboard(scrollView, amount)


    }

    /**
     * Save requires a non-zero amount unless the balance switch is on, because then the balance
     * alone can fund the receipt.
     */
    override fun initListeners() {
        tvRemark.setOnClickListener {
            startActivityForResult<BaseCartRemarkActivity>(remarkRequestCode, "CONTENT" to remarkContent)
        }

        ivRemarkHistory.setOnClickListener {
            presenter.loadRemarkHistoryResult()
        }




        mSaveBtn.setOnClickListener {
            val inputValue = amount.text?.toString()?.parseDoubleOrZero()
            if (inputValue == 0.0 && !switchUseBalance.isChecked) {
                showContextToast("金额不能为空或者0")
                return@setOnClickListener
            }

            submitPayment()

        }

    }

    /**
     * Requests ledger accounts; the list arrives in onLedgerAccountListResult.
     */
    override fun initDataAfterViews() {
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the bus subscriptions registered for this activity so they do not outlive it.
        Bus.removeSubscriptions(this)
    }

    /**
     * Defers building the number keyboard until the scroll view's first global layout. The
     * listener removes itself, so the keyboard is created and bound to the amount field only once.
     */
    private fun setupKeyboard(scrollView: ScrollInterceptScrollView, amountEdit: SecurityEditText) {

        val vto = scrollView.viewTreeObserver
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val securityKeyboard = SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
                securityKeyboard.bindEditText(amountEdit)
                val vto = scrollView.viewTreeObserver
                vto?.removeGlobalOnLayoutListener(this)
            }

        })

    }

    /**是否多收*/
    private fun isOverpaid() = getPayableAmount() >= 0 && debt >= 0 && debt < getPayableAmount()


    /**是否少收*/
    private fun isUnderpaid() = getPayableAmount() >= 0 && debt >= 0 && debt > getPayableAmount()

    /**
     * True when both amounts are non-negative and the payable amount differs from the debt in
     * either direction.
     */
    private fun hasAmountMismatch() = isOverpaid() || isUnderpaid()

    /**账户余额 抵现值：会算*/
    private fun getDeductionValue(): Double {

        return balanceDeduction
    }

    /**输入金额 + 扣款 = 收款金额*/
    private fun getPayableAmount(): Double {
        // Rounded input plus balance deduction; a null sum becomes 0. Example: input 70 and
        // deduction 30 give 100.
        return inputAmount.roundDouble().addDoubles(getDeductionValue()) ?: 0.0
    }

    /**超过应付金额部分： 现金 + 余额抵现 - 单据欠款 ：会算*/
    private fun getSettleAmount(): Double {
        // Payable minus debt. Example: debt 100 and payable 120 give 20, shown in the overpayment
        // dialog to two decimals.
        return getPayableAmount().subtractDoubles(debt) ?: 0.0
    }

    private fun isBalanceLayoutVisible() = layoutBalance.visibility == View.VISIBLE

    /**
     * Picks one of three paths. Overpaid (debt 100, payable 120) and underpaid (payable 80) each
     * ask for confirmation first. Equal amounts (payable 100) submit at once. Every path sends a
     * deep copy of paymentReq with receiptAmount set to the field text times 100 and useBalance
     * set from the switch. When the text is empty, the copy keeps the template's receiptAmount.
     */
    private fun submitPayment() {

        paymentReq.comment = remarkContent

        if (isOverpaid()) {

            InputTipDialog.create(this,
                    "超过应付金额部份（${getSettleAmount().toString().formatDecimal(2)}元）将会转入到供应商余额，确认付款？",
                    null,
                    object : InputTipDialog.InputTipListener {

                        override fun onConfirm(dailog: InputTipDialog, text: String?) {

                            val presenter = presenter

                            val request = paymentReq.copyDeep()
                            val inputValue = amount.text?.toString()
                            if (!TextUtils.isEmpty(inputValue)) {
                                request.receiptAmount = inputValue!!.multiplyFormatted("100")
                            }
                            request.useBalance = BooleanStringType.getStringByBolean(switchUseBalance.isChecked).reqNumber
                            presenter.batchPay(request)
                            dailog.dismiss()
                        }

                        override fun onCancel(dailog: InputTipDialog) {
                            dailog.dismiss()
                        }

                    }, true).show()


            return
        }

        if (isUnderpaid()) {

            InputTipDialog.create(this,
                    "付款金额少于已选单据欠款金额，系统将优先结清${if (receiptTypeKey == BatchReceiptType.receiptTypeTimeDesc.key) "最晚" else "最早"}的单据，确认付款？",
                    null,
                    object : InputTipDialog.InputTipListener {

                        override fun onConfirm(dailog: InputTipDialog, text: String?) {

                            val presenter = presenter

                            val request = paymentReq.copyDeep()
                            val amountYuan = amount.text?.toString()
                            if (!TextUtils.isEmpty(amountYuan)) {
                                request.receiptAmount = amountYuan!!.multiplyFormatted("100")
                            }
                            request.useBalance = BooleanStringType.getStringByBolean(switchUseBalance.isChecked).reqNumber

                            presenter.batchPay(request)


                            dailog.dismiss()
                        }

                        override fun onCancel(dailog: InputTipDialog) {
                            dailog.dismiss()
                        }

                    }, true).show()

            return
        }

        val presenter = presenter

        val request = paymentReq.copyDeep()
        val inputValue = amount.text?.toString()
        if (!TextUtils.isEmpty(inputValue)) {
            request.receiptAmount = inputValue!!.multiplyFormatted("100")
        }
        request.useBalance = BooleanStringType.getStringByBolean(switchUseBalance.isChecked).reqNumber
        presenter.batchPay(request) //批量收款
    }

    /**
     * Applies the balance to the shortfall (debt minus input). Example: debt 100 and input 70 need
     * 30. With balance 50, the deduction is 30 and 20 remains shown. With balance 20, the whole 20
     * is deducted and 0 is shown.
     */
    fun applyBalanceDeduction() {
        val deductionAmount: String
        if (computeDeduction() > balance) {
            tvBalance.text = 0.0.toString()
            deductionAmount = balance.doubleToPlainString().toString()
            balanceDeduction = balance
        } else {
            val account = (balance.subtractDoubles(computeDeduction()) ?: 0.0)
            tvBalance.text = account.doubleToPlainString().toString()
            deductionAmount = computeDeduction().doubleToPlainString().toString()
            balanceDeduction = computeDeduction()
        }
        // Styles the label in three runs: the five-character prefix grey, the amount blue, and the
        // closing bracket grey. The fixed end of 5 must match the prefix length.
        val sp = SpannableString("(余额抵扣" + deductionAmount + ")")
        var start = 0
        var end = 5
        sp.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_GREY), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        start = end
        end += deductionAmount.length
        sp.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_BLUE), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        start = end
        end += 1
        sp.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_GREY), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvBalanceDeduction.text = sp
    }

    /**
     * Acts only while the balance layout is visible. The switch is enabled only when balance is
     * positive and 0 ≤ input < debt. Otherwise it is unchecked, which fires the checked listener
     * and clears the deduction if it was on. It is also disabled, and the full balance is shown.
     */
    private fun refreshBalanceState() {
        if (isBalanceLayoutVisible()) {
            if (balance > 0.0 && inputAmount >= 0.0 && inputAmount < debt) {
                switchUseBalance.setEnabled(true)
                if (switchUseBalance.isChecked) {
                    applyBalanceDeduction()
                }
            } else {
                switchUseBalance.setChecked(false)
                switchUseBalance.setEnabled(false)
                tvBalance.text = balance.formatDouble().toString()
            }
        }
    }

    private fun initBalanceViews() {
        // Missing balance or debt falls back to 0 before parsing, and both must be set before
        // refreshBalanceState below compares them.
        balance = (client.balance ?: 0).toString().parseDoubleOrZero()
        debt = (client.debt ?: 0).toString().parseDoubleOrZero()

        amount.setEditDigitsFilter(false)

        amount.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Each edit updates the stored amount and the template's receiptAmount (times 100)
                // before recomputing the balance state.
                inputAmount = s?.toString()?.parseDoubleOrZero()!!
                paymentReq.receiptAmount = inputAmount.toString().multiplyFormatted("100")

                refreshBalanceState()

            }
        })

        tvBalance.text = balance.formatDouble().toString()

        // Turning the switch on applies the deduction; turning it off restores the full balance
        // text, clears the label and zeroes balanceDeduction so the payable amount drops back to
        // the input alone.
        switchUseBalance.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                applyBalanceDeduction()
            } else {
                tvBalance.text = balance.formatDouble().toString()
                tvBalanceDeduction.text = ""
                balanceDeduction = 0.0
            }
        }

        refreshBalanceState()
    }

    /**
     * Debt minus input, passed through formatPrice and parsed back; a null result becomes 0.
     * Example: debt 100 and input 70 give 30.
     */
    private fun computeDeduction(): Double {
        val deductionScreen = debt.subtractDoubles(inputAmount).toString().formatPrice()



        return deductionScreen?.parseDoubleOrZero() ?: 0.0
    }

    private fun bindClientInfo() {
        // Shows name and company joined by a hyphen, with a missing part left empty.
        tv_client.text = "${client.name.orEmpty()}-${client.companyName.orEmpty()}"
        count_tv_tip.text = "单据欠款："

        goodsAmount.text = client.debt.formatDouble()
    }


}
