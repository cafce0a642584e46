package com.kotlin.ordercenter.ui.order.cashier

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.activity.BaseAgentWebActivity
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.business.ui.JsEventHandler
import com.kotlin.ordercenter.R
import com.kotlin.base.widgets.keyboard.DisplayUtils

class CommonWebViewActivity : BaseAgentWebActivity() {

    private val layout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.layout) }
    private val preLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.pre_layout) }
    private val tabBar: TabLayoutMarketHeaderBar by lazy { findViewById<TabLayoutMarketHeaderBar>(R.id.tabBar) }
    private val webLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.web_layout) }

    var accountId: String? = null

    /**
     * 获取布局
     */
    override fun getLayoutResId() = R.layout.activity_h5_common

    /**
     * 网页加载完成
     */
    override fun onPageLoaded() {
        // Hides the placeholder once the page has loaded.
        if (preLayout.isShown)
            preLayout.setVisibleOrGone(false)
    }

    /**
     * 初始化view之前需要做的事
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Stays null when the intent has no "accountId" extra; getUrl places it in the path as it
        // stands.
        accountId = intent.getStringExtra("accountId")
    }


    override fun initData() {
        // The page can close this screen two ways: the "back" action routed through
        // JsEventHandler ("android"), or JsBridge.back() below ("jsBridge"). Each needs a name of
        // its own: a second object added under a name replaces the first.
        agentWeb.getJsInterfaceHolder().addJavaObject(
            "android",
            JsEventHandler(
                { action, message ->
                    handleWebAction(action, message)
                }, agentWeb, this
            )
        )

        agentWeb.getWebCreator().getWebView().addJavascriptInterface(
            JsBridge(), "jsBridge"
        )
    }

    /**
     * 处理web端的交互
     */
    private fun handleWebAction(action: String?, message: String?) {
        // Every other action is ignored.
        when (action) {
            "back"->finish()
        }
    }


    inner class JsBridge {
        /**
         * Without this annotation the method is not callable from page scripts on current Android
         * versions.
         */
        @JavascriptInterface
        fun back() {
            finish()
        }
    }

    /**
     * height is never negative: any value of DisplayUtils.getStatusBarHeight(this) at or below zero is sent as 0.
     */
    override fun getUrl() = "${BaseConstant.mobileUrl}capital/flow/$accountId?type=2&token=${getAccessToken()}&height=${if (DisplayUtils.getStatusBarHeight(this) > 0) DisplayUtils.getStatusBarHeight(this) else 0}"

    override fun getWebParent(): ViewGroup = webLayout

}
