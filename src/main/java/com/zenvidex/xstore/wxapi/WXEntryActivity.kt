/*
 * Runs WeChat authorization as its own activity. On create it registers the API and gives any
 * incoming WeChat callback intent to WXManager; otherwise it sends a SendAuth request. When WeChat
 * answers, onResp returns a result intent holding is_success, the auth code as token, and error.
 * The result code is RESULT_OK either way, so callers must read is_success. If the request cannot
 * be sent, the activity finishes at once with a failure.
 */
package com.zenvidex.xstore.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ext.showContextToast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信授权（登录、绑定微信）：向微信发送授权请求，微信回到本页时把授权码作为 token 交回调用方
 * （is_success / token，失败时 error）。微信不可达时直接报告失败。
 */
@Route(path = "/main/home/wx_authorize")
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxApiHelper.initApi(this)
        // When the intent is handled as a WeChat callback, onResp reports the outcome and no new
        // request is sent.
        if (WXManager.handleIntent(intent, this)) return
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "xstore_wx_login"
        if (!WXManager.sendBaseReq(req)) {
            finishWith(false, null, "无法连接微信，请使用手机号登录")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent see WeChat's callback, not the launch intent.
        setIntent(intent)
        WXManager.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Anything other than an OK SendAuth response counts as failure, including a null
        // response.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            finishWith(true, resp.code, null)
        } else {
            finishWith(false, null, resp?.errStr ?: "微信授权失败")
        }
    }

    private fun finishWith(success: Boolean, token: String?, error: String?) {
        error?.let { showContextToast(it) }
        // The error toast is shown before finish, and the caller gets the same text under error.
        setResult(RESULT_OK, Intent().putExtra("is_success", success).putExtra("token", token).putExtra("error", error))
        finish()
    }
}
