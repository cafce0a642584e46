/*
 * Holds the Application passed to init, which must run before appContext is read or the read
 * throws, and reads version data and process identity from the platform.
 */
package com.kotlin.base.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

/**
 * 应用信息：版本、是否主进程、全局 Context（SdkHelper 初始化时设置）
 */
object AppUtils {
    lateinit var appContext: Application
        private set

    fun init(application: Application) {
        appContext = application
    }

    fun getVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** 当前进程名等于包名即为主进程 */
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        val name = manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        // A missing process list or no entry for this pid gives null, which counts as the main
        // process.
        return name == null || name == context.packageName
    }
}
