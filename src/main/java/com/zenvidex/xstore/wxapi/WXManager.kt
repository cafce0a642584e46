/*
 * Sends text, web pages, images, video, files and mini-program cards to WeChat through its Open
 * SDK, and can also launch a mini program or WeChat itself. Most send methods wrap a media object
 * in a WXMediaMessage, attach thumbnail bytes, tag the request with buildTransaction and pick the
 * chat (session) or moments (timeline) scene before passing it to wxApi.sendReq. The shared wxApi
 * field gates the SDK work: most methods return false, or return silently, while it is null, and
 * shareFile and shareLocalFile stop at the install check, which is also false then. Mini-program
 * shares pick their thumbnail from one of three sources, and one of them finishes on a background
 * coroutine after the method has returned.
 */
package com.zenvidex.xstore.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.content.FileProvider

import app.image.DefaultImages

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.data.share.MiniShareData
import com.zenvidex.xstore.R
import com.zenvidex.xstore.utils.ShareUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import sharing.WxShareService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Singleton implementation of WxShareService, so the API handle and settings below are shared by
 * every caller in the process.
 */
object WXManager : WxShareService {

    var wxAppId: String? = null
    var wxAppSecret: String? = null
    /**
     * SDK handle used by every request; most methods read it with a null check first and then with
     * !!, so it must be assigned before any share call.
     */
    var wxApi: IWXAPI? = null

    val TAG: String = WXManager::class.java.simpleName

    /**
     * Edge length in pixels of the square thumbnails made from the default goods image or from an
     * image file: a 640x480 source becomes 125x125.
     */
    private const val THUMB_SIZE = 125

    /**
     * Toasts and returns false when WeChat is not reported as installed, which also happens while
     * wxApi is null.
     */
    override fun shareFile(context: Activity, uri: Uri, fileName: String): Boolean {
        if (!isWxInstalled()) {
            ToastUtils.showMessage(context.getString(R.string.qingxianan_h8a))
            return false
        }
        // Below API 29 the Uri path goes to the SDK as a file path. From API 29 on, the Uri itself
        // is handed to the WeChat package through an ACTION_SEND intent. That branch returns true
        // once the activity has started, and otherwise ends at the final return false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val filePath = uri.path
            return try {
                val fileObj = WXFileObject().apply {
                    setFilePath(filePath)
                    // 10 * 1024 * 1024 = 10,485,760 bytes, the same limit shareLocalFile checks
                    // before sending.
                    setContentLengthLimit(10 * 1024 * 1024)
                }
                val msg = WXMediaMessage(fileObj).apply {
                    title = fileName
                }
                val req = SendMessageToWX.Req().apply {
                    message = msg
                    transaction = buildTransaction("file")
                    scene = SendMessageToWX.Req.WXSceneSession
                }
                wxApi?.sendReq(req)
                // Reports true whenever no exception was thrown; the result of sendReq is not
                // read, and a null wxApi skips the call entirely.
                true
            } catch (t: Exception) {
                ToastUtils.showMessage("分享失败")
                false
            }
        } else {
            try {
                val weChatIntent = Intent()
                // Limiting the intent to the WeChat package keeps the system chooser out; if no
                // activity there accepts the intent, startActivity throws and the catch shows the
                // failure toast.
                weChatIntent.setPackage("com.tencent.mm")
                weChatIntent.action = Intent.ACTION_SEND
                weChatIntent.putExtra(Intent.EXTRA_STREAM, uri)
                weChatIntent.type = "*/*"
                context.startActivity(weChatIntent)
                return true
            } catch (t: Exception) {
                ToastUtils.showMessage("分享失败")
            }
        }
        return false
    }

    /**
     * Does nothing when wxApi or shareParams is null. The thumbnail source is chosen in order: a
     * ready bitmap, then the bundled default image when corverImag is null or empty, otherwise a
     * download from corverImag.
     */
    override fun shareMiniDataToSession(miniShareData: MiniShareData) {
        if (wxApi == null) return
        if (miniShareData.shareParams == null) return

        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = miniShareData.shareParams?.webpageUrl // 兼容低版本的网页链接
        miniProgram.miniprogramType = miniShareData.shareParams?.miniprogramType
            ?: WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        // The !! relies on the shareParams null check at the top of the method.
        miniProgram.userName = miniShareData.shareParams!!.userName  // 小程序原始id
        miniProgram.path = miniShareData.shareParams!!.path  //小程序页面路径
        val msg = WXMediaMessage(miniProgram)
        msg.title = miniShareData.title
        msg.description = miniShareData.description


        if (miniShareData.corverImgBitmap != null) {
            val shareMp = ImageUtils.compressToMaxSize(miniShareData.corverImgBitmap!!, 60)
            val stream = ByteArrayOutputStream()
            // The size-limited bitmap is re-encoded as JPEG at quality 100, and those bytes become
            // the card thumbnail.
            shareMp.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.close()
            msg.thumbData = stream.toByteArray()

            val req = SendMessageToWX.Req().apply {
                transaction = buildTransaction("miniProgram")
                message = msg
                scene = SendMessageToWX.Req.WXSceneSession
            }
            wxApi!!.sendReq(req)
        } else {
            if (miniShareData.corverImag.isNullOrEmpty()) {
                val thumb = BitmapFactory.decodeResource(
                    BaseApplication.appComponent.resources,
                    DefaultImages.goodsPictureRes
                )
                // Only the scaled copy is used from here on, so the decoded full-size resource is
                // recycled straight away.
                val bmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true)
                thumb.recycle()
                msg.thumbData = ShareImageUtils.toThumbData(bmp, true)

                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction("miniProgram")
                    message = msg
                    scene = SendMessageToWX.Req.WXSceneSession
                }
                wxApi!!.sendReq(req)
            } else {
                // The download runs on GlobalScope's default dispatcher, and the send happens
                // later on the main thread once the bytes arrive, so this method returns before
                // anything reaches WeChat. The width passed here is 0, whereas shareMiniData
                // passes 100dp.
                val deffer = GlobalScope.async {
                    val url = GlideUtils.getWidthResizedUrl(
                        miniShareData.corverImag!!,
                        with = 0
                    )
                    val shareImageSize = DisplayUtils.dpToPx(100f)
                    GlideUtils.loadBitMapByteArrayFromUrl(url, shareImageSize)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // await suspends the main-thread coroutine without blocking the thread, and
                    // any exception from the download is rethrown here before a request is built.
                    msg.thumbData = deffer.await()

                    val req = SendMessageToWX.Req().apply {
                        transaction = buildTransaction("miniProgram")
                        message = msg
                        scene = SendMessageToWX.Req.WXSceneSession
                    }
                    wxApi!!.sendReq(req)
                }
            }
        }
    }

    /**
     * Returns false without sending when wxApi is null or the text is empty; otherwise returns
     * whatever sendReq reports.
     */
    override fun sendTextToWX(isTimelineCb: Boolean, text: String): Boolean {
        if (wxApi == null) return false

        if (TextUtils.isEmpty(text)) {
            return false
        }
        // 初始化WXTextObject
        val textObj = WXTextObject().apply {
            this.text = text
        }

        val msg = WXMediaMessage().apply {
            mediaObject = textObj
            // The same text also fills the description field.
            description = text
        }
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("text")
            message = msg
            scene =
                if (isTimelineCb) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        return wxApi!!.sendReq(req)
    }

    /**
     *
     * @param isTimelineCb 是否是分享到朋友圈
     * @param webpageUrl 网页连接
     * @param image 缩略图
     * @param title 标题
     * @param description 描述
     * @return 是否分享成功
     */
    override fun sendWebPageToWX(
        isTimelineCb: Boolean, webpageUrl: String,
        image: Bitmap, title: String, description: String
    ): Boolean {
        // The thumbnail comes from the caller's bitmap and is converted with false as the second
        // argument, where the other call sites in this object pass true.
        if (wxApi == null) return false

        // 初始化WXWebpageObject，填写url
        val webpage = WXWebpageObject().apply {
            this.webpageUrl = webpageUrl
        }
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = description
            this.thumbData = ShareImageUtils.toThumbData(image, false)
        }

        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            scene =
                if (isTimelineCb) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        return wxApi!!.sendReq(req)
    }

    /**
     * Same flow as shareMiniDataToSession; the only difference is that the cover URL is resized to
     * a width of 100dp before download, matching the requested image size.
     */
    override fun shareMiniData(miniShareData: MiniShareData) {
        if (wxApi == null) return
        if (miniShareData.shareParams == null) return

        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = miniShareData.shareParams?.webpageUrl // 兼容低版本的网页链接
        miniProgram.miniprogramType = miniShareData.shareParams?.miniprogramType
            ?: WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        miniProgram.userName = miniShareData.shareParams!!.userName  // 小程序原始id
        miniProgram.path = miniShareData.shareParams!!.path  //小程序页面路径
        val msg = WXMediaMessage(miniProgram)
        msg.title = miniShareData.title
        msg.description = miniShareData.description


        if (miniShareData.corverImgBitmap != null) {
            val shareMp = ImageUtils.compressToMaxSize(miniShareData.corverImgBitmap!!, 60)
            val stream = ByteArrayOutputStream()
            shareMp.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.close()
            msg.thumbData = stream.toByteArray()

            val req = SendMessageToWX.Req().apply {
                transaction = buildTransaction("miniProgram")
                message = msg
                scene = SendMessageToWX.Req.WXSceneSession
            }
            wxApi!!.sendReq(req)
        } else {
            if (miniShareData.corverImag.isNullOrEmpty()) {

                val thumb = BitmapFactory.decodeResource(
                    BaseApplication.appComponent.resources,
                    DefaultImages.goodsPictureRes
                )
                val bmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true)
                thumb.recycle()
                msg.thumbData = ShareImageUtils.toThumbData(bmp, true)

                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction("miniProgram")
                    message = msg
                    scene = SendMessageToWX.Req.WXSceneSession
                }
                wxApi!!.sendReq(req)
            } else {
                val deffer = GlobalScope.async {
                    val url = GlideUtils.getWidthResizedUrl(
                        miniShareData.corverImag!!,
                        with = DisplayUtils.dpToPx(100f)
                    )
                    val shareImageSize = DisplayUtils.dpToPx(100f)
                    GlideUtils.loadBitMapByteArrayFromUrl(url, shareImageSize)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    msg.thumbData = deffer.await()

                    val req = SendMessageToWX.Req().apply {
                        transaction = buildTransaction("miniProgram")
                        message = msg
                        scene = SendMessageToWX.Req.WXSceneSession
                    }
                    wxApi!!.sendReq(req)
                }
            }
        }
    }

    /**
     * Checks run in order: a missing file returns false with no toast, then a file over 10,485,760
     * bytes gets a toast (a file of exactly that size passes, since the test is strict), then the
     * WeChat install check.
     */
    override fun shareLocalFile(context: Activity, file: File): Boolean {
        if (!file.exists()) {
            return false
        }
        val fileSize = file.length()
        if (fileSize > 10 * 1024 * 1024) {
            ToastUtils.showMessage("文件超过10M")
            return false
        }
        if (!isWxInstalled()) {
            ToastUtils.showMessage(context.getString(R.string.qingxianan_h8a))
            return false
        }
        val sharePath: String
        // Both conditions are needed for the content URI route: the installed WeChat must accept
        // such URIs, and the device must be on Android N or later. Otherwise the raw absolute path
        // is sent.
        if (isFileShareSupported(context) && isAndroidNOrLater()) {
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException, which this method does not catch.
            val contentUri = FileProvider.getUriForFile(
                context, "com.zenvidex.yxt.fileprovider", file
            )
            // Read access is granted to the WeChat package explicitly because the URI is passed
            // inside an SDK request, not as an intent carrying grant flags.
            context.grantUriPermission(
                "com.tencent.mm",
                contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            sharePath = contentUri.toString()
        } else {
            sharePath = file.absolutePath
        }
        return try {
            val fileObj = WXFileObject().apply {
                setFilePath(sharePath)
                setContentLengthLimit(10 * 1024 * 1024)
            }
            val msg = WXMediaMessage(fileObj).apply {
                title = file.name
            }
            val req = SendMessageToWX.Req().apply {
                message = msg
                transaction = buildTransaction("file")
                scene = SendMessageToWX.Req.WXSceneSession
            }
            wxApi?.sendReq(req)
            // As in shareFile, true means only that no exception was thrown while building and
            // sending the request.
            true
        } catch (t: Exception) {
            ToastUtils.showMessage("分享失败")
            false
        }
    }

    /**
     * Does not post anything: it sends a launch request that opens the mini program at
     * shareParams.path inside WeChat, always as the release type, ignoring
     * shareParams.miniprogramType.
     */
    override fun shareMiniDataToTimeline(miniShareData: MiniShareData) {
        if (wxApi == null) return
        if (miniShareData.shareParams == null) return
        // 打开小程序
        val req = WXLaunchMiniProgram.Req().apply {
            userName = miniShareData.shareParams?.userName // 填小程序原始id
            path = miniShareData.shareParams?.path  //拉起小程序页面的可带参路径
            // 可选打开 开发版，体验版和正式版
            miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }

        wxApi!!.sendReq(req)
    }

    /**
     * The cxt argument is not used. A true result comes from openWXApp, so a successful check also
     * brings WeChat to the foreground.
     */
    override fun isWXAppInstalled(cxt: Context): Boolean {
        if (wxApi == null) return false

        if (!isWxInstalled()) {
            ToastUtils.showMessage(BaseApplication.context.getString(R.string.qingxianan_h8a))
            return false
        }
        return wxApi!!.openWXApp()
    }

    fun sendAppDataMessage(
        isTimelineCb: Boolean,
        webpageUrl: String?,
        imageUrl: String?
    ): Boolean {
        // Returns false when wxApi is null; otherwise returns sendReq's result, with isTimelineCb
        // choosing the timeline scene.
        if (wxApi == null) return false
        val appData = WXAppExtendObject()
        appData.fileData = ShareImageUtils.readFileBytes("sdcard/test.jpg", 0, -1)
        appData.extInfo = "this is ext info"

        val msg = WXMediaMessage()
        msg.setThumbImage(ShareImageUtils.loadThumbBitmap("sdcard/test.jpg", 150, 150, true))
        msg.title = "this is title"
        msg.description = "this is description"
        msg.mediaObject = appData
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("appdata")
        req.message = msg
        req.scene =
            if (isTimelineCb) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        return wxApi!!.sendReq(req)
    }

    /**
     * Returns false for a null wxApi, a null path or a missing file. The image itself travels by
     * path, and a 125x125 thumbnail is decoded from the same file.
     */
    fun sendImageMessage(
        isTimelineCb: Boolean,
        imagePath: String?
    ): Boolean {
        if (wxApi == null) return false

        if (imagePath == null) return false
        val imgFile = File(imagePath)
        if (!imgFile.exists()) {
            return false
        }
        val imgObj = WXImageObject().apply {
            this.setImagePath(imagePath)
        }

        val msg = WXMediaMessage().apply {
            this.mediaObject = imgObj
            this.description = "description"
            this.title = "title"
        }

        val thumb = BitmapFactory.decodeFile(imagePath)
        val bmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true)
        thumb.recycle()
        msg.thumbData = ShareImageUtils.toThumbData(bmp, true)

        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("img")
            message = msg
            scene = if (isTimelineCb) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }

        return wxApi!!.sendReq(req)
    }

    /**
     *
     * @param isTimelineCb 是否是分享到朋友圈
     * @param videoLowBandUrl 低带宽视频链接
     * @param videoUrl 视频链接
     * @param imagePath 缩略图路径
     * @param title 标题
     * @param description 描述
     * @return 是否分享成功
     */
    fun sendVideoMessage(
        isTimelineCb: Boolean, videoLowBandUrl: String?,
        videoUrl: String?,
        imagePath: String?, title: String?, description: String?
    ): Boolean {
        if (wxApi == null) return false

        // 初始化WXVideoObject，填写url
        val video = WXVideoObject()
        // Only one URL is set: videoUrl wins whenever it is non-null, and videoLowBandUrl is used
        // only when it is null.
        if (videoUrl != null) {
            video.videoUrl = videoUrl
        } else {
            video.videoLowBandUrl = videoLowBandUrl
        }

        // 用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(video)
        msg.title = title
        msg.description = description

        // Unlike sendImageMessage, the thumbnail is decoded at full size and handed to toThumbData
        // without first scaling it to THUMB_SIZE.
        val bmp = BitmapFactory.decodeFile(imagePath)
        msg.thumbData = ShareImageUtils.toThumbData(bmp, true)

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("video")
        req.message = msg
        req.scene =
            if (isTimelineCb) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

        // 调用api接口，发送数据到微信
        return wxApi!!.sendReq(req)
    }

    /**
     *
     * @param isTimelineCb 是否是分享到朋友圈
     * @param webpageUrl 网页连接
     * @param imagePath 缩略图路径
     * @param title 标题
     * @param description 描述
     * @return 是否分享成功
     */
    fun sendWebpageMessage(
        isTimelineCb: Boolean, webpageUrl: String?,
        imagePath: String?, title: String?, description: String?
    ): Boolean {
        // Returns false when wxApi is null. This is the path-based variant of sendWebPageToWX: the
        // thumbnail is decoded from imagePath instead of taking a bitmap.
        if (wxApi == null) return false

        // 初始化WXWebpageObject，填写url
        val webpage = WXWebpageObject().apply {
            this.webpageUrl = webpageUrl

        }

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = description
        }

        // 对图片进行缩略图处理
        val bmp = BitmapFactory.decodeFile(imagePath)
        msg.thumbData = ShareImageUtils.toThumbData(bmp, true)

        // 构造一个Req
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            scene =
                if (isTimelineCb) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }

        // 调用api接口，发送数据到微信
        return wxApi!!.sendReq(req)
    }

    /**
     * Tags a request with the content type followed by the current epoch milliseconds: type "text"
     * at stamp 12345 gives "text12345", and a null type gives just "12345". Two calls with the
     * same type in the same millisecond produce identical strings.
     */
    private fun buildTransaction(type: String?): String {
        val stamp = System.currentTimeMillis()
        return if (type == null) stamp.toString() else type + stamp
    }

    private fun isAndroidNOrLater(): Boolean {
        return (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.N)
    }

    // WeChat versions from this supported API level on accept content URIs for file sharing
    private fun isFileShareSupported(context: Context): Boolean {
        // A null wxApi counts as support level 0, so the content URI route is never taken before
        // the API is set.
        return (wxApi?.wxAppSupportAPI ?: 0) >= 654314752
    }

    /**
     * Delegates setup to WxApiHelper.initApi; every other method here reads wxApi and does nothing
     * useful until it is non-null.
     */
    override fun register(cxt: Context) {
        WxApiHelper.initApi(cxt)
    }

    override fun shareImage(context: Context, shareImage: Bitmap) {
        ShareUtils.shareToWeChat(context, shareImage)
    }

    /**
     * Despite the method name, this calls ShareUtils.shareToWeChatCircle and saves nothing itself.
     */
    override fun saveShareImage(context: Context, shareImage: Bitmap) {
        ShareUtils.shareToWeChatCircle(context, shareImage)
    }

    /**
     * Hands an incoming Intent and its event handler to the SDK for decoding; returns false while
     * wxApi is null.
     */
    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
        return if (wxApi == null) false else wxApi!!.handleIntent(intent, handler)
    }

    /**
     * False while wxApi is null, so callers that toast on a false result show the not-installed
     * message even when WeChat is present but the API has not been set.
     */
    fun isWxInstalled(): Boolean {
        return if (wxApi == null) false else wxApi!!.isWXAppInstalled
    }

    /**
     * Generic entry point for any prepared request subclass, returning sendReq's result or false
     * while wxApi is null.
     */
    fun sendBaseReq(req: BaseReq?): Boolean {
        return if (wxApi == null) false else wxApi!!.sendReq(req)
    }
}
