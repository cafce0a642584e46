/*
 * Runs end-to-end checks of the business module in Robolectric against StubServer. StandInRule
 * opens the screens, and Wait.until polls for results that arrive on other threads. The scan
 * screen is fed a QR image named through a system property. Uploads are downloaded again with
 * OkHttp and compared byte for byte. The web view bridge is invoked reflectively on its registered
 * JavaScript interface. Routes resolve through ARouter with a shadowed logistics center; its core
 * package is listed as instrumented so the shadow can apply.
 */
package com.kotlin.business

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.permissions.Permission
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.respository.AccountRepository
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.respository.OssRepository
import com.kotlin.business.ui.BaseTcWebViewActivity
import com.kotlin.business.ui.ChatActivity
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.ui.PDAScanService
import com.kotlin.business.ui.UploadTestActivity
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.business.utils.FileUploadUtils
import com.kotlin.business.utils.ScanSoundPool
import com.kotlin.business.utils.UploadImageUtil
import com.kotlin.clientcenter.StandInSession.await
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.smtt.sdk.WebView
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import testing.StandInRule
import testing.Wait
import testing.onScreen
import testing.tap
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Scanning, the photo browser, the X5 web view bridge, uploads, the business repositories and caches, the business routes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class BusinessJobsTest {

    /**
     * Read on each use rather than stored, because Robolectric sets up a fresh application for
     * each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule val standIn = StandInRule()

    /**
     * Collects the text of every toast shown so far by reading the shadow's text field
     * reflectively. Toasts without text are skipped.
     */
    private fun toasts(): List<String> = shadowOf(app).shownToasts
        .mapNotNull { ReflectionHelpers.getField<CharSequence?>(shadowOf(it), "text")?.toString() }

    /**
     * Renders the text as a 300x300 QR code with the HMS scan kit and writes it as a PNG into the
     * cache directory. The file is named after the text, so different codes do not overwrite each
     * other.
     */
    private fun qrPng(text: String): File {
        val file = File(app.cacheDir, "scan-$text.png")
        file.outputStream().use { ScanUtil.buildBitmap(text, HmsScan.QRCODE_SCAN_TYPE, 300, 300, null).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Builds an upload config for one file type and fills it with a token from OssRepository,
     * waiting for it with await.
     */
    private fun uploadConfig(fileType: String = UploadResultType.getCommodityImage()) =
        UploadTokenConfig(fileType).apply { updateConfig(OssRepository.getUploadToken(fileType).await()) }

    /**
     * Fetches a URL synchronously and returns the whole body, for byte comparison with what was
     * uploaded.
     */
    private fun download(url: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /** The camera scan screen reads the code, plays the tone and hands the code back to the screen that opened it. */
    @Test
    fun cameraScanHandsTheCodeBack() {
        // The image to scan is named through a system property before the screen opens, and the
        // property is cleared at the end.
        System.setProperty("hms.scan.image", qrPng("6901234567892").path)
        // Camera permission is granted up front so the scan screen can go ahead.
        shadowOf(app).grantPermissions(*Permission.CAMERA)
        // Sounds are loaded first, so the success tone can later be checked as played on this
        // pool.
        ScanSoundPool.loadSounds(app)
        val caller = standIn.open(Activity::class.java)
        // Robolectric only records the started intent. The intent is then used to open the scan
        // screen itself.
        caller.startActivityForResult(Intent(caller, HwScanQRCodeActivity::class.java), 7)
        val started = shadowOf(caller).nextStartedActivity

        val scan = standIn.open(HwScanQRCodeActivity::class.java, started)
        // The screen finishes once it has a code, and its result is then read from its shadow.
        Wait.until("the scan's result") { scan.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals("6901234567892", shadowOf(scan).resultIntent.getStringExtra("ScanQRCode"))
        assertTrue(shadowOf(ScanSoundPool.soundPool).wasResourcePlayed(R.raw.scan_succ_tone))
        System.clearProperty("hms.scan.image")
    }

    /** A PDA's scan broadcast: an unauthorized scanner is refused; an activated one looks the goods up and posts the result. */
    @Test
    fun pdaScanBroadcastIsLookedUp() {
        // 0 makes the scanner count as unauthorized, so the first broadcast is refused.
        AppPrefsUtils.putInt("check_pda", 0)
        val service = Robolectric.buildService(PDAScanService::class.java).create().get()
        // The scanned data has spaces around it, while the lookup result carries the bare barcode,
        // so the spaces are trimmed on the way.
        val scan = Intent("com.android.receive_scan_action").putExtra("data", " 6901234567892 ")

        app.sendBroadcast(scan)
        // The refusal shows as a toast.
        Wait.until("the refusal") { toasts().any { it.contains("此扫码设备未授权") } }

        // a scanner activated earlier: the code goes to the goods lookup (none in the store, so the goods library)
        AppPrefsUtils.putInt("check_pda", 1)
        var found: Any? = null
        // Listens to every bus event and keeps only the two lookup result types.
        val sub = Bus.observe<Any>().subscribe { if (it is GoodsInLib || it is GoodsDetailBeanListInfo) found = it }
        app.sendBroadcast(scan)
        Wait.until("the goods lookup") { found != null }
        assertEquals("6901234567892", (found as GoodsInLib).barcode)
        sub.dispose()
        // The service was only created through buildService, so the test destroys it by hand.
        service.onDestroy()
    }

    /** Uploads: STS credentials from alioss-srv, then the OSS SDK (single put and multipart) into the stand-in bucket, served back by URL. */
    @Test
    fun uploadsAreStoredAndServedBack() {
        // 3000 bytes in a repeating pattern (index mod 251), so a truncated or reordered download
        // would not match.
        val bytes = ByteArray(3000) { (it % 251).toByte() }
        val file = File(app.cacheDir, "photo-1.jpg").apply { writeBytes(bytes) }

        // FileUploadUtils: token, then one put a file; the listener gets the public path
        val latch = CountDownLatch(1)
        var uploaded: String? = null
        // Both outcomes count the latch down, so a failure ends the wait and shows up as a null
        // path.
        FileUploadUtils.uploadFiles(app, listOf(file.path), object : FileUploadUtils.UploadListener {
            override fun onFileUploaded(path: String, index: Int, allCount: Int) { uploaded = path; latch.countDown() }
            override fun onUploadFailed(index: Int, allCount: Int) { latch.countDown() }
        })
        Wait.until("the upload") { latch.count == 0L }
        assertNotNull(uploaded)
        assertArrayEquals(bytes, download(uploaded!!))

        // UploadImageUtil: multipart upload of a picked picture; the address maps onto the public domain
        val config = uploadConfig()
        // Runs inside runBlocking. single() requires exactly one location back for the one
        // picture.
        val location = runBlocking { UploadImageUtil.uploadImages(listOf(LocalMedia().apply { path = file.path }), false, config) }.single()
        // The returned location is rewritten onto the config's public domain before it is
        // downloaded.
        val url = UploadResultType.replaceHost(location, config)
        // The URL serves as the failure message, so a wrong host shows in the report.
        assertTrue(url, url.startsWith(config.DOMMAME!!))
        assertArrayEquals(bytes, download(url))

        // credentials run out after an hour
        StubServer.get().advanceClockDays(1)
        // After the server clock moves a day, the same config's credentials are refused and the
        // upload gives null.
        val late = runBlocking { UploadImageUtil.uploadImage(file.path, false, config) }
        assertNull(late)
    }

    /** Two uploads of two file types at once: a contract upload still naming its files when a goods picture upload
     *  gets its token puts every file into its own type's folder. */
    @Test
    fun concurrentUploadsKeepTheirOwnToken() {
        // Two latches order the threads. naming opens when the contract upload asks for its first
        // name. goodsDone holds that upload there until the goods picture upload has finished.
        val naming = CountDownLatch(1)
        val goodsDone = CountDownLatch(1)
        // A two-element list whose get(0) signals naming and then blocks for at most
        // Wait.LIMIT_MS. This freezes the contract upload while it is naming its files.
        val urls = object : AbstractList<String>() {
            override val size get() = 2
            override fun get(index: Int): String {
                if (index == 0) { naming.countDown(); goodsDone.await(Wait.LIMIT_MS, TimeUnit.MILLISECONDS) }
                return "contract-$index.jpg"
            }
        }
        // A thread-safe list, because results arrive from the upload's thread.
        val contracts = CopyOnWriteArrayList<String>()
        val listener = object : FileUploadUtils.UploadListener {
            override fun onFileUploaded(path: String, index: Int, allCount: Int) { contracts.add(path) }
            override fun onUploadFailed(index: Int, allCount: Int) { contracts.add("failed") }
        }
        // Runs on its own thread because it blocks inside the name list.
        Thread { FileUploadUtils.uploadByteArrays(app, urls, listOf(ByteArray(10), ByteArray(20)), listener, UploadResultType.getContractImage()) }.start()
        Wait.until("the contract upload naming its files") { naming.count == 0L }

        val picture = File(app.cacheDir, "photo-3.jpg").apply { writeBytes(ByteArray(30)) }
        FileUploadUtils.uploadFiles(app, listOf(picture.path), object : FileUploadUtils.UploadListener {
            override fun onFileUploaded(path: String, index: Int, allCount: Int) { goodsDone.countDown() }
            override fun onUploadFailed(index: Int, allCount: Int) { goodsDone.countDown() }
        })
        Wait.until("the goods picture upload") { goodsDone.count == 0L }
        Wait.until("the contract upload") { contracts.size == 2 }
        // Both contract files must land in the contract folder. The check fails if the goods
        // upload's token had been used for them.
        assertTrue(contracts.toString(), contracts.all { it.contains("/ContractImage/") })
    }

    /** The photo browser shows the pictures it is given and saves a remote one into the album folder. */
    @Test
    fun photoBrowserShowsAndSavesAPicture() {
        // 2048 bytes in a mod-13 pattern, uploaded first so the browser loads a remote URL.
        val bytes = ByteArray(2048) { (it % 13).toByte() }
        val file = File(app.cacheDir, "goods-2.jpg").apply { writeBytes(bytes) }
        val config = uploadConfig()
        val url = UploadResultType.replaceHost(runBlocking { UploadImageUtil.uploadImage(file.path, false, config) }!!, config)

        val intent = Intent(app, PhotoBrowserActivity::class.java)
            .putExtra("data", arrayListOf(ImageBean(url = url), ImageBean(url = url)))
            .putExtra("isJustBrower", true).putExtra("position", 1)
        val browser = standIn.open(PhotoBrowserActivity::class.java, intent)
        val viewPager = browser.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        onScreen(viewPager)
        assertEquals(2, viewPager.adapter!!.count)
        // The pager opens at the position given in the intent.
        assertEquals(1, viewPager.currentItem)

        tap(browser.findViewById<TextView>(R.id.btn_download))
        // The toast confirms the save. The file is then found in IMAGEDIR by the URL's last path
        // segment and compared byte for byte.
        Wait.until("the saved picture") { toasts().contains("已保存图片到相册") }
        val saved = File(BaseConstant.IMAGEDIR).listFiles()!!.single { it.name == url.substringAfterLast('/') }
        assertArrayEquals(bytes, saved.readBytes())
    }

    /** The repositories and caches the modules share, against the stand-in server. */
    @Test
    fun repositoriesAndCaches() {
        // permissions: fetched once, kept with their md5, answered from memory afterwards
        AuthorizationRepository.clearMd5()
        // clearMd5 forces a real fetch, after which md5 must be set.
        val resp = AuthorizationRepository.fetchAuthorization().await()
        assertNotNull(AuthorizationRepository.md5)
        // Takes the first page and its first element from the fetched data, so the check does not
        // depend on particular names.
        val page = resp.data!!.pages.keys.first()
        val element = resp.data!!.pages[page]!!.elements!!.first()
        assertTrue(AuthorizationRepository.hasElementAuthorization(page, element))
        assertFalse(AuthorizationRepository.hasElementAuthorization(page, "no-such-element"))

        // account and company: fetched, cached, read back
        val repo = AccountRepository()
        val account = repo.getAccountInfo().await()
        AccountInfoCache.saveAccountInfo(account)
        assertEquals(account.mobile, AccountInfoCache.getAccountInfo()!!.mobile)
        // The company is fetched by the account's companyId, so the account must be fetched first.
        val company = repo.getCompanyInfo(account.companyId!!).await()
        CompanyInfoCache.saveCompanyInfo(company)
        assertEquals("我的门店", CompanyInfoCache.loadCompanyInfo().companyName)
        // a later save without a name keeps the stored one
        CompanyInfoCache.saveCompanyInfo(CompanyInfoBean().apply { mobile = "13800000001" })
        assertEquals("我的门店", CompanyInfoCache.loadCompanyInfo().companyName)
        CompanyInfoCache.clearCompanyInfo()
        // After clearing, loading still returns an object, only with an empty name.
        assertEquals("", CompanyInfoCache.loadCompanyInfo().companyName)
    }

    /** The X5 web view base: the H5 page's calls on window.android reach the screen's hooks. */
    @Test
    fun webViewBridgeReachesTheScreen() {
        val web = standIn.open(BridgeWebActivity::class.java)
        // The view behind the X5 WebView is a system WebView. Its shadow holds the interface
        // registered under the name android.
        val system = web.webView.view as android.webkit.WebView
        val bridge = shadowOf(system).getJavascriptInterface("android")
        // Finds a bridge method by name and argument count and invokes it reflectively, as the
        // page's script would.
        fun call(name: String, vararg args: Any?) = bridge.javaClass.methods
            .first { it.name == name && it.parameterCount == args.size }.apply { isAccessible = true }.invoke(bridge, *args)
        call("invoke_native", "share", "{\"id\":1}", "cb")
        call("customDetail", "42", 3)
        call("toOrderDetail", "SO-9")
        call("payment_account_open", 2)
        call("logout", "expired")
        call("menu")
        call("back")
        // Drains the main looper so that any calls handed to the main thread have run before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Each bridge method maps to one hook, and the recorded order must match the call order.
        assertEquals(listOf("native share {\"id\":1}", "detail 42 3", "order SO-9", "account 2", "logout", "menu", "back"), web.calls)
        // Also checks that the start URL was the last one loaded.
        assertEquals("http://127.0.0.1/h5/index.html", shadowOf(system).lastLoadedUrl)
    }

    /** A web page's file input that takes a photo (capture) asks for the camera before opening it. */
    @Test
    fun webPhotoInputAsksForTheCamera() {
        val web = standIn.open(BridgeWebActivity::class.java)
        val system = web.webView.view as android.webkit.WebView
        // A file chooser request in open mode for images with capture enabled, as a page's photo
        // input would send. The other members return nothing.
        val photo = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = true
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent? = null
        }
        shadowOf(system).webChromeClient.onShowFileChooser(system, android.webkit.ValueCallback<Array<android.net.Uri>> {}, photo)
        // The last permission request must be exactly the camera group.
        assertArrayEquals(Permission.CAMERA, shadowOf(web).lastRequestedPermission.requestedPermissions)
    }

    /** The business routes other screens open: the chat screen, and the upload test screen whose scan button opens the scanner. */
    @Test
    fun businessRoutesOpen() {
        // Each route is navigated, the started intent is checked for the right screen class, and
        // the screen is opened with that intent. The opened screens are kept in route order.
        val screens = listOf("/businessCenter/ui" to UploadTestActivity::class.java, "/businessCenter/msg" to ChatActivity::class.java).map { (path, screen) ->
            ARouter.getInstance().build(path).withString("user_id", "1").navigation(app)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            standIn.open(screen, intent)
        }
        // screens[0] is the upload test screen, and its scan button must start the scanner.
        tap(screens[0].findViewById<TextView>(R.id.scan_btn))
        assertEquals(HwScanQRCodeActivity::class.java.name, shadowOf(screens[0]).nextStartedActivity.component!!.className)
    }
}

/** An H5 screen on the web view base, recording what the page asks for. */
class BridgeWebActivity : BaseTcWebViewActivity() {
    /**
     * Records each hook call as a short text, in call order.
     */
    val calls = ArrayList<String>()

    /**
     * Reuses the chat screen's layout for its chatLayout container.
     */
    override fun getLayoutResId(): Int = R.layout.activity_chat_layout
    /**
     * createWebView returns null here, and initData creates the WebView itself and adds it to the
     * chat layout.
     */
    override fun createWebView() = null
    override fun getStartUrl() = "http://127.0.0.1/h5/index.html"
    override fun initData() {
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.chatLayout).addView(webView)
    }
    override fun onNativeInvoke(name: String?, arguments: String?) { calls.add("native $name $arguments") }
    override fun onCustomDetail(productId: String?, custom_id: Int) { calls.add("detail $productId $custom_id") }
    override fun onOrderDetail(tradeIndenfity: String?) { calls.add("order $tradeIndenfity") }
    override fun onPaymentAccountOpen(accountType: Int) { calls.add("account $accountType") }
    override fun onLogout() { calls.add("logout") }
    override fun onMenuClicked() { calls.add("menu") }
    /**
     * Page loads are not recorded, so the list holds only what the page asks for.
     */
    override fun onPageLoaded() {}
    override fun onBackRequested() { calls.add("back") }
}
