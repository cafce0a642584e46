/*
 * Shows one purchase order in detail and drives every action on it: confirm, stock in, pay,
 * finish, print, share, copy, edit, return, cancel, and changing staff, client or remark. Loading
 * is chained. initPreData reads ORDERID and ORDERTYPE from the intent, initDataAfterViews requests
 * the authorization elements for that order type, and only the authorization result (or its error)
 * triggers the detail and goods requests. Results arrive through presenter callbacks keyed by the
 * request path string, and show stores the OrderBean in order and rebinds the header, totals and
 * bottom buttons from it. Confirm, finish, stock-in, update and the cashier or cancel screens end
 * by calling initDataAfterViews again, so the whole chain reruns and the screen is rebuilt from
 * fresh data.
 */
package com.kotlin.purchaseorder.ui.order.detail

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.ChangeModuleEvent
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.order.PayStatus
import com.kotlin.base.data.protocol.order.StockStatus
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.utils.captureView
import com.kotlin.ordercenter.ui.order.detail.OrderOperateDialogFragment
import com.kotlin.ordercenter.ui.order.detail.OrderShareQCodeDialog
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.print.PrinterManager as PrintersConnectHelper
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.setNumberText
import com.kotlin.business.utils.formatPrice
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.data.protocol.copyDeep
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.OrderGoodsListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoBean
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderResp
import com.kotlin.purchaseorder.data.protocol.order.OrderUpdateReq
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import com.kotlin.purchaseorder.ui.order.cashier.CartOrderCancelActivity
import com.kotlin.purchaseorder.ui.order.cashier.OrderCashierActivity
import com.kotlin.purchaseorder.ui.order.operatelog.OrderOperateLogActivity
import com.kotlin.purchaseorder.ui.order.presenter.PrintBluetoothHelper
import com.kotlin.purchaseorder.util.showOrderConfirmDialog
import com.kotlin.purchaseorder.weiget.QrCodeDialog
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.ui.client.select.SelectClientActivity
import com.kotlin.suppliercenter.ui.common.CommonSelectTypeActivity
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.umeng.socialize.UMShareAPI
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import de.hdodenhof.circleimageview.CircleImageView
import app.image.DefaultImages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import sharing.WxShareManager

/**
 * Reached through ARouter by this path. It reads a long ORDERID extra and an optional int
 * ORDERTYPE extra (purchaseType or onlineType) in initPreData.
 */
@Route(path = "/purchase/orderCenter/activity/order_detail")
class OrderDetailActivity : BaseOrderMvpActivity()  {

    /**
     * -1 means no order id was passed. loadOrderDetail and openCashier skip their requests while
     * it stays -1.
     */
    var orderId: Long = -1

    /**
     * Selects which authorization page loadAuthorization asks for, and which permission checks
     * updateBottomView applies. Only purchaseType and onlineType are handled.
     */
    var orderType: Int = purchaseType

    /**
     * Copied from order.warehouseId in show and sent with the stock-in and edit fetches. It stays
     * null until a detail carrying a warehouse arrives.
     */
    var warehouseId: Int? = null


    /**
     * Staff id last picked in CommonSelectTypeActivity. It is passed back to that picker as the
     * preselection and converted to Long for the staff update.
     */
    var selectId: String? = null

    /**
     * Current order remark. It is filled from the detail in bindOrderInfo, replaced by the remark
     * screen's result, and passed as CONTENT when that screen is opened.
     */
    var remark: String? = null

    //图片路径
    private val qrCodePath: String = BaseConstant.IMAGEDIR + "/qrCode.jpg"

    //分享二维码Dialog
    var shareQCodeDialog: OrderShareQCodeDialog? = null

    //更多操作弹窗
    var operateDialog: OrderOperateDialogFragment? = null

    /**
     * Holds the order's goods lines. It is created in initGoodsList and refilled from the
     * OrderGoods response.
     */
    var goodsAdapter: OrderGoodsListAdapter? = null

    /**
     * Evaluated once when the activity is constructed and never recomputed. It gates printing and
     * the 电子单据 menu entry, and sets the alpha of the print buttons.
     */
    val costPermission = AuthRepository.hasElementAuthorization(
            AuthorizationPages.GoodsListPage.pageName,
            AuthorizationPages.GoodsListPage.Elements.cost)

    /**
     * Created lazily by initItemDecoration and reused afterwards.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screen apart
     * only by these values, so each must stay distinct.
     */
    val selectTypeRequest = 200
    val selectClientRequest = 300
    val remarkRequest = 400
    val cashierRequest = 500
    val cancelRequest = 600

    var toastHelper: ToastHelper? = null
    /**
     * Created in initPreData and unregistered in onDestroy. Its Bluetooth adapter is checked
     * before each Bluetooth print.
     */
    var printHelper: PrintBluetoothHelper? = null

    /**
     * Authorization elements per page, filled by onAuthorizationElementsResult and all reset to
     * null when the elements request fails. onlineElements drives the online-order edit checks,
     * and orderDetailElements drives the stock-in and pay checks.
     */
    var onlineElements: AuthorizationElements? = null
    var orderDetailElements: AuthorizationElements? = null
    /**
     * Loaded only on the first tap of the more button. Once set, later taps open the menu without
     * another request.
     */
    var operationElements: AuthorizationElements? = null
    /**
     * True while a more-menu request for operation elements is in flight. The error handler uses
     * it to decide between opening the menu and reloading the detail.
     */
    var pendingOperate: Boolean = false

    /**
     * Empty placeholder until the Detail response reaches show. Every status check and binding in
     * this class reads this field.
     */
    var order: OrderBean = OrderBean()

    /**
     * Template for the more menu. Each GoodsOperateBean carries the id that onItemClick switches
     * on, a title that showOperateDialog matches by text, and an icon. showOperateDialog
     * deep-copies it, so the flags set there never change this list.
     */
    var operateList: List<GoodsOperateBean> = listOf(
            GoodsOperateBean(4, "复制开单", R.drawable.p_icon_fzkd, false),
            GoodsOperateBean(8, "电子单据", R.drawable.p_icon_dzdj, false),
            GoodsOperateBean(5, "退货", R.drawable.p_icon_tuihuo, false),
            GoodsOperateBean(3, "更改业务员", R.drawable.p_icon_ggywy, false),
            GoodsOperateBean(7, "编辑采购单", R.drawable.p_icon_bjdd, false),
            GoodsOperateBean(6, "取消采购单", R.drawable.p_icon_qxdd, false))

    /**
     * Each view is looked up by id on first access and cached by lazy afterwards.
     */
    private val rootLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rootLayout) }
    private val orderCopyOrderLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.orderCopyOrderLayout) }
    private val copyOrder: TextView by lazy { findViewById<TextView>(R.id.CopyOrder) }
    private val orderOperateLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.orderOperateLayout) }
    private val mConfirm: TextView by lazy { findViewById<TextView>(R.id.mConfirm) }
    private val orderOperateThree: TextView by lazy { findViewById<TextView>(R.id.orderOperateThree) }
    private val line2: TextView by lazy { findViewById<TextView>(R.id.line2) }
    private val orderOperateTwo: TextView by lazy { findViewById<TextView>(R.id.orderOperateTwo) }
    private val line: TextView by lazy { findViewById<TextView>(R.id.line) }
    private val orderOperateOne: TextView by lazy { findViewById<TextView>(R.id.orderOperateOne) }
    private val mainContent: CoordinatorLayout by lazy { findViewById<CoordinatorLayout>(R.id.main_content) }
    private val rvGoods: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvGoods) }
    private val appBarLayout: AppBarLayout by lazy { findViewById<AppBarLayout>(R.id.appBarLayout) }
    private val collapsingToolbarLayout: CollapsingToolbarLayout by lazy { findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout) }
    private val imageRemark: ImageView by lazy { findViewById<ImageView>(R.id.imageRemark) }
    private val remarkInput: EditText by lazy { findViewById<EditText>(R.id.remark) }
    private val staffName: TextView by lazy { findViewById<TextView>(R.id.staffName) }
    private val stockName: TextView by lazy { findViewById<TextView>(R.id.stockName) }
    private val stockStatus: TextView by lazy { findViewById<TextView>(R.id.stockStatus) }
    private val orderStatus: TextView by lazy { findViewById<TextView>(R.id.orderStatus) }
    private val createdAt: TextView by lazy { findViewById<TextView>(R.id.createdAt) }
    private val orderNumber: TextView by lazy { findViewById<TextView>(R.id.orderNumber) }
    private val layoutClient: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutClient) }
    private val address: TextView by lazy { findViewById<TextView>(R.id.address) }
    private val phoneNumber: TextView by lazy { findViewById<TextView>(R.id.phoneNumber) }
    private val layoutBusinessCompany: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutBusinessCompany) }
    private val tvPrintTimes: TextView by lazy { findViewById<TextView>(R.id.tvPrintTimes) }
    private val associateUser: TextView by lazy { findViewById<TextView>(R.id.associateUser) }
    private val businessCompany: TextView by lazy { findViewById<TextView>(R.id.buessinCompany) }
    private val layoutHeader: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutHeader) }
    private val discountRate: TextView by lazy { findViewById<TextView>(R.id.discountRate) }
    private val offer: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.offer) }
    private val offerTip: TextView by lazy { findViewById<TextView>(R.id.offerTip) }
    private val totalGoodsNumber: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.totalGoodsNumber) }
    private val oweAmount: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.oweAmount) }
    private val goodsKind: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.goodsKind) }
    private val orderAmount: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.orderAmount) }
    private val mHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private val tvShareOrderNum: TextView by lazy { findViewById<TextView>(R.id.tv_share_order_num) }
    private val reAmount: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.re_amout) }
    private val amount: TextView by lazy { findViewById<TextView>(R.id.amount) }
    private val tag: TextView by lazy { findViewById<TextView>(R.id.tag) }
    private val mCompanyIconIv: CircleImageView by lazy { findViewById<CircleImageView>(R.id.mCompanyIconIv) }
    /**
     * shareLayout and the views inside it (company icon, amount, order number) are filled in
     * shareMiniProgram and then captured as the share cover image.
     */
    private val shareLayout: View by lazy { findViewById<View>(R.id.shareLayout) }

    /**
     * Layout that supplies every id looked up by the lazy view fields above.
     */
    override fun getLayoutResId(): Int {
        return R.layout.p_activity_order_detail
    }

    /**
     * Handles the print job from presenter.printOrder. Empty content posts PrintContentEvent with
     * the jobId and 0, then stops. Otherwise it asks for permission, checks Bluetooth, and, if no
     * printer is connected, starts a connect and asks the user to retry; only a connected printer
     * prints. A null or non-positive printNum counts as 1 and anything above 5 is capped, so
     * printNum 8 prints 5 copies, passed to runRepeatedly with 500 ms.
     */
    override fun onPrintResult(
        path: String,
        t: PrintResultInfo
    ) {
        if (!t.content.isNullOrEmpty()) {
            requestStoragePermission { granted ->
                if (!granted) {
                    ToastUtils.showMessage("请在应用权限设置页面授予'开启蓝牙'和'连接附近设备'的权限")
                    return@requestStoragePermission
                }
                // If the adapter is still not enabled after checkBluetooth, the callback ends here
                // without any message.
                printHelper?.checkBluetooth()
                if (printHelper?.adapter?.isEnabled == true) {
                    // Only the connection is started on this path; nothing is printed, so the user
                    // must tap print again once connected.
                    if (!PrintersConnectHelper.getInstance(this).isConnected()) {
                        showContextToast("正在连接蓝牙打印设备，请稍后重试")
                        PrintersConnectHelper.getInstance(this).connect()
                    } else {
                        var printNum = t.printNum
                        if (printNum == null || printNum <= 0) {
                            printNum = 1
                        }
                        //最多连续打印5份
                        runRepeatedly(if (printNum > 5) 5 else printNum, true, 500L) {
                            printOrderByBt(t)
                        }
                    }
                }
            }
        } else {
            Bus.post(PrintContentEvent(t.jobId, 0))
        }
    }

    /**
     * The isShare flag chosen in the menu (true for id 1, false for id 2) comes back on the
     * response. It picks between the WeChat mini program share and the QR popup.
     */
    override fun onShareQrResult(
        path: String,
        t: OrderShareQrResp
    ) {
        if (t.isShare) {
            //分享小程序
            shareMiniProgram(t)
        } else {
            showShareQrDialog(t.qrData)
        }
    }

    /**
     * Central callback for every queryCommonOrder and fetchCommonOrder call, switched on the path
     * that was passed in. Two-step flows use local keys: in_stock then sends DoStock, and
     * edit_order then sends Edit. Confirm, Finish, DoStock and Update rerun initDataAfterViews to
     * reload. Copy, Edit and Return have empty branches and are handled after the when by
     * showFinishDialog, which leaves this screen.
     */
    override fun onCommonOrderResult(
        path: String,
        t: CommonOrderResp
    ) {
        when (path) {
            "web/order-srv/v2/PurchaseOrder/Copy" -> {
            }
            "web/order-srv/v2/Order/Confirm" -> {
                initDataAfterViews()
            }
            "web/order-srv/v1/PurchaseOrder/Finish" -> {
                initDataAfterViews()
            }
            "web/order-srv/v2/PurchaseOrder/Return" -> {
            }
            "in_stock" -> {
                // Second step of stock-in. The fetch keyed in_stock from onStockInClick has
                // returned, so the stock operation itself is now sent for this orderId.
                presenter.queryCommonOrder(
                        "web/order-srv/v1/PurchaseOrder/DoStock",
                        CommonOrderReq(orderId)
                )
            }
            "web/order-srv/v1/PurchaseOrder/DoStock" -> {
                initDataAfterViews()

            }
            "web/order-srv/v2/PurchaseOrder/Edit" -> {

            }
            "edit_order" -> {
                // Second step of editing, after the edit_order fetch sent from confirmEditOrder.
                presenter.queryCommonOrder(
                        "web/order-srv/v2/PurchaseOrder/Edit",
                        CommonOrderReq(orderId)
                )
            }
            "web/order-srv/v1/Order/OrderQRCode" ->{
                //我要开单二维码
                t.data?.let {
                    // The QR dialog is shown only when the response carries data; a null data is
                    // ignored without a message.
                    QrCodeDialog.createQrDialog(this, it).show()
                }
            }
            "web/order-srv/v1/PurchaseOrder/Update" -> {
                initDataAfterViews()
            }
        }
        // Runs after the when, so these three paths reach showFinishDialog even though their
        // branches above are empty.
        if (path == "web/order-srv/v2/PurchaseOrder/Copy"
                || path == "web/order-srv/v2/PurchaseOrder/Edit"
                || path == "web/order-srv/v2/PurchaseOrder/Return") {
            showFinishDialog(t)
        }
    }

    /**
     * Only the OrderGoods path fills the list. A null list leaves the adapter's current data in
     * place.
     */
    override fun onCartInfoResult(
        path: String,
        t: CartInfoBean
    ) {
        if (path == "web/order-srv/v1/PurchaseOrder/OrderGoods") {
            t.list?.let { goodsAdapter?.setNewData(it) }
        }

    }

    /**
     * The returned balance is divided by 100 before going to the cashier, so 12345 becomes 123.45.
     * A null balance is passed on as null.
     */
    override fun onLedgerClientDetailResult(
        path: String,
        t: LedgerClientDetail
    ) {
        val balance = t.balance
        openCashier(if (balance == null) null else balance.toDouble() / 100)
    }

    /**
     * 打印
     */
    private fun printOrderByBt(result: PrintResultInfo) {
        // The service is addressed by the action order_detail_print, with the parsed print fields
        // as extras.
        val printIntent = Intent(applicationContext, BluetoothPrintService::class.java)
        printIntent.action = "order_detail_print"

        // result.content is JSON parsed into PrintResult. Its title, content, qrcodeTitle and
        // printTime become intent extras under the same names.
        val printResult = JsonUtils.fromJson(result.content, PrintResult::class.java)
        printIntent.putExtra("title", printResult.title)
        printIntent.putExtra("content", printResult.content)
        printIntent.putExtra("qrcodeTitle", printResult.qrcodeTitle)
        printIntent.putExtra("printTime", printResult.printTime)

        // Without a qrcode the service starts at once. With one, startService runs only in the
        // callback of the 192 by 192 bitmap load, so printing starts after that load reports back.
        if (printResult.qrcode.isNullOrEmpty()) {
            startService(printIntent)
        } else {
            FileUtils.loadBitmapSized(this, printResult.qrcode!!, 192, 192) {
                startService(printIntent)
            }
        }

    }

    /**
     * 分享小程序
     */
    private fun shareMiniProgram(orderShareQrResp: OrderShareQrResp?) {
        // Nothing happens for a null response.
        orderShareQrResp ?: return
        // The WeChat API is registered again before every share.
        registerWxApi()
        // Runs on the main thread because it writes to views and then captures them.
        launch(Dispatchers.Main) {
            val account = AccountInfoCache.getAccountInfo()
            val headImgUrl = account?.headImgUrl
            val companyName = account?.companyName
            // The share card is filled first: the avatar from the cached account or the default
            // avatar, then the order amount and order id. captureView below must run after these
            // writes so the cover shows them.
            mCompanyIconIv.loadImageWithOptions(
                headImgUrl,
                DefaultImages.avatarDefaultRes
            )
            amount.text = order.orderAmount.toString()
            tvShareOrderNum.text = order.orderId.toString()

            // shareParams come from the response, and the cover bitmap is taken from shareLayout
            // at this moment.
            WxShareManager.shareMiniData(MiniShareData().apply {
                title = "订单来自【$companyName】"
                shareParams = orderShareQrResp?.shareParams
                corverImgBitmap = captureView(shareLayout)
            })
        }
    }

    /**
     * 展示分享二维码
     */
    private fun showShareQrDialog(qrData: String?) {
        // A null qrData shows nothing.
        if (qrData != null) {
            // The popup is built once (full screen, no blur, closable by tapping outside) and then
            // reused with new QR data on later shares.
            if (shareQCodeDialog == null) {
                val dialog = OrderShareQCodeDialog(this)
                dialog.setPopupWindowFullScreen(true)
                dialog.setBlurBackgroundEnable(false)
                dialog.setOutSideDismiss(true)
                shareQCodeDialog = dialog
            }
            shareQCodeDialog?.loadQrCode(qrData)
            shareQCodeDialog?.showPopupWindow()
        }
    }

    /**
     * 复制、编辑、退货成功后回到开单页，有不会被复制的商品时先提示
     */
    private fun showFinishDialog(result: CommonOrderResp) {
        // An empty tip means nothing was flagged, and the user is sent straight to the home cart.
        // A non-empty tip first shows a dialog: its confirm does the same navigation, and its
        // cancel keeps the user on this order.
        val tip = getStockDetailStatus(result)
        if (tip.isEmpty()) {
            // Order of steps: open home, post the cart tab event with module_type purchase, post
            // the module change, then finish this activity.
            ARouter.getInstance().build("/main/home/activity").navigation()
            val event = HomeTabStatusEvent(HomeTabType.CART)
            event.module_type = OrderType.purchase.key
            Bus.post(event)
            Bus.post(ChangeModuleEvent.PURCHASE)
            finish()
        } else {
            InputTipDialog.create(
                    context = this,
                    content = null,
                    title = tip,
                    callBack = object : InputTipDialog.InputTipListener {
                        override fun onConfirm(dialog: InputTipDialog, text: String?) {
                            dialog.dismiss()
                            ARouter.getInstance().build("/main/home/activity").navigation()
                            val event = HomeTabStatusEvent(HomeTabType.CART)
                            event.module_type = OrderType.purchase.key
                            Bus.post(event)
                            Bus.post(ChangeModuleEvent.PURCHASE)
                            this@OrderDetailActivity.finish()
                        }

                        override fun onCancel(dialog: InputTipDialog) {
                            dialog.dismiss()
                        }
                    },
                    isTipType = true,
                    btnStyle = 3
            ).show()
        }
    }

    /**
     * 根据展示状态拼接提示文案，不会被复制的内容后面加"将不会被复制,"字样
     */
    private fun getStockDetailStatus(result: CommonOrderResp?): String {
        val deletedGoods = ""
        // When goodsUnSale is true, the off-shelf spec text is used directly; otherwise skuUnSale
        // decides.
        val unSale = if (result?.goodsUnSale == true) {
            "已下架的规格"
        } else {
            skuUnSale(result)
        }
        // Worked example: goodsUnSale true and goodsChanged true give 已下架的规格将不会被复制,有部分商品单位发生了变化.
        // Both false, or a null result, give an empty string, which makes showFinishDialog
        // navigate without asking.
        val notCopied = if (deletedGoods.isNotEmpty() && unSale.isNotEmpty()) {
            deletedGoods + "和" + unSale + "将不会被复制,"
        } else if (deletedGoods.isNotEmpty()) {
            deletedGoods + "将不会被复制,"
        } else if (unSale.isNotEmpty()) {
            unSale + "将不会被复制,"
        } else {
            ""
        }
        // The unit-change text is appended right after the not-copied part, separated only by the
        // comma that part ends with.
        return notCopied + goodChanged(result)
    }

    /**
     * 商品单位发生变化的提示
     */
    private fun goodChanged(
        result: CommonOrderResp?
    ) = result?.goodsChanged?.let {
        // A null result or a null goodsChanged gives an empty string, the same as false.
        if (it) "有部分商品单位发生了变化" else ""
    } ?: ""

    /**
     * Same null handling as goodChanged: only skuUnSale true yields text.
     */
    private fun skuUnSale(result: CommonOrderResp?) =
            result?.skuUnSale?.let {
                if (it) {
                    "已下架的规格"
                } else ""
            } ?: ""

    //展示更多操作
    private fun showOperateDialog() {
        // Items are deep-copied so the flags changed below stay on this copy, and operateList
        // keeps its defaults for the next opening.
        val dataList = ArrayList<GoodsOperateBean>()
        operateList.forEach {
            dataList.add(it.copyDeep())
        }

        //判断是否有要隐藏的item
        for (item in dataList) {
            // Default visibility: only titles outside these five are shown without a check. Each
            // of the five is then shown only when checkAuthorization passes for operationElements.
            if (!(item.title == "更改业务员" ||
                            item.title == "复制开单" ||
                            item.title == "退货" ||
                            item.title == "取消采购单" ||
                            item.title == "编辑采购单")) {
                item.isShow = true
            } else {
                item.isShow = false
            }

            if (item.title == "更改业务员") {
                item.isShow = checkAuthorization(operationElements, AuthorizationPages.OrderOperationsPage.Elements.changeStaff)
                // On a finished order the entry stays visible but disabled. onItemClick also
                // checks isOrderFinished before acting on it.
                if (isOrderFinished()) {
                    item.isDisabled = true
                }
                continue
            }

            if (item.title == "复制开单") {
                item.isShow = checkAuthorization(operationElements, AuthorizationPages.OrderOperationsPage.Elements.copy)
                continue
            }

            if (item.title == "退货") {
                item.isShow = checkAuthorization(operationElements, AuthorizationPages.OrderOperationsPage.Elements.back)
                continue
            }

            if (item.title == "取消采购单") {
                item.isShow = checkAuthorization(operationElements, AuthorizationPages.OrderOperationsPage.Elements.cancel)
                if (isOrderFinished()) {
                    item.isDisabled = true
                }
                continue
            }

            if (item.title == "编辑采购单") {
                item.isShow = checkAuthorization(operationElements, AuthorizationPages.OrderOperationsPage.Elements.edit)
                if (isOrderFinished()) {
                    item.isDisabled = true
                }
                continue
            }

            // 电子单据 is always shown, but it is disabled without costPermission.
            if (item.title == "电子单据") {
                item.isDisabled = !costPermission

            }
        }

        val operateData = OperateDataList(dataList)

        // A new dialog fragment is built on every opening and kept in operateDialog. This lets
        // onActivityResult dismiss it after the staff picker, cashier or cancel screen returns.
        operateDialog = OrderOperateDialogFragment.newInstance(operateData).withItemClickListener(object : OrderOperateDialogFragment.OnItemClickListener {
            override fun onItemClick(operateBean: GoodsOperateBean, adapterPosition: Int) {
                // Ids match the GoodsOperateBean ids in operateList. Ids 1 and 2 both request the
                // share QR and differ only in the isShare flag.
                when (operateBean.id) {

                    /*二维码*/
                    1 -> {
                        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
                        // The share request is skipped while the order has no orderId yet.
                        order.orderId?.let {
                            presenter.shareOrder("web/share-srv/v0/goods/qrcode", it.toString(), true)
                        }
                    }
                    2 -> {
                        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
                        order.orderId?.let {
                            presenter.shareOrder("web/share-srv/v0/goods/qrcode", it.toString(), false)
                        }
                    }
                    /*更改业务员*/
                    3 -> {
                        // The return leaves onItemClick, so the dismiss at the end is skipped and
                        // the menu stays open.
                        if (isOrderFinished()) {
                            showContextToast("此采购单已完成，不能更改业务员")
                            return
                        }
                        // The staff list comes back in onCommonStaffResult, which opens the
                        // picker.
                        presenter.loadStaffList("web/ucenter-srv/v0/staff/names")
                    }
                    /*复制开单*/
                    4 -> {
                        // The Copy request is sent only after the user confirms; its result is
                        // then handled by showFinishDialog.
                        showOrderConfirmDialog("复制开单将会把此采购单的商品加入\n开单商品列表中，并清空当前开单中\n的商品（删除的商品不会被复制）") {
                            presenter.queryCommonOrder(
                                    "web/order-srv/v2/PurchaseOrder/Copy",
                                    CommonOrderReq(orderId)
                            )
                        }
                    }
                    /*退货*/
                    5 -> {
                        // The Return request is sent only after confirmation and, like Copy, ends
                        // in showFinishDialog.
                        showOrderConfirmDialog("将会清空当前开单中的商品，把此采\n购单的商品加入到开单商品列表\n中，确认进行退货操作？\n（删除的商品不会退货）") {
                            presenter.queryCommonOrder(
                                    "web/order-srv/v2/PurchaseOrder/Return",
                                    CommonOrderReq(orderId)
                            )
                        }
                    }
                    /*取消采购单*/
                    6 -> {
                        // Cancellation happens in CartOrderCancelActivity; its return under
                        // cancelRequest reloads the order.
                        if (isOrderFinished()) {
                            showContextToast("此采购单已完成，不能取消采购单")
                            return
                        }
                        openCancelOrder()
                    }

                    /*编辑采购单*/
                    7 -> {
                        if (isOrderFinished()) {
                            showContextToast("此采购单已完成，不能编辑采购单")
                            return
                        }
                        // The menu sends Edit directly, while the bottom 编辑 button goes through
                        // the edit_order fetch first.
                        showOrderConfirmDialog("编辑采购单将会把此采购单的\n商品加入到开单商品列表中，\n并清空当前开单中的商品") {
                            presenter.queryCommonOrder(
                                    "web/order-srv/v2/PurchaseOrder/Edit",
                                    CommonOrderReq(orderId)
                            )
                        }
                    }
                    /*电子单据*/
                    8->{
                        // A loading indicator is shown first. The electronic documents request
                        // with type 2 is bound to this activity's lifecycle, and its result goes
                        // to ElectronicDocumentsObserver.
                        if (costPermission){
                            showLoading(false, false, "onItemClick")

                            presenter.getElectronicDocuments(GetElectronicDocumentsReq(orderId, 2))
                                    .subscribeWithLifecycleBinding(ElectronicDocumentsObserver(this@OrderDetailActivity, 2), this@OrderDetailActivity)
                        }else{
                            ToastUtils.showMessage("您没有“成本管理”权限\n无法进行相关操作")
                        }
                    }
                }
                // Closes the menu after every handled tap, except where a branch returned early.
                operateDialog?.dismiss()
            }
        })
        operateDialog?.show(supportFragmentManager, "OrderOperateDialogFragment")
    }

    /**
     * The goods list and its adapter are set up here, before any data is requested.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        initGoodsList()
    }

    //初始化权限
    private fun loadAuthorization() {
        // Chooses the authorization page by orderType. Any other orderType sends no request here,
        // and since the detail load is chained to this result, the order then does not load.
        if (orderType == purchaseType) {
            presenter.loadAuthorizationElements(
                    "web/ucenter-srv/v0/auth/elements",
                    AuthorizationPages.OrderDetailPage.pageNamePurchase,
                    false
            )
        } else if (orderType == onlineType) {
            presenter.loadAuthorizationElements(
                    "web/ucenter-srv/v0/auth/elements",
                    AuthorizationPages.OnlineOrderPage.pageNamePurchase,
                    false
            )
        }
    }

    private fun loadOrderDetail() {
        // Skipped while orderId is -1. Detail and goods are requested together and fill separate
        // views.
        if (orderId != -1L) {
            presenter.loadOrderDetail("web/order-srv/v1/PurchaseOrder/Detail", orderId)
            presenter.loadCartInfo("web/order-srv/v1/PurchaseOrder/OrderGoods", orderId)
        }
    }

    override fun initListeners() {
        // The remark screen gets the current remark as CONTENT (an empty string when null) and
        // returns under remarkRequest.
        imageRemark.setOnClickListener {
            startActivityForResult<BaseCartRemarkActivity>(
                    selectTypeRequest2Remark(),
                    "CONTENT" to (remark ?: ""))
        }

        // Opens the operate log with order.orderId, which is null until the detail has loaded.
        mHeaderBar.rightIcon?.setOnClickListener {
            startActivity<OrderOperateLogActivity>("ORDERID" to order.orderId)
        }
    }

    //组件注入
    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderDetailActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // printHelper is created here, before any print result can arrive.
        printHelper = PrintBluetoothHelper(this)
        intent?.let {
            // Missing extras leave orderId at -1 and orderType at purchaseType.
            orderId = it.getLongExtra("ORDERID", -1)
        }
        intent?.let {
            orderType = it.getIntExtra("ORDERTYPE", purchaseType)
        }

    }

    /**
     * Entry point of the load chain, also called again after each change to reload. Authorization
     * comes first; the detail and goods requests follow from onAuthorizationElementsResult.
     */
    override fun initDataAfterViews() {
        //检查当前权限
        loadAuthorization()

    }

    //各种类型的数据返回
    override fun onAuthorizationElementsResult(
        path: String,
        t: AuthorizationElements
    ) {
        // The page name in the response tells which request it answers. The online or detail page
        // continues the load chain, while the operations page answers a more-button tap and opens
        // the menu.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            if (t.page == AuthorizationPages.OnlineOrderPage.pageNamePurchase) {
                onlineElements = t
                loadOrderDetail()
                return
            }

            if (t.page == AuthorizationPages.OrderDetailPage.pageNamePurchase) {
                orderDetailElements = t
                loadOrderDetail()
                return
            }

            if (t.page == AuthorizationPages.OrderOperationsPage.pageNamePurchase) {
                operationElements = t
                // Clears the pending flag so a later authorization error is not mistaken for a
                // menu request.
                pendingOperate = false
                showOperateDialog()
            }
        }
    }

    override fun onOrderResult(
        path: String,
        t: OrderBean
    ) {
        if (path == "web/order-srv/v1/PurchaseOrder/Detail") {
            show(t)
        }
    }

    /**
     * Stores the detail as the current order and copies warehouseId as an Int. It then binds the
     * totals, the header with client info and print count, and the bottom buttons.
     * updateBottomView must come after order is set, because all its status checks read that
     * field.
     */
    private fun show(order: OrderBean) {
        this.order = order
        this.order.warehouseId?.let {
            warehouseId = it.toInt()
        }
        bindGoodsInfo()
        bindPrintStatus()
        updateBottomView()
    }

    //各种类型的数据返回
    override fun onCommonStaffResult(
        path: String,
        t: List<StaffUserBean>
    ) {
        //业务员
        val staffMembers = arrayListOf<SimpleListItem>()
        // Each staff member becomes a SimpleListItem tagged with selectTypeRequest. The one whose
        // name equals the order's current staffName is marked selected.
        t.forEach {
            val data = SimpleListItem(
                    it.staffId,
                    selectTypeRequest,
                    it.staffName,
                    order.staffName == it.staffName
            )
            staffMembers.add(data)
        }

        // The picker returns selectId and selectname under selectTypeRequest, which
        // onActivityResult handles.
        startActivityForResult<CommonSelectTypeActivity>(selectTypeRequest,
                "listItems" to staffMembers,
                "title" to "选择所属业务员",
                "selectId" to selectId,
                "tips" to "更改采购单的业务员会影响业务\n员的销售业绩，确认更改为此\n业务员？")
    }

    /**
     * 绑定业务公司信息
     */
    private fun bindClientInfo() {
        // Nothing is bound without a business. Traveler clients show 其他供应商 and a link button,
        // hidden on finished orders. Other clients show clientName-companyName, with address and
        // phone shown only when non-empty.
        order.business?.let { business ->
            val isOrderFinished = isOrderFinished()
            if (business.isTravelerClient()) {
                address.setVisibleOrGone(false)
                phoneNumber.setVisibleOrGone(false)
                associateUser.setVisibleOrGone(!isOrderFinished)
                businessCompany.text = "其他供应商"
                // The picked client returns under selectClientRequest, and its userId becomes the
                // order's associateUser.
                associateUser.setOnClickListener {
                    //关联供应商
                    startActivityForResult<SelectClientActivity>(selectClientRequest)
                }
            } else {
                associateUser.setVisibleOrGone(false)
                address.setVisibleOrGone(!business.address.isNullOrEmpty())
                phoneNumber.setVisibleOrGone(!business.phoneNumber.isNullOrEmpty())
                businessCompany.text = "${business.clientName ?: ""}-${business.companyName ?: ""}"
                phoneNumber.text = business.phoneNumber ?: ""
                address.text = business.address ?: ""
            }
        }


    }

    /**
     * 订单状态为空或为任意状态
     */
    private fun isAnyOrderStatus(order: OrderBean): Boolean {
        // A null or empty status counts as any status; otherwise the status is trimmed before
        // comparing to the key.
        return TextUtils.isEmpty(order.orderStatus) || order.orderStatus?.trim() == OrderStatus.anyOrderStatus.key
    }

    /**
     * Uses the blue background when enabled and the disabled background otherwise. Width is set to
     * dp_152 when bigWith is true, else dp_88. A view without layoutParams keeps its width.
     */
    private fun styleButton(view: TextView, isEnable: Boolean, bigWith: Boolean = false) {
        if (isEnable)
            view.setBackgroundResource(R.drawable.btn_common_blue_nor)
        else
            view.setBackgroundResource(R.drawable.btn_common_blue_disable)

        val layoutParams = view.layoutParams
        if (bigWith) {
            layoutParams?.width = DisplayUtils.getDimensionResPixels(R.dimen.dp_152)
        } else {
            layoutParams?.width = DisplayUtils.getDimensionResPixels(R.dimen.dp_88)
        }
    }

    /**
     * 是否是已取消订单
     */
    private fun isCanceled(order: OrderBean): Boolean {
        // The status is trimmed before comparing, so a padded status still matches.
        return !TextUtils.isEmpty(order.orderStatus) && order.orderStatus?.trim() == OrderStatus.canceled.key
    }

    /**
     * 是否是未确认订单
     */
    private fun isUnconfirmed(order: OrderBean): Boolean {
        // Unconfirmed orders get the print, edit, cancel and confirm layout in updateBottomView.
        return !TextUtils.isEmpty(order.orderStatus) && order.orderStatus?.trim() == OrderStatus.unconfirm.key
    }

    /**
     * 绑定客户、头部信息及打印状态
     */
    private fun bindPrintStatus() {
        // Client and header binding run first, then the print counter. Null or 0 shows 未打印 with
        // the orange theme colour, and 3 shows 已打印3次.
        bindClientInfo()
        bindOrderInfo()
        order.run {
            val printTimes = printTimes
            if (printTimes == null || printTimes == 0) {
                //未打印
                tvPrintTimes.text = "未打印"
                tvPrintTimes.setTextColor(resources.getColor(R.color.theme_color_main_orange_9416))

            } else {
                tvPrintTimes.text = "已打印${printTimes}次"
                tvPrintTimes.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))

            }
        }

    }

    /**
     * 绑定采购单信息
     */
    private fun bindOrderInfo() {
        //绑定头部数据
        layoutHeader.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Fields are written on the next global layout of layoutHeader. The listener removes
            // itself first, so each bindOrderInfo call fills them once.
            override fun onGlobalLayout() {
                layoutHeader.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // A missing number or date falls back to 0, and a missing warehouse to ——. The
                // remark is also copied into the field the remark screen is opened with.
                orderNumber.text = order.orderNumber ?: "0"
                createdAt.text = order.createdAt ?: "0"
                orderStatus.text = OrderStatus.getOrderStatuKey(order.orderStatus).value.toString()
                stockStatus.text = StockStatus.getStockStatusValue(order.stockStatus, OrderType.purchase.key).toString()
                staffName.text = order.staffName ?: ""
                remarkInput.setText(order.remark ?: "")
                stockName.text = order.warehouseName ?: "——"

                remark = order.remark
            }
        })
    }

    /**
     * Sets up a vertical list with the shared divider and an empty OrderGoodsListAdapter. Tapping
     * a line with goodsStatus 1 only shows a deleted message. Any other line opens
     * GoodsDetailShowActivity with its buyInfo goodsId and the purchase module type.
     */
    private fun initGoodsList() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvGoods.layoutManager = layoutManager
        rvGoods.addItemDecoration(initItemDecoration())
        goodsAdapter = OrderGoodsListAdapter()
        goodsAdapter?.openLoadAnimation(1)
        goodsAdapter?.setPreLoadNumber(1)
        rvGoods.adapter = goodsAdapter
        goodsAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = goodsAdapter?.data?.get(position)
            data?.let {
                if (it.goodsStatus == 1) {
                    //已被删除
                    ToastUtils.showMessage("商品已删除")
                } else {
                    startActivity<GoodsDetailShowActivity>("GOODSID" to it.buyInfo?.goodsId,
                        "moduleType" to OrderType.purchase.key)
                }
            }
        }
    }

    /**
     * 采购单中的商品中是否有删除的
     */
    private fun hasDeletedGoods(): Boolean {
        // Returns at the first line with goodsStatus 1. A null adapter or an empty list gives
        // false, which selects the plain stock-in prompt.
        goodsAdapter?.data?.let {
            for (cart in it) {
                if ((cart as CartGoodsBean).goodsStatus == 1) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * 绑定商品信息
     */
    private fun bindGoodsInfo() {
        // Null kinds and counts show 0.
        goodsKind.text = (order.goodsKind ?: "0").toString()
        orderAmount.text = order.orderAmount.formatPrice()
        totalGoodsNumber.setNumberText(order.totalGoodsNumber ?: "0")
        // The offer shows 0 when it is empty or parses to zero or less; for example, -5 shows 0,
        // while 12.5 goes through formatPrice.
        if (!TextUtils.isEmpty(order.offer)) {
            val offerValue = order.offer?.parseDoubleOrZero()
            if (offerValue!! <= 0.0) {
                offer.text = "0"
            } else {
                offer.text = order.offer.formatPrice()
            }
        } else {
            offer.text = "0"
        }

        // discountRate is shown with a percent sign: 85 gives 85%, and null gives 0%.
        discountRate.text = (order.discountRate ?: "0") + "%"
        oweAmount.text = order.oweAmount.formatPrice()
    }

    /*******************************点击******************************/
    private fun printOrder(view: View) {
        // Same check as onPrintClick; the print job result arrives in onPrintResult.
        if (costPermission) {
            presenter.printOrder("/web/print-srv/v3/print/so-print/{orderId}", orderId)
        } else {
            ToastUtils.showMessage("您没有“成本管理”权限\n无法进行相关操作")
        }
    }

    /**
     * 打开收银页面
     */
    private fun openCashier(realBalance: Double?) {
        // Opens the cashier only when orderId is known. oweAmount is sent as the cashier's
        // orderAmount alongside paidAmount, and the return under cashierRequest reloads the order.
        if (orderId != -1L) {
            startActivityForResult<OrderCashierActivity>(
                cashierRequest,
                "CARTORDERCLIENTINFO" to CartCasherInfo(
                    clientName = order.business?.clientName,
                    clientId = order.business?.businessId?.toString(),
                    companyName = order.business?.companyName,
                    balance = realBalance,
                    paidAmount = order.paidAmount,
                    orderAmount = order.oweAmount,
                    relOrder = orderId.toString(),
                    relOrderNumber = order.orderNumber
                )
            )
        }
    }


    /**
     * Opens the cancel screen with the client and amounts. Unlike openCashier, it sends the full
     * orderAmount; its return under cancelRequest reloads the order.
     */
    private fun openCancelOrder() {
        startActivityForResult<CartOrderCancelActivity>(
                cancelRequest,
                "CARTORDERCLIENTINFO" to CartCasherInfo(
                        clientId = order.business?.businessId?.toString(),
                        clientName = order.business?.clientName,
                        phoneNumber = order.business?.phoneNumber,
                        companyName = order.business?.companyName,
                        relOrder = order.orderId?.toString(),
                        relOrderNumber = order.orderNumber,
                        orderAmount = order.orderAmount,
                        paidAmount = order.paidAmount
                )
        )
    }

    /**
     * 更新底部操作按钮
     */
    private fun updateBottomView() {
        // Canceled orders, and orders with an empty or any status, get only the copy bar; all
        // others get the operate bar.
        val isCanceledOrder = isCanceled(order)
        val isAnyOrderStatus = isAnyOrderStatus(order)
        val hidden = (isCanceledOrder || isAnyOrderStatus)
        orderOperateLayout.setVisibleOrGone(!hidden)
        orderCopyOrderLayout.setVisibleOrGone(hidden)
        // The copy bar asks for confirmation, then sends Copy, which ends in showFinishDialog.
        orderCopyOrderLayout.setOnClickListener {
            confirmCopyOrder(remark = "复制开单将会把此采购单的商品加入\n开单商品列表中，并清空当前开单中\n的商品（删除的商品不会被复制）")
        }


        // All three text buttons start in the normal colour and are greyed below only where a
        // permission is missing.
        setButtonTextColor(orderOperateOne, true)
        setButtonTextColor(orderOperateTwo, true)
        setButtonTextColor(orderOperateThree, true)
        //未确认，只显示打印编辑取消
        if (isUnconfirmed(order)) {//orderOperateOne

            // Unconfirmed layout: print, edit, cancel, confirm. Print drops to 0.4 alpha without
            // costPermission but stays clickable, and printOrder then shows the message.
            orderOperateOne.text = "打印"
            orderOperateOne.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            if (costPermission) {
                orderOperateOne.alpha = 1f
            } else {
                orderOperateOne.alpha = 0.4f
            }
            orderOperateOne.setOnClickListener {
                printOrder(it)
            }

            //orderOperateTwo
            orderOperateTwo.text = "编辑"
            // Only online orders are gated by the online edit permission; purchase orders get
            // working edit, cancel and confirm buttons in this branch.
            if (orderType == onlineType && !checkAuthorization(onlineElements, AuthorizationPages.OnlineOrderPage.Elements.edit)) {
                setButtonTextColor(orderOperateTwo, false)
                orderOperateTwo.setOnClickListener {
                }
            } else {
                setButtonTextColor(orderOperateTwo, true)
                orderOperateTwo.setOnClickListener {
                    // Edit goes through the edit_order fetch, then Edit, then showFinishDialog.
                    confirmEditOrder(remark = "编辑采购单将会把此采购单的\n商品加入到开单商品列表中，并\n清空当前开单中的商品")
                }
            }
            //orderOperateThree
            orderOperateThree.text = "取消"
            if (orderType == onlineType && !checkAuthorization(onlineElements, AuthorizationPages.OnlineOrderPage.Elements.edit)) {
                setButtonTextColor(orderOperateThree, false)
                orderOperateThree.setOnClickListener {
                    showContextToast("您没有“管理采购单”权限\n无法进行相关操作")
                }
            } else {
                setButtonTextColor(orderOperateThree, true)
                orderOperateThree.setOnClickListener {
                    onCancelOrderClick(it)
                }
            }

            //mConfirm
            mConfirm.text = "确认"
            if (orderType == onlineType && !checkAuthorization(onlineElements, AuthorizationPages.OnlineOrderPage.Elements.edit)) {
                styleButton(mConfirm, false)
                setButtonTextColor(orderOperateTwo, false)
                mConfirm.setOnClickListener {
                    showContextToast("您没有“管理采购单”权限\n无法进行相关操作")
                }
            } else {
                styleButton(mConfirm, true)
                setButtonTextColor(orderOperateTwo, true)
                mConfirm.setOnClickListener {
                    // Sends Confirm, whose result reruns initDataAfterViews.
                    confirmOrder(it)
                }
            }
        } else {

            // Other statuses: the first button becomes the more icon and the second prints, dimmed
            // without costPermission.
            orderOperateOne.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.p_tabbar_icon_more), null, null, null)
            orderOperateOne.text = ""
            orderOperateOne.setOnClickListener {
                onMoreClick(it)
            }

            //orderOperateTwo
            orderOperateTwo.text = "打印"
            if (costPermission) {
                orderOperateTwo.alpha = 1f
            } else {
                orderOperateTwo.alpha = 0.4f
            }
            orderOperateTwo.setOnClickListener {
                onPrintClick(it)
            }

            // isPaid needs paid, stocked and confirm together. Example: a paid and stocked order
            // with status finished gives isPaid false and orderFinished true, so 入库 is hidden and
            // 完成采购单 is disabled.
            val isPaid = PayStatus.paid.key == order.payStatus && StockStatus.stocked.key == order.stockStatus && OrderStatus.confirm.key == order.orderStatus
            val orderFinished = isOrderFinished()

            //orderOperateThree
            orderOperateThree.text = "入库"
            // 入库 is hidden once isPaid holds or the order is finished.
            orderOperateThree.setVisibleOrGone(!isPaid && !orderFinished)


            // The stock-in permission is checked only for purchase orders.
            if (orderType == purchaseType && !checkAuthorization(orderDetailElements, AuthorizationPages.OrderDetailPage.Elements.outStock)) {
                setButtonTextColor(orderOperateThree, false)
                orderOperateThree.setOnClickListener {
                    showContextToast("您没有“入库”权限\n无法进行相关操作")
                }
            } else {
                // True while the order is not yet stocked; then stock-in works. Otherwise a toast
                // below the client block says the order is already stocked.
                val unEnable = StockStatus.stocked.key != order.stockStatus
                setButtonTextColor(orderOperateThree, unEnable)
                if (unEnable) {
                    orderOperateThree.setOnClickListener {
                        onStockInClick(it)
                    }
                } else {
                    orderOperateThree.setOnClickListener {
                        // The toast's y offset is the client block's y plus dp_127.
                        ToastUtils.showWithOffset("该采购单已入库", 1, amountView().y.toInt() + DisplayUtils.getDimensionResPixels(R.dimen.dp_127))
                    }
                }
            }

            //mConfirm
            if (orderFinished) {
                // Finished orders keep a wide, disabled 完成采购单 button.
                mConfirm.text = "完成采购单"
                styleButton(mConfirm, false, true)
                mConfirm.setOnClickListener {
                    showContextToast("此采购单已完成")
                }
            } else if (isPaid) {
                // Fully paid, stocked and confirmed: a wide, enabled button that asks before
                // sending Finish.
                mConfirm.text = "完成采购单"
                styleButton(mConfirm, isPaid, true)
                mConfirm.setOnClickListener {
                    confirmCompletePurchase(remark = "完成采购单后,不可再对订单\n进行操作且此操作不可逆")
                }
            } else {
                // Otherwise the button pays. It is blocked without the pay permission on purchase
                // orders, shows a toast once payStatus is paid, and otherwise goes to
                // onBalanceClick.
                if (orderType == purchaseType && !checkAuthorization(orderDetailElements, AuthorizationPages.OrderDetailPage.Elements.payButtom)) {
                    mConfirm.text = "付款"
                    styleButton(mConfirm, false)
                    mConfirm.setOnClickListener {
                        showContextToast("您没有“付款”权限\n无法进行相关操作")
                    }
                } else {
                    mConfirm.text = "付款"
                    val enable = PayStatus.paid.key != order.payStatus
                    styleButton(mConfirm, enable)
                    if (enable) {
                        mConfirm.setOnClickListener {
                            onBalanceClick(it)
                        }
                    } else {
                        mConfirm.setOnClickListener {
                            ToastUtils.showWithOffset("该采购单已付款", 1, amountView().y.toInt() + DisplayUtils.getDimensionResPixels(R.dimen.dp_127))
                        }
                    }
                }
            }
        }
    }

    /**
     * Anchor view for the toast offsets used by the stock-in and pay buttons.
     */
    private fun amountView(): View {
        return layoutClient
    }

    /**
     * Sends Confirm for this order; the clicked view is not used.
     */
    private fun confirmOrder(view: View) {
        presenter.queryCommonOrder(
                "web/order-srv/v2/Order/Confirm",
                CommonOrderReq(orderId)
        )
    }

    /**
     * 查看更多操作
     */
    private fun onMoreClick(view: View) {
        // The first tap fetches the operations-page elements and sets pendingOperate. The menu
        // then opens from onAuthorizationElementsResult, or from the error handler with all
        // elements cleared.
        if (operationElements == null) {
            pendingOperate = true
            presenter.loadAuthorizationElements(
                    "web/ucenter-srv/v0/auth/elements",
                    AuthorizationPages.OrderOperationsPage.pageNamePurchase,
                    true
            )
        } else {
            showOperateDialog()
        }

    }

    /**
     * 打印
     */
    private fun onPrintClick(view: View) {
        // Dimmed print buttons still call this; without costPermission only a message is shown.
        if (costPermission) {
            presenter.printOrder("/web/print-srv/v3/print/so-print/{orderId}", orderId)
        } else {
            ToastUtils.showMessage("您没有“成本管理”权限\n无法进行相关操作")
        }

    }

    /**
     * 入库
     */
    private fun onStockInClick(view: View) {
        // The prompt depends on hasDeletedGoods. On confirm, the in_stock fetch runs with
        // warehouseId, then DoStock, then a reload.
        showOrderConfirmDialog(if (hasDeletedGoods()) "采购单中有已删除商品，已删除商品不会入库，确认入库？" else "是否将此采购单的所有商品\n全部入库?") {
            presenter.fetchCommonOrder(
                    "in_stock",
                    CommonOrderReq(orderId, warehouseId = warehouseId)
            )
        }

    }

    /**
     * 是否订单已经完成
     */
    private fun isOrderFinished(): Boolean {
        // Exact comparison of order.orderStatus with the finished key, with no trimming.
        return OrderStatus.finished.key == order?.orderStatus
    }

    /**
     * 完成采购单
     */
    private fun confirmCompletePurchase(remark: String) {
        // Finish is sent only after confirmation, and its result reruns initDataAfterViews.
        showOrderConfirmDialog(remark) {
            presenter.queryCommonOrder(
                    "web/order-srv/v1/PurchaseOrder/Finish",
                    CommonOrderReq(orderId)
            )
        }
    }

    /**
     * 付款
     */
    private fun onBalanceClick(view: View) {
        // With a businessId, the balance is fetched first and comes back through
        // onLedgerClientDetailResult, divided by 100. Without one, the cashier opens with
        // business.balance as stored.
        if (order.business?.businessId != null) {
            presenter.loadLedgerClientDetail("web/finance-srv/v0/client/clientDetail", order.business?.businessId!!)
        }else{
            openCashier(order.business?.balance)
        }

    }

    /**
     * 取消采购单
     */
    private fun onCancelOrderClick(view: View) {
        // Same screen as the menu's cancel entry.
        openCancelOrder()
    }

    /**
     * 确定编辑采购单对话框
     */
    private fun confirmEditOrder(remark: String) {
        // Two steps: the edit_order fetch with warehouseId, then Edit from onCommonOrderResult.
        showOrderConfirmDialog(remark) {
            presenter.fetchCommonOrder(
                    "edit_order",
                    CommonOrderReq(orderId, warehouseId = warehouseId)
            )
        }
    }

    /**
     * 确定复制采购单对话框
     */
    private fun confirmCopyOrder(remark: String) {
        // Same request as menu id 4, sent only after confirmation.
        showOrderConfirmDialog(remark) {
            presenter.queryCommonOrder(
                    "web/order-srv/v2/PurchaseOrder/Copy",
                    CommonOrderReq(orderId)
            )
        }
    }

    /*remark*/
    private fun selectTypeRequest2Remark(): Int {
        // Request code for the remark screen.
        return remarkRequest
    }

    private fun updateOrder(req: OrderUpdateReq) {
        // Sends only when at least one of staffId, remark or associateUser is set. orderId is
        // filled from the loaded order, and the Update result reloads the screen.
        if (req.staffId != null || req.remark != null || req.associateUser != null) {
            req.orderId = order.orderId
            presenter.updateOrder("web/order-srv/v1/PurchaseOrder/Update", req)
        }
    }

    private fun setButtonTextColor(tv: TextView, normal: Boolean) {
        // normal uses the blue theme colour; otherwise the disabled button colour is used.
        if (normal) {
            tv.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
        } else {
            tv.setTextColor(resources.getColor(R.color.theme_color_btn_disable_b))
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // A failed authorization request is treated as handled. All cached elements are cleared,
        // then either the pending menu is shown or the detail loads anyway, so the screen still
        // opens. Other paths go to the base handler.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            operationElements = null
            orderDetailElements = null
            onlineElements = null
            if (pendingOperate) {
                pendingOperate = false
                showOperateDialog()
            } else {
                loadOrderDetail()
            }
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun hideSecondLoading() {
        closeFloatWindow()
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // UMShareAPI gets every result before the request codes below are checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

        // Branches match on requestCode only; null data is ignored.
        if (requestCode == remarkRequest) {
            data?.let {
                // A returned CONTENT replaces the remark, is shown in the remark field, and is
                // sent as an update.
                val remark = it.getStringExtra("CONTENT")
                if (remark != null) {
                    this.remark = remark
                    remarkInput.setText(this.remark ?: "")
                    //更新备注
                    updateOrder(OrderUpdateReq(remark = remark))
                }
            }
        } else if (requestCode == selectTypeRequest) {
            data?.let {
                val selectId = it.getStringExtra("selectId")
                if (selectId != null) {
                    // selectId must be a numeric string, since it is converted with toLong for the
                    // update.
                    this.selectId = selectId
                    staffName.text = data.getStringExtra("selectname").toString()
                    //更新
                    updateOrder(OrderUpdateReq(staffId = this.selectId?.toLong()))
                    operateDialog?.dismiss()
                }
            }
        } else if (requestCode == selectClientRequest) {
            data?.let {
                // The picked Client's userId becomes associateUser; a missing userId sends
                // nothing.
                val serializableExtra = data.getSerializableExtra("Client")
                if (serializableExtra != null) {
                    (serializableExtra as Client).userId?.let {
                        //更新
                        updateOrder(OrderUpdateReq(associateUser = it.toLong()))
                    }
                }
            }
        } else if (requestCode == cancelRequest) {
            // Cancel and cashier returns close the menu and rerun the load chain.
            this.operateDialog?.dismiss()
            initDataAfterViews()
        } else if (requestCode == cashierRequest) {
            this.operateDialog?.dismiss()
            initDataAfterViews()
        }
    }

    /**
     * 注册微信SDK
     */
    private fun registerWxApi() {
        WxShareManager.register(applicationContext)
    }

    override fun onDestroy() {
        // Releases the toast helper and unregisters the print helper after the base teardown.
        super.onDestroy()
        toastHelper?.release()
        printHelper?.unregister()
    }

    protected fun initItemDecoration(): RecyclerView.ItemDecoration {
        // Built once with the line colour from goodscenter resources, a width from
        // getScreenMetrics()[0] and a height of dp_1, then reused.
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(ContextCompat.getColor(BaseApplication.instance,
                    com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line),
                    DisplayUtils.getScreenMetrics()[0].toInt(),
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        }

        return itemDecoration!!
    }


    /**
     * Order type values read from the ORDERTYPE extra: 1 for purchase, 2 for online.
     */
    companion object {
        var purchaseType: Int = 1

        var onlineType: Int = 2
    }

}
