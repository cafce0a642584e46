/*
 * Shows one stock receipt (other inbound, other outbound or transfer) and lets the user review,
 * cancel, reopen it in the cart, edit its remark and print it. The launching intent supplies the
 * billing type and document id. initPreData turns these into labels, titles and a print count.
 * initPreViews wires the buttons and the goods list. initDataAfterViews fetches the detail, and
 * bindReceiptsDetail fills the views and picks which bottom bar shows from the status. Cancel and
 * review both re-run initDataAfterViews, so the screen refreshes from the server rather than being
 * patched locally.
 */
package com.zenvidex.xstore.talrinor.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.state.ShowCartPageEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.print.BitmapPrinter
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.formatAmount
import com.kotlin.goodscenter.R as GoodsR
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.ui.order.detail.BluetoothPrintService
import com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.StockStatusUtil
import com.zenvidex.xstore.talrinor.home.data.network.request.CancelReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.LoadOrderToCartReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReviewReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.LoadOrderToCartResult
import com.zenvidex.xstore.talrinor.home.data.network.response.ReceiptsDetailResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.ui.adapter.OrderGoodsListAdapter
import com.zenvidex.xstore.talrinor.home.ui.showConfirm
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

/**
 * Reached through ARouter at this path, and also by a plain Intent; either way the caller must put
 * the billing type under getTypeKey() and the document id under getNumKey(), because initPreData
 * reads only those two int extras.
 */
@Route(path = "/stock/orderCenter/activity/order_detail")
class StockReceiptsDetailActivity : BaseActivity() {
    /**
     * The extra keys stay private and are exposed through getters, so callers and initPreData
     * share one spelling of each key.
     */
    companion object {
        private const val TYPE_KEY = "type"
        private const val NUM_KEY = "num"
        /**
         * Request code for EditRemarkActivity; onActivityResult acts only when this code comes
         * back with RESULT_OK.
         */
        const val REMARK_REQUEST_CODE = 300

        fun getTypeKey(): String {
            return TYPE_KEY
        }

        fun getNumKey(): String {
            return NUM_KEY
        }
    }

    /**
     * Starts at 0, but initPreData overwrites it with the intent extra, or -1 when the extra is
     * missing. Every repository call and child screen on this page is keyed by it.
     */
    var documentId = 0;
    /**
     * Holds one of the HttpBusinessConstant billing types. It chooses labels, print count,
     * warehouse fields and the forbidden-message wording; any other value, including the -1
     * default, leaves those branches untouched.
     */
    var billingType = -1;
    var status = -1;
    var adapter = OrderGoodsListAdapter()
    /**
     * Sent to the server as PrintReq(printCount). It stays 3 unless initPreData sets 6 for
     * inbound, 4 for outbound or 3 for transfer.
     */
    var printCount = 3
    /**
     * Built with the activity during construction and released in onDestroy through unregister(),
     * so its life matches this screen.
     */
    var presenter: com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession = PrintBluetoothSession(this)


    /**
     * Evaluated once, when the activity object is created, so a permission change while the page
     * is open is not picked up. initPreViews uses it to hide or show the money section.
     */
    val hasCostPermission = AuthRepository.getAuthorizationElements(AuthorizationPages.StockOrderDetailPage.pageName).hasAuthorization(
        AuthorizationPages.StockOrderDetailPage.Elements.cost)

    /**
     * Every view below is bound lazily, so none of them may be touched before the layout from
     * getLayoutResId is set.
     */
    private val layoutBottomControlDisabled:LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutBottomControlDisabled)
    }
    private val tvConfirmDisabled: TextView by lazy {
        findViewById<TextView>(R.id.tvConfirmDisabled)
    }
    private val tvCancelDisabled: TextView by lazy {
        findViewById<TextView>(R.id.tvCancelDisabled)
    }
    private val tvEditReceiptsDisabled: TextView by lazy {
        findViewById<TextView>(R.id.tvEditReceiptsDisabled)
    }
    private val tvPrintDisabled: TextView by lazy {
        findViewById<TextView>(R.id.tvPrintDisabled)
    }
    private val layoutBottomControl: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutBottomControl)
    }

    private val tvConfirm: TextView by lazy {
        findViewById<TextView>(R.id.tvConfirm)
    }
    private val tvCancel: TextView by lazy {
        findViewById<TextView>(R.id.tvCancel)
    }
    private val tvEditReceipts: TextView by lazy {
        findViewById<TextView>(R.id.tvEditReceipts)
    }
    private val tvPrint: TextView by lazy {
        findViewById<TextView>(R.id.tvPrint)
    }

    private val rv: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val imgViewEditRemark: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewEditRemark)
    }
    private val tvRemark: TextView by lazy {
        findViewById<TextView>(R.id.tvRemark)
    }
    private val tvStaff: TextView by lazy {
        findViewById<TextView>(R.id.tvStaff)
    }
    private val tvStatus: TextView by lazy {
        findViewById<TextView>(R.id.tvStatus)
    }
    private val tvTime: TextView by lazy {
        findViewById<TextView>(R.id.tvTime)
    }
    private val tvPrintTimes: TextView by lazy {
        findViewById<TextView>(R.id.tvPrintTimes)
    }
    private val tvReceiptsNo: TextView by lazy {
        findViewById<TextView>(R.id.tvReceiptsNo)
    }

    private val layoutMoney:LinearLayout by lazy{
        findViewById<LinearLayout>(R.id.layoutMoney)
    }

    private val tvGoodsMoney: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.tvGoodsMoney)
    }
    private val tvGoodsAmount: TextView by lazy {
        findViewById<TextView>(R.id.tvGoodsAmount)
    }
    private val tvGoodsKindCount: TextView by lazy {
        findViewById<TextView>(R.id.tvGoodsKindCount)
    }
    private val layoutTwoStock:LinearLayout by lazy{
        findViewById<LinearLayout>(R.id.layoutTwoStock)
    }
    private val tvInStockName: TextView by lazy {
        findViewById<TextView>(R.id.tvInStockName)
    }
    private val tvOutStockName: TextView by lazy {
        findViewById<TextView>(R.id.tvOutStockName)
    }

    private val layoutSingleStock:LinearLayout by lazy{
        findViewById<LinearLayout>(R.id.layoutSingleStock)
    }
    private val tvStockName: TextView by lazy {
        findViewById<TextView>(R.id.tvStockName)
    }
    private val tvSingleStockType: TextView by lazy {
        findViewById<TextView>(R.id.tvSingleStockType)
    }
    private val top: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.top)
    }
    private val mHeaderBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mHeaderBar)
    }

    /**
     * Builds the warning shown after loading the order into the cart from the result flags.
     * Example: goodsUnSale=true and goodsChanged=true joins both sentences; only skuUnSale=true
     * gives just the first. A null result or all flags false gives "", and handleLoadOrderResult
     * then skips the dialog.
     */
    private fun buildWarningMessage(result: LoadOrderToCartResult?): String {
        var warning = ""
        if (result != null && (result.goodsUnSale || result.skuUnSale)) {
            warning += "已下架的规格将不会被复制,"
        }
        if (result != null && result.goodsChanged) {
            warning += "有部份商品单位发生了变化"
        }
        return warning
    }

    /**
     * Observer for loadOrderToCart. It is a named class holding the activity so both outcomes
     * first clear the loading shown before the call. Success goes on to handleLoadOrderResult, and
     * errors go to ErrorUtils.
     */
    class LoadOrderObserver(private val activity: StockReceiptsDetailActivity) : SimpleObserver<LoadOrderToCartResult>() {
        override fun onNext(t: LoadOrderToCartResult) {
            activity.hideLoading()
            activity.handleLoadOrderResult(t)
        }

        override fun onError(e: Throwable) {
            activity.hideLoading()
            ErrorUtils.showError(e)
        }
    }

    /**
     * Asks the server to prepare the print job for this document. Non-empty content means the app
     * prints it over Bluetooth itself. Empty content means the jobId is posted on the Bus for
     * another part of the app to handle.
     */
    private fun print() {

        OrderCenterRepository.printOrder(documentId.toLong(), PrintReq(printCount)).subscribeWithLifecycleBinding(
            object : SimpleObserver<PrintResultInfo>() {
                override fun onNext(result: PrintResultInfo) {
                    if (!result.content.isNullOrEmpty()) {
                        requestStoragePermission { granted ->
                            if (!granted) {
                                ToastUtils.showMessage("请在应用权限设置页面授予'开启蓝牙'和'连接附近设备'的权限")
                            } else {
                                // Registers an empty callback with the session before asking
                                // whether the device is ready; when it is not ready, nothing is
                                // printed and no message is shown.
                                presenter.onPrinterConnected { }
                                if (presenter.isDeviceReady()) {
                                    // When the printer manager is not connected, it starts a
                                    // connection and returns without printing, so the user has to
                                    // tap print again once the connection is up.
                                    if (!PrinterManager.getInstance(this@StockReceiptsDetailActivity).isConnected()) {
                                        showContextToast("正在连接蓝牙打印设备，请稍后重试")
                                        PrinterManager.getInstance(this@StockReceiptsDetailActivity).connect()
                                        return@requestStoragePermission
                                    }
                                    // Copies to print come from the server response, not from
                                    // printCount. Example: null or 0 becomes 1, 3 stays 3, 8 is
                                    // capped by the loop below.
                                    var printNum = result.printNum
                                    if (printNum == null || printNum <= 0) {
                                        printNum = 1
                                    }

                                    // at most five copies, 500 ms apart
                                    this@StockReceiptsDetailActivity.doLoop(if (printNum > 5) 5 else printNum, true, 500L) {
                                        printOrderByBt(result)
                                    }
                                }
                            }
                        }
                    } else {
                        Bus.post(PrintContentEvent(result.jobId))
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }

            }
        )
    }

    /**
     * Unpacks the server's JSON print content into intent extras for BluetoothPrintService under
     * the "order_detail_print" action. It is called once per copy from the loop in print.
     */
    private fun printOrderByBt(result: PrintResultInfo) {
        var intent = Intent(this.applicationContext, BluetoothPrintService::class.java)
        intent.action = "order_detail_print"
        // Blank title or content are replaced with fixed placeholder text, so the service never
        // receives them empty.
        val printResult = JsonUtils.fromJson(result.content, PrintResult::class.java).apply {
            if (title.isNullOrEmpty()) {
                title = "标题"
            }
            if (content.isNullOrEmpty()) {
                content = "内容"
            }
        }
        intent.putExtra("title", printResult.title)
        intent.putExtra("content", printResult.content)
        intent.putExtra("qrcodeTitle", printResult.qrcodeTitle)
        intent.putExtra("printTime", printResult.printTime)

        var qrcode = printResult.qrcode
        if (!qrcode.isNullOrEmpty()) {
            // When a QR code is present, the bitmap is loaded at 192x192, scaled to width 192 and
            // converted to printer bytes. The service is started only inside that callback so the
            // "img" extra is already on the intent; without a QR code it starts at once with no
            // image.
            FileUtils.loadBitmapSized(this, printResult.qrcode!!, 192, 192) {
                val finalBitmap = BitmapPrinter.scaleBitmap(it, 192)
                val data = BitmapPrinter().bitmapToBytes(finalBitmap)
                intent.putExtra("img", data)
                startService(intent)
            }
        } else {
            startService(intent)
        }
    }

    /**
     * On a warning, the dialog's confirm still opens the cart page and closes this screen, while
     * cancel only dismisses it. The order stays loaded in the cart either way, because the load
     * already succeeded.
     */
    private fun handleLoadOrderResult(result: LoadOrderToCartResult?) {
        val warningMessage = buildWarningMessage(result)
        if (warningMessage.isNotEmpty()) {
            InputTipDialog.InputTipDialogBuilder.create(this, warningMessage, null, object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    Bus.post(ShowCartPageEvent())
                    this@StockReceiptsDetailActivity.finish()

                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }
            }, true, btnStyle = 1).show()
        } else {
            Bus.post(ShowCartPageEvent())
            finish()
        }
    }



   /**
    * Fills the header, totals, status and goods list from the server detail. For transfers both
    * warehouse names are set; inbound and outbound fill only the single warehouse field that
    * initPreData made visible.
    */
   private fun bindReceiptsDetail(result: ReceiptsDetailResult) {
        if (billingType == HttpBusinessConstant.BILLING_TYPE_IN) {
            tvStockName.text = result.sourceWarehouseName
        } else if (billingType == HttpBusinessConstant.BILLING_TYPE_OUT) {
            tvStockName.text = result.sourceWarehouseName
        } else if (billingType == HttpBusinessConstant.BILLING_TYPE_TRANSFERRING) {
            tvInStockName.text = result.targetWarehouseName
            tvOutStockName.text = result.sourceWarehouseName
        }
        tvGoodsKindCount.text = result.goodsNum.toString()
        // Quantity and total price go through toString before formatAmount, so formatting works on
        // the numeric text the server returned.
        tvGoodsAmount.text = result.num.toString().formatAmount()
        tvGoodsMoney.text = result.totalPrice.toString().formatAmount()
        tvReceiptsNo.text = result.inventoryDocumentsNum

        tvTime.text = result.time
        tvStatus.text = StockStatusUtil.getStatusStr(result.status, billingType)
        tvStaff.text = result.staffUserName
        tvRemark.text = result.remark
        // A null count and a zero count both read as "未打印" in the highlight colour. Example:
        // printTimes=2 shows "已打印2次" in the secondary text colour.
        if (result.printTimes != null) {
            if (result.printTimes != 0L) {
                tvPrintTimes.text = "已打印" + result.printTimes.toString() + "次"
                tvPrintTimes.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            } else {
                tvPrintTimes.text = "未打印"
                tvPrintTimes.setTextColor(resources.getColor(R.color.color_395FAD_stock))

            }
        } else {
            tvPrintTimes.text = "未打印"
            tvPrintTimes.setTextColor(resources.getColor(R.color.color_395FAD_stock))
        }
        // A cancelled receipt hides both bottom bars. INVISIBLE rather than GONE keeps their space
        // in the layout. Only this branch records the status in the field.
        if (result.status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED) {
            layoutBottomControl.visibility = View.INVISIBLE
            layoutBottomControlDisabled.visibility = View.INVISIBLE
            status = result.status
        }
        // A confirmed receipt swaps to the disabled bar. Its confirm, cancel and edit buttons only
        // toast buildForbiddenMessage, but its print button still prints. For any other status the
        // bars keep their current visibility.
        if (result.status == HttpBusinessConstant.RECEIPTS_STATUS_CONFIRMED) {
            layoutBottomControl.visibility = View.INVISIBLE
            layoutBottomControlDisabled.visibility = View.VISIBLE
        }

        // Replaces the whole goods list on every load, so refreshing after cancel or review does
        // not duplicate rows.
        adapter.setNewData(result.goodsInfo)
    }


    /**
     * Opens the remark editor with the current remark text, this document's id, the auto-update
     * flag and a 200-character limit. The returned text comes back through onActivityResult.
     */
    private fun openEditRemark() {

        var intent = Intent(this, EditRemarkActivity::class.java)
        intent.putExtra(EditRemarkActivity.remarkTextKey, tvRemark.text.toString())
        intent.putExtra(EditRemarkActivity.autoUpdateKey, true)
        intent.putExtra(EditRemarkActivity.documentsIdKey, documentId)
        intent.putExtra(EditRemarkActivity.wordCountLimitKey, 200)
        startActivityForResult(intent, REMARK_REQUEST_CODE)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_stock_receipts_detail
    }

    /**
     * Runs before the views are wired, so titles, button labels and print count are already set
     * from the billing type by the time the user can interact with the page.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Both extras default to -1 when missing; a -1 type matches none of the branches below and
        // leaves the layout's default labels.
        billingType = intent.getIntExtra(TYPE_KEY, -1)
        documentId = intent.getIntExtra(NUM_KEY, -1)
        if (billingType == HttpBusinessConstant.BILLING_TYPE_IN) {
            layoutSingleStock.visibility = View.VISIBLE
            layoutTwoStock.visibility = View.GONE
            tvSingleStockType.text = "入库仓库："
            tvConfirm.text="审核入库"
            tvConfirmDisabled.text="已入库"
            mHeaderBar.setTitle("其他入库单详情")
            printCount = 6
        } else if (billingType == HttpBusinessConstant.BILLING_TYPE_OUT) {
            layoutSingleStock.visibility = View.VISIBLE
            layoutTwoStock.visibility = View.GONE
            tvSingleStockType.text = "出库仓库："
            tvConfirm.text="审核出库"
            tvConfirmDisabled.text="已出库"
            mHeaderBar.setTitle("其他出库单详情")
            printCount = 4
        } else if (billingType == HttpBusinessConstant.BILLING_TYPE_TRANSFERRING) {
            layoutSingleStock.visibility = View.GONE
            layoutTwoStock.visibility = View.VISIBLE
            tvConfirm.text="审核调拨"
            tvConfirmDisabled.text="已确认"
            mHeaderBar.setTitle("调拨单详情")
            printCount = 3
        }
    }

    /**
     * Attaches all click handlers, sets up the goods list and applies the cost permission. Each
     * network action shows a loading indicator first and hides it on error.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewEditRemark.setOnClickListener {
           openEditRemark()
        }
        mHeaderBar.leftIcon.setOnClickListener {
            finish()
        }
        tvCancel.setOnClickListener {
            showLoadingSimple()
            // After a successful cancel the whole detail is reloaded, so the new status drives
            // which bottom bar is shown.
            StockRepository.cancelReceipts(CancelReceiptsReq(documentId)).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                override fun onNext(t: Any) {
                    hideLoading()
                    initDataAfterViews()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }
            }, this)
        }
        tvCancelDisabled.setOnClickListener {
            ToastUtils.showMessage(buildForbiddenMessage("取消"))
        }
        tvConfirm.setOnClickListener {

            showLoadingSimple()
            // On success the loading is not hidden here; initDataAfterViews shows its own loading
            // and hides it when the reloaded detail arrives.
            StockRepository.reviewReceipts(ReviewReceiptsReq(documentId)).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                override fun onNext(t: Any) {
                    initDataAfterViews()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }
            })
        }
        tvConfirmDisabled.setOnClickListener {
            ToastUtils.showMessage(buildForbiddenMessage("操作"))
        }
        tvEditReceipts.setOnClickListener {

            // Loading into the cart only happens after the user confirms this prompt, since it
            // clears any items already in the current order.
            showConfirm("编辑订单将会把此订单的\n商品加入到开单商品列表中，\n并清空当前开单中的商品") {
                showLoadingSimple()
                StockRepository.loadOrderToCart(LoadOrderToCartReq(documentId)).subscribeWithLifecycleBinding(LoadOrderObserver(this))
            }
        }
        tvEditReceiptsDisabled.setOnClickListener {
            ToastUtils.showMessage(buildForbiddenMessage("编辑"))
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        // Draws a 1dp divider in the goods-center line colour between rows, sized to the screen
        // width.
        rv.addItemDecoration(
            DefaultItemDecoration(
                ContextCompat.getColor(BaseApplication.appComponent, GoodsR.color.theme_color_bg_up_pda_line),
                DisplayUtils.getScreenMetrics()[0].toInt(),
                DisplayUtils.getDimensionResPixels(R.dimen.dp_1)))
        mHeaderBar.rightIcon.setOnClickListener {
            var intent = Intent(this, OperationLogActivity::class.java)
            intent.putExtra("inventoryDocumentsId ", documentId)
            startActivity(intent)
        }
        tvRemark.setOnClickListener {
            openEditRemark()
        }
        tvPrint.setOnClickListener {
            print()
        }
        // Both the normal and the disabled print buttons call print, so confirmed receipts can
        // still be reprinted.
        tvPrintDisabled.setOnClickListener {
            print()
        }

        // Hides the money section when the user lacks the cost element on this page's
        // authorization.
        layoutMoney.setVisibleOrGone(hasCostPermission, false)

    }

    /**
     * Loads the detail for documentId and hands it to bindReceiptsDetail. It is called at start-up
     * and again after cancel and review, so it must be safe to run more than once.
     */
    override fun initDataAfterViews() {
        super.initDataAfterViews()
        showLoading(true, false, "loadAsyncData")

        StockRepository.getReceiptsDetail(documentId).subscribeWithLifecycleBinding(object : SimpleObserver<ReceiptsDetailResult>() {
            override fun onNext(t: ReceiptsDetailResult) {
                hideLoading()

                bindReceiptsDetail(t)
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ErrorUtils.showError(e)
            }
        }, this)
    }

    /**
     * Example: for a transfer with "取消" it returns "单据已确认，不可取消". For an unknown billing type it
     * returns "", so the toast is empty.
     */
    fun buildForbiddenMessage(functionName: String): String {
        return when (billingType) {
            HttpBusinessConstant.BILLING_TYPE_TRANSFERRING -> "单据已确认，不可$functionName"
            HttpBusinessConstant.BILLING_TYPE_IN -> "单据已入库，不可$functionName"
            HttpBusinessConstant.BILLING_TYPE_OUT -> "单据已出库，不可$functionName"
            else -> ""
        }
    }

    /**
     * Only the text view is updated from the returned "REMARKCONTENT" extra; the detail is not
     * fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REMARK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("REMARKCONTENT")?.apply {
                tvRemark.text = this
            }
        }
    }

    /**
     * Releases the Bluetooth print session created with this activity, so it does not outlive the
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.unregister()
    }
}
