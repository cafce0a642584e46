/*
 * Shows the outcome of a payment or order submission and lets the cashier continue, reprint or
 * open the record. Intent extras read in initPreData fill the fields, and updateStatusUi renders
 * them by status. A pending status polls the transaction detail through the presenter, and
 * onPayStatusResult maps the reply back into status and renders again, so the poll repeats until
 * the status changes. Printing requests the order's print content, then either posts a
 * PrintContentEvent or sends the parsed ticket to BluetoothPrintService after a Bluetooth
 * permission and connection check. Closing other cashier screens is done by posting CpcnPayEvent
 * on Bus.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.print.BitmapPrinter
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.business.data.finance.payment.PayStatusResult
import com.kotlin.business.utils.formatDouble
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.event.CpcnPayEvent
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import com.kotlin.ordercenter.ui.order.detail.BluetoothPrintService
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.base.widgets.keyboard.DisplayUtils

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

import app.pda.PdaScanListener
import app.pda.PdaScanManager

/**
 * Also registers as the PDA scan listener, but only after an order succeeds.
 */
class PayStatusActivity : BaseOrderMvpActivity(), PdaScanListener {
    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    private val btnLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.btn_layout)
    }
    private val okBtn: Button by lazy {
        findViewById<Button>(R.id.ok_btn)
    }
    private val printBtn: Button by lazy {
        findViewById<Button>(R.id.print_btn)
    }
    private val numberLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.number_layout)
    }
    private val numTipsView: TextView by lazy {
        findViewById<TextView>(R.id.num_tipsV)
    }
    private val qrView: ImageView by lazy {
        findViewById<ImageView>(R.id.qrV)
    }
    private val numberView: TextView by lazy {
        findViewById<TextView>(R.id.numberV)
    }
    private val amountLayout: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.amountLayout)
    }

    private val rAmountView: TextView by lazy {
        findViewById<TextView>(R.id.rAmountV)
    }
    private val realPayView: TextView by lazy {
        findViewById<TextView>(R.id.realPayV)
    }
    private val sAmountView: TextView by lazy {
        findViewById<TextView>(R.id.sAmountV)
    }

    private val shouldPayView: TextView by lazy {
        findViewById<TextView>(R.id.shouldPayV)
    }

    private val statusTipsView: TextView by lazy {
        findViewById<TextView>(R.id.statusTipsV)
    }
    private val statusView: TextView by lazy {
        findViewById<TextView>(R.id.statusV)
    }
    private val navLayout: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.nav_layout)
    }
    private val backBtn: TextView by lazy {
        findViewById<TextView>(R.id.back_btn)
    }
    /**
     * Amounts default to 0.0 when the extras are absent, so they are never null after initPreData
     * runs.
     */
    var amountReal: Double? = null
    var amountShould: Double? = null
    var isOrder = false
    var status: String? = null
    var payNumber: String? = null
    /**
     * Id fields use -1L as the "not supplied" marker, and the checks below compare against -1L
     * rather than relying on null.
     */
    var payId: Long? = null
    var clientId: Long? = null
    var isOnlinePay = false
    /**
     * Remaining Bluetooth connect attempts; tryConnectBt counts it down and both the give-up path
     * and a successful connection put it back to 3.
     */
    var printRetry = 3
    var msg: String? = null
    var isSubmitOrder = false
    var transId: Long? = null
    var accountingId: Long? = null
    var printSession: PrintBluetoothSession? = null

    /**
     * Works out the label texts, colour and icon for the current status in locals, then applies
     * them to the shared views in one pass at the end.
     */
    private fun updateStatusUi() {
        var numTips: String? = null
        var okText = "重新收款"
        var printText = "继续开单"
        var tips = ""
        var tipsColor = Color.TRANSPARENT
        var drawable: Drawable? = null
        var tipsVisible = false

        // "SUCCESS" is the only success value, while "FAIL", "UNPAY" and "CLOSED" count as
        // failure; anything else, including "DEALING" from onPayStatusResult or a null status, is
        // treated as still pending.
        when (status) {
            "SUCCESS" -> {
                // The cart refresh is posted here, and needRefresh is cleared so that onDestroy
                // does not post it a second time.
                Bus.post(RefreshCarList(CartInfo()))
                needRefresh = false
                statusTipsView.visibility = View.GONE
                amountLayout.visibility = View.VISIBLE
                sAmountView.visibility = View.VISIBLE
                rAmountView.visibility = View.VISIBLE
                // Compares the boxed Doubles by value; for example, should 100.0 and real 95.5
                // differ, so the received amount gets the highlight colour.
                if (amountShould != amountReal) {
                    rAmountView.textColor = Color.parseColor("#FE3B30")
                }
                sAmountView.text = amountShould.formatDouble()
                rAmountView.text = amountReal.formatDouble()
                drawable = resources.getDrawable(R.drawable.open_succeed)
                if (isOrder) {
                    tips = if (isOnlinePay) {
                        tipsColor = Color.parseColor("#2EB82F")
                        "订单收款成功"
                    } else {
                        tipsColor = Color.parseColor("#333333")
                        "订单提交成功"
                    }
                    // The scan listener is only registered for a successful order;
                    // onBarCodeScanned then closes the page, and onDestroy unregisters it.
                    PdaScanManager.setScanListener(this)
                    numTips = "扫码或点击查看订单"
                    okText = "继续开单"
                } else {
                    tips = "收款成功"
                    tipsColor = Color.parseColor("#2EB82F")
                    numTips = "查看收款记录"
                    okText = "继续收款"
                }
                printText = "打印订单"
                tipsVisible = true
            }
            "FAIL", "UNPAY", "CLOSED" -> {
                statusTipsView.visibility = View.VISIBLE
                amountLayout.visibility = View.GONE
                // Falls back to the default failure text when msg is null or empty.
                statusTipsView.text = msg?.takeIf { it.isNotEmpty() } ?: "收款失败，请重试"
                sAmountView.visibility = View.GONE
                rAmountView.visibility = View.GONE
                drawable = resources.getDrawable(R.drawable.open_failed)
                tips = "收款失败"
                tipsColor = Color.parseColor("#FE3B30")
                tipsVisible = false
            }
            else -> {
                statusTipsView.visibility = View.VISIBLE
                amountLayout.visibility = View.GONE
                sAmountView.visibility = View.GONE
                rAmountView.visibility = View.GONE
                statusTipsView.text = "正在确认收款信息..."
                drawable = resources.getDrawable(R.drawable.open_review)
                tips = "请等待"
                tipsColor = Color.parseColor("#FC770F")
                if (!isOrder) {
                    okText = "继续收款"
                }
                // Every render in the pending state schedules one more poll, which is what keeps
                // polling going across onPayStatusResult calls.
                startPayStatusLoop()
                tipsVisible = false
            }
        }

        drawable?.setBounds(0, drawable.minimumWidth, 0, drawable.minimumHeight)
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        statusView.text = tips
        statusView.setTextColor(tipsColor)
        // The number row and the back button are shown only on success.
        numberLayout.setVisibleOrGone(tipsVisible)
        numberView.text = payNumber
        backBtn.setVisibleOrGone(tipsVisible)
        numTipsView.text = numTips
        okBtn.text = okText
        // The print button is visible for orders whatever the status; its click handler chooses
        // between printing and closing.
        printBtn.setVisibleOrGone(isOrder)
        printBtn.text = printText
    }

    /**
     * Set to false once the success branch has already posted the cart refresh.
     */
    var needRefresh = true
    /**
     * Reads every value the screen needs from the launching Intent, and also creates the Bluetooth
     * print session.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        printSession = PrintBluetoothSession(this@PayStatusActivity)
        amountReal = intent.getDoubleExtra("amount_real", 0.00)
        amountShould = intent.getDoubleExtra("amount_should", 0.00)
        isOrder = intent.getBooleanExtra("isOrder", false)
        status = intent.getStringExtra("status")
        payNumber = intent.getStringExtra("payNumber")
        payId = intent.getLongExtra("payId", -1L)
        clientId = intent.getLongExtra("clientId", -1L)
        isOnlinePay = intent.getBooleanExtra("isOnlinePay", false)
        msg = intent.getStringExtra("msg")
        isSubmitOrder = intent.getBooleanExtra("isSubmitOrder", false)
        transId = intent.getLongExtra("transId", -1L)
        accountingId = intent.getLongExtra("accountingId", -1L)
    }

    /**
     * Counts down printRetry and retries onPrintResult 500 ms after each connect call. Starting
     * from 3, the values 3, 2, 1 and 0 each pass the check, which gives four connect attempts;
     * then the counter resets and a toast is shown.
     */
    private fun tryConnectBt(path: String, result: PrintResultInfo) {
        if (printRetry >= 0) {
            printRetry--
            PrinterManager.getInstance(this).connect()
            postDelayedTask(500L) {
                onPrintResult(path, result)
            }
        } else {
            printRetry = 3
            showContextToast("蓝牙打印连接失败，请检查设备")
        }
    }

    /**
     * Polls made so far; after five polls the interval grows from 1000 ms to 5000 ms.
     */
    var loopCount = 0
    var loopDelay: Long = 1000
    private fun startPayStatusLoop() {
        // Uses ==, so the interval is switched exactly once, when the fifth poll has been made,
        // and stays at 5000 ms afterwards.
        if (loopCount == 5) {
            loopDelay = 5000L
        }
        postDelayedTask(loopDelay) {
            // Without a valid transId nothing is requested, so no result arrives and the polling
            // chain ends.
            if (transId != null && transId != -1L) {
                loopCount++
                presenter.loadPayStatus("web/finance-srv/v0/trans/detail/{transId}", transId!!)
            }
        }
    }

    /**
     * Maps the numeric pay status: 2 stays pending, 3 is success, and 1, 4 and 5 become "UNPAY".
     * Any other value leaves status unchanged, and the re-render then polls again if status is
     * still pending.
     */
    override fun onPayStatusResult(payStatusResult: PayStatusResult) {
        when (payStatusResult.payStatus) {
            2 -> {
                status = "DEALING"
            }
            3 -> {
                status = "SUCCESS"
            }
            1, 4, 5 -> {
                status = "UNPAY"
            }
        }
        updateStatusUi()
    }

    /**
     * The share QR code is requested only for orders that have a valid payId.
     */
    override fun initDataAfterViews() {
        super.initDataAfterViews()
        if (isOrder && payId != null && payId != -1L) {
            presenter.loadShareQr("web/share-srv/v0/goods/qrcode", payId.toString())
        }
    }

    /**
     * Hides the QR image when no data comes back; otherwise it decodes the Base64 payload into a
     * bitmap.
     */
    override fun onShareQrResult(path: String, data: OrderShareQrResp) {
        val qrData = data.qrData
        if (qrData.isNullOrEmpty()) {
            qrView.setVisibleOrGone(false)
        } else {
            qrView.setVisibleOrGone(true)
            qrView.setImageBitmap(ImageUtils.decodeBase64ToBitmap(data.qrData!!))
        }
    }

    private fun printSoOrder() {
        if (payId != null) {
            // The order id passed is payId, the same id that is sent as ORDERID to the detail
            // page.
            presenter.printOrder("/web/print-srv/v3/print/so-print/{orderId}", payId!!)
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Renders the initial state from the fields filled by initPreData; a pending status starts
        // the poll from here.
        updateStatusUi()
    }

    override fun initListeners() {
        numTipsView.setOnClickListener {
            // For orders, the text opens the order detail. For plain receipts, it opens the
            // capital-flow web page for accountingId.
            if (isOrder) {
                startActivity<OrderDetailActivity>(
                    "ORDERID" to payId,
                    "ORDERTYPE" to OrderDetailActivity.getConsumeType()
                )
            } else {
                // Any negative value from DisplayUtils.getStatusBarHeight is passed to the page as height 0.
                val statusBarHeight = if (DisplayUtils.getStatusBarHeight(this@PayStatusActivity) > 0) DisplayUtils.getStatusBarHeight(this@PayStatusActivity) else 0
                // A negative received amount selects type "1", anything else selects "2"; for
                // example, amountReal -20.0 gives type=1, and null is treated as 0.0, which gives
                // "2".
                val type = if ((amountReal ?: 0.0) < 0) "1" else "2"
                val url = "${BaseConstant.mobileUrl}capital/flow/$accountingId?type=$type" +
                        "&token=${AppPrefsUtils.getString("token", true)}&height=$statusBarHeight"
                ARouter.getInstance().build("/main/home/common/webview")
                    .withString("url", url)
                    .navigation()
            }
        }
        backBtn.setOnClickListener {
            Bus.post(CpcnPayEvent(needCloseActivity = "ReceiveChooseActivity"))
            finish()
        }
        // On success the button prints the order. Otherwise it closes both the receive-choice and
        // cashier screens along with this one.
        printBtn.setOnClickListener {
            if (status == "SUCCESS") {
                printSoOrder()
            } else {
                Bus.post(CpcnPayEvent(needCloseActivity = "ReceiveChooseActivity"))
                Bus.post(CpcnPayEvent(needCloseActivity = "OrderCashierActivity"))
                finish()
            }

        }
        // Both branches close the receive-choice screen. A non-success state opens the order
        // detail first, but only when isSubmitOrder is set.
        okBtn.setOnClickListener {
            if (status == "SUCCESS") {
                Bus.post(CpcnPayEvent(needCloseActivity = "ReceiveChooseActivity"))
                finish()
            } else {
                Bus.post(CpcnPayEvent(needCloseActivity = "ReceiveChooseActivity"))
                if (isSubmitOrder) {
                    startActivity<OrderDetailActivity>(
                        "ORDERID" to payId,
                        "ORDERTYPE" to OrderDetailActivity.getConsumeType()
                    )
                }
                finish()
            }
        }
    }

    override fun isImmersionEnabled(): Boolean? {
        return true
    }

    /**
     * Posts the cart refresh unless the success path already did, and clears the scan listener so
     * the manager no longer points at this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (needRefresh) {
            Bus.post(RefreshCarList(CartInfo()))
        }
        PdaScanManager.setScanListener(null)
    }

    override fun getTitleBar(): View? {
        return navLayout
    }

    /**
     * Any scan simply closes the page; the scanned code is ignored and false is returned.
     */
    override fun onBarCodeScanned(barCode: String?): Boolean {
        finish()
        return false
    }

    override fun onPrintResult(path: String, result: PrintResultInfo) {
        // An empty content means nothing can be printed locally, so only the job id is forwarded
        // on Bus.
        if (!result.content.isNullOrEmpty()) {
            printSession?.onPrinterConnected { }
            requestStoragePermission { isGranted ->
                if (!isGranted) {
                    ToastUtils.showMessage("请在应用权限设置页面授予'开启蓝牙'和'连接附近设备'的权限")
                    return@requestStoragePermission
                }
                // If the print session device is not ready, nothing happens and no message is
                // shown.
                if (printSession?.isDeviceReady() == true) {
                    if (!PrinterManager.getInstance(this).isConnected()) {
                        tryConnectBt(path, result)
                    } else {
                        printRetry = 3
                        // The copy count is held to the range 1 to 5; for example, null or 0
                        // becomes 1, and 8 becomes 5.
                        var num: Int = result.printNum ?: 1
                        if (num <= 0) {
                            num = 1
                        }
                        // at most 5 copies per print job
                        if (num > 5) {
                            num = 5
                        }
                        // printOrderByBt is handed to doLoop with num and a 500 ms value.
                        doLoop(num, true, 500L) {
                            printOrderByBt(result)
                        }
                    }
                }
            }
        } else {
            Bus.post(PrintContentEvent(result.jobId))
        }
    }

    companion object {
        const val TAG = "PayStatusActivity"
    }

    /**
     * Parses the JSON content into a PrintResult and copies its fields into extras for
     * BluetoothPrintService.
     */
    private fun printOrderByBt(result: PrintResultInfo) {
        val intent = Intent(applicationContext, BluetoothPrintService::class.java)
        intent.action = "order_detail_print"
        val resp = JsonUtils.fromJson(result.content, PrintResult::class.java)
        intent.putExtra("title", resp.title)
        intent.putExtra("content", resp.content)
        intent.putExtra("qrcodeTitle", resp.qrcodeTitle)
        intent.putExtra("printTime", resp.printTime)
        intent.putExtra("companyLOGO", resp.companyLOGO)
        if (!resp.qrcode.isNullOrEmpty()) {
            // When there is a QR code, the service is started only inside the bitmap-load
            // callback. This ensures the Intent already carries the 192-pixel-wide image bytes
            // under "img" when it is sent.
            FileUtils.loadBitmapSized(
                this@PayStatusActivity,
                resp.qrcode!!,
                192, 192
            ) {
                val scaledBitmap = BitmapPrinter.scaleBitmap(it, 192)
                val imageByte: ByteArray = BitmapPrinter().bitmapToBytes(scaledBitmap)
                intent.putExtra("img", imageByte)
                startService(intent)
            }
        } else {
            startService(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_status
    }
}
