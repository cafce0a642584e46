package com.kotlin.base.utils

/**
 * 隐私政策版本：prefs "phone_right_version" 等于它时，用户已同意当前版本（启动页不再弹隐私对话框，应用启动即初始化 SDK）
 */
object PhoneRightVersion {
    const val CODE = 1
}
