/*
 * Wraps Android system services for the soft keyboard, the clipboard and display metrics, plus a
 * helper that synthesizes a tap on a view. Every method is stateless and looks up its service on
 * each call, so it can be called in any order. The keyboard methods act on the activity's
 * currently focused view; they hide the keyboard only when something has focus, and otherwise fall
 * back to a global toggle.
 */
package com.kotlin.base.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.RequiresApi

object AndroidUtils {
    /**
     * 隐藏软键盘
     *
     * @param context
     */
    fun hideSoftInput(context: Activity) {
        // Hiding needs a window token, so nothing happens when no view in the activity has focus.
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val localView = context.currentFocus
        if (localView != null)
            inputMethodManager.hideSoftInputFromWindow(localView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 获取粘贴板上的文本
     *
     * @param context
     * @return
     */
    fun getClipboardText(context: Context): String {
        // Stays empty when the clipboard has no clip or its first item has no text; only item 0 is
        // read.
        var text = ""
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val clip = cmb.primaryClip
        if (clip != null && clip.itemCount > 0) {
            val item = clip.getItemAt(0)
            text = item?.text?.toString() ?: ""
        }
        return text
    }

    /*
     *获取底部 NavigationBar 高度
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getNavigationBarHeight(windowManager: WindowManager): Int {
        var navigationBarHeight = 0  //取全屏时被遮住的高度
        val displayMetrics = DisplayMetrics()
        // getMetrics excludes system decorations while getRealMetrics covers the whole panel, so
        // the difference is the bar height, e.g. 2340 real minus 2214 usable gives 126; equal
        // heights (no bar, or immersive mode) leave 0.
        windowManager.defaultDisplay.getMetrics(displayMetrics)//取除了虚拟底部栏、状态栏、DecorView高度
        var usableHeight = displayMetrics.heightPixels
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)//取真实屏幕的高度

        val realHeight = displayMetrics.heightPixels
        if (realHeight > usableHeight) {
            navigationBarHeight = realHeight - usableHeight
        }
        return navigationBarHeight
    }
    /**
     * @param context
     * @discription 弹出 输入法
     */
    fun toggleSoftInput(context: Activity) {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val localView = context.currentFocus
        // With no focused view there is no target to show the keyboard for, so the global toggle
        // is used instead.
        if (localView == null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        else
            inputMethodManager.showSoftInput(localView, 0)
    }
    /**
     * @param et
     * @discription 弹出 输入法
     */
    fun showSoftInput(et: EditText, ct: Context) {
        // Focus is requested first so the input method has the EditText as its target before it is
        // asked to show.
        et.requestFocus()
        val inputManager = ct.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }
    // 模拟一次点击：按下后500毫秒抬起
    fun simulateTouch(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Both events share the coordinates; the up event is stamped 500 ms later but is delivered
        // right away, and calling onTouchEvent directly skips dispatchTouchEvent and any
        // OnTouchListener.
        val downEvent: MotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)
        val upEvent: MotionEvent = MotionEvent.obtain(now + 500, now + 500, MotionEvent.ACTION_UP,x, y, 0)
        view.onTouchEvent(downEvent)
        view.onTouchEvent(upEvent)
    }
}
