/*
 * Collects a customer's payment code for a cash-register amount, by camera scan or by a PDA
 * scanner, and hands it to the payment flow over the shared Bus. Both paths meet in
 * postNegativeScanCode, which shows the waiting tip and posts a CpcnPayEvent with channel
 * NEGATIVE_SCAN_CODE. Bus subscriptions made in onCreate then drive what happens next: finish on
 * request, ask about a pending trade, or hide the waiting tip on failure. onDestroy posts
 * "need_find_code" true and drops the subscriptions.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.formatDouble
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.event.CpcnPayEvent
import com.kotlin.ordercenter.data.protocol.event.NotCheckDealingTransEvent
import com.kotlin.ordercenter.data.protocol.event.PayFailEvent
import com.kotlin.ordercenter.data.protocol.event.ReceiveDealingErrorEvent
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.startActivityForResult

class ReceiveChooseActivity : BaseOrderMvpActivity() {

    /**
     * Filled from the "data" extra in initPreData, falling back to 0.0 when the extra is absent;
     * only read to fill the money label.
     */
    var amount: Double? = null
    private val waitViewTips by lazy { findViewById<TextView>(R.id.wait_view_tips) }
    private val tipsLayout by lazy {
        findViewById<RelativeLayout>(R.id.tips_layout)
    }
    private val closeBtn by lazy {
        findViewById<ImageView>(R.id.close_btn)
    }
    private val methodLayout by lazy { findViewById<LinearLayout>(R.id.method_layout) }
    private val cameraScanLayout by lazy { findViewById<RelativeLayout>(R.id.camera_scan_layout) }
    private val imgCamera by lazy { findViewById<ImageView>(R.id.img_camera) }
    private val pdaScanLayout by lazy { findViewById<RelativeLayout>(R.id.pda_scan_layout) }
    private val imgPda by lazy { findViewById<ImageView>(R.id.img_pda) }
    private val guideLineV by lazy { findViewById<View>(R.id.guide_line_v) }
    private val guideLine by lazy { findViewById<View>(R.id.guide_line) }
    private val money by lazy { findViewById<TextView>(R.id.money) }
    private val marketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * The PDA tile only reveals the tips panel. PDA scans arrive later as Bus maps, not through
     * any click.
     */
    override fun initListeners() {

        closeBtn.setOnClickListener {
            hideTips(it)
        }

        pdaScanLayout.setOnClickListener {
            showTips(it)
        }

        cameraScanLayout.setOnClickListener {
            startScanQrCode(it)
        }
    }

    /**
     * The request code 500 must match the check in onActivityResult, or the scanned code is never
     * picked up.
     */
    private fun startScanQrCode(view: View?) {
        startActivityForResult<HwScanQRCodeActivity>(500)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        money.text = amount.formatDouble()

    }

    /**
     * The result code is not checked, so any return carrying data is forwarded. A missing
     * "ScanQRCode" extra is sent on as an empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 500 && data != null) {
            val code = data.getStringExtra("ScanQRCode")
            postNegativeScanCode(code ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscribeBusEvents()
    }

    /**
     * Reverses the "need_find_code" false posted when subscribing, then releases every
     * subscription tied to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.post(mutableMapOf("need_find_code" to true))
        Bus.removeSubscriptions(this)
    }

    /**
     * The Map observer takes any Map on the Bus. onPdaScanData acts only on those holding
     * "pda_scan_data". The CpcnPayEvent handler has no main-thread hop, unlike the two UI handlers
     * below.
     */
    private fun subscribeBusEvents() {
        Bus.post(mutableMapOf("need_find_code" to false))
        Bus.observe<Map<*, *>>().subscribe {
            onPdaScanData(it)
        }.addToBus(this)

        Bus.observe<CpcnPayEvent>()
            .subscribe {
                handleCpcnPayEvent(it)
            }
            .addToBus(this)

        Bus.observe<ReceiveDealingErrorEvent>()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                //有处理中的交易，提示用户是否继续
                onReceiveDealingError(it)
            }
            .addToBus(this)

        Bus.observe<PayFailEvent>()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                //交易失败的通知
                onPayFailEvent(it)
            }
            .addToBus(this)
    }

    private fun onPayFailEvent(event: PayFailEvent) {
        waitViewTips.setVisibleOrGone(false, true)
    }

    private fun onReceiveDealingError(event: ReceiveDealingErrorEvent) {
        showDealingConfirmDialog()
    }

    /**
     * Hides the waiting tip before asking. Cancel closes this screen. Confirm posts
     * NotCheckDealingTransEvent so the payment can go ahead despite the pending trade.
     */
    private fun showDealingConfirmDialog() {
        waitViewTips.setVisibleOrGone(false)
        RedTipDialog.create(this, "当前订单有处理中的交易，确认要继续收款？", null,
            object : RedTipDialog.ConfirmCallback {
                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                    finish()
                }

                // The dialog is dismissed but the activity stays open to await the outcome.
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    Bus.post(NotCheckDealingTransEvent())
                    dailog.dismiss()
                }

            }, true, btnStyle = 3, confirmString = "继续收款")
            .show()
    }

    /**
     * Only finishes when the event names this activity exactly, so CpcnPayEvents meant for other
     * screens, including the one posted here, leave it open.
     */
    private fun handleCpcnPayEvent(event: CpcnPayEvent) {
        if (event.needCloseActivity == "ReceiveChooseActivity") {
            finish()
        }
    }

    /**
     * Maps without the key, or with a null value, are ignored.
     */
    private fun onPdaScanData(data: Map<*, *>) {
        val code = data["pda_scan_data"] as String?
        if (code != null) {
            postNegativeScanCode(code)
        }
    }

    /**
     * Shows the waiting tip before posting, so it stays visible until a PayFailEvent, a
     * dealing-error dialog or finish removes it.
     */
    private fun postNegativeScanCode(code: String) {
        waitViewTips.setVisibleOrGone(true)
        Bus.post(CpcnPayEvent(channelType = "NEGATIVE_SCAN_CODE", scanPaymentCode = code))
    }

    private fun showTips(view: View?) {
        tipsLayout.setVisibleOrGone(true)
    }

    private fun hideTips(view: View?) {
        tipsLayout.setVisibleOrGone(false)
    }

    /**
     * Uses 0.0 as the default, so a launch without "data" shows a zero amount rather than failing.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        amount = intent.getDoubleExtra("data", 0.toDouble())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_receive_choose
    }


    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }
}
