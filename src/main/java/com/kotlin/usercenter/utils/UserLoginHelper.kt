/*
 * Writes the login token to app preferences and tells the shared RetrofitFactory to refresh its
 * access token. saveLoginInfo and clearLoginInfo both write the "KEY_SP_LOGIN" and "token" entries
 * and then refresh, while updateToken rewrites only "token" and does not refresh.
 */
package com.kotlin.usercenter.utils

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.SessionManager
import com.kotlin.usercenter.data.protocol.login.LoginInfo

object UserLoginHelper {

    fun saveLoginInfo(userInfo: LoginInfo?,switcherToken:Boolean=false) {
        // A null userInfo or null token stores an empty string, which leaves the same stored state
        // as clearLoginInfo.
        AppPrefsUtils.putString("KEY_SP_LOGIN",userInfo?.token?:"")
        AppPrefsUtils.putString("token",userInfo?.token?:"")

        refreshAccessToken(switcherToken)
    }

    fun updateToken(userInfo: LoginInfo?) {
        userInfo?.token?.run {
            // An empty token is not stored
            if (isNotEmpty()) {
                AppPrefsUtils.putString("token",userInfo.token)
            }
        }

    }

    fun clearLoginInfo() {
        AppPrefsUtils.putString("KEY_SP_LOGIN","")
        AppPrefsUtils.putString("token","")
        refreshAccessToken()
    }

    /**
     * 启动页的登录步骤结束（进入加载页或首页时）
     */
    fun clearLoginState() {
        SessionManager.getInstance().launchStep = 0
    }

    fun refreshAccessToken(switcherToken:Boolean = false){
        RetrofitFactory.instance.updateAccessToken(switcherToken)
    }

}
