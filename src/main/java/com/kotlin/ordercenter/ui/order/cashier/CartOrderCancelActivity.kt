/*
 * Screen for cancelling a cart order. initPreData reads a CartCasherInfo from the intent and sets
 * the order id. initPreViews fills the labels and prefills the amount field with the negated paid
 * amount. initDataAfterViews asks the presenter for permission elements and ledger accounts; their
 * callbacks set the default ledger and install the submit listener. orderRequest is the shared
 * state: the amount watchers, the ledger picker and the remark result each write into it, and
 * submitCancel sends it to the cancel endpoint.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.widgets.ConditionTextWatcher
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.ItemEditText
import com.kotlin.base.widgets.RedTipDialog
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
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.OrderReceive
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity

import java.math.BigDecimal

import kotlin.math.absoluteValue

import org.jetbrains.anko.internals.AnkoInternals

class CartOrderCancelActivity : BaseOrderMvpActivity() {

    /**
     * Holds the last conditional watcher so initPreViews can remove it before attaching a new one.
     */
    var textWatcher: TextWatcher?=null

    /**
     * Starts empty and is replaced only when the intent carries the CARTORDERCLIENTINFO extra.
     */
    var casherInfo = CartCasherInfo()

    /**
     * Request sent on submit; receive is created up front so amount and ledgerId can be written
     * before submit.
     */
    @Volatile
    var orderRequest=CommonOrderReq(receive = OrderReceive())

    /**
     * Identifies the remark screen's result in onActivityResult.
     */
    val requestCode = 100

    /**
     * Sent to the remark screen as CONTENT, so it opens with the current text.
     */
    var remark=""

    private val submitCancelButton: Button by lazy {findViewById<Button>(R.id.mSubmitCancel)}
    private val scrollView:ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView)}
    private val clientLayout:LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_client)  }
    private val remarkLayout:RelativeLayout by lazy {  findViewById<RelativeLayout>(R.id.remarkLayout)}
    private val remarkText:TextView by lazy {  findViewById<TextView>(R.id.remark)}
    private val remarkHistoryImage:ImageView by lazy {  findViewById<ImageView>(R.id.iamge_remark_history)}
    private val payAmountLayout:RelativeLayout by lazy {findViewById<RelativeLayout>(R.id.Relayout_payAmount)}
    private val unitText:TextView by lazy {findViewById<TextView>(R.id.tv_unit)}
    private val payAmountEdit:ItemEditText by lazy {findViewById<ItemEditText>(R.id.payAmount)}
    private val cashTextTip:TextView by lazy {findViewById<TextView>(R.id.cashTextTip)}
    private val paidAmountItem:CommonTextItemView by lazy {findViewById<CommonTextItemView>(R.id.paidAmount)}
    private val orderAmountItem:CommonTextItemView by lazy {findViewById<CommonTextItemView>(R.id.orderAmount)}
    private val orderNumberItem:CommonTextItemView by lazy {findViewById<CommonTextItemView>(R.id.orderNumber)}
    private val phoneText:TextView by lazy {findViewById<TextView>(R.id.tv_phone)}
    private val clientText:TextView by lazy {findViewById<TextView>(R.id.tv_client)}
    private val marketHeaderBar:TextMarketHeaderBar by lazy {findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)}

    /**
     * 过滤金融科账户数据.
     * @param checkCash 为 true 时确保含有【扫码收款】记录，否则筛掉【扫码收款】记录.
     * @param components 传入数据.
     */
    private fun filterLedgerAccounts(checkCash:Boolean, components: ArrayList<LedgerAccount>): List<LedgerAccount> {
        // This branch changes the passed list in place and returns that same list.
        if(checkCash){
            var hasCash = false
            for (component in components) {
                if(component.cardType == "6") hasCash = true
            }
            if(!hasCash){
                // The placeholder is inserted at index 0, so it becomes the first entry when no
                // card type "6" is present.
                components.add(0, LedgerAccount(cardType = "6", ledgerId = -10101001L, ledgerName = "扫码收款"))
            }
            return components
        }
        // Builds a new list instead; for example, entries with card types [6, 1, 6, 2] leave [1,
        // 2].
        val filtered = ArrayList<LedgerAccount>()
        components.filter { it.cardType != "6" }.forEach { filtered.add(it) }
        return filtered
    }

    private fun createPayAmountWatcher():TextWatcher{
        // The condition compares absolute values, so the entered amount's size may not exceed the
        // paid amount's: with paid 50, -30 passes and -60 fails.
        return object:ConditionTextWatcher(payAmountEdit,{_,value,_-> value?.parseDoubleOrZero()?.absoluteValue!! <= casherInfo.paidAmount.toString().parseDoubleOrZero().absoluteValue}){
            override fun afterTextChanged(s: Editable?) {
                // Writes the amount into the request before the base watcher's own handling.
                val amount = s?.toString()?.parseDoubleOrZero()!!
                this@CartOrderCancelActivity.orderRequest.receive.apply {
                    this?.amount = amount
                }
                super.afterTextChanged(s)
            }
        }.also { textWatcher=it }
    }
    
    /**
     * 判断付款金额是否变化.
     */
    private fun isPayAmountChanged(): Boolean {
        // Example: paid "30" gives -30.0, so an entry of -30 means unchanged and -20 means
        // changed.
        val paidAmount = BigDecimal((casherInfo.paidAmount ?: "0").toDoubleOrZeroLegacy()).negate().toDouble()
        return paidAmount != (payAmountEdit?.text?.toString() ?: "0").toDoubleOrZeroLegacy()
    }

    private fun submitCancel() {
        orderRequest.receive?.apply {
            // Reads the field again at submit, so the sent amount matches what is shown even if no
            // watcher stored the latest text.
            amount=payAmountEdit.text?.toString()?.parseDoubleOrZero()
        }
        presenter.submitCommonOrder("web/order-srv/v1/Order/Cancel",orderRequest)
    }

    private fun applyPayAmountPermission(result: AuthorizationElements? = null) {
        val isPermission = checkAuthorization(result,AuthorizationPages.CancelOrderPage.Elements.amount)
        // Hides the amount row when the permission element is not granted.
        payAmountLayout?.setVisibleOrGone(isPermission)
        // The submit listener is set only here, so the button does nothing until the permission
        // result or its error arrives.
        submitCancelButton.setOnClickListener {
            if(!isPermission) this@CartOrderCancelActivity.showContextToast(" 您没有“收款”权限\n无法进行相关操作") else{
                // Walk-in clients whose amount differs from the negated paid amount get a dialog.
                // Both of its buttons only dismiss it, so no cancel is sent on that path.
                if(casherInfo.isTravelerClient() && isPayAmountChanged()){
                    RedTipDialog.create(this,"取消已支付的订单，需结清已支付的金额",null,object:RedTipDialog.ConfirmCallback{
                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                        }
                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            dailog.dismiss()
                        }
                    },true,btnStyle = 1).show()
                }else{
                    this.submitCancel()
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_cancel_cart_order
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            getSerializableExtra("CARTORDERCLIENTINFO")?.let {
                casherInfo=it as CartCasherInfo
                // relOrder is converted to Long for the request; if the extra is absent, orderId
                // keeps its default.
                orderRequest.orderId=casherInfo.relOrder?.toLong()
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The phone row is shown only for clients that are not walk-ins.
        phoneText.setVisibleOrGone(!casherInfo.isTravelerClient())
        casherInfo.phoneNumber?.let { phoneText.setText(it) }
        if(casherInfo.isTravelerClient()) clientText.setText("散客") else{
            clientText?.apply {
                setText("${casherInfo.clientName?:""}-${casherInfo.companyName?:""}")
            }
        }
        orderNumberItem.setRightText(casherInfo.relOrderNumber?:"")
        orderAmountItem.rightEditView?.apply {
            setText((casherInfo.orderAmount?: "").formatAmount())
        }
        paidAmountItem.setRightText((casherInfo.paidAmount?:"").formatAmount())
        // Walk-in clients get a plain watcher with no upper limit. Other clients get the
        // conditional watcher, which limits the amount to the paid amount.
        if(casherInfo.isTravelerClient()){
            payAmountEdit.addTextChangedListener(object : EmptyTextWatcher(){
                override fun afterTextChanged(s: Editable?) {
                    val amount = s?.toString()?.parseDoubleOrZero()!!
                    orderRequest.receive?.apply {
                        this?.amount = amount
                    }
                }
            })
        }else{
            // Removing before adding keeps a single conditional watcher attached if this runs
            // again.
            payAmountEdit.removeTextChangedListener(textWatcher)
            payAmountEdit.addTextChangedListener(createPayAmountWatcher())
        }
        payAmountEdit.setEditDigitsFilter(sign = true)
        casherInfo.paidAmount?.apply {
            // Prefill runs after the watchers are attached, so the negated value, e.g. "120.5" to
            // -120.5, is also stored in orderRequest right away.
            payAmountEdit.setText(BigDecimal(parseDoubleOrZero()).negate().toDouble().toString().formatAmount())
        }
        // Binds the in-app numeric keyboard to the amount field inside the scroll view.
        SecurityKeyboard(scrollView = scrollView,keyboardConfig = KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)).bindEditText(payAmountEdit)
    }

    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
        // Only the cancel call closes the screen, after a success toast.
        if(path=="web/order-srv/v1/Order/Cancel" ){
            this@CartOrderCancelActivity.showContextToast("取消成功")
            finish()
        }
    }

    override fun initDataAfterViews() {
        // Both requests run independently; their results come back through
        // onAuthorizationElementsResult and onLedgerAccountListResult.
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements",AuthorizationPages.CancelOrderPage.pageName)
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        // Passing false drops card type "6" entries, and the first remaining account becomes the
        // default ledgerId.
        val ledgerList = ArrayList<LedgerAccount>().apply { addAll(result) }.let {  filterLedgerAccounts(false,it)}
        if(ledgerList.size>0) {
            val component = ledgerList[0]
            orderRequest.receive?.apply {
                this.ledgerId = component.ledgerId
            }
            unitText.setText("${component.ledgerName}")
        }

        // The click listener is set even when the list is empty, and the dialog gets a copy of the
        // filtered list.
        unitText.setOnClickListener {
            //设置数据
            val cacheData = ArrayList<LedgerAccount>().apply { addAll(ledgerList) }
            //选中值
            val find = orderRequest.receive?.ledgerId
            //显示
            FinanceListDialogFragment.newInstance(cacheData,find!!,object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(key: String?, value: String?) {
                    // key carries the chosen ledger id as text, and value carries its display
                    // name.
                    key?.run{
                        orderRequest.receive?.ledgerId = key.toLong()
                        unitText.setText("$value")
                    }
                }
            }).show(supportFragmentManager,"FinanceListDialogFragment")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the remark screen's result is handled; its CONTENT updates the field, the label and
        // the request together.
        if(requestCode==this.requestCode){
            data?.apply {
                getStringExtra("CONTENT")?.let {
                    remark=it
                    remarkText.setText(remark)
                    orderRequest.remark = remark
                }
            }
        }
    }


    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Path check keeps other permission lookups from changing this screen.
        if(path=="web/ucenter-srv/v0/auth/elements"){
            applyPayAmountPermission(result)
        }
    }

    override fun onCommonInterceptorHandleError(errorMsg: String?, path: String?, code: Long?, result: Throwable?): Boolean {
        // When the permission call fails, the button is still set up with no elements. Returning
        // true marks this error as handled; other paths go to the base handler.
        if(path=="web/ucenter-srv/v0/auth/elements") {
            applyPayAmountPermission()
            return true
        }
        else return super.onCommonInterceptorHandleError(errorMsg, path, code, result)
    }

    override fun initListeners() {
        // Opens the remark editor with the current remark, using the result code above.
        remarkLayout.setOnClickListener { AnkoInternals.internalStartActivityForResult(this, BaseCartRemarkActivity::class.java, this.requestCode, arrayOf("CONTENT" to remark)) }
    }

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        // Injects this activity's dependencies, including the presenter, from the order component.
        orderCenterComponent?.inject(this)
    }
}
