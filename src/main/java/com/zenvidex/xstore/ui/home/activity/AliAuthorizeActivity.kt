/*
 * Finishes at once with RESULT_OK, carrying is_success false, a fixed error text and action 0. The
 * caller gets a delivered result that describes a failed one-tap login.
 */
package com.zenvidex.xstore.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 本机号码一键登录/注册。运营商的号码认证服务在这里不可用：直接以失败返回（is_success 为 false），
 * 如同用户点了“其他手机号登录/注册”（action 不是 TYPE_NONE），登录页随即转到手机号验证码登录或注册。
 */
@Route(path = "/main/home/ali_authorize")
class AliAuthorizeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra("is_success", false).putExtra("error", "本机号码认证不可用，请使用手机验证码")
            .putExtra("action", 0))
        finish()
    }
}
