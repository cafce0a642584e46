/*
 * Converts between dp, sp and px using a context's display metrics, defaulting to the application
 * context, and reads screen size and dimension resources. Each conversion adds 0.5 before
 * truncating to Int, which rounds positive results to the nearest integer.
 */
package com.kotlin.base.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.DimenRes
import com.kotlin.base.common.BaseApplication
import org.jetbrains.anko.windowManager

/**
 * 尺寸换算
 */
object DisplayUtils {
    /**
     * 获取屏幕宽高等
     *
     * @return 宽、高、density、densityDpi
     */
    fun getScreenMetrics(manager: WindowManager = BaseApplication.context.windowManager): FloatArray {
        val dm = DisplayMetrics()
        manager.defaultDisplay.getMetrics(dm)
        // Callers read by position: width px, height px, density scale, then densityDpi.
        return floatArrayOf(dm.widthPixels.toFloat(), dm.heightPixels.toFloat(), dm.density, dm.densityDpi.toFloat())
    }

    /**
     * 获取尺寸资源的像素值
     */
    fun getDimensionResPixels(@DimenRes dimensionResource: Int, context: Context = BaseApplication.context): Int {
        // getDimensionPixelOffset truncates the scaled value; this method and getDimensionPixels
        // differ only in parameter order.
        return context.resources.getDimensionPixelOffset(dimensionResource)
    }


    /**
     * 获取尺寸资源的像素值
     */
    fun getDimensionPixels(context: Context = BaseApplication.context, @DimenRes dimensionResource: Int): Int {
        return context.resources.getDimensionPixelOffset(dimensionResource)
    }

    /**
     * dp转px
     *
     * @param dipValue:dp值
     * @param context 上下文
     * @return px值
     */
    fun dpToPx(dipValue: Float, context: Context = BaseApplication.context): Int {
        // Example: 86 dp at density 2.75 gives 236.5 + 0.5 = 237 px.
        return (dipValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun pxToDp(context: Context = BaseApplication.context, pxValue: Float): Int {
        val density = context.resources.displayMetrics.density
        return (pxValue / density + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率 px(像素) 的单位 转成为 sp
     */
    fun pxToSp(context: Context, pxValue: Float): Int {
        // scaledDensity includes the user's font scale, so sp results follow the text size
        // setting.
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (pxValue / scaledDensity + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率将sp 转px
     */
    fun spToPx(context: Context = BaseApplication.context, spValue: Float): Int {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (spValue * scaledDensity + 0.5f).toInt()
    }

}
