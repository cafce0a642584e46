/*
 * Shows a client's electronic statement images in a list and lets the user preview, share them as
 * a WeChat mini-program card, save them to the album, print the statement, and switch between
 * portrait and landscape layouts. The orientation choice is read from app preferences in onCreate
 * before super.onCreate, so getLayoutResId and initImmersionBar see it. Toggling stores the new
 * value and restarts the screen with the same extras. The client id, image URLs and time range
 * come from the launching Intent in initPreData and are reused by the share, save, preview and
 * print actions. Share and print requests go through OrderCenterRepository observables bound to
 * this activity's lifecycle, and their errors are shown through ErrorUtils.
 */
package com.kotlin.ordercenter.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.SaveImagesCallback
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.ui.activity.ImagePreviewActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.print.BitmapPrinter
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.ElectronicDocumentsRvAdapter
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoReq
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoResult
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.ui.order.detail.BluetoothPrintService
import com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintStatementRequest
import com.kotlin.altaria.data.protocol.print.PrintStatementResult
import com.umeng.socialize.UMShareAPI

import app.config.SupportConfig
import app.download.ShareService
import sharing.WxShareManager

class ElectronicStatementsActivity : BaseActivity() {
  /**
   * The keys are private, so callers use these getters to build the launching Intent. The two
   * orientation values are also what gets stored in preferences under screenOrientationKey.
   */
  companion object ExtraKeys {
    private val clientIdKey = "clientId"
    private val imageUrlsKey = "imageUrls"
    private val startTimeKey = "startTime"
    private val endTimeKey = "endTime"
    private val screenOrientationKey = "screen_orientation"
    private val orientationPortraitKey = "screen_orientation_portrait"
    private val orientationLandscapeKey = "screen_orientation_landscape"

    fun getClientIdKey(): String {
      return clientIdKey
    }

    fun getEndTimeKey(): String {
      return endTimeKey
    }

    fun getImageUrlsKey(): String {
      return imageUrlsKey
    }

    fun getScreenOrientationKey(): String {
      return screenOrientationKey
    }

    fun getStartTimeKey(): String {
      return startTimeKey
    }

    fun getOrientationLandscapeKey(): String {
      return orientationLandscapeKey
    }

    fun getOrientationPortraitKey(): String {
      return orientationPortraitKey
    }
  }

  override fun getLayoutResId(): Int {
    // Any value other than the portrait key selects the landscape layout, including an empty
    // string. orientation is filled in onCreate before super.onCreate, which is what makes this
    // check meaningful.
    return if (orientation == orientationPortraitKey) {
      R.layout.activity_electronic_documents_portrait
    } else {
      R.layout.activity_electronic_documents_landscape
    }
  }

  lateinit var imgViewBack: View
  lateinit var tvTitle: TextView
  lateinit var rv: RecyclerView

  lateinit var layoutWeChatShare: View
  lateinit var layoutSaveToAlbum: View
  lateinit var layoutPrint: View
  lateinit var imgViewSwitchOrientation: View

  var saveProgressDialog: ProgressLoadingDialog? = null

  var startTime = ""
  var endTime = ""
  /**
   * -1L is what a missing extra leaves here, and it is sent unchanged in the print and share
   * requests.
   */
  var clientId = -1L
  var imageUrls = ArrayList<String>()

  var adapter = ElectronicDocumentsRvAdapter()
  /**
   * Created together with the activity and unregistered in onDestroy.
   */
  var presenter = PrintBluetoothSession(this)

  override fun isNavigationBarDark(): Boolean? {
    return SupportConfig.IS_ENABLED
  }

  override fun initImmersionBar() {

    // The immersion bar setup from the base class runs only in portrait. Landscape skips it
    // entirely.
    if (orientation == orientationPortraitKey) {
      super.initImmersionBar()
    }
  }

  override fun initPreData(savedInstanceState: Bundle?) {
    super.initPreData(savedInstanceState)
    WxShareManager
        .register(
            this
        )

    // Missing extras fall back to an empty list, empty strings or -1L, so the later actions never
    // see null.
    imageUrls = intent.getStringArrayListExtra(imageUrlsKey) ?: ArrayList()
    clientId = intent.getLongExtra(clientIdKey, -1L)
    startTime = intent.getStringExtra(startTimeKey) ?: ""
    endTime = intent.getStringExtra(endTimeKey) ?: ""
  }

  override fun initPreViews(savedInstanceState: Bundle?) {
    super.initPreViews(savedInstanceState)

    tvTitle = findViewById<TextView>(R.id.tvTitle)
    tvTitle.text = "电子对账单"

    rv = findViewById<RecyclerView>(R.id.rv)
    rv.layoutManager = LinearLayoutManager(this)
    rv.adapter = adapter
    adapter.setNewData(imageUrls)

    imgViewBack = findViewById<View>(R.id.imgViewBack)
    imgViewBack.setOnClickListener {
      finish()
    }

    // Configures the shared ImagePreview instance with the full URL list, starting at the tapped
    // position i, and only then launches the preview screen.
    adapter.setOnItemClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
      ImagePreview
          .getInstance()
          .setContext(this)
          .setIndex(i)
          .setFolderName("XStoreCutPicture")
          .setDownIconResId(R.drawable.imagetext_icon_download)
          .setImageList(imageUrls)
          .setShowDownButton(true)
      ImagePreviewActivity.start(this)
    }

    layoutWeChatShare = findViewById<View>(R.id.layoutWeChatShare)
    layoutWeChatShare.setOnClickListener {

      shareToWeChat()
    }

    layoutSaveToAlbum = findViewById<View>(R.id.layoutSaveToAlbum)
    layoutSaveToAlbum.setOnClickListener {
      // The save runs only when the permission callback reports true. A denial does nothing.
      Permission
          .request(
              this
          ) {
            if (it) saveImagesWithPermission()
          }
    }

    layoutPrint = findViewById<View>(R.id.layoutPrint)
    layoutPrint.setOnClickListener {
      printStatement()
    }

    imgViewSwitchOrientation = findViewById<View>(R.id.imgViewSwitchOrientation)
    imgViewSwitchOrientation.setOnClickListener {
      toggleOrientation()
    }
  }

  /**
   * Holds either the portrait or the landscape key once onCreate has run.
   */
  var orientation: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {

    // Apply the saved orientation before the layout is created
    orientation = AppPrefsUtils
        .getString(
            screenOrientationKey
        ) ?: ""
    // With no saved preference, for example on first use, portrait is the default.
    if (orientation.isEmpty()) {
      orientation = orientationPortraitKey
    }

    // requestedOrientation is set only when the current configuration differs from the saved
    // choice. For example, a saved landscape choice while the device is in portrait forces
    // landscape.
    if (orientation == orientationPortraitKey) {
      if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      }
    } else {

      if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
      }
    }

    super.onCreate(savedInstanceState)
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards activity results to the Umeng share SDK so its share flows can complete.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.unregister()
  }

  /**
   * Parses result.content as JSON into a PrintResult and fills a blank title or content with
   * placeholder text. It then passes the fields as extras to BluetoothPrintService under the
   * action "order_detail_print".
   */
  private fun printOrderByBt(result: PrintStatementResult) {

    val viceService = Intent(
        applicationContext, BluetoothPrintService::class.java
    )
    viceService.action =
      "order_detail_print"
    val content = JsonUtils
        .fromJson(
            result.content, PrintResult::class.java
        )

    if (content.title.isNullOrEmpty()) {
      content.title = "标题"
    }

    if (content.content.isNullOrEmpty()) {
      content.content = "内容"
    }
    viceService.putExtra(
        "title", content.title
    )
    viceService.putExtra(
        "content", content.content
    )
    viceService.putExtra(
        "qrcodeTitle", content.qrcodeTitle
    )
    viceService.putExtra(
        "printTime", content.printTime
    )
    // Without a QR code URL the service starts at once. Otherwise it starts only inside the
    // bitmap-load callback, once the image bytes are attached.
    if (content.qrcode.isNullOrEmpty()) {
      startService(viceService)
    } else {

      // The QR image is loaded at 192x192 and scaled to width 192 before BitmapPrinter converts it
      // to bytes under the "img" extra.
      FileUtils
          .loadBitmapSized(this, content.qrcode!!, 192, 192) { bitmap ->
            val scaledBitmap: Bitmap? = BitmapPrinter.scaleBitmap(
                bitmap, 192
            )
            val bytes = BitmapPrinter()
                .bitmapToBytes(
                    scaledBitmap
                )
            viceService
                .putExtra(
                    "img",
                    bytes
                )
            startService(viceService)
          }
    }
  }

  /**
   * On success this only posts the job id as a PrintContentEvent on Bus. Any printing is left to
   * whoever handles that event.
   */
  private class PrintStatementCallback : SimpleObserver<PrintStatementResult>() {
    override fun onNext(result: PrintStatementResult) {

      Bus
          .post(
              PrintContentEvent(result.jobId)
          )
    }

    override fun onError(e: Throwable) {
      ErrorUtils
          .showError(
              e
          )
    }
  }

  /**
   * Sends the client id and the start/end time strings as given in the Intent. The subscription is
   * tied to this activity's lifecycle.
   */
  private fun printStatement() {
    OrderCenterRepository
        .printStatement(
            PrintStatementRequest(clientId, startTime, endTime)
        ).subscribeWithLifecycleBinding(
            PrintStatementCallback(), this
        )
  }

  private fun shareToWeChat() {
    // The server returns share parameters for this client and the full image list. Those
    // parameters are then wrapped in a mini-program card titled with the statement name.
    OrderCenterRepository
        .getElectronicDocumentsShareInfo(
            GetEletronicDocumentsShareInfoReq(clientId, imageUrls)
        ).subscribeWithLifecycleBinding(object : SimpleObserver<GetEletronicDocumentsShareInfoResult>() {
      override fun onNext(result: GetEletronicDocumentsShareInfoResult) {

        WxShareManager
            .shareMiniData(
                MiniShareData().apply {
                  title = "电子对账单"
                  // The first image URL is used as the cover. An empty list, such as when the extra
                  // was missing, leaves the cover empty.
                  corverImag = this@ElectronicStatementsActivity.imageUrls.firstOrNull() ?: ""
                  shareParams = result.shareParams
                }
            )
      }

      override fun onError(e: Throwable) {
        ErrorUtils
            .showError(
                e
            )
      }
    }, this
    )
  }

  private fun saveImagesWithPermission() {
    saveImagesToAlbum(imageUrls)
  }

  /**
   * Null URLs are dropped before saving. The progress dialog is kept in the field so that both the
   * error and success callbacks can dismiss it before showing a toast. Each tap replaces the field
   * with a new dialog.
   */
  private fun saveImagesToAlbum(urls: List<String?>) {
    saveProgressDialog = showLodingProgress(
        "正在保存图片到相册"
    )
    ShareService
        .saveImages(
            urls.filterNotNull(), this, object : SaveImagesCallback {
          override fun onError(e: Throwable) {
            saveProgressDialog?.dismissQuietly()
            this@ElectronicStatementsActivity.showContextToast(
                "保存失败"
            )
          }

          override fun onSuccess() {
            saveProgressDialog?.dismissQuietly()
            this@ElectronicStatementsActivity.showContextToast(
                "已保存图片到相册"
            )
          }
        })
  }

  private fun toggleOrientation() {
    // A value that is neither key is left unchanged, but it is still saved and the screen still
    // restarts.
    if (orientation == orientationPortraitKey) {
      orientation = orientationLandscapeKey
    } else if (orientation == orientationLandscapeKey) {
      orientation = orientationPortraitKey
    }
    AppPrefsUtils
        .putString(
            screenOrientationKey, orientation
        )

    // Restart the screen so the layout for the new orientation is used
    val intent = Intent(
        BaseApplication
            .context, ElectronicStatementsActivity::class.java
    )
    // The four extras are copied so the new instance reads the same data in initPreData. finish
    // then removes this instance, so only one statement screen remains.
    intent.putExtra(clientIdKey, clientId)
    intent.putStringArrayListExtra(imageUrlsKey, imageUrls)
    intent.putExtra(startTimeKey, startTime)
    intent.putExtra(endTimeKey, endTime)
    startActivity(intent)
    finish()
  }
}
