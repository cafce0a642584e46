/*
 * Shows a help page in a web view inside webLayout and hides the preLayout placeholder once the
 * page has loaded. The page URL carries the access token and the status bar height. A
 * JsEventHandler is registered as "android" so page script can send actions back to the activity.
 * The "back" action closes the activity.
 */
package com.kotlin.settingcenter.ui.setting.about

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.ext.fadeOut
import com.kotlin.base.ui.activity.BaseAgentWebActivity
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.business.ui.JsEventHandler
import com.kotlin.settingcenter.R
import com.kotlin.base.widgets.keyboard.DisplayUtils

class HelpDocumentActivity : BaseAgentWebActivity() {

    private val layoutView by lazy { findViewById<FrameLayout>(R.id.layout) }
    private val preLayout by lazy { findViewById<RelativeLayout>(R.id.pre_layout) }
    private val tabBar by lazy { findViewById<TabLayoutMarketHeaderBar>(R.id.tabBar) }
    private val webLayout by lazy { findViewById<FrameLayout>(R.id.web_layout) }


    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
    }

    override fun getWebParent(): ViewGroup {
        return webLayout
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_h5_help
    }

    /**
     * The isShown check skips the fade when the placeholder is already hidden, so a second
     * page-load callback does nothing.
     */
    override fun onPageLoaded() {
        if (preLayout.isShown)
            preLayout.fadeOut(systemGone = false)
    }

    override fun initData() {
        // Page script calls back through the object named "android", so renaming it cuts the page
        // off from handleWebAction.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", JsEventHandler(this::handleWebAction, agentWeb, this))
    }

    /**
     * 处理web事件
     */
    private fun handleWebAction(action: String, param: String) {
        // Only "back" is handled. Any other action, and every param, is ignored.
        when (action) {
            "back" -> finish()
        }
    }


    override fun getUrl(): String? {

        // Negative values from DisplayUtils.getStatusBarHeight are sent as 0, so the height query parameter is never
        // negative.
        var height = if (DisplayUtils.getStatusBarHeight(this) > 0) DisplayUtils.getStatusBarHeight(this) else 0

        // For example, with a token t1 and a status bar height of 72, the query becomes
        // "?token=t1&height=72".
        return BaseConstant.mobileUrl + "helper/index?token=$accessToken&height=$height"
    }
}
