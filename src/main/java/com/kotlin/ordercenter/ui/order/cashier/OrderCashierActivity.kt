/*
 * Runs the cashier screen that collects payment against one order, reading a CartCasherInfo from
 * the intent and showing the client, the order debt, an amount field with a numeric security
 * keyboard, an optional balance-deduction switch and a receiving-account picker. Every listener
 * writes into the shared receiveReq (amount, balance, ledgerId, remark, channel fields). Saving
 * goes through confirmCollection, which either opens ReceiveChooseActivity for scan collection or
 * calls submitOrderReceive; scan results return as a CpcnPayEvent on the Bus and are submitted
 * from there. Server replies and errors come back through onOrderSaveResult and
 * onCommonInterceptorHandleError. Those handlers show an in-progress dialog, post an event, open
 * PayStatusActivity or finish.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.roundDouble
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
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
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.filterLedgerAccounts
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.event.CpcnPayEvent
import com.kotlin.ordercenter.data.protocol.event.NotCheckDealingTransEvent
import com.kotlin.ordercenter.data.protocol.event.ReceiveDealingErrorEvent
import com.kotlin.ordercenter.data.protocol.order.OrderReceive
import com.kotlin.ordercenter.data.protocol.order.OrderReceiveReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.data.protocol.order.copyDeep
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import com.kotlin.base.ext.formatDecimal

//订单收款
class OrderCashierActivity : BaseOrderMvpActivity() {
    /**
     * Request built up across the screen's listeners. submitOrderReceive sends the result of
     * copyDeep instead of this object, then overrides the amount on that result.
     */
    @Volatile
    var receiveReq = OrderReceiveReq(receive = OrderReceive())
    /**
     * Remark text sent with the request. It is set by the remark editor result or by a pick in the
     * history dialog.
     */
    var remarkContent = ""
    @Volatile
    var cashierInfo: CartCasherInfo = CartCasherInfo()
    /**
     * Taken once from cashierInfo.balance and never reduced here. The remainder after deduction is
     * only shown in balanceText.
     */
    var customerBalance: Double = 0.0
    /**
     * Parsed from orderAmount. It may be negative, a case that isUnderpaid handles separately.
     */
    var payableAmount: Double = 0.0
    /**
     * Updated on every edit of the amount field. getInputAmount only returns it on its fallback
     * path.
     */
    var lastInputAmount = 0.0
    var orderNumber: String? = null  //订单号
    /**
     * Default account chosen in onLedgerAccountListResult. Later picks in the account dialog
     * update receive.ledgerId and the label, but not this field.
     */
    var selectedLedger: LedgerAccount? = null
    /**
     * Matched in onActivityResult to recognise the remark editor's reply.
     */
    val remarkRequestCode = 100

    /**
     * Last remark picked from history. It preselects the matching row the next time the history
     * dialog opens.
     */
    var selectedRemark: String? = null

    /**
     * Each view is looked up on first access and then cached, so the first access must come after
     * the layout has been set.
     */
    private val saveButton by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val scrollView: ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val remarkLayout by lazy { findViewById<RelativeLayout>(R.id.remarkLayout) }
    private val remarkText: TextView by lazy { findViewById<TextView>(R.id.remark) }
    private val remarkHistoryIcon: ImageView by lazy { findViewById<ImageView>(R.id.iamge_remark_history) }
    private val balanceLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBalance) }
    private val balanceDeductionText: TextView by lazy { findViewById<TextView>(R.id.tvBalanceDeduction) }
    private val balanceCenterLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutBalanceCenter) }
    private val useBalanceLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutUseBalance) }
    private val useBalanceSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchUseBalance) }
    private val balanceText: TextView by lazy { findViewById<TextView>(R.id.tvBalance) }
    private val unitText: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }
    private val amountInput: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.amount) }
    private val cashTipText: TextView by lazy { findViewById<TextView>(R.id.cashTextTip) }
    private val goodsAmountText: TextView by lazy { findViewById<TextView>(R.id.goodsAmount) }
    private val countTipText: TextView by lazy { findViewById<TextView>(R.id.count_tv_tip) }
    private val clientText: TextView by lazy { findViewById<TextView>(R.id.tv_client) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }

    /**
     * Reads the serialized cashier info and copies its relOrder into receiveReq.orderId. When the
     * extra is missing, the empty default CartCasherInfo stays in place.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            val srcData = getSerializableExtra("CARTORDERCLIENTINFO")
            if (srcData != null) {
                cashierInfo = srcData as CartCasherInfo
                receiveReq.orderId = cashierInfo.relOrder?.toLong()
            }
        }
        orderNumber = intent.getStringExtra("order_number")
    }

    override fun getLayoutResId(): Int = R.layout.activity_order_cashier

    /**
     * Tapping the remark text opens the editor. Tapping the surrounding layout fetches the remark
     * history instead.
     */
    override fun initListeners() {
        remarkText.setOnClickListener { goRemark(it) }
        remarkLayout.setOnClickListener { getRemarkHistoryData(it) }
        saveButton.setOnClickListener { saveOrder(it) }
    }


    /**
     * bindData and initAmountView both read cashierInfo, which initPreData fills from the intent.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        bindData()
        initAmountView()
        initCaptcha()
    }

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    //设置自定义键盘
    private fun initCaptcha() {
        // Waits for the first layout pass before creating the keyboard on the scroll view, then
        // removes the listener so only one keyboard is ever bound to amountInput.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(
                    scrollView,
                    KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
                ).bindEditText(amountInput)
                scrollView.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        showRemarkHistoryDialog(result)
    }

    //历史备注选择弹窗
    private fun showRemarkHistoryDialog(result: RemarkHistoryBeanList?) {
        // Stays -1 when no remark matches, and that value is passed to the dialog as the
        // preselected id.
        var selectIndex = -1
        val remarks = result?.remarks ?: return
        val list = arrayListOf<SimpleListItem>()
        remarks.forEachIndexed { index, remark ->
            list.add(SimpleListItem(index.toString(), 2000, remark))
            // Matches by hashCode against the last picked remark.
            if (remark.hashCode() == selectedRemark.hashCode()) {
                selectIndex = index
            }
        }
        BaseBottomSelectDialogFragment.newInstance("最近使用备注信息", list, selectIndex.toLong(),
            object : BaseBottomSelectDialogFragment.ItemSelectListener {
                // Each item id is its list index as a string, so it converts straight back to a
                // position in remarks.
                override fun onItemSelected(id: String?, value: String?) {
                    if (id != null) {
                        val position = id.toInt()
                        selectedRemark = remarks[position]
                        remarkContent = remarks[position]
                        remarkText.text = remarkContent
                    }
                }
            }).show(supportFragmentManager, "BaseBottomSelectDialogFragment")
    }

    /**
     * Copies the accounts, puts the scan-receive entry first if no cardType "6" account exists,
     * then filters the list. Example: [A] becomes [scan, A]; the first entry has id -10101001 and
     * the list holds more than one, so index 1 selects A.
     */
    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
        val list = arrayListOf<LedgerAccount>().apply { addAll(result) }
        //加入扫码收款账户后过滤
        val sendList = addScanReceiveAccount(true, list).filterLedgerAccounts()
        if (sendList.size > 0) {
            val index = if (sendList[0].ledgerId != null && sendList[0].ledgerId == -10101001L) { //处理收款信息
                if (1 == sendList.size) 0 else 1
            } else 0
            //只有扫码收款账户时不默认选中
            if (sendList[index].ledgerId != null && sendList[index].ledgerId == -10101001L) {
                // When the scan entry is the only account, nothing is preselected. The return also
                // skips attaching the click listener below.
                return
            }
            selectedLedger = sendList[index]
            receiveReq.receive?.apply {
                ledgerId = selectedLedger?.ledgerId
            }
            // The label text matters later: confirmCollection takes the scan path whenever this
            // label contains "扫码收款".
            unitText.text = if (selectedLedger?.cardType == "6") "扫码收款" else selectedLedger?.ledgerName
        }
        unitText.setOnClickListener { v -> selectLedgerAccount(sendList, v) }
    }

    //needPayTips为true时加入扫码收款账户，否则去掉扫码收款账户
    private fun addScanReceiveAccount(needPayTips: Boolean = false, result: ArrayList<LedgerAccount>): List<LedgerAccount> {
        if (needPayTips) {
            if (result.none { it.cardType == "6" }) {
                result.add(0, LedgerAccount(cardType = "6", ledgerId = -10101001L, ledgerName = "扫码收款"))
            }
            return result
        }
        val list = arrayListOf<LedgerAccount>()
        list.addAll(result.filter { it.cardType != "6" })
        return list
    }

    //选择收款账户
    private fun selectLedgerAccount(resultList: List<LedgerAccount>, view: View) {
        val list = arrayListOf<LedgerAccount>().apply { addAll(resultList) }
        // Needs receive.ledgerId to be set already, since it is read with !!. A pick updates the
        // id and the label, so picking the scan entry switches confirmCollection to the scan path.
        FinanceListDialogFragment.newInstance(list, receiveReq.receive?.ledgerId!!,
            object : FinanceListDialogFragment.SelectCallback {
                override fun onItemSelected(id: String?, value: String?) {
                    if (id != null) {
                        receiveReq.receive?.ledgerId = id.toLong()
                        unitText.text = value.toString()
                    }
                }
            }).show(supportFragmentManager, "FinanceListDialogFragment")
    }

    override fun initDataAfterViews() {
        // Runs after the views exist, because the result handler writes unitText.
        presenter.loadLedgerAccounts("web/finance-srv/v0/ledger/listByCompanyId")
    }

    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
        when (path) {
            "web/order-srv/v1/Order/Receive" -> {
                //处理中提示
                if (result.payStatus?.errCode == 107101048L){
                    if (receiveReq.channelType != null){ //外接设备
                        Bus.post(ReceiveDealingErrorEvent())
                    } else { //手动
                        showProcessDialog()
                    }
                }else{ //订单收款成功
                    if (receiveReq.channelType != null){ //外接设备跳转到等待页
                        // Scan or device collection shows the real pay status on
                        // PayStatusActivity. Manual collection returns RESULT_OK to the caller and
                        // closes.
                        navigatePayStatus(result.realPayStatus,result.transId,result.orderId,result.orderNumber,result.payStatus?.detail)
                    } else{
                        showContextToast("订单收款成功")
                        setResult(Activity.RESULT_OK)  //结束收款流程
                        finish()
                    }
                }
            }
        }
    }

    //判断是否要处理中的收款
    private fun showProcessDialog(){
        RedTipDialog.create(this, "当前订单有处理中的交易，确认要继续收款？", null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                dailog.dismiss()
                // The flag is set on the shared request and nothing here resets it, so later
                // submits from this screen also skip the in-progress check.
                // confirmCollection(false) revalidates the amount but skips the overpayment
                // dialog.
                receiveReq.notCheckDealingTrans = "true" //继续收款
                confirmCollection(false)
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

        }, true, btnStyle = 3, cancelString = "继续收款").show()
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // Only channel-based submits are redirected. An exception opens PayStatusActivity as
        // DEALING, and a server error message opens it as FAIL. Every case still returns the base
        // handler's result.
        when (path) {
            "web/order-srv/v1/Order/Receive" -> {
                if (exception != null){
                    //请求异常时跳转到处理中状态
                    if (receiveReq.channelType != null){
                        navigatePayStatus("DEALING", null, null, null, exception.toString())
                    }
                } else{
                    if (receiveReq.channelType != null){
                        navigatePayStatus("FAIL", null, null, null, text)
                    }
                }

            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts the reply whatever the result code, as long as data is present. A missing
        // CONTENT extra clears the remark.
        if (requestCode == remarkRequestCode && data != null) {
            remarkContent = data.getStringExtra("CONTENT") ?: ""
            remarkText.text = remarkContent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both subscriptions are registered under this activity and removed together in onDestroy.
        Bus.observe<NotCheckDealingTransEvent>()
            .subscribe { event ->
                onNotCheckDealingEvent(event)
            }
            .addToBus(this)

        Bus.observe<CpcnPayEvent>()
            .subscribe { event ->
                cpcnPaySuccess(event)
            }
            .addToBus(this)
    }

    private fun cpcnPaySuccess(event: CpcnPayEvent){
        // Submits only when both channel type and payment code are non-empty. The close request is
        // checked independently, so an event may submit, close the activity, or both.
        if (!event.channelType.isNullOrEmpty() && !event.scanPaymentCode.isNullOrEmpty()){
            submitOrderReceive(event.channelType, event.scanPaymentCode)
        }
        if (event.needCloseActivity == "OrderCashierActivity"){ //处理等待页面跳转
            finish()
        }
    }

    private fun onNotCheckDealingEvent(event: NotCheckDealingTransEvent) {
        ignoreDealingTrans()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }


    private fun bindData() {
        // Non-traveler clients are shown as "client-company", with a missing part left blank; for
        // example, a null clientName gives "-" followed by the company name.
        if (cashierInfo.isTravelerClient()) {
            clientText.text = "散客"
        } else {
            clientText.text = "${cashierInfo.clientName ?: ""}-${cashierInfo.companyName ?: ""}"
        }
        if (!cashierInfo.orderAmount.isNullOrEmpty()) {
            countTipText.text = "本单欠款(${cashierInfo.relOrderNumber})："
            goodsAmountText.text = cashierInfo.orderAmount.formatAmount()

        }
    }

    private fun initAmountView() {
        // Both calls throw if the cashier info lacks balance or orderAmount.
        customerBalance = cashierInfo.balance!!
        payableAmount = cashierInfo.orderAmount?.parseDoubleOrZero()!!
        amountInput.setEditDigitsFilter(true)
        amountInput.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                lastInputAmount = s?.toString()?.parseDoubleOrZero()!!
                // receive.amount follows every edit, and receiveReq.balance is recomputed while the
                // balance switch is on.
                receiveReq.receive?.amount = getInputAmount()
                // Turning off the balance switch in refreshBalanceSwitch also fires
                // onUseBalanceChanged(false), which resets receiveReq.balance to 0. So typing an
                // amount at or above payable drops any deduction.
                if (useBalanceSwitch.isChecked) updateBalanceDeduction()
               refreshBalanceSwitch()
            }
        })

        //散客或应收金额不大于0时不显示余额布局
        balanceLayout.setVisibleOrGone(!cashierInfo.isTravelerClient() && payableAmount > 0)
        balanceText.text = customerBalance.doubleToPlainString()
        useBalanceSwitch.setOnCheckedChangeListener { _, isChecked -> onUseBalanceChanged(isChecked) } //开关滑动
        refreshBalanceSwitch()

        //默认填入本单欠款金额
        if (AppSettings.collectionEqualPayable) {
            amountInput.setSelectAllOnFocus(true)// 设置ET获取焦点的时候，默认全选里面的内容,便于修改
            // Runs after the watcher is attached, so the prefilled amount goes through it. With
            // the input equal to payable, the switch ends up unchecked and disabled.
            amountInput.setText(cashierInfo.orderAmount.formatAmount())

        }
    }

    private fun onUseBalanceChanged(isChecked: Boolean) {
        if (isChecked) {
            updateBalanceDeduction()
        } else {
            balanceText.text = customerBalance.doubleToPlainString()
            balanceDeductionText.text = ""
            receiveReq.balance = 0.0
        }
    }

    //备注输入
    private fun goRemark(v: View) {
        startActivityForResult<BaseCartRemarkActivity>(
            requestCode = remarkRequestCode,
            "CONTENT" to remarkContent
        )
    }

    //格式化余额
    fun updateBalanceDeduction() {
        //判断欠款金额是否超出余额
        var deductStr: String
        if (getUnpaidAmount() > customerBalance) {//本单欠款金额超出用户余额
            balanceText.text = "0.0"
            deductStr = customerBalance.doubleToPlainString()
            receiveReq.balance = customerBalance
        } else {
            balanceText.text = customerBalance.subtractDoubles(getUnpaidAmount()).doubleToPlainString()
            deductStr = getUnpaidAmount().doubleToPlainString()
            receiveReq.balance = getUnpaidAmount()
        }
        val usingSpan = SpannableString("(余额抵扣${deductStr})")
        // The prefix "(余额抵扣" is 5 characters, so the amount is styled from 5 to 5 plus its length,
        // and the closing bracket is the single character after that.
        usingSpan.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_GREY), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        usingSpan.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_ORIGN), 5, deductStr.length + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        usingSpan.setSpan(TextAppearanceSpan(this, R.style.Text_STYLE_GREY), deductStr.length + 5, deductStr.length + 5 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        balanceDeductionText.text = usingSpan
    }

    //历史备注
    private fun getRemarkHistoryData(view: View) {
        val request = RemarkHistoryReq(RemarkHistoryType.ORDER_SALE.key)
        presenter.loadRemarkHistory("web/order-srv/v2/Common/remarkHistory", request)
    }

    //收款操作
    private fun saveOrder(view: View) {
        // Passes true so that an overpaid or underpaid amount asks for confirmation first.
        confirmCollection(true)
    }

    //收到不校验处理中交易的事件时继续收款
    private fun ignoreDealingTrans() {
        receiveReq.notCheckDealingTrans = "true" //不校验处理中的交易
        confirmCollection(false)
    }

    //校验收款金额后提交，超出应收时先确认转入余额
    private fun confirmCollection(checkReturnAmountToBalanceDialog: Boolean) {

        // A false result from isAmountValid has already shown a toast.
        if (!isAmountValid()) return

        // Example: payable 100, input 120, no deduction gives usable 120 > 100, so the dialog
        // shows 20.00 going to the client balance. Confirming then follows the same branch as the
        // no-dialog path below.
        if ((isOverpaid() || isUnderpaid()) && checkReturnAmountToBalanceDialog) {  //实收大于应收才需要确认转入余额
            RedTipDialog.create(this
                , "超过应收金额部份（${getRemainingAmount().toString().formatDecimal(2)}元）" + "将会转入到客户余额" + "确认收款？", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    when (unitText.text.toString().contains("扫码收款")) {
                        true -> {
                            // Scan collection needs a positive amount. It opens
                            // ReceiveChooseActivity, and submission happens later through
                            // CpcnPayEvent.
                            if (getInputAmount() <= 0) {
                                showContextToast("扫码收款金额要大于0")
                                return
                            }
                            //启动扫码页
                            startActivity<ReceiveChooseActivity>("data" to getInputAmount())
                        }
                        false -> {
                            submitOrderReceive(null, null, checkReturnAmountToBalanceDialog)
                        }
                    }
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }

            }, true).show()
        } else {
            when (unitText.text.toString().contains("扫码收款")) {
                true -> {
                    if (getInputAmount() <= 0) {
                        showContextToast("扫码收款金额要大于0")
                        return
                    }
                    //启动扫码页
                    startActivity<ReceiveChooseActivity>("data" to getInputAmount())
                }
                false -> {
                    submitOrderReceive(null, null, checkReturnAmountToBalanceDialog)
                }
            }
        }

    }

    //提交收款请求
    private fun submitOrderReceive(channelType: String? = null, scanPaymentCode: String? = null, checkReturnAmountToBalanceDialog: Boolean = true) {
        // The channel fields are filled only for a scan submit and are cleared otherwise.
        // onOrderSaveResult and the error handler read receiveReq.channelType to tell the two
        // paths apart.
        receiveReq.remark =  remarkContent
        if (!channelType.isNullOrEmpty() && scanPaymentCode != null){
            receiveReq.channelType = channelType
            receiveReq.scanPaymentCode = scanPaymentCode
        }else{ //手动
            receiveReq.channelType = null
            receiveReq.scanPaymentCode = null
        }
        //复制一份请求参数再提交
        val request = receiveReq.copyDeep()
        // A non-empty field overrides the amount on the copy. Otherwise the copy keeps the amount
        // the text watcher last stored.
        if (!amountInput.text?.toString().isNullOrEmpty()){
            //重新设置实际收款
            request.receive?.amount = amountInput.text?.toString()?.parseDoubleOrZero()
        }

        presenter.receiveOrder("web/order-srv/v1/Order/Receive", request)
    }

    //散客收款金额不能超过应收金额
    private fun isAmountValid(): Boolean {
        // Only traveler clients are blocked from overpaying or underpaying. Other clients pass
        // here and may reach the confirmation dialog instead.
        if (cashierInfo.isTravelerClient()) {  //散客
            if (isOverpaid()) {
                showContextToast("收款金额不能大于应收金额")
                return false
            }
            if (isUnderpaid()) {
                showContextToast("收款金额不能大于应收金额")
                return false
            }
        }
        return true
    }

    private fun navigatePayStatus(payStatus: String?, transId: Long?, orderId: Long?, orderNumber: String?, msg: String?) {
        startActivity<PayStatusActivity>(
            "amount_real" to getInputAmount(),
            "amount_should" to payableAmount,
            "isOrder" to true,
            "status" to payStatus,
            "payId" to orderId,
            "payNumber" to orderNumber,
            "msg" to msg,
            "transId" to transId
        )
        // The screen stays open for these four statuses. Any other status, including null,
        // finishes it.
        if (payStatus == "FAIL" || payStatus == "CLOSED" || payStatus == "UNPAY" || payStatus == "DEALING"){ //失败/关闭/未支付/处理中不关闭页面
        }else{
            finish()
        }
    }

    //是否实收大于应收金额
    private fun isOverpaid(): Boolean {
        // Example: payable 100 and usable 100.5 gives true, while usable exactly 100 gives false.
        return getUsableBalance() >= 0 && payableAmount >= 0 && payableAmount < getUsableBalance()
    }

    //应收为负时，实收是否大于应收金额
    private fun isUnderpaid(): Boolean {
        // Example: payable -50 and usable -20 gives true because -50 < -20.
        return payableAmount < 0 && payableAmount < getUsableBalance()
    }

    //剩余转入余额
    private fun getRemainingAmount(): Double {
        // Falls back to 0.0 when subtractDoubles yields null.
        return getUsableBalance().subtractDoubles(payableAmount) ?: 0.0
    }

    //可用余额支付的金额
    private fun getDeductedBalance(): Double {
        // This is 0 unless the balance switch is on and updateBalanceDeduction has run.
        return receiveReq.balance
    }

    //实收金额加余额抵扣
    private fun getUsableBalance(): Double = getInputAmount().roundDouble().addDoubles(getDeductedBalance()) ?: 0.0

    //获取输入金额
    fun getInputAmount(): Double {
        if (amountInput != null) {
            return amountInput.text.toString().parseDoubleOrZero()
        }
        return lastInputAmount
    }

    //获取未付金额
    private fun getUnpaidAmount(): Double = payableAmount.subtractDoubles(getInputAmount()) ?: 0.0

    //有余额且输入金额小于应收时才能开启余额抵扣
    private fun refreshBalanceSwitch() {
        if (!isBalanceLayoutVisible()) return

        // Example: balance 50 and payable 100 enable the switch for inputs from 0 up to 99.99. An
        // input of 100 disables and unchecks it.
        val canUseBalance = customerBalance > 0.0 &&
            getInputAmount() >= 0.0 &&
            getInputAmount() < payableAmount

        if (canUseBalance) {
            useBalanceSwitch.isEnabled = true
        } else {
            useBalanceSwitch.isChecked = false
            useBalanceSwitch.isEnabled = false
            balanceText.text = customerBalance.doubleToPlainString()
        }
    }

    private fun isBalanceLayoutVisible(): Boolean = balanceLayout.visibility == View.VISIBLE
}
