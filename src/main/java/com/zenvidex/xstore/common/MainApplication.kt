/*
 * Serves as the app-wide Application object. In debug builds, onCreate first replaces the gateway,
 * passport and mobile base URLs with values saved in preferences. It then seeds the order step
 * flags, but only in the main process. After that it registers activity callbacks, preloads scan
 * sounds and starts the SDK helper only when the saved phone right version matches. The singleton
 * instance is set during onCreate. One shared dialog field holds the dialog from showErrorDialog,
 * and the lifecycle callback dismisses and clears it when its owner activity is destroyed.
 * Notification channels are built only when createNotificationChannels is called.
 */
package com.zenvidex.xstore.common

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.multidex.MultiDex
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.AppUtils
import com.kotlin.base.utils.DeviceUtils
import com.kotlin.base.utils.PhoneRightVersion
import com.kotlin.base.widgets.CommonRedStyleTipDialog
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.utils.ScanSoundPool
import com.kotlin.usercenter.ui.verified.VerifiedOcrActivity
import com.kotlin.usercenter.ui.verified.VerifiedResultActivity
import com.zenvidex.xstore.R
import com.tencent.map.geolocation.TencentGeofence
import com.tencent.mapsdk.raster.model.Marker
import org.jetbrains.anko.startActivity

/**
 * Declared open with an open logDeviceInfo, so a subclass can replace the debug device step.
 */
open class MainApplication : BaseApplication() {
    val markers: ArrayList<Marker> = arrayListOf()
    val geofences: ArrayList<TencentGeofence> = arrayListOf()
    val strings: ArrayList<String> = arrayListOf()
    /**
     * Reads applicationContext on every access rather than caching it.
     */
    val appContext: Context get() = applicationContext

    /**
     * Returns the most recently appended geofence: with three entries it returns index 2, and with
     * none it returns null rather than throwing.
     */
    val lastGeofence: TencentGeofence?
        get() = if (geofences.isEmpty())
            null else geofences[geofences.size - 1]
    /**
     * Set only by showErrorDialog; the destroy callback clears it so no destroyed activity stays
     * referenced through it.
     */
    var dialog: Dialog? = null

    companion object {
        /**
         * Assigned in onCreate, so reading it before the Application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MainApplication
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed here, after super has attached the base context, so classes in secondary dex
        // files load before onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        val isDebug = BaseConstant.DEBUG
        if (isDebug) {
            loadBaseUrls()
        }
        instance = this
        if (isDebug) {
            val baseUrl = AppPrefsUtils.getString("base_url")
            if (baseUrl.isNotEmpty()) {
                BaseConstant.gatewayUrl = baseUrl
            }
            val basePassportUrl = AppPrefsUtils.getString("base_passport_url")
            if (basePassportUrl.isNotEmpty()) {
                BaseConstant.passportUrl = basePassportUrl
            }
            val baseMobileUrl = AppPrefsUtils.getString("base_mobile_url")
            if (baseMobileUrl.isNotEmpty()) {
                BaseConstant.mobileUrl = baseMobileUrl
            }
        }
        // Other processes of the app skip seeding the order step flags.
        if (AppUtils.isMainProcess(this)) {
            initOrderStepLibrary()
        }
        registerLifecycleCallbacks()
        // Share pre-initialisation and sound loading run on every start, unlike the full SDK init
        // below.
        SdkHelper.preInitShare()
        ScanSoundPool.loadSounds(this)
        val phoneRightVersion = AppPrefsUtils.getInt("phone_right_version", false)
        // The full SDK init runs only when the stored phone_right_version equals
        // PhoneRightVersion.CODE; otherwise nothing here starts it.
        if (phoneRightVersion == PhoneRightVersion.CODE) {
            SdkHelper.initSdk()
        }
        if (isDebug) {
            logDeviceInfo()
        }

    }

    override fun onTerminate() {
        // Subscriptions registered on this object are removed before super; Android does not call
        // onTerminate on production devices, so cleanup must not depend on it.
        Bus.removeSubscriptions(this)
        super.onTerminate()
    }

    /**
     * Only a non-empty saved value replaces a URL, so each of the three keys can be overridden
     * independently.
     */
    fun loadBaseUrls() {
        val baseUrl = AppPrefsUtils.getString("base_url")
        if (baseUrl.isNotEmpty()) {
            BaseConstant.gatewayUrl = baseUrl
        }
        val basePassportUrl = AppPrefsUtils.getString("base_passport_url")
        if (basePassportUrl.isNotEmpty()) {
            BaseConstant.passportUrl = basePassportUrl
        }
        val baseMobileUrl = AppPrefsUtils.getString("base_mobile_url")
        if (baseMobileUrl.isNotEmpty()) {
            BaseConstant.mobileUrl = baseMobileUrl
        }
    }

    /**
     * 记录设备信息
     */
    open fun logDeviceInfo() {
        // Converts pixels to dp by dividing by density: 1080 px at density 3.0 gives 360 dp.
        this.let {
            val window = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            window.defaultDisplay.getMetrics(displayMetrics)
            val w = displayMetrics.widthPixels
            val h = displayMetrics.heightPixels
            val density = displayMetrics.density
            val densityDpi = displayMetrics.densityDpi
            val cpuAbi: String? = DeviceUtils.getCpuAbi()
            val info =
                    "cpu架构==$cpuAbi 屏幕宽度（像素）：$w" +
                            "屏幕高度（像素）：$h 屏幕密度" +
                            "（0.75 / 1.0 / 1.5）：$density 屏幕密度dpi" +
                            "（120 / 160 / 240）：$densityDpi 屏幕宽度（dp）：" +
                            "${(w / density).toInt()} 屏幕高度（dp）：" +
                            "${(h / density).toInt()}"
        }
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Identity comparison, so only the dialog owned by the activity being destroyed is
                // dismissed; a dialog owned by another activity is kept.
                if (dialog?.ownerActivity === activity) {
                    dialog?.dismiss()
                    dialog = null
                }
            }
        })
    }

    fun createNotificationChannels() {
        // Android 8.0以上的，必须要去建立通知的频道，不然通知不予显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // 通知短音频
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            // Both channels share the same sonification audio attributes.
            createOrderChannel(manager, audioAttributes)
            createMsgChannel(manager, audioAttributes)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createOrderChannel(
    manager: NotificationManager,
    audioAttributes: AudioAttributes
    ) {
        // Notifications must be posted with this exact id; Android keeps sound and vibration from
        // the first creation of a channel id, so changing them later needs a new id.
        val id = "channel_id_xstore_order"
        val name = getString(R.string.application_name)
        val description = getString(R.string.application_name) + "订单消息"
        // The sound URI is built from the package name and a numeric resource id.
        val soundUri: Uri = Uri.parse("android.resource://" + BaseApplication.context.packageName + "/2131755009")
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
        channel.setSound(soundUri, audioAttributes)
        channel.description = description
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        // The pattern alternates wait and vibrate durations in milliseconds: wait 100, vibrate
        // 200, wait 300, and so on.
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        manager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createMsgChannel(
    manager: NotificationManager,
    audioAttributes: AudioAttributes
    ) {
        // Differs from the order channel only in id, description suffix and sound resource id.
        val id = "channel_id_xstore_msg"
        val name = getString(R.string.application_name)
        val description = getString(R.string.application_name) + "消息"
        val soundUri: Uri = Uri.parse("android.resource://" + BaseApplication.context.packageName + "/2131755008")
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
        channel.setSound(soundUri, audioAttributes)
        channel.description = description
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        manager.createNotificationChannel(channel)
    }

    /**
     * Before any introduction has been recorded, both order step flags are set to true with the
     * false argument.
     */
    private fun initOrderStepLibrary() {
        val orderPreferences = AppPrefsUtils
        if (!orderPreferences.getBoolean("has_introduction", false)) {
            orderPreferences.putBoolean("orderOutStepLibrary", true, false)
            orderPreferences.putBoolean("orderInStepLibrary", true, false)
        } else {
            // The rebuild below runs only when this check, using the false argument, finds no
            // orderOutStepLibrary entry.
            var isNeed = orderPreferences.contains("orderOutStepLibrary", false)
            if (!isNeed) {
                if (orderPreferences.contains("orderOutStepLibrary")) {
                    // An existing out flag is copied into a missing in flag: out true and in
                    // absent gives in true.
                    if (!orderPreferences.contains("orderInStepLibrary")) {
                        val orderOutStepLibraryNotShowInORder: Boolean =
                                orderPreferences.getBoolean("orderOutStepLibrary")
                        orderPreferences.putBoolean(
                                "orderInStepLibrary",
                                orderOutStepLibraryNotShowInORder
                        )
                    }
                } else {
                    // When no out flag exists at all, both flags start as false.
                    orderPreferences.putBoolean("orderOutStepLibrary", false)
                    orderPreferences.putBoolean("orderInStepLibrary", false)
                }
                val orderOutLibrary: Boolean =
                        orderPreferences.getBoolean("orderOutStepLibrary")
                val orderInLibrary: Boolean =
                        orderPreferences.getBoolean("orderInStepLibrary")
                // Both values are written back using the false argument, the same variant the
                // check above queries.
                orderPreferences.putBoolean("orderOutStepLibrary", orderOutLibrary, false)
                orderPreferences.putBoolean("orderInStepLibrary", orderInLibrary, false)
            }
        }
    }

    fun showErrorDialog(activity: Activity, title: String, redTheme: Boolean, canceledOnTouchOutside: Boolean = false) {
        // The red style is used for the sales order type or when the caller forces redTheme; every
        // other case gets an InputTipDialog.
        if (BaseConstant.orderType == OrderType.sales.key || redTheme) {
            // A showing red dialog with the same title is dismissed first, so repeated calls with
            // one message do not stack identical dialogs.
            if (dialog != null && dialog!!.isShowing
                && (dialog is CommonRedStyleTipDialog) && ((dialog as CommonRedStyleTipDialog).dialogTitle == title)
            ) {
                dialog?.dismiss()
            }
            // Both buttons only dismiss, and canceledOnTouchOutside is passed as cancelable, which
            // defaults to false.
            dialog = CommonRedStyleTipDialog
                .create(
                    activity,
                    title,
                    confirmCallback = object : CommonRedStyleTipDialog.ConfirmCallback {
                        override fun onCancel(dialog: CommonRedStyleTipDialog) {
                            dialog.dismiss()
                        }

                        override fun onConfirm(dialog: CommonRedStyleTipDialog, text: String?) {
                            dialog.dismiss()
                        }
                    },
                    singleButton = true,
                    indicatorVisibility = 2,
                    specificContent = "",
                    confirmText = "我知道了",
                    cancelable = canceledOnTouchOutside
                )
        } else {
            dialog = InputTipDialog.create(
                activity,
                title,
                callBack = object :
                    InputTipDialog.InputTipListener {
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }


                    override fun onConfirm(dialog: InputTipDialog, text: String?) {
                        dialog.dismiss()
                    }
                },
                btnStyle = 1
            )
        }
        // Setting the owner lets the destroy callback match and dismiss this dialog when the
        // activity goes away.
        dialog?.setOwnerActivity(activity)
        dialog?.show()
    }

    /**
     * The dialog is shown without being stored in the dialog field, so the destroy callback never
     * dismisses it.
     */
    fun showVerifyDialog(activity: Activity) {
        InputTipDialog.create(
            activity,
            "请先完成实名认证\n然后才可以开通线上商城",
            confirmString = "知道了",
            cancelString = "马上认证",
            callBack = object : InputTipDialog.InputTipListener {
                override fun onCancel(dialog: InputTipDialog) {
                    dialog.dismiss()
                    // The cancel button starts verification: a VerifiedNone status opens the OCR
                    // screen, and any other status opens the result screen.
                    when (VerifiedStatusType.getVerifiedStatusTypeByKey(BaseConstant.verifiedStatus)) {
                        VerifiedStatusType.VerifiedNone -> {
                            activity.startActivity<VerifiedOcrActivity>()
                        }
                        else -> {
                            activity.startActivity<VerifiedResultActivity>()
                        }
                    }
                }

                // Confirm only closes the dialog.
                override fun onConfirm(dialog: InputTipDialog, text: String?) {
                    dialog.dismiss()
                }
            }
        ).show()
    }
}
