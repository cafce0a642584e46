/*
 * Reads screen and system-bar measurements from resources, display metrics and hidden platform
 * classes reached by reflection, and converts dp to pixels. Width, height, density and
 * navigation-bar height are cached in fields of the singleton on the first positive read.
 * Status-bar height, virtual navigation-bar height and the shown-bar check are recomputed on every
 * call. isGestureNavigation depends on hasNavigationBar, isNavigationBarShown on
 * getStatusBarHeight, and dp2px on getDensity. Reflection failures are caught, so callers get a
 * fallback value instead of an exception.
 */
package com.kotlin.base.widgets.keyboard

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * 显示工具类
 */
object DisplayUtils {
    /**
     * -1 (or -1f) marks a value as not yet read. The getters reload while the stored value is zero
     * or negative. Once a positive value is stored, every later call returns it, whatever context
     * is passed.
     */
    private var screenWidth = -1
    private var screenHeight = -1
    private var density = -1f
    private var statusBarHeight = -1
    private var navigationBarHeight = -1

    /**
     * 判断设备是否有导航栏:
     * 先读取系统配置 config_showNavigationBar, 再由 qemu.hw.mainkeys 属性覆盖
     * @param context context
     * @return boolean
     */
    private fun hasNavigationBar(context: Context): Boolean {
        val rs = context.resources

        // 通过系统配置查看有无底部导航栏
        val id: Int = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        // Starts from the framework boolean resource. If the platform does not define it, the
        // identifier is 0 and the default is no bar.
        var hasNav = if (id > 0) {
            rs.getBoolean(id)
        } else {
            false
        }
        // The system property is read through reflection on a hidden class. It overrides the
        // resource only when it is exactly "1" or "0". Any other value, or a reflection failure
        // swallowed below, keeps the resource result.
        try {
            val systemPropertiesClass: Class<*> = Class.forName("android.os.SystemProperties")
            val m: Method = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride: String = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            // "1" 表示有实体键, 无导航栏; "0" 表示有导航栏
            if ("1" == navBarOverride) {
                hasNav = false
            } else if ("0" == navBarOverride) {
                hasNav = true
            }
        } catch (ignore: Exception) {
        }
        return hasNav
    }

    /**
     * 获得屏幕密度
     */
    fun getDensity(context: Context): Float {
        if (density <= 0) {
            density = context.resources.displayMetrics.density
        }
        return density
    }

    /**
     * 获得底部导航栏高度
     */
    fun getNavigationBarHeight(context: Context): Int {
        // If the dimen is missing or the lookup throws, the field keeps -1. Callers then receive
        // -1, and the lookup is retried on the next call.
        if (navigationBarHeight <= 0) {
            val res: Resources = context.resources
            val id: Int = res.getIdentifier("navigation_bar_height", "dimen", "android")
            if (id > 0) {
                try {
                    navigationBarHeight = res.getDimensionPixelSize(id)
                } catch (ignore: Resources.NotFoundException) {
                    ignore.printStackTrace()
                }
            }
        }
        return navigationBarHeight
    }

    /**
     * 获得屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        if (screenHeight <= 0) {
            val dm: DisplayMetrics = context.resources.displayMetrics
            screenHeight = dm.heightPixels
        }
        return screenHeight
    }

    /**
     * 获得屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        if (screenWidth <= 0) {
            val dm: DisplayMetrics = context.resources.displayMetrics
            screenWidth = dm.widthPixels
        }
        return screenWidth
    }

    /**
     * 通过反射获得状态栏高度, 失败时返回 0
     */
    fun getStatusBarHeight(context: Context): Int {
        // Returns 0 whenever the internal R class, its field or the dimension lookup fails, and
        // the value is not cached.
        var result = 0
        try {
            // The resource id is read from a static field of the internal dimen class and then
            // resolved to pixels with this context's resources.
            val c: Class<*> = Class.forName("com.android.internal.R\$dimen")
            val obj: Any = c.newInstance()
            val field: Field = c.getField("status_bar_height")
            val x: Int = Integer.parseInt(field.get(obj).toString())
            result = context.resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 获取虚拟按键的高度
     *
     * @param context
     * @return
     */
    fun getVirtualNavBarHeight(context: Context): Int {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val currentDisplay: Display = windowManager.defaultDisplay
        val actualDisplayMetrics = DisplayMetrics()
        var virtualNavBarHeight = 0
        try {
            val display: Class<*> = Class.forName("android.view.Display")
            val method: Method = display.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(currentDisplay, actualDisplayMetrics)
            // Real metrics include the system decorations and the default display height excludes
            // them, so 2400 real minus 2232 usable gives 168. The result stays 0 if the reflective
            // call throws.
            virtualNavBarHeight =
                actualDisplayMetrics.heightPixels - windowManager.defaultDisplay.height
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return virtualNavBarHeight
    }

    // 是否有虚拟navBar
    fun isNavigationBarShown(context: Context): Boolean {
        //获取窗口对象
        val mWindow = context.getSystemService(Context.WINDOW_SERVICE)
        val display: Display? = (mWindow as? WindowManager)?.defaultDisplay
        val displaySize = Point()
        val realSize = Point()
        //拿到window的尺寸
        display?.getSize(displaySize)
        //获取屏幕实际尺寸,包括了NavigationBar的高
        display?.getRealSize(realSize)
        // True when the real height exceeds the window height plus the status bar, e.g. 2400 >
        // 2232 + 72 = 2304. When the service is not a WindowManager, both points stay 0 and the
        // result is false.
        return realSize.y > displaySize.y + getStatusBarHeight(context)
    }

    /**
     * 根据各厂商的系统设置项判断导航方式
     * */
    fun isGestureNavigation(mContext: Context): Boolean {
        // Without a navigation bar the answer is false, and no setting is read.
        if (!hasNavigationBar(mContext)) {
            return false
        }
        // Picks a Settings.Global key by a case-insensitive brand match. Unmatched brands fall
        // back to the same key as the first branch.
        val mBrand: String = Build.BRAND
        var currentNavigationMode: String?
        if (mBrand.equals("HUAWEI", ignoreCase = true)) {
            currentNavigationMode = "navigationbar_is_min"
        } else if (mBrand.equals("XIAOMI", ignoreCase = true)) {
            currentNavigationMode = "force_fsg_nav_bar"
        } else if (mBrand.equals("VIVO", ignoreCase = true) || mBrand.equals("OPPO", ignoreCase = true)
        ) {
            currentNavigationMode = "navigation_gesture_on"
        } else {
            currentNavigationMode = "navigationbar_is_min"
        }
        // True when the chosen setting is 0, including when it is absent, since 0 is the default
        // passed here.
        return Settings.Global.getInt(mContext.contentResolver, currentNavigationMode, 0) == 0
    }

    /**
     * dp单位转换像素
     *
     * @param context
     * @param dp
     * @return
     */
    fun dp2px(context: Context, dp: Float): Int {
        val f: Float = getDensity(context)
        // Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (dp * f + 0.5f).toInt()
    }
}

/** The navigation-bar helpers under the names the input dialogs use. */
typealias KeyboardUtils = DisplayUtils
/**
 * Both aliases name this same singleton, so values cached through one are seen through the other.
 */
typealias NavigationBarUtils = DisplayUtils
