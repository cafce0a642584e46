package com.kotlin.base.utils

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.kotlin.base.common.BaseApplication
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.NetworkInterface
import java.util.Locale

object DeviceUtils {

    /**
     * @return 设备id
     */
    fun getDeviceId(): String? {
        // If both ids are unavailable, the result can still be null.
        return getAndroidId().let {
            if ("0000000000000000" == it || "9774d56d682e549c" == it) {
                // 当 android id 为 0000000000000000 或者 9774d56d682e549c 时获取DeviceId
                DeviceIdUtils.getDeviceId(BaseApplication.context)
            } else it
        }
    }

    /**
     * @return MAC地址
     */
    fun getWlanMac(): String? {
        try {
            // Returns "" when there are no interfaces, no "wlan0" interface, or any exception.
            val e = NetworkInterface.getNetworkInterfaces() ?: return ""

            while (e.hasMoreElements()) {
                val networkInterface = e.nextElement()
                if (networkInterface.name == "wlan0") {
                    return networkInterface.hardwareAddress.joinToString(":") { "%02x".format(it.toInt() and 0xff) }
                }
            }
        } catch (e: Exception) {
            Log.e("tag", e.message, e)
        }
        return ""
    }
    private var cpuAbi: String? = null

    /**
     * 获取设备的cpu类型
     *
     * @return cpu类 x86等
     */
    fun getCpuAbi(): String? {
        // The result is cached once, so "unknown" also sticks for the life of the process.
        if (cpuAbi == null) {
            try {
                val p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
                val ir = BufferedReader(InputStreamReader(p.inputStream))
                // If the command prints nothing, readLine returns null. The contains call then
                // throws and the value becomes "unknown".
                val cpu = try { ir.use { it.readLine() } } finally { p.destroy() }
                // x86 is tested first, so any value containing "x86" (such as "x86_64") maps to
                // "x86". Anything unmatched falls back to "armeabi".
                if (cpu.contains("x86")) {
                    cpuAbi = "x86"
                } else if (cpu.contains("armeabi-v7a")) {
                    cpuAbi = "armeabi-v7a"
                } else if (cpu.contains("arm64-v8a")) {
                    cpuAbi = "arm64-v8a"
                } else {
                    cpuAbi = "armeabi"
                }
            } catch (ignored: Exception) {
                cpuAbi = "unknown"
            }

        }
        return cpuAbi
    }

    /**
     * 检查通知栏权限
     *
     * @return 是否开启
     */
    fun isNotificationEnabled(context: Context): Boolean {
        val manager = NotificationManagerCompat.from(context)
        return manager.areNotificationsEnabled()
    }

    /**
     * 通知栏权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isOpPostNotificationAllowed(context: Context): Boolean {

        val systemService = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        val mApplicationInfo = context.applicationInfo

        val packageName = context.applicationContext.packageName

        val uid = mApplicationInfo.uid

        try {
            // The check goes through reflection. Any lookup or invoke failure ends in the false
            // return below, not a crash.
            val appOpsManager = Class.forName(AppOpsManager::class.java.name)

            val checkOpNoThrow = appOpsManager.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            // The field is static, so the object passed to get is ignored.
            val mode = appOpsManager
                    .getDeclaredField("OP_POST_NOTIFICATION")
                    .get(Int::class.javaPrimitiveType) as Int

            val result = checkOpNoThrow.invoke(systemService, mode, uid, packageName) as Int

            return result == AppOpsManager.MODE_ALLOWED

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 设置通知栏开关
     */
    fun openAppSettings(context: Context) {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // The target package goes in a package: URI. Older versions also send it as
        // "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }

        // If no activity handles the intent, a toast asks the user to open settings by hand.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showMessage("请手动前往设置打开")
        }

    }

    /**
     * @return String : Settings.System.ANDROID_ID
     */
    fun getAndroidId(): String? {
        return Settings.System.getString(BaseApplication.context.contentResolver, Settings.System.ANDROID_ID)
    }

    /**
     * Return the manufacturers of the product/hardware.
     * <p>e.g. Xiaomi</p>
     *
     * @return the manufacturers of the product/hardware
     */
    fun getBrand(): String = Build.BRAND

    /**
     * Returns the language of the current default `Locale`.
     *
     * @return the language code of the default `Locale`
     */
    fun getLanguage(): String = Locale.getDefault().language

    /**
     * Returns an array of all installed locales.
     *
     * @return the array of installed locales.
     */
    fun getAvailableLocales(): Array<Locale> = Locale.getAvailableLocales()

    /**
     * Return the device's model.
     * <p>e.g. MI2SC</p>
     *
     * @return the device's model
     */
    fun getModel(): String = Build.MODEL

    /**
     * Return the version of operating system.
     * <p>e.g. 4.3</p>
     *
     * @return the version of operating system
     */
    fun getOsVersion(): String = Build.VERSION.RELEASE

    /**
     * Return whether the device is special device.
     * <p>Like Sunmi, Zebra...</p>
     */

    /**
     * 判断是否是i wrist
     */
    fun isIwrist(): Boolean {
        // Matching is a substring test on the lower-cased brand, so any brand containing the word
        // matches.
        return getBrand().lowercase(Locale.getDefault()).contains("iwrist")
    }

    fun isSpecialDevice(): Boolean {
        // Each check is a brand substring match. One true result is enough.
        return isSunmi() || isZebra() || isKaicom() || isIwrist()
    }

    /**
     * Return whether the device is Sunmi.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    fun isSunmi(): Boolean {
        return getBrand().lowercase(Locale.getDefault()).contains("sunmi")
    }

    /**
     * Return whether the device is Zebra.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    fun isZebra(): Boolean {
        return getBrand().lowercase(Locale.getDefault()).contains("zebra")
    }

    fun isKaicom(): Boolean {
        return getBrand().lowercase(Locale.getDefault()).contains("kaicom")
    }
}
