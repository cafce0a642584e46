/*
 * Attaches one shared permission-denied handler to the selector's gallery and camera builders.
 * When a permission is refused, it shows a toast pointing the user to system settings and answers
 * the selector's callback with false.
 */
@file:JvmName("PictureSelectorExtensionsKt")

package com.kotlin.base.utils.pictureselector

import androidx.fragment.app.Fragment
import com.kotlin.base.utils.ToastUtils
import com.luck.picture.lib.basic.PictureSelectionCameraModel
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener

/** 权限被拒绝时提示用户去设置中开启 */
private val permissionDeniedListener = OnPermissionDeniedListener { _: Fragment?, _: Array<String>?, _: Int, call: OnCallbackListener<Boolean>? ->
    ToastUtils.showMessage("请在系统设置中开启相机和存储权限")
    // A null callback is skipped; otherwise the selector is told the request was not granted.
    call?.onCall(false)
}

/**
 * Both extensions return the builder, so they can sit inside a call chain.
 */
fun PictureSelectionModel.withPermissionListeners(): PictureSelectionModel =
    setPermissionDeniedListener(permissionDeniedListener)

fun PictureSelectionCameraModel.withCameraPermissionListeners(): PictureSelectionCameraModel =
    setPermissionDeniedListener(permissionDeniedListener)
