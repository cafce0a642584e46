/*
 * Creates the IWXAPI once and stores it in WXManager.wxApi. Later calls, and calls with a null
 * context, return without changes.
 */
package com.zenvidex.xstore.wxapi

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信 API：首次使用时按 WXManager.wxAppId 创建 IWXAPI 并向微信注册（WXManager.wxApi）
 */
object WxApiHelper {

    fun initApi(context: Context?) {
        if (context == null || WXManager.wxApi != null) return
        val appId = WXManager.wxAppId ?: "YOUR_WX_APP_ID"
        // The application context keeps the stored API from holding on to the activity.
        WXManager.wxApi = WXAPIFactory.createWXAPI(context.applicationContext, appId, true).apply {
            registerApp(appId)
        }
    }
}
