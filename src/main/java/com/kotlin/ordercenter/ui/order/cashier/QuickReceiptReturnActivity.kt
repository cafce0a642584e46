/*
 * Runs a quick receipt screen that collects an amount, a payer, a ledger account and a remark into
 * one FinanceQuickReceiptReq and sends it to the quickReceipt endpoint through the presenter.
 * Ledger accounts load once the views are ready. A scan-collection entry is ensured in that list,
 * and its name sends the save button down a separate path through ReceiveChooseActivity; the
 * matching submission arrives later as a CpcnPayEvent on the bus. When the presenter reports the
 * receipt, the screen opens PayStatusActivity, either directly or after querying the print
 * endpoint and optionally printing over Bluetooth. Remark and client choices come back through
 * onActivityResult by request code, and recent remarks come back through a bottom dialog.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.receipt.FinanceQuickReceiptReq
import com.kotlin.business.ui.finance.FinanceListDialogFragment
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setFormattedPrice
import com.kotlin.business.utils.filterLedgerAccounts
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.ui.client.select.SelectClientActivity
import com.kotlin.clientcenter.ui.common.CommonSelectTypeActivity
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.event.CpcnPayEvent
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import com.kotlin.ordercenter.ui.order.detail.BluetoothPrintService
import com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import java.math.BigDecimal
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Screen registered under this ARouter path; its presenter callbacks arrive through the overrides
 * of BaseOrderMvpActivity below.
 */
@Route(path = "/orderCenter/activity/receipt_return")
class QuickReceiptReturnActivity : BaseOrderMvpActivity(){
    /**
     * 单据金额，输入框存在时以输入框内容为准
     */
    var amountValue: Double? = 0.0
        get() = if (amountInput != null) amountInput?.text?.toString().toString().parseDoubleOrZero() else field
    /**
     * Set only when the client picker returns a Client; when non-null, submitQuickReceipt uses it
     * and clientName in place of the payer id and name taken from the intent.
     */
    var clientId: Long? = null
    var clientName: String? = null

    /**
     * One request object is reused for every submission, so any field that is not rewritten keeps
     * its value from the previous attempt; the ledger id and name are written only by the ledger
     * list and its dialog.
     */
    @Volatile
    var receiptRequest: FinanceQuickReceiptReq = FinanceQuickReceiptReq()
    /**
     * Bound to this activity when the field is created and released in onDestroy; doPrint asks it
     * whether a device is ready.
     */
    var printSession: PrintBluetoothSession = PrintBluetoothSession(this@QuickReceiptReturnActivity)
    //收银记录id
    var accountingId: Long = -1

    /**
     * onActivityResult uses these codes to tell the remark editor's result apart from the client
     * picker's; onCommonStaffResult also launches with clientRequestCode.
     */
    var remarkRequestCode: Int = 100
    val clientRequestCode: Int = 200
    /**
     * Sent as the request comment and passed to the remark editor as its starting text; replaced
     * by either the editor's result or a pick from the history dialog.
     */
    var remarkContent: String = ""
    /**
     * Default account picked in onLedgerAccountListResult; later picks from the dialog update only
     * receiptRequest, not this field.
     */
    var ledgerAccount: LedgerAccount? = null

    /**
     * Each view is looked up on first access, so none of these may be touched before the layout
     * from getLayoutResId is set.
     */
    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val scrollView: ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val clientLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_client) }

    private val remarkLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.remarkLayout) }
    private val remarkView: TextView by lazy { findViewById<TextView>(R.id.remark) }
    /**
     * 备注历史图标
     * */
    private val remarkHistoryIcon: ImageView by lazy { findViewById<ImageView>(R.id.iamge_remark_history) }

    private val clientNameItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.clientName) }

    /**
     * Checked state decides in onFinanceResult whether printing is attempted before the status
     * screen opens.
     */
    private val printCheckBox: CheckBox by lazy { findViewById<CheckBox>(R.id.checkBoxPrint) }

    private val unitView: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }

    /**
     * Read by the amountValue getter, so the amount always reflects what is currently typed here.
     */
    private val amountInput: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }

    private val cashTipView: TextView by lazy { findViewById<TextView>(R.id.cashTextTip) }

    /**
     * Shown only when the intent carried a client; the save check treats it being on screen as a
     * chosen client.
     */
    private val clientInfoLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.ReClientInfo) }

    private val goodsAmountView: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }

    private val countTipView: TextView by lazy { findViewById<TextView>(R.id.count_tv_tip) }

    private val clientView: TextView by lazy { findViewById<TextView>(R.id.tv_client) }

    private val tabHeaderBar:TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     *用户ID
     * */
    var userId: String? = null

    /**
     *用户name
     * */
    var userName: String? = null
    /**
     * Client passed in under "USERINFO"; drives the info header and its balance.
     */
    var client: Client? = null
    /**
     *最近使用备注信息
     * */
    var selectedRemark: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_quick_receipt_return

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    /**
     * Reads the launch extras before the views are built, so receiptRequest already has the payer
     * when the screen appears.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            getStringExtra("USERID")?.also {
                userId = it
                // The "USERID" extra must be a numeric string because it is converted with toLong.
                receiptRequest.paymentUserId = it.toLong()
            }
        }

        intent?.apply {
            getSerializableExtra("USERINFO")?.also {
                // The "USERINFO" extra must be a Client, or this cast throws.
                client = it as Client
            }
        }
        intent?.apply {
            getStringExtra("USERName")?.also {
                userName = it
                receiptRequest.paymentName= it
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        //带出客户信息默认选择
        clientInfoLayout.setVisibleOrGone(client != null)
        // Shows "name-company" and uses empty text for a missing part, e.g. name A and company B
        // give "A-B".
        clientView?.text = "${client?.name ?: ""}-${client?.companyName ?: ""}"
        goodsAmountView.setFormattedPrice(client?.balance.toString())
        //未传入用户ID时才显示客户选择项
        clientNameItem.setVisibleOrGone(TextUtils.isEmpty(userId))
        clientNameItem.setOnClickListener {
            // Passes the current clientId so the picker can start from the existing choice; the
            // Client comes back in onActivityResult.
            AnkoInternals.internalStartActivityForResult(this, SelectClientActivity::class.java, clientRequestCode, arrayOf("CLIENTID" to clientId))
        }

        // The keyboard is bound on the first layout pass, because it needs the scroll view laid
        // out.
        setupSecurityKeyboard()
    }

    override fun initListeners() {
        remarkView.setOnClickListener {
            AnkoInternals.internalStartActivityForResult(this, BaseCartRemarkActivity::class.java, remarkRequestCode, arrayOf(
                    "CONTENT" to remarkContent
            ))
        }
        remarkLayout?.setOnClickListener {
            // The result arrives in onCommonRemarkHistoryListResult, which opens the history
            // dialog.
            presenter.loadRemarkHistory("web/order-srv/v2/Common/remarkHistory", RemarkHistoryReq(RemarkHistoryType.ORDER_SALE.key))
        }
        saveButton.setOnClickListener {
            // A client counts as chosen if the picker row shows a name or the intent-supplied
            // client header is on screen; isShown is also false when an ancestor is hidden.
            if (clientNameItem.getRightValueText().isNullOrEmpty() && !clientInfoLayout.isShown)  {
                showContextToast("您还未选择客户，请选择客户！")
                return@setOnClickListener
            }
            if (!checkAmountValid()) return@setOnClickListener
            // The scan path is chosen by the ledger name alone; onLedgerAccountListResult sets
            // that name to "扫码收款" for any account with cardType "6".
            if (receiptRequest.receiptName?.contains("扫码收款") == true) {
                if (amountValue!! <= 0.0) {
                    showContextToast("扫码收款金额要大于0")
                    return@setOnClickListener
                }
                // This path only opens the chooser with the amount; the request is sent later,
                // when a CpcnPayEvent reaches the subscription set up in onCreate.
                AnkoInternals.internalStartActivity(this, ReceiveChooseActivity::class.java, arrayOf("data" to amountValue))

            }else{
                submitQuickReceipt()
            }

        }
        // Selecting all on focus lets a new amount replace the old one, and the digits filter
        // restricts what can be typed.
        amountInput?.setSelectAllOnFocus(true)
        amountInput?.setEditDigitsFilter(true)
        amountInput?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                amountValue = s?.toString()?.parseDoubleOrZero()!!
            }
        })
    }

    override fun initDataAfterViews() {
        // Accounts arrive in onLedgerAccountListResult; until then receiptLedgerId is unset, and
        // clicks on the unit view are not yet wired.
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    /**
     * Turns staff into selectable items keyed by staffId; because the launch uses
     * clientRequestCode, its result is handled by the client branch of onActivityResult.
     */
    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
        val listItems = ArrayList<SimpleListItem>()
        for (temp in result) {
            listItems.add(SimpleListItem(temp.staffId, clientRequestCode, temp.staffName))
        }

        AnkoInternals.internalStartActivityForResult(this, CommonSelectTypeActivity::class.java, clientRequestCode, arrayOf("listItems" to listItems, "title" to "选择所属业务员", "selectId" to clientId))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any non-null data for a known request code is applied.
        if (requestCode == remarkRequestCode) {
            data?.apply {
                remarkContent = getStringExtra("CONTENT") ?: ""
                remarkView.text = remarkContent
            }
        } else if (requestCode == clientRequestCode) {
            data?.apply {
                // Only a Client under "Client" updates the choice; other results leave clientId
                // unchanged.
                val result = getSerializableExtra("Client")
                if (result is Client) {
                    clientId = result.clientId
                    clientName = result.name
                    clientNameItem.setRightText(clientName)
                }
            }
        }
    }


    /**
     * Removes the CpcnPayEvent subscription and releases the print session, so events that arrive
     * after destruction no longer submit.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 取消事件总线订阅
        Bus.removeSubscriptions(this)
        printSession.unregister()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribed for the whole life of the activity and tied to it through addToBus, which
        // onDestroy clears with removeSubscriptions.
        Bus.bus.ofType(CpcnPayEvent::class.java)
            .subscribe { event ->
                if (!event.channelType.isNullOrEmpty() && !event.scanPaymentCode.isNullOrEmpty()) {
                    submitQuickReceipt(event.channelType, event.scanPaymentCode);
                }
            }
            .addToBus(this)

    }

    /**
     * With no arguments it sends a plain receipt; the CpcnPayEvent handler passes channel data for
     * the scan path.
     */
    private fun submitQuickReceipt(channelType: String?=null,scanPaymentCode: String?= null) {
        // Converts yuan to fen through the decimal string, e.g. 12.34 becomes "12.34" × 100 =
        // 1234, which avoids the rounding error of multiplying the Double directly.
        receiptRequest.receiptAmount = BigDecimal(amountValue.toString()).multiply(BigDecimal("100")).toLong()
        if (clientId != null) {
            receiptRequest.paymentUserId = clientId!!
            receiptRequest.paymentName = clientName
        }

        receiptRequest.comment = remarkContent
        // These fields are set only on the scan path and cleared otherwise. receiptRequest is shared across submissions.
        if (!channelType.isNullOrEmpty() && scanPaymentCode != null){
            receiptRequest.channelType = channelType
            receiptRequest.scanPaymentCode = scanPaymentCode
        } else {
            receiptRequest.channelType = null
            receiptRequest.scanPaymentCode = null
        }

        // The response returns in onFinanceResult, and a failure goes to
        // onCommonInterceptorHandleError.
        presenter.quickReceipt("web/finance-srv/v0/client/quickReceipt", receiptRequest)
    }


    private fun checkAmountValid(): Boolean {
        amountValue = amountInput?.text?.toString()?.parseDoubleOrZero()
        // Only exactly zero is rejected here; negative amounts pass, and the scan path adds its
        // own check for greater than zero.
        if (amountValue == 0.0) {
            showContextToast("金额不能是空或者0")
            return false
        }
        return true
    }

    /**
     * Only quickReceipt responses are handled; any other path is ignored.
     */
    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
        if (path == "web/finance-srv/v0/client/quickReceipt") {
            // Stored because doPrint queries the print endpoint by this id; -1 stands in when the
            // response has none.
            accountingId = result.accountingId ?: -1
            if (printCheckBox.isChecked) {
                doPrint(result)
            } else {
                handleReceiptResult(result)
            }
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // A non-null channelType means the failed request was a scan submission, so the status
        // screen opens as "DEALING" with the exception text; that status also finishes this
        // activity.
        if ("web/finance-srv/v0/client/quickReceipt" == path && receiptRequest.channelType != null) {
            openPayStatus("DEALING", null, null, null,null,exception.toString())
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun handleReceiptResult(result: CommonFinanceReps) {
        // The accounting id goes in both as transId2, sent as "accountingId", and as payId.
        openPayStatus(result.realPayStatus, result.transId, result.accountingId,result.accountingId, result.receiptNo, null)
    }

    companion object {
        private val TAG = "QuickReceiptReturnAc"

        fun getTag(): String = TAG
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        showRemarkHistory(result)
    }

    /**
     * Lists the remarks with their index as the item id, so the picked id maps straight back into
     * remarkList.
     */
    private fun showRemarkHistory(result: RemarkHistoryBeanList?) {
        result?.apply {
            remarks?.also { remarkList ->
                val listItems = ArrayList<SimpleListItem>()
                // -1 is passed to the dialog when no remark equals selectedRemark.
                var position = -1
                for ((index, value) in remarkList.withIndex()) {
                    listItems.add(
                        SimpleListItem(
                            index.toString(),
                            2000,
                            value
                        )
                    )
                    // The remark chosen last time is
                    // preselected. position stays -1 when nothing matches.
                    if (value == selectedRemark) {
                        position = index
                    }
                }
                // A pick updates selectedRemark, so the next time this dialog opens, that remark
                // is preselected.
                BaseBottomSelectDialogFragment.newInstance("最近使用备注信息", listItems, position.toLong(), object : BaseBottomSelectDialogFragment.ItemSelectListener {
                    override fun onItemSelected(id: String?, value: String?) {
                        id?.also {
                            val selected = it.toInt()
                            selectedRemark = remarkList[selected]
                            remarkContent = remarkList[selected]
                            remarkView.text = remarkContent
                        }
                    }
                }).show(supportFragmentManager, "BaseBottomSelectDialogFragment")
            }
        }
    }

    /**
     * tempList is a copy, because filterPayAccounts inserts into the list it receives.
     */
    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {

        val tempList =  ArrayList<LedgerAccount>()
        tempList.addAll(result)
        //默认加上扫码收款
        val stockResult = filterPayAccounts(true,tempList).filterLedgerAccounts()
        //一定要保证返回的收款台账Id
        if (stockResult.isNotEmpty()) {
            //处理默认
            var index = 0
            //如果第一项是扫码收款，则取第二项
            if (stockResult[0].ledgerId == -10101001L) {
               // For [scan, cash], index 1 is checked and cash becomes the default; for [scan]
               // alone, index 0 is checked again and the scan entry stays the default.
               val scanCount= if(1 == stockResult.size) 0 else 1
                if (stockResult[scanCount].ledgerId != -10101001L) index = scanCount
            }
            ledgerAccount = stockResult[index]
            //默认
            var name =  ledgerAccount?.ledgerName
            // Any cardType "6" account is labelled "扫码收款", which is the name the save button
            // checks for the scan path.
            if (ledgerAccount?.cardType == "6"){
                name = "扫码收款"
            }
            receiptRequest.receiptLedgerId = ledgerAccount?.ledgerId
            receiptRequest.receiptName = name
            unitView.text = name
        }

        // The dialog gets a copy of the filtered list with the current ledger id marked; clicks do
        // nothing while no ledger id is set.
        unitView.setOnClickListener {
            val ledgerId = receiptRequest.receiptLedgerId ?: return@setOnClickListener
            val dialog = FinanceListDialogFragment.newInstance(ArrayList<LedgerAccount>().apply { addAll(stockResult) }, ledgerId, object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(id: String?, value: String?) {
                    id?.also {
                        // The dialog id is parsed as a Long ledger id, and its label becomes the
                        // request name, which again decides the save path.
                        receiptRequest.receiptLedgerId = it.toLong()
                        receiptRequest.receiptName = value
                        unitView.text = value.toString()
                    }
                }
            })
            dialog.show(supportFragmentManager, "FinanceListDialogFragment")
        }

    }

    /**
     * Every branch ends in handleReceiptResult: directly, or, for the print loop, as its
     * completion block.
     */
    private fun doPrint(result: CommonFinanceReps) {
        //查询是否有打印权限和打印策略
        OrderCenterRepository.printOrder(accountingId, PrintReq(5)).subscribeWithLifecycleBinding(object : SimpleObserver<PrintResultInfo>() {
            override fun onNext(printInfo: PrintResultInfo) {
                // Empty content means there is nothing to print locally; only the job id is posted
                // as a PrintContentEvent.
                if (printInfo.content.isNullOrEmpty()) {
                    Bus.post(PrintContentEvent(printInfo.jobId))
                    handleReceiptResult(result)
                }else {
                    //请求蓝牙打印所需权限
                    requestStoragePermission { granted ->
                        if (granted) {
                            // Registers an empty connection callback before asking whether the
                            // device is ready.
                            printSession.onPrinterConnected { }
                            if (printSession.isDeviceReady()) {
                                // If the printer is not connected, a connect is started and the
                                // receipt proceeds without printing this time.
                                if (!PrinterManager.getInstance(this@QuickReceiptReturnActivity).isConnected()) {
                                    showContextToast("正在连接蓝牙打印设备，请稍后重试")
                                    PrinterManager.getInstance(this@QuickReceiptReturnActivity).connect()
                                    handleReceiptResult(result)
                                    return@requestStoragePermission
                                }
                                // Copies are clamped to 1..5: null or 0 gives 1, 3 stays 3 and 8
                                // gives 5.
                                var printCount = printInfo.printNum
                                if (printCount == null || printCount <= 0) printCount = 1
                                val printNum = if (printCount > 5) 5 else printCount
                                // Passes the count, a 500L interval value, one Bluetooth print per
                                // round and the status-screen opening as the completion.
                                doLoopWithComplete(printNum, true, 500L, { startBluetoothPrint(printInfo)} ) { handleReceiptResult(result) }
                            } else {
                                handleReceiptResult(result)
                            }

                        } else {
                            ToastUtils.showMessage("请在应用权限设置页面授予'开启蓝牙'和'连接附近设备'的权限")
                            handleReceiptResult(result)
                        }
                    }
                }
            }

            // A failed print query is reported, and the receipt still proceeds to the status
            // screen.
            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
                handleReceiptResult(result)
            }

        }, this)


    }

    /**
     * Sends the printable content to BluetoothPrintService as title, content and print time under
     * the action "order_detail_print".
     */
    private fun startBluetoothPrint(printInfo: PrintResultInfo) {
        val intent = Intent(applicationContext, BluetoothPrintService::class.java).apply { // 设置参数
            action = "order_detail_print"
            // printInfo.content is JSON for PrintResult; an empty title or empty content is
            // replaced by fixed placeholder text before sending.
            val order = JsonUtils.fromJson(printInfo.content, PrintResult::class.java)
            if (order.title.isNullOrEmpty()) order.title = "标题"
            if (order.content.isNullOrEmpty()) order.content = "内容"
            putExtra("title", order.title)// 标题
            putExtra("content", order.content)// 内容
            putExtra("printTime", order.printTime) // 打印时间
        }
        startService(intent)
    }


    private fun openPayStatus(payStatus: String?, transId: Long? = null, transId2: Long? = null, payId: Long? = null,payNumber: String? = null,msg:String? = null) {
        // The real and expected amounts are both the current input, and "isOrder" is false for
        // this receipt flow.
        AnkoInternals.internalStartActivity(this, PayStatusActivity::class.java, arrayOf("amount_real" to amountValue,
            "amount_should" to amountValue,
            "isOrder" to false,
            "status" to payStatus,
            "payId" to payId,
            "payNumber" to payNumber,
            "clientId" to clientId,
            "msg" to msg,
            "transId" to transId,
            "accountingId" to transId2))

        // The screen stays open for FAIL, CLOSED and UNPAY so the receipt can be retried; any
        // other status, including null, closes it.
        if (!(payStatus == "FAIL" || payStatus == "CLOSED" || payStatus == "UNPAY")) {
            finish()
        }
    }

    /**
     * The global layout listener creates the numeric security keyboard for the amount input and
     * removes itself, so the keyboard is bound only once.
     */
    private fun setupSecurityKeyboard() {
        val targetView = scrollView
        targetView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val keyboard =
                        SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
                    keyboard.bindEditText(amountInput)
                    scrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }

            })
                }

    /**
     * With isNeed true it changes dataList in place and returns it; with isNeed false it returns a
     * new list without cardType "6" entries and leaves dataList untouched.
     */
    private fun filterPayAccounts(isNeed: Boolean = false, dataList: ArrayList<LedgerAccount>): List<LedgerAccount> {
        if (isNeed) {
            val hasScanAccount = dataList.any { it.cardType == "6" }
            //如果不存在,则增加扫码收款
            if (!hasScanAccount) {
                // The added entry uses ledger id -10101001L, which onLedgerAccountListResult
                // checks when choosing the default account.
                dataList.add(0, LedgerAccount(
                    cardType = "6",
                    ledgerId = -10101001L,
                    ledgerName = "扫码收款"
                ))
            }
            return dataList
        }
        //过滤掉扫码收款
        val filterStockAcconts=ArrayList<LedgerAccount>().apply {
            val filterStockTemp = dataList.filter { it.cardType != "6" }
            filterStockTemp.forEach { add(it) }
        }
        return filterStockAcconts
    }
}
