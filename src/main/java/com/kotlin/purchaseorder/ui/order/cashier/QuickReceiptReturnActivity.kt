/*
 * Records a quick receipt or return payment for a client by filling one shared
 * FinanceQuickPaymentReq and sending it through the presenter. Intent extras can fill in the
 * receipt user and a client card before the views are set up. After the views exist, the ledger
 * accounts are loaded, and the first one becomes the default payment account. The client picker,
 * the remark editor and the remark-history dialog each update fields that submitPayment later
 * copies into the request. Saving checks that a client is present and that the amount is non-zero,
 * sends the request, and closes the screen once the quickPayment path reports back.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.payment.FinanceQuickPaymentReq
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.ui.client.select.SelectClientActivity
import com.kotlin.suppliercenter.ui.common.CommonSelectTypeActivity
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import java.math.BigDecimal
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult

@Route(path = "/purchase/orderCenter/activity/receipt_return")
class QuickReceiptReturnActivity : BaseOrderMvpActivity(){
    private val saveBtn: Button by lazy { find<Button>(R.id.mSaveBtn) }

    /**
     * Set to the first account returned by the ledger load; it stays null when that list is empty.
     */
    var ledgerAccount: LedgerAccount? = null

    @Volatile
    var paymentRequest = FinanceQuickPaymentReq()

    private val scrollView: ScrollInterceptScrollView by lazy { find<ScrollInterceptScrollView>(R.id.mScrollView)}
    private val clientLayout: LinearLayout by lazy { find<LinearLayout>(R.id.ll_client)}
    /**
     * Set only from the client picker result; when it is non-null at submit, it replaces the
     * receipt user taken from the intent.
     */
    var userId: Long? = null
    var userName: String? = null
    var userIdText: String? = null

    private val remarkLayout: RelativeLayout by lazy { find<RelativeLayout>(R.id.remarkLayout) }
    private val remarkText: TextView by lazy { find<TextView>(R.id.remark) }
    private val remarkHistoryIcon: ImageView by lazy { find<ImageView>(R.id.iamge_remark_history) }

    var receiptName: String? = null

    var client: Client? = null
    var selectedRemark: String? = null
    /**
     * Both the remark editor and onActivityResult use this code to tell the remark result apart
     * from the client result.
     */
    var remarkRequestCode: Int = 100
    val clientRequestCode: Int = 200
    private val clientName by lazy { find<CommonTextItemView>(R.id.clientName) }
    /**
     * 收款账户
     */
    private val unitView: TextView by lazy { find<TextView>(R.id.tv_unit) }
    /**
     * The remark text that is sent as paymentRequest.comment; it can be set from the remark editor
     * result or from the history dialog.
     */
    var comment = ""
    private val marketHeaderBar: TextMarketHeaderBar by lazy { find<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    private val amountEdit: SecurityEditText by lazy { find<SecurityEditText>(R.id.amount) }
    private val cashTextTip: TextView by lazy { find<TextView>(R.id.cashTextTip) }
    private val reClientInfo: RelativeLayout by lazy { find<RelativeLayout>(R.id.ReClientInfo) }
    private val goodsAmount: TextView by lazy { find<TextView>(R.id.goodsAmount) }
    private val countTvTip: TextView by lazy { find<TextView>(R.id.count_tv_tip) }
    private val tvClient: TextView by lazy { find<TextView>(R.id.tv_client) }

    // Reads the current input of the amount field; falls back to the stored value
    var amountValue: Double? = 0.00
        get() {
            if (amountEdit != null) {
                return amountEdit?.text?.toString().toString().parseDoubleOrZero()
            }
            return field
        }

    override fun getLayoutResId(): Int = R.layout.p_activity_quick_receipt_return
    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectQuickReceiptReturnActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            // The USERID extra arrives as a string and is turned into a Long with toLong, so a
            // non-numeric value throws here.
            val userId = getStringExtra("USERID")
            userId?.let {
                this@QuickReceiptReturnActivity.userIdText = it
                paymentRequest.receiptUserId = it.toLong()
            }

            val clientI = getSerializableExtra("USERINFO")
            clientI?.let {
                // An unchecked cast, so the USERINFO extra has to be a Client.
                this@QuickReceiptReturnActivity.client = clientI as Client
            }
            val userName = getStringExtra("USERName")
            userName?.let {
                this@QuickReceiptReturnActivity.receiptName = it
                paymentRequest.receiptName = it
            }
        }

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The client card is shown only when a client came in through the intent; otherwise it
        // stays gone, and onSaveClick depends on that.
        reClientInfo.setVisibleOrGone(client != null)
        // With no client, both parts fall back to empty strings, so the text is just "-"; a name
        // "A" with no company name gives "A-".
        tvClient.text ="${client?.name?:""}"+"-"+"${client?.companyName?:""}"
        // With no client, client?.balance.toString() passes the literal text "null".
        goodsAmount.setPlainPriceText(client?.balance.toString())
        // The client selector row is shown only when no USERID extra was given.
        clientName.setVisibleOrGone(TextUtils.isEmpty(userIdText))
        clientName.setOnClickListener(this::onClientClick)
        initSecurityKeyboard()
    }

    /**
     * 加载银行卡列表
     */
    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        // An empty list leaves paymentLedgerId unset, and the click handler below then returns
        // without opening the picker.
        if (result.size > 0) {
            ledgerAccount = result[0]
            paymentRequest.paymentLedgerId = ledgerAccount?.ledgerId
            paymentRequest.paymentName = ledgerAccount?.ledgerName
            unitView.text = ledgerAccount?.ledgerName.toString()
        }
        unitView.setOnClickListener {
            val ledgerId = paymentRequest.paymentLedgerId ?: return@setOnClickListener
            // The result list is copied into a new ArrayList, which is what the dialog is given.
            arrayListOf<LedgerAccount>().apply {
                addAll(result)

                FinanceListDialogFragment.newInstance(this, ledgerId, object : FinanceListDialogFragment.SelectCallback {
                    override fun onItemSelected(selectID: String?, selectName: String?) {
                        selectID?.let {
                            // The dialog passes back the selected id as a string, and it is turned
                            // back into the Long ledger id here.
                            paymentRequest.paymentLedgerId = selectID.toLong()
                            paymentRequest.paymentName = selectName
                            unitView.text = selectName.toString()
                        }
                    }
                }).show(supportFragmentManager, "FinanceListDialogFragment")

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result that carries data updates the state; a null
        // data Intent changes nothing.
        if (requestCode == remarkRequestCode){
            data?.apply {
                // A missing CONTENT extra clears the remark to an empty string.
                comment = getStringExtra("CONTENT")?: ""
                remarkText.text = comment
            }
        } else if (requestCode == clientRequestCode) {
            data?.apply {
                val client = getSerializableExtra("Client")
                client?.let {
                    if (client is Client) {
                        userId = client.userId
                        userName = client.name
                        clientName.setRightText(userName)
                    }
                }
            }
        }
    }
    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
        val staffListItem = arrayListOf<SimpleListItem>()
        result.forEach {
            // Each staff member becomes a list item built from the staff id, clientRequestCode and
            // the staff name.
            staffListItem.add(SimpleListItem(it.staffId,clientRequestCode, it.staffName))
        }
        startActivityForResult<CommonSelectTypeActivity>(clientRequestCode,
                "listItems" to staffListItem,
                "title" to "选择所属业务员",
                "selectId" to userId)
    }


    private fun onRemarkClick(view: View) {
        startActivityForResult<BaseCartRemarkActivity>(remarkRequestCode,
                "CONTENT" to comment)
    }

    private fun onRemarkHistoryClick(view: View) {
        // The list loaded here comes back through onCommonRemarkHistoryListResult, which opens the
        // selection dialog.
        presenter.loadRemarkHistory("web/order-srv/v2/Common/remarkHistory", RemarkHistoryReq(RemarkHistoryType.ORDER_PURCHASE.key))
    }

    private fun onClientClick(view: View){
        startActivityForResult<SelectClientActivity>(clientRequestCode, "CLIENTID" to userId)
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        showRemarkHistory(result)
    }
    private fun showRemarkHistory(result: RemarkHistoryBeanList) {
        var selectIndex = -1
        result?.let {
            it.remarks?.let { remarks ->
                val showList = arrayListOf<SimpleListItem>()
                // Each item's id is its index written as a string, which lets the selection
                // callback turn it back into a position in remarks.
                for (index in remarks.indices.step(1)) {
                    val remark = remarks[index]
                    showList.add(SimpleListItem(index.toString(), 2000, remark))
                    // The last matching remark wins, and selectIndex stays -1 when nothing
                    // matches.
                    if (remark == selectedRemark) {
                        selectIndex = index
                    }
                }

                // selectIndex is passed as a Long so that the dialog can mark the item that was
                // picked before.
                BaseBottomSelectDialogFragment.newInstance("最近使用备注信息", showList, selectIndex.toLong(), object : BaseBottomSelectDialogFragment.ItemSelectListener {
                    override fun onItemSelected(selectID: String?, selectName: String?) {
                        selectID?.apply {
                            // selectedRemark is set only here, so the pre-marking covers only
                            // remarks chosen from history, not text typed in the remark editor.
                            selectedRemark = remarks[selectID.toInt()]
                            comment = remarks[selectID.toInt()]
                            remarkText.text = comment
                        }
                    }
                }).show(supportFragmentManager, "BaseBottomSelectDialogFragment")
            }
        }
    }

    private fun onSaveClick(view: View) {
        // Saving is blocked only when the selector row shows no chosen value and the client card
        // is not shown on screen; if either one supplies a client, the save goes ahead.
        if(clientName.getRightValueText().isNullOrEmpty()&&!reClientInfo.isShown){
            this@QuickReceiptReturnActivity.showContextToast("您还未选择供应商，请选择供应商！")
            return
        }
            submitPayment()


    }

    private fun submitPayment() {

        // The field is read again here instead of relying on the value the text watcher kept.
        amountValue = amountEdit.text?.toString()?.parseDoubleOrZero()
        // The submit stops with a toast when the parsed amount is exactly 0.0.
        if (amountValue == 0.00) {
            this@QuickReceiptReturnActivity.showContextToast("金额不能是空或者0")
            return
        }
        // The amount is sent in hundredths: 12.34 becomes "12.34", then 1234.00, then 1234.
        // BigDecimal.toLong drops any remaining fraction, so 12.345 gives 1234.
        paymentRequest.paymentAmount = BigDecimal(amountValue.toString()).multiply(BigDecimal("100")).toLong()
        // A client chosen through the picker replaces the receipt user and name that came from the
        // intent extras.
        userId?.let {
            paymentRequest.receiptUserId = it
            paymentRequest.receiptName = userName
        }
        paymentRequest.comment = comment
        // The reply comes back in onFinanceResult under this same path string.
        presenter.quickPay("web/finance-srv/v0/client/quickPayment", paymentRequest)
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
        // Only the quickPayment path shows the success toast and closes the screen; any other path
        // is ignored.
        if (path.equals("web/finance-srv/v0/client/quickPayment")) {
            this@QuickReceiptReturnActivity.showContextToast("提交成功")
            this@QuickReceiptReturnActivity.finish()
            return
        }

    }
    /**
     * The keyboard is bound inside the first global layout callback, once scrollView has been laid
     * out.
     */
    private fun initSecurityKeyboard() {
        val viewTreeObserver = scrollView.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)).bindEditText(amountEdit)
                //布局完成后移除监听
                scrollView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }
        })
    }
    override fun initListeners() {
        remarkText.setOnClickListener(this::onRemarkClick)
        remarkHistoryIcon?.setOnClickListener(this::onRemarkHistoryClick)
        saveBtn.setOnClickListener(this::onSaveClick)
        // Selecting the whole text on focus lets a new amount replace the old one instead of being
        // added to it.
        amountEdit.setSelectAllOnFocus(true)
        amountEdit.setEditDigitsFilter(true)
        amountEdit.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // This keeps the stored value in step with each edit; the `!!` throws if the
                // watcher is given a null Editable.
                amountValue = s?.toString()?.parseDoubleOrZero()!!

            }
        })
    }
    override fun initDataAfterViews() {
        // The ledger list comes back through onLedgerAccountListResult, which sets the default
        // account and the picker click handler.
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }
}
