/*
 * Sends the signed-in account's identifier to Umeng analytics and to Bugly crash reports. When no
 * account is stored, it does nothing.
 */
package com.zenvidex.xstore.utils

import com.kotlin.business.utils.AccountManager
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent

/**
 * 已登录时，以手机号（为空时用 userId）作为友盟与 Bugly 的用户标识。
 */
object UserTracker {

    fun syncUserProfile() {
        if (!AccountManager.hasAccountInfo()) return
        // An empty mobile falls back to userId. If userId is null too, nothing is sent.
        val id = AccountManager.accountInfoBean.mobile?.takeIf { it.isNotEmpty() }
            ?: AccountManager.accountInfoBean.userId
        if (id != null) {
            MobclickAgent.onProfileSignIn(id)
            CrashReport.setUserId(id)
        }
    }
}
