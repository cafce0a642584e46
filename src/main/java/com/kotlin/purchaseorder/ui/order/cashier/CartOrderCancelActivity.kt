/*
 * Screen for cancelling a purchase order from a cart's cashier client data. initPreData reads the
 * client info from the intent, and initPreViews then fills the header, prefills the pay-amount
 * field with the negated paid amount and adds a watcher that mirrors that field into orderRequest.
 * initDataAfterViews asks the presenter for authorization elements and ledger accounts. Those
 * results enable the submit button and pick the ledger. orderRequest is shared, mutable state: the
 * watchers, ledger choice, remark result and submit step each write part of it before the
 * presenter sends the cancel call.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.widgets.ConditionTextWatcher
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ItemEditText
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderResp
import com.kotlin.purchaseorder.data.protocol.order.OrderReceive
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals
import java.math.BigDecimal
import kotlin.math.abs

class CartOrderCancelActivity : BaseOrderMvpActivity() {

    /**
     * Starts as an empty object and is replaced only when the intent carries the client extra, so
     * views built later read whichever one is present.
     */
    var clientInfo = CartCasherInfo()
    /**
     * receive is created up front, so the many receive?.amount and receive?.ledgerId writes in
     * this class reach this object instead of being skipped.
     */
    @Volatile var orderRequest = CommonOrderReq(receive = OrderReceive())

    /**
     * Matched in onActivityResult to recognise the remark editor's reply.
     */
    val remarkRequestCode = 100
    var remark = ""

    private val submitCancelButton: Button by lazy { find<Button>(R.id.mSubmitCancel) }
    private val scrollView: ScrollInterceptScrollView by lazy { find<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val clientLayout: LinearLayout by lazy { find<LinearLayout>(R.id.ll_client) }
    private val remarkLayout: RelativeLayout by lazy { find<RelativeLayout>(R.id.remarkLayout) }
    private val remarkView: TextView by lazy { find<TextView>(R.id.remark) }
    private val remarkHistoryImage: ImageView by lazy { find<ImageView>(R.id.iamge_remark_history) }
    private val payAmountLayout: RelativeLayout by lazy { find<RelativeLayout>(R.id.Relayout_payAmount) }
    private val unitView: TextView by lazy { find<TextView>(R.id.tv_unit) }
    private val payAmountEdit: ItemEditText by lazy { find<ItemEditText>(R.id.payAmount) }
    private val cashTipView2: TextView by lazy { find<TextView>(R.id.cashTextTip2) }
    private val cashTipView: TextView by lazy { find<TextView>(R.id.cashTextTip) }
    private val paidAmountItem: CommonTextItemView by lazy { find<CommonTextItemView>(R.id.paidAmount) }
    private val orderAmountItem: CommonTextItemView by lazy { find<CommonTextItemView>(R.id.orderAmount) }
    private val orderNumberItem: CommonTextItemView by lazy { find<CommonTextItemView>(R.id.orderNumber) }
    private val phoneView: TextView by lazy { find<TextView>(R.id.tv_phone) }
    private val clientView: TextView by lazy { find<TextView>(R.id.tv_client) }
    private val tabLayoutHeaderBar: TextMarketHeaderBar by lazy { find<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * Holds the last condition watcher made, so initPreViews can detach it before attaching a new
     * one; it is null before the first one is made.
     */
    var payAmountWatcher: TextWatcher? = null

    override fun getLayoutResId() = R.layout.p_fragment_cancel_cart_order

    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectCartOrderCancelActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // The extra is cast directly, so any other serializable type throws here; without the
        // extra, clientInfo and orderId keep their defaults.
        intent?.getSerializableExtra("CARTORDERCLIENTINFO")?.let {
            clientInfo = it as CartCasherInfo
            orderRequest.orderId = clientInfo.relOrder?.toLong()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initPreViews(savedInstanceState: Bundle?) {
        phoneView.setVisibleOrGone(!clientInfo.isTravelerClient())
        clientInfo.phoneNumber?.let { phoneView.text = it }

        // Non-traveler clients show "name-company", with a missing part left empty, for example
        // "A-" when companyName is null.
        if (clientInfo.isTravelerClient()) {
            clientView.text = "其他供应商"
        } else {
            clientView.apply {
                text = "${clientInfo.clientName ?: ""}-${clientInfo.companyName ?: ""}"
            }
        }

        orderNumberItem.setRightText(clientInfo.relOrderNumber ?: "")
        orderAmountItem.getRightEditView()?.let { editText: EditText ->
            editText.setText((clientInfo.orderAmount ?: "").formatAmount())
        }
        paidAmountItem.setRightText((clientInfo.paidAmount ?: "").formatAmount())
        // Traveler clients get a watcher with no limit; other clients get the condition watcher,
        // which limits the entered amount to the paid amount.
        if (clientInfo.isTravelerClient()){
            payAmountEdit.addTextChangedListener(object :EmptyTextWatcher(){
                override fun afterTextChanged(s: Editable?) {
                    // Every edit, including the prefill below, overwrites the request amount with
                    // the parsed text.
                    orderRequest.receive?.amount = s?.toString()?.parseDoubleOrZero()!!
                }
            })
        }else{
            payAmountEdit.removeTextChangedListener(payAmountWatcher)
            payAmountEdit.addTextChangedListener(createPayAmountWatcher())
        }
        // The filter is in place before the prefill below, so the prefilled text also passes
        // through it.
        payAmountEdit.setEditDigitsFilter(true)
        // Prefill example: paidAmount "50" becomes BigDecimal(50.0), then -50.0, then "-50.0", and
        // that is formatted. Setting this text fires the watcher added above.
        clientInfo.paidAmount?.let {
            payAmountEdit.setText("${BigDecimal(it.parseDoubleOrZero()).negate().toDouble()}".formatAmount())
        }

        scrollView.let {
            SecurityKeyboard(it, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)).bindEditText(payAmountEdit)
        }
    }

    override fun initDataAfterViews() {
        // Both calls answer asynchronously. Until the authorization result or its error arrives,
        // this class sets no click listener on the submit button.
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.CancelOrderPage.pageName)
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    override fun initListeners() {
        // Opens the remark editor with the current remark under "CONTENT"; the edited text comes
        // back through onActivityResult.
        remarkLayout.setOnClickListener {
            AnkoInternals.internalStartActivityForResult(
                    this@CartOrderCancelActivity,
                    BaseCartRemarkActivity::class.java,
                    remarkRequestCode,
                    arrayOf("CONTENT" to "$remark")
            )
        }
    }

    /**
     * The predicate compares absolute values, so the sign is ignored. With 50 paid, both -30 and
     * 30 pass, while 60 fails; what happens on failure is up to ConditionTextWatcher.
     */
    private fun createPayAmountWatcher(): TextWatcher {
        // The entered amount may not exceed the already paid amount
        val watcher = object : ConditionTextWatcher(
                payAmountEdit,
                { _, newContent, _ ->
                    val number = newContent?.let { abs(it.parseDoubleOrZero()) }!!
                    number <= abs("${clientInfo.paidAmount}".parseDoubleOrZero())
                }
        ) {
            // The request amount is written before the base watcher handles the text, so it always
            // holds the latest typed value.
            override fun afterTextChanged(s: Editable?) {
                orderRequest.receive?.amount = s?.toString()?.parseDoubleOrZero()!!
                super.afterTextChanged(s)
            }
        }
        // Kept so a later call to initPreViews can remove this exact instance.
        payAmountWatcher = watcher
        return watcher
    }

    /**
     * The first account becomes the default ledger. An empty list leaves ledgerId unchanged but
     * still sets up the picker.
     */
    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        if (result.size > 0) {
            val account = result[0]
            orderRequest.receive?.ledgerId = account.ledgerId
            unitView.text = "${account.ledgerName}"
        }
        // The picker is given the current ledgerId as its selection, and the !! requires that
        // ledgerId is already set when the unit is tapped.
        unitView.setOnClickListener {
            FinanceListDialogFragment.newInstance(ArrayList<LedgerAccount>().apply {
                addAll(result)
            }, orderRequest.receive?.ledgerId!!, object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(id: String?, name: String?) {
                    // The chosen id string is parsed to a Long; a null id leaves the ledger and
                    // label unchanged.
                    id?.let {
                        orderRequest.receive?.ledgerId = it.toLong()
                        unitView.text = "$name"
                    }
                }
            }).show(supportFragmentManager, "FinanceListDialogFragment")
        }
    }

    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
        // Only the cancel path closes the screen; results for other paths are ignored here.
        if (path == "web/order-srv/v1/PurchaseOrder/Cancel") {
            showContextToast("取消成功")
            finish()
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            applyPermissions(result)
        }
    }

    /**
     * If loading authorization fails, permissions are still applied with no elements, so the
     * submit listener gets set. Returning true stops base handling for that path only.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            applyPermissions()
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The remark is taken only when the request code matches and the reply carries "CONTENT";
        // resultCode is not checked.
        if (requestCode == remarkRequestCode && data != null) {
            data?.getStringExtra("CONTENT")?.let {
                remark = it
                remarkView.text = "${remark}"
                orderRequest.remark = remark
            }
        }
    }

    /**
     * Called with elements from the success path, or with the null default from the error path.
     */
    private fun applyPermissions(elements: AuthorizationElements? = null) {
        // The flag is fixed inside the click listener made below; each call replaces that listener
        // with one using the new value.
        val hasPermission = checkAuthorization(elements, AuthorizationPages.CancelOrderPage.Elements.amount)

        // Without permission, the amount row is hidden and pressing submit only shows a toast.
        payAmountLayout.setVisibleOrGone(hasPermission)
        submitCancelButton.setOnClickListener {
            when {
                !hasPermission -> {
                    showContextToast(" 您没有“付款”权限\n无法进行相关操作")
                    return@setOnClickListener
                }

                // Only traveler clients must enter exactly the negated paid amount. Both dialog
                // buttons just dismiss, so a mismatch never submits.
                clientInfo.isTravelerClient() && hasAmountMismatch() -> {
                    InputTipDialog.create(
                            context = this@CartOrderCancelActivity,
                            title = "取消已支付的订单，需结清已支付的金额",
                            callBack = object : InputTipDialog.InputTipListener {
                                override fun onCancel(dailog: InputTipDialog) {
                                    dailog.dismiss()
                                }

                                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                                    dailog.dismiss()
                                }
                            },
                            isTipType = true,
                            btnStyle = 1
                    ).show()
                }

                else -> submitCancelOrder()
            }
        }
    }

    // True when the entered amount does not exactly refund the paid amount
    private fun hasAmountMismatch(): Boolean {
        // The expected value is the negated paid amount, for example "50" gives -50.0, and it is
        // compared to the field with exact double equality.
        val expectedAmount = BigDecimal("${clientInfo.paidAmount ?: "0"}".toDoubleOrZeroLegacy())
                .negate()
                .toDouble()

        val actualAmount = (payAmountEdit.text?.toString() ?: "0").toDoubleOrZeroLegacy()

        return expectedAmount != actualAmount
    }

    /**
     * The amount is parsed from the field again just before sending, so it replaces whatever a
     * watcher last stored. orderId, ledgerId and remark come from the earlier steps, and the reply
     * arrives in onCommonOrderResult.
     */
    private fun submitCancelOrder() {
        presenter.queryCommonOrder(
                "web/order-srv/v1/PurchaseOrder/Cancel",
                orderRequest.apply {
                    receive?.amount = payAmountEdit.text?.toString()?.parseDoubleOrZero()
                }
        )
    }
}
