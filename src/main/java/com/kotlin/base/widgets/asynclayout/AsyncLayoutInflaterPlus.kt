/*
 * Defers layout inflation to a later main-thread message, and keeps one such inflater per Context
 * in a shared map. AsyncLayoutInflaterHelper.clear cancels pending work and drops every cached
 * Context.
 */
package com.kotlin.base.widgets.asynclayout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 延后加载布局：inflate 立即返回，布局在主线程下一轮消息里加载后回调 OnInflateFinishedListener
 * （不挂到 parent 上，由回调方 addView）
 */
class AsyncLayoutInflaterPlus(context: Context) {

    private val inflater = LayoutInflater.from(context)
    private val handler = Handler(Looper.getMainLooper())

    interface OnInflateFinishedListener {
        fun onInflateFinished(view: View, resId: Int, parent: ViewGroup?)
    }

    fun inflate(resId: Int, parent: ViewGroup?, listener: OnInflateFinishedListener) {
        // Inflation still runs on the main thread, just after the current message. attachToRoot is
        // false, so parent only supplies layout params.
        handler.post {
            val view = inflater.inflate(resId, parent, false)
            listener.onInflateFinished(view, resId, parent)
        }
    }

    /** 丢弃还没执行的加载 */
    fun cancel() {
        // Each instance owns its handler, so this removes only this inflater's pending inflations.
        handler.removeCallbacksAndMessages(null)
    }
}

/**
 * 每个 Context（Activity）一个 AsyncLayoutInflaterPlus
 */
object AsyncInflater {

    /**
     * Returns the cached instance when there is one, so this behaves the same as get.
     */
    fun create(context: Context): AsyncLayoutInflaterPlus = AsyncLayoutInflaterHelper.obtain(context)

    fun get(context: Context?): AsyncLayoutInflaterPlus = AsyncLayoutInflaterHelper.obtain(context!!)
}

object AsyncLayoutInflaterHelper {

    /**
     * Keys hold strong references to their Contexts until clear is called.
     */
    private val inflaters = HashMap<Context, AsyncLayoutInflaterPlus>()

    fun obtain(context: Context): AsyncLayoutInflaterPlus = inflaters.getOrPut(context) { AsyncLayoutInflaterPlus(context) }

    /** 取消所有未完成的加载并释放 Context */
    fun clear() {
        inflaters.values.forEach { it.cancel() }
        inflaters.clear()
    }
}
