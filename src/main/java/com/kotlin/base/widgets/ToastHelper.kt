/*
 * Shows one message at a time in a custom toast on the main thread and keeps it visible for a
 * chosen duration. show sets the text, starts a DurationTimer and begins a loop that shows the
 * toast now and again every 3000 ms. The loop stops once idle becomes true, which the timer's
 * onFinish sets through cancel. Calls made while a message is showing only replace its text.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.kotlin.base.R
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.toast.SafeToast
import com.yhao.floatwindow.FloatWindow

/**
 * 描述：统一的Toast显示类
 *
 * @param context              上下文
 * @param yOffset              偏移量
 */
class ToastHelper(context: Context, var yOffset: Int = DisplayUtils.getScreenMetrics()[1].toInt() / 2) {
    private var timer: DurationTimer? = null
    /**
     * This flag is true when no message is showing, and scheduleLoop checks it before every
     * repeat.
     */
    private var idle: Boolean = false
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var contentView: TextView? = null
    private var toast: SafeToast? = null

    init {
        idle = true
        val view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null, false)
        contentView = view.findViewById(R.id.toast_content)
        if (toast == null) {
            toast = SafeToast(context)
        }
        // The toast is pinned to the top and pushed down by yOffset. The default is half of
        // getScreenMetrics()[1].
        toast?.setGravity(Gravity.TOP, 0, yOffset)
        toast?.duration = Toast.LENGTH_LONG
        toast?.setView(view)
    }

    /**
     * With the default 2000 ms duration, the toast shows at 0 ms and the timer cancels it at 2000
     * ms. The repeat at 3000 ms then finds idle and stops, so the toast shows once. With 7000 ms
     * it shows at 0, 3000 and 6000 ms.
     */
    private fun scheduleLoop() {
        if (idle) {
            return
        }
        handler?.post { this.showToast() }
        handler?.postDelayed({ this.repeatShow() }, 3000L)
    }

    private fun showToast() {
        toast?.show()
    }


    private fun repeatShow() {
        scheduleLoop()
    }

    fun cancel() {
        timer?.cancel()
        toast?.cancel()
        idle = true
    }

    /**
     * This also drops pending show and repeat posts, which cancel alone leaves queued.
     */
    fun release() {
        timer?.cancel()
        cancel()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * 描述：是否在主线程中
     */
    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }


    fun show(str: String, duration: Long = 2000L): ToastHelper {
        val floatWindow = FloatWindow.get()
        if (floatWindow != null && floatWindow.isShowing) {
            FloatWindow.destroy()
        }
        // Calls from other threads return without showing anything, although a showing FloatWindow
        // has already been destroyed by then.
        if (!isMainThread()) {
            return this
        }
        if (idle) {
            // An empty string while idle starts nothing.
            if (str.isNotEmpty()) {
                contentView?.text = str
                timer = DurationTimer(duration, 1000)
                timer?.start()
                idle = false
                scheduleLoop()
            }

        } else {
            //如果Toast正在显示，则更新提示消息内容，不重置显示时长
            if (str.isNotEmpty()) {
                try {
                    contentView?.text = str
                } catch (ignored: Exception) {
                }

            }
        }
        return this
    }

    inner class DurationTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            this@ToastHelper.cancel()
        }
    }

}
