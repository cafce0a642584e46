/*
 * Sets up the app's third-party SDKs and global hooks from one entry point, initSdk. It first runs
 * routing, the float window, the tip-event bus, the WeChat share manager, utilities, the crash
 * handler, push and Bugly setup in order on the calling thread. Share, feedback and X5 web setup
 * then run together in one coroutine on Dispatchers.IO, and picture-cache cleanup runs on an
 * RxJava io thread. The default uncaught-exception handler writes out the whole cause chain,
 * closes all activities and schedules LauncherActivity to start one second later before it kills
 * the process. Tip events posted on the global bus become dialogs on the topmost activity.
 */
package com.zenvidex.xstore.common

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.LayoutInflater
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.alibaba.sdk.android.feedback.util.ErrorCode
import com.kotlin.base.common.AppManager
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.AppUtils
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DeviceUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.print.PrintUtils
import com.luck.picture.lib.manager.PictureCacheManager
import com.zenvidex.xstore.R
import com.zenvidex.xstore.ui.home.activity.LauncherActivity
import com.zenvidex.xstore.utils.UserTracker
import com.zenvidex.xstore.push.PushConfig
import com.zenvidex.xstore.wxapi.WXManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import sharing.WxShareManager

/**
 * 初始化SDK
 */
internal object SdkHelper {

    val TAG = "SdkHelper"

    /**
     * Preferences key that holds the epoch milliseconds of the last picture-cache deletion;
     * clearPictureCacheIfExpired reads it and rewrites it.
     */
    val lastDeleteTimeKey = "LAST_DELETE_PICTURE_CACHE_TIME"

    @Volatile
    var busSubscribed = false

    /**
     * Installed as the process-wide default handler by setUncaughtHandler, so any thread's
     * uncaught throwable reaches handleCrash.
     */
    private val uncaughtHandler = Thread.UncaughtExceptionHandler { t, e ->
        handleCrash(t, e)
    }

    /**
     * 添加悬浮按钮,用于打印
     */
    private fun showFloatWindow() {
        // The view is inflated with a null parent, so it has no layout params until FloatWindow
        // attaches it. If overlay permission is refused, FloatWindowCallback sends the user to the
        // system settings.
        val view = LayoutInflater.from(MainApplication.instance).inflate(R.layout.layout_print_tips, null, false)
        com.yhao.floatwindow.FloatWindow.with(MainApplication.instance)
                .setView(view)
                .setX(100)
                .setY(1, 0.8f)
                .setDesktopShow(false)
                .setFilter(true, BaseActivity::class.java)
                .setPermissionListener(FloatWindowCallback())
                .build()
    }

    /**
     * 每隔一天清理图片缓存文件夹.
     */
    private fun clearPictureCacheIfExpired(it: Int?) {
        // A missing key is read as 0 here, so the first run always deletes. Example: last = 0
        // gives an interval far above 86,400,000 ms (24 hours), so the cache is cleared and the
        // time is stored. A run 10 hours later (36,000,000 ms) skips the deletion.
        val last = AppPrefsUtils.getLong(lastDeleteTimeKey)
        val intervalTime = System.currentTimeMillis() - last
        if (intervalTime > 86400000L) {
            LogUtils.log(TAG, " $lastDeleteTimeKey over 24 hours, deleteCache")
            // The timestamp is saved before the deletion, so a failing delete is not retried until
            // another 24 hours have passed.
            AppPrefsUtils.putLong(lastDeleteTimeKey, System.currentTimeMillis())
            PictureCacheManager.deleteAllCacheDirFile(AppUtils.appContext)
        }
    }

    fun initSdk() {
        TencentLocationManager.setUserAgreePrivacy(true)

        autodispose2.android.AutoDisposeAndroidPlugins.setOnCheckMainThread { isPrivacyAgreed() }
        initARouter()
        showFloatWindow()
        subscribeTipEvents()
        registerWeChat()
        initUtils()
        setUncaughtHandler()
        initPush(MainApplication.instance)
        initBugly()
        onInitEmpty()
        // These three setups run in sequence inside a single IO coroutine, off the caller's
        // thread. initSdk returns without waiting for them.
        val deferred: Deferred<Unit> = GlobalScope.async(Dispatchers.IO) {
            //注意可能在ThreadPool中执行,多各线程调用运行
            initShareSdk()
            startFeedback()
            initX5()
        }
        // Awaiting on the Main dispatcher rethrows any exception from the IO block inside this
        // Main coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            //不调用,协程也是运行的.
            deferred.await()
        }
        // Moves the cache check onto an io thread; any error from it goes to the error consumer
        // and is only logged.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(
                        this::clearPictureCacheIfExpired
                ) { LogUtils.e(TAG, " PictureCacheManager.deleteAllCacheDirFile error", it) }
    }


    private fun registerWeChat() {
        WxShareManager.setManager(WXManager)
    }

    private fun setUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)
    }

    private fun initPush(applicationContext: Context) {
        PushConfig.initPush(applicationContext)
    }

    private fun startFeedback() {
        initFeedback()
    }

    private fun onInitEmpty() {
    }

    private fun isPrivacyAgreed(): Boolean {
        return true
    }

    /**
     * 初始化,注册分享SDK
     */
    fun preInitShare() {
        // Pre-initializes Umeng with the application context; initShareSdk later completes setup
        // through UMConfigure.init with the same key.
        UMConfigure.preInit(MainApplication.instance, "YOUR_UMENG_APP_KEY", "")
    }

    /**
     * Runs on an IO thread from initSdk. It registers the WeChat platform and FileProvider
     * authority before UMConfigure.init.
     */
    private fun initShareSdk() {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.zenvidex.yxt.fileprovider")
        UMConfigure.setLogEnabled(true)
        UMConfigure.init(MainApplication.instance, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    /**
     * 自定义异常信息
     */
    internal class CrashExtraCallback : CrashReport.CrashHandleCallback() {
        /**
         * Bugly calls this when it handles a crash; the returned map attaches the X5 WebView crash
         * message under the key "x5crashInfo".
         */
        override fun onCrashHandleStart(
                crashType: Int, errorType: String?,
                errorMessage: String?, errorStack: String?
        ): MutableMap<String, String>? {
            val map = linkedMapOf<String, String>()
            val x5crashInfo = WebView.getCrashExtraMessage(AppUtils.appContext)
            map["x5crashInfo"] = x5crashInfo
            return map
        }

        override fun onCrashHandleStart2GetExtraDatas(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?
        ): ByteArray? {
            // Encodes a fixed marker string as UTF-8 extra data; returns null if encoding throws,
            // which attaches no extra bytes.
            return try {
                "Extra data.".toByteArray(charset("UTF-8"))
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Prints the stack trace of e and then of each nested cause into one buffer. It then finishes
     * every activity tracked by AppManager and restores the base URLs, then restarts on an io
     * thread.
     */
    private fun handleCrash(t: Thread, e: Throwable) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        var cause: Throwable? = e.cause
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw)
            cause = cause.cause
        }
        pw.flush()
        pw.close()
        val result = sw.toString()
        val manager = AppManager.instance
        // All activities are closed before the restart is scheduled, so no screen outlives the
        // crash.
        manager.finishAllActivities()

        //重置BASE_URL
        initBaseUrls()

        Observable.just(1).observeOn(Schedulers.io())
                .subscribe { restartApp(it) }
    }

    private fun initBaseUrls(){
        // Only debug builds reload the gateway, passport and mobile URLs from preferences; release
        // builds keep their current values.
        if (BaseConstant.DEBUG){
            BaseConstant.apply {
                gatewayUrl = AppPrefsUtils.getString("base_url")
                passportUrl = AppPrefsUtils.getString("base_passport_url")
                mobileUrl = AppPrefsUtils.getString("base_mobile_url")
            }
        }
    }

    /**
     * Schedules LauncherActivity one second later with an RTC alarm, then kills its own process.
     * The alarm fires after the process is gone and starts a fresh one. Example: now = T gives an
     * alarm at T + 1000 ms.
     */
    private fun restartApp(t : Int?) {
        val intent = Intent(BaseApplication.context, LauncherActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // Android 12 (API 31, VERSION_CODES.S) and later require a PendingIntent to declare its
        // mutability, so FLAG_IMMUTABLE is used there and 0 below it.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            PendingIntent.FLAG_IMMUTABLE
        }else{
            0
        }
        val restartIntent = PendingIntent.getActivity(
                BaseApplication.context, 0, intent, flag
        )
        val manager = BaseApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager[AlarmManager.RTC, System.currentTimeMillis() + 1000] = restartIntent // 1秒钟后重启应用
        Process.killProcess(Process.myPid())
    }

    private fun initBugly() {
        val context = BaseApplication.context
        val packageName = context.packageName
        // 获取当前进程名
        val processName = DateUtils.processName()
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(context)
        // Bugly reports only from the main process: a process named exactly like the package (for
        // example "com.app") uploads, while "com.app:push" does not. A null name also uploads.
        strategy.uploadProcess = processName == null || processName == packageName
        strategy.deviceID = DeviceUtils.getDeviceId()
        strategy.deviceModel = DeviceUtils.getBrand() + "_" + DeviceUtils.getModel()
        // Attaches CrashExtraCallback so each Bugly report carries the X5 crash message and extra
        // data.
        strategy.setCrashHandleCallback(CrashExtraCallback())

        MainApplication.instance.apply {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
        }
        // Runs after Bugly is initialized and syncs the user profile through UserTracker.
        UserTracker.syncUserProfile()
    }

    /**
     * 初始化用户反馈
     */
    private fun initFeedback() {
        // 自定义出错时的提示信息
        FeedbackAPI.addErrorCallback { context, errMsg, errorCode ->
            showFeedbackError(context, errMsg, errorCode)
        }
        // 用户如果放弃该次反馈
        FeedbackAPI.addLeaveCallback { null }

        // Both callbacks are registered before FeedbackAPI.init; errors surface as a toast through
        // showFeedbackError.
        FeedbackAPI.init(MainApplication.instance, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET")

        //预留两个参数用于记录客户端的一些信息，例如 ：版本、账号、id 等等
        val extInfo = JSONObject()
        // JSONObject.put can throw the checked JSONException, so the two extra info fields are
        // filled inside try.
        try {
            extInfo.put("loginTime", "登录时间")
            extInfo.put("visitPath", "登陆，关于，反馈")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        FeedbackAPI.setAppExtInfo(extInfo)

        //设置应用向用户索取的联系方式
        FeedbackAPI.setDefaultUserContactInfo("13800000000")

        //设置透明
        FeedbackAPI.setTranslucent(true)

        //设置顶部结果栏中的字体大小
        FeedbackAPI.setHistoryTextSize(20.0f)

        //设置 Activity 的标题栏高度
        FeedbackAPI.setTitleBarHeight(100)
    }

    /**
     * 提示错误信息
     */
    private fun showFeedbackError(context: Context?, errMsg: String?, errorCode: ErrorCode) {
        // Context and errorCode are ignored; only the message reaches the user as a toast from the
        // application instance.
        MainApplication.instance.showStoreToast("ErrMsg is: $errMsg")
    }

    /**
     * 初始化工具类
     */
    private fun initUtils() {
        PrintUtils.init(MainApplication.instance)
        AppUtils.init(MainApplication.instance)
    }

    /**
     * 初始化阿里路由
     */
    private fun initARouter() {
        ARouter.openLog()              // 打印日志
        ARouter.openDebug()            // 开启调试模式
        // ARouter log and debug modes are switched on before init, so they apply from the first
        // routing table load.
        ARouter.init(MainApplication.instance)

    }

    /**
     * 订阅全局提示事件
     */
    private fun subscribeTipEvents() {
        if (!busSubscribed) {
            busSubscribed = true
            // The subscription is registered with addToBus under this object, so it stays alive
            // for as long as the bus holds it.
            Bus.observe<GlobalTipEvent>().subscribe { dispatchTipEvent(it) }.addToBus(this)
        }
    }

    private fun dispatchTipEvent(event: GlobalTipEvent) {
        when (event.type) {
            GlobalEventType.DIALOG -> {
                val activity = AppManager.instance.getTopActivity()
                val data = event.data
                // A DIALOG event is dropped when no activity is on top or its data is not a
                // String, because the dialog needs both.
                if (activity == null || data !is String) {
                    return
                }
                MainApplication.instance.showErrorDialog(
                        activity, data,
                        event.redTheme, event.canceledOnTouchOutside
                )
            }

            GlobalEventType.VERIFIED -> {
                // VERIFIED events show the verify dialog on the topmost activity and are skipped
                // when none exists; all other event types are ignored.
                val topActivity = AppManager.instance.getTopActivity() ?: return
                MainApplication.instance.showVerifyDialog(topActivity)
            }

            else -> {}
        }
    }

    /**
     * 悬浮窗权限结果：未获授权时打开系统设置页
     */
    internal class FloatWindowCallback : com.yhao.floatwindow.PermissionListener {
        override fun onSuccess() {
        }

        /**
         * Called when the float window cannot get overlay permission; it opens the settings page
         * where the user can grant it.
         */
        override fun onFail() {
            requestOverlayPermission()
        }
    }

    /**
     * 跳转到悬浮窗权限设置页面
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The "package:" URI opens the overlay permission page for this app rather than the list
        // of all apps.
        intent.data = Uri.parse("package:${MainApplication.instance.packageName}")
        MainApplication.instance.startActivity(intent)
    }

    private fun initX5() {
        // TBS settings are passed before initX5Environment so the speedy class loader and dex
        // loader service apply to that initialization.
        val map = mutableMapOf<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // Stops the X5 SDK from reading the device ID, Android ID and subscriber ID.
        QbSdk.canGetDeviceId(false)
        QbSdk.canGetAndroidId(false)
        QbSdk.canGetSubscriberId(false)

        QbSdk.initX5Environment(MainApplication.instance, null)
        // Allows the X5 core to download over non-Wi-Fi networks.
        QbSdk.setDownloadWithoutWifi(true)
    }
}
