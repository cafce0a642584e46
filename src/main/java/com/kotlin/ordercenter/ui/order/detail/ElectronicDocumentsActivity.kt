/*
 * Shows the document images passed in through the intent and lets the user go back, share to
 * WeChat, save to the album, print over Bluetooth and switch between portrait and landscape.
 * initPreData reads the intent extras. onCreate sets the orientation field before super.onCreate
 * is called, and getLayoutResId and initImmersionBar both read that field. initPreViews binds the
 * list and the click handlers. Printing and sharing each fetch data from OrderCenterRepository and
 * handle it in observers bound to this activity's lifecycle, while switching orientation saves the
 * choice to preferences and restarts the activity with the same extras.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.SaveImagesCallback
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.ext.*
import com.kotlin.base.permissions.Permission
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.ui.activity.ImagePreviewActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.print.BitmapPrinter
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.ElectronicDocumentsRvAdapter
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoReq
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.ui.ElectronicStatementsActivity
import com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.umeng.socialize.UMShareAPI
import app.download.ShareService
import sharing.WxShareManager
import kotlin.jvm.internal.Ref

class ElectronicDocumentsActivity : BaseActivity() {

    /**
     * Holds the extra names used by callers and by switchOrientation, plus the preference key for
     * orientation and the two values stored under it.
     */
    companion object {

        var orderIdKey = "orderId"
        var orderTypeKey = "orderType"

        var imageUrlsKey = "imageUrls"
        var printOrderTypeKey = "printOrderType"
        val screenOrientationKey = "screen_orientation"
        val portraitValue = "screen_orientation_portrait"
        val landscapeValue = "screen_orientation_landscape"
    }

    /**
     * The -1 defaults stay when the launching intent lacks an extra. They are sent unchanged to
     * the print request and copied into the restart intent.
     */
    var orderId = -1L
    var orderType = -1
    var printOrderType = -1
    var imgUrls = ArrayList<String>()
    var adapter = ElectronicDocumentsRvAdapter()
    /**
     * Bluetooth printing session used by doPrint; onDestroy unregisters it.
     */
    var presenter = PrintBluetoothSession(this)
    /**
     * Empty until onCreate runs, then it holds portraitValue or landscapeValue, or whatever other
     * string was saved in preferences.
     */
    var orientation = ""

    lateinit var rv: RecyclerView
    lateinit var imgViewBack: View
    lateinit var layoutWeChatShare: View
    lateinit var layoutSaveToAlbum: View
    lateinit var layoutPrint: View
    lateinit var imgViewSwitchOrientation: View


    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    /**
     * The base immersion bar is set up only when orientation equals ElectronicStatementsActivity's
     * portrait key; in every other case it is skipped.
     */
    override fun initImmersionBar() {
        if (orientation == ElectronicStatementsActivity.getOrientationPortraitKey()) {
            super.initImmersionBar()
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        WxShareManager.register(this)
        // A missing list becomes an empty list, so the adapter, the share request and the save
        // call all get a non-null list.
        imgUrls = intent.getStringArrayListExtra(imageUrlsKey) ?: ArrayList()
        orderId = intent.getLongExtra(orderIdKey, -1)
        orderType = intent.getIntExtra(orderTypeKey, -1)
        printOrderType = intent.getIntExtra(printOrderTypeKey, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 按保存的方向（默认竖屏）设置屏幕方向
        orientation = AppPrefsUtils.getString(screenOrientationKey)
        // An unset or empty preference, as on first launch, falls back to portrait.
        if (orientation.isNullOrEmpty()) {
            orientation = portraitValue
        }
        // Orientation is forced only when the current configuration disagrees with the saved
        // value. For example, if landscape is saved and the device is in portrait, landscape is
        // requested; if they already match, nothing is requested.
        if (orientation == portraitValue) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int {
        // Every value except portraitValue, not only landscapeValue, selects the landscape layout.
        return when (orientation) {
            portraitValue -> {
                R.layout.activity_electronic_documents_portrait
            }
            else -> {
                R.layout.activity_electronic_documents_landscape
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The adapter, previewImage, saving, sharing and switchOrientation all use this same
        // imgUrls list.
        adapter.setNewData(imgUrls)
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            previewImage(baseAdapter, view, position)
        }

        imgViewBack = findViewById(R.id.imgViewBack)
        imgViewBack.setOnClickListener {
            finish()
        }

        layoutWeChatShare = findViewById(R.id.layoutWeChatShare)
        layoutWeChatShare.setOnClickListener {
            shareToWeChat()
        }

        layoutSaveToAlbum = findViewById(R.id.layoutSaveToAlbum)
        layoutSaveToAlbum.setOnClickListener {
            saveImagesWithPermission()
        }

        layoutPrint = findViewById(R.id.layoutPrint)
        layoutPrint.setOnClickListener {
            doPrint()
        }

        imgViewSwitchOrientation = findViewById(R.id.imgViewSwitchOrientation)
        imgViewSwitchOrientation.setOnClickListener {
            switchOrientation()
        }
    }

    /**
     * Asks the server to print this order with printOrderType. If the result has no content, a
     * PrintContentEvent with the job id is posted on the bus and nothing is sent over Bluetooth.
     * Otherwise, once permission is granted and the session reports the device ready, an
     * unconnected printer is told to connect and the user is asked to retry. A connected printer
     * gets the print loop instead.
     */
    private fun doPrint() {
        OrderCenterRepository.printOrder(orderId, PrintReq(printOrderType))
                .subscribeWithLifecycleBinding(
                        object : SimpleObserver<PrintResultInfo>() {
                            override fun onError(e: Throwable) {
                                ErrorUtils.showError(e)
                            }

                            override fun onNext(result: PrintResultInfo) {
                                if (result.content.isNullOrEmpty()) {
                                    Bus.post(PrintContentEvent(result.jobId))
                                } else {
                                    requestStoragePermission {
                                        if (it) {
                                            presenter.onPrinterConnected {}
                                            if (presenter.isDeviceReady()) {
                                                if (!PrinterManager.getInstance(this@ElectronicDocumentsActivity).isConnected()) {
                                                    showContextToast("正在连接蓝牙打印设备，请稍后重试")
                                                    PrinterManager.getInstance(this@ElectronicDocumentsActivity).connect()
                                                } else {
                                                    // Clamps the copy count to 1..5. For example, null,
                                                    // 0 or -2 become 1, 8 becomes 5, and 3 stays 3.
                                                    var num = result.printNum
                                                    if (num == null || num <= 0) {
                                                        num = 1
                                                    }
                                                    if (num > 5) {
                                                        num = 5
                                                    }
                                                    doLoop(num, true, 500) {
                                                        printOrderByBt(result)
                                                    }
                                                }
                                            }
                                        } else {
                                            // Shown when permission is denied; it asks the user to
                                            // grant the Bluetooth and nearby-devices permissions
                                            // in the app's settings.
                                            ToastUtils.showMessage("请在应用权限设置页面授予\'开启蓝牙\'和\'连接附近设备\'的权限")
                                        }
                                    }
                                }
                            }
                        },
                        this)
    }

    private fun previewImage(baseAdapter: BaseQuickAdapter<*, *>,
                             view: View,
                             position: Int) {
        // Configures the ImagePreview instance with the full list and the tapped position before
        // the preview screen is started. startPreview receives only the context, so these settings
        // have to be in place first.
        ImagePreview.getInstance()
                .setContext(this)
                .setIndex(position)
                .setFolderName("XStoreCutPicture")
                .setDownIconResId(R.drawable.imagetext_icon_download)
                .setImageList(imgUrls)
                .setShowDownButton(true)
        ImagePreviewActivity.startPreview(this)
    }

    /**
     * 通过蓝牙打印服务打印单据
     */
    private fun printOrderByBt(result: PrintResultInfo) {
        // Parses result.content as JSON into PrintResult and passes its fields as extras to
        // BluetoothPrintService with the action order_detail_print. If there is a qrcode URL, the
        // service starts only after that image loads. The image is scaled to 192 and converted to
        // printer bytes in the img extra. Without a qrcode URL the service starts at once.
        val intent = Intent(this.applicationContext, BluetoothPrintService::class.java)
        intent.action = "order_detail_print"
        val printResult = JsonUtils.fromJson(result.content, PrintResult::class.java)
        // An empty title or empty content is replaced with fixed placeholder text, so those extras
        // are never empty.
        if (printResult.title.isNullOrEmpty()) {
            printResult.title = "标题"
        }
        if (printResult.content.isNullOrEmpty()) {
            printResult.content = "内容"
        }
        intent.putExtra("title", printResult.title)
        intent.putExtra("content", printResult.content)
        intent.putExtra("qrcodeTitle", printResult.qrcodeTitle)
        intent.putExtra("printTime", printResult.printTime)
        intent.putExtra("companyLOGO", printResult.companyLOGO)
        if (!printResult.qrcode.isNullOrEmpty()) {
            // startService is called inside the load callback, so the img extra is already on the
            // intent when the service is started.
            FileUtils.loadBitmapSized(this, printResult.qrcode!!, 192, 192) {
                var bmp: Bitmap? = it
                bmp = BitmapPrinter.scaleBitmap(bmp, 192)
                val bytes = BitmapPrinter().bitmapToBytes(bmp)
                intent.putExtra("img", bytes)
                startService(intent)
            }
        } else {
            startService(intent)
        }
    }

    private fun saveImagesWithPermission() {
        Permission.request(this) { granted -> onPermissionGranted(granted) }
    }

    private fun onPermissionGranted(granted: Boolean) {
        this@ElectronicDocumentsActivity.startSaveImages()
    }

    private fun startSaveImages() {
        saveImagesToAlbum(imgUrls)
    }

    /**
     * Null entries are dropped before saving. The loading dialog is dismissed on both success and
     * error, and each outcome shows its own toast.
     */
    private fun saveImagesToAlbum(images: List<String?>) {
        loadingDialog = showLodingProgress("正在保存图片到相册")
        ShareService.saveImages(images.filterNotNull(), this, object : SaveImagesCallback {
            override fun onSuccess() {
                loadingDialog?.dismissQuietly()
                showContextToast("已保存图片到相册")
            }

            override fun onError(e: Throwable) {
                loadingDialog?.dismissQuietly()
                showContextToast("保存失败")
            }
        })
    }

    /**
     * Toggles between the two known values. Any other value is left unchanged but is still saved.
     * The new instance reads the saved value in its onCreate, which picks both the forced
     * orientation and the layout.
     */
    private fun switchOrientation() {
        if (orientation == portraitValue) {
            orientation = landscapeValue
        } else if (orientation == landscapeValue) {
            orientation = portraitValue
        }
        AppPrefsUtils.putString(screenOrientationKey, orientation)

        // this::class.java restarts the same activity class with the four extras it was given, so
        // the new screen shows the same order and images.
        val intent = Intent(BaseApplication.context, this::class.java)
        intent.putExtra(orderIdKey, orderId)
        intent.putExtra(orderTypeKey, orderType)
        intent.putStringArrayListExtra(imageUrlsKey, imgUrls)
        intent.putExtra(printOrderTypeKey, printOrderType)
        startActivity(intent)
        finish()
    }

    /**
     * The Ref holder lets ShareInfoCallback read a bitmap that doOnNext stores before onNext is
     * delivered. With an empty image list the holder stays null, and the share goes out without a
     * cover.
     */
    private fun shareToWeChat() {
        val coverBitmap = Ref.ObjectRef<Bitmap>()
        OrderCenterRepository
                .getElectronicDocumentsShareInfo(GetEletronicDocumentsShareInfoReq(orderId, imgUrls))
                .doOnNext {
                    // The first image in the list, if any, is used as the share cover.
                    if (imgUrls.isNotEmpty()) coverBitmap.element = GlideUtils.loadBitmap(this@ElectronicDocumentsActivity, imgUrls[0])
                }
                .subscribeWithLifecycleBinding(ShareInfoCallback(coverBitmap), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to UMShareAPI, after the base handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the print session created with the presenter field.
        presenter.unregister()
    }
}
