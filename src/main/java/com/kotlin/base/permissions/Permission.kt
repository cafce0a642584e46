/*
 * Holds the permission arrays and a request entry point built on XXPermissions. request turns
 * XXPermissions' granted and denied callbacks into one boolean result. A null context never
 * reaches the library: hasPermission returns false and request reports false at once. The string
 * constants are denial messages for callers to show.
 */
package com.kotlin.base.permissions

import android.Manifest
import android.content.Context
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * 动态权限：权限组和申请入口，结果通过 PermissionCallback 回调（全部授予为 true）
 */
object Permission {

    const val DENIED_TIP = "权限被拒绝，请在系统设置中开启"
    const val DENIED_MESSAGE = "未获得权限，无法使用该功能"
    const val logoPickDeniedTip = "未获得存储权限，无法选择店铺Logo"
    const val imagePickDeniedTip = "未获得存储权限，无法选择图片"

    val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val CALENDAR = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    val CAMERA = arrayOf(Manifest.permission.CAMERA)
    val CONTACTS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    val MICROPHONE = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Refers to the same array instance as MICROPHONE.
     */
    val AUDIO = MICROPHONE
    val PHONE = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
    val SMS = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS)
    val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Reads the BLUETOOTH enum entry's array each time it is accessed.
     */
    val bluetoothPermissions get() = PermissionEnum.BLUETOOTH.permissions

    enum class PermissionEnum(val permissions: Array<String>) {
        NOTIFICATION(arrayOf(Manifest.permission.POST_NOTIFICATIONS)),
        BLUETOOTH(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))
    }

    fun interface PermissionCallback {
        fun onPermissionResult(hasPermission: Boolean)
    }

    /**
     * Checks every permission in the group, and false is returned when context is null.
     */
    fun hasPermission(context: Context?, permission: PermissionEnum): Boolean =
        context != null && XXPermissions.isGranted(context, *permission.permissions)

    /**
     * 申请一组权限（默认存储），没有 context 时按未授予回调
     */
    fun request(context: Context?, permissions: Array<String> = STORAGE, callback: PermissionCallback?) {
        // Without a context nothing can be requested, so the callback gets false at once.
        if (context == null) {
            callback?.onPermissionResult(false)
            return
        }
        XXPermissions.with(context).permission(permissions.toList()).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                // 部分授予时等 onDenied 回调 false
                if (all) callback?.onPermissionResult(true)
            }

            // Any denial reports false, whether or not the user chose not to be asked again.
            override fun onDenied(permissions: MutableList<String>?, doNotAskAgain: Boolean) {
                callback?.onPermissionResult(false)
            }
        })
    }
}
