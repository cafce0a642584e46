/*
 * Runs an action only when a stored login value is non-empty; otherwise it opens the login route
 * instead of running it.
 */
package app.login

import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.utils.AppPrefsUtils

/*
 * 用户登录相关的工具方法
 */

fun runIfLoggedIn(method: () -> Unit) {
    if (isLoggedIn()) {
        method.invoke()
    } else {
        ARouter.getInstance()
            .build("/userCenter/login/activity")
            .navigation()
    }
}

fun isLoggedIn(): Boolean {
    return !AppPrefsUtils.getString("KEY_SP_LOGIN").isNullOrEmpty()
}
