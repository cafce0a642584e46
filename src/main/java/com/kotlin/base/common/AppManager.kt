/*
 * Keeps a process-wide stack of Activities that callers register through pushActivity, so the app
 * can get the newest one, finish one, all, or all but one, and end the process. The single
 * instance is created lazily on first access to instance. Finishing methods both call finish on
 * each activity and drop it from the stack.
 */
package com.kotlin.base.common

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack
import kotlin.system.exitProcess

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
class AppManager private constructor() {
    /**
     * Ordered oldest to newest, so the last element is the top activity.
     */
    private val activityStack: Stack<Activity> = Stack()

    companion object {
        private val instanceLazy = lazy {
            AppManager()
        }

        val instance: AppManager by instanceLazy
    }

    fun getTopActivity(): Activity? {
        // Returns null on an empty stack, where lastElement would throw NoSuchElementException.
        return if (activityStack.isEmpty()) {
            null
        } else activityStack.lastElement()
    }

    /**
     * 退出应用程序
     */
    fun exitApp(context: Context) {
        // Activities are finished first; exitProcess(0) never returns.
        finishAllActivities()
        var activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
        activityManager.killBackgroundProcesses(context.getPackageName())
        exitProcess(0)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity) {
        activity.finish()
        // Finish runs even if the activity was never pushed; removing an absent one changes
        // nothing.
        activityStack.remove(activity)
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivities() {
        for (activity in activityStack) {
            activity.finish()
        }
        // Cleared after the loop, since removing inside the for-each would break its iterator.
        activityStack.clear()
    }

    /**
     * 结束其他Activity
     */
    fun finishOtherActivities(except: Activity) {
        for (activity in activityStack) {
            if (activity != except)
                activity.finish()
        }
        // Clearing then re-pushing leaves except as the only entry, even if it was not on the
        // stack before.
        activityStack.clear()
        pushActivity(except)
    }

    //是否包含指定Activity
    fun containsActivity(activity: Activity): Boolean {
        return activityStack.contains(activity)
    }

    fun pushActivity(activity: Activity) {
        activityStack.add(activity)
    }
}
