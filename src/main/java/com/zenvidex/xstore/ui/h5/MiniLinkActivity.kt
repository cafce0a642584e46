/*
 * Shows the WeChat mini-program setup web page in an activity built on a web-view activity base,
 * with a URL made from the mobile base URL, the token and the status bar height. Views are looked
 * up lazily and initViews hands the WebView to the base's mWebView. The back key walks the web
 * history unless the current page is a flow root; otherwise it finishes the activity. Returning to
 * a stopped activity reloads the page, logout publishes LoginOutEvent, and the remaining page
 * callbacks do nothing.
 */
package com.zenvidex.xstore.ui.h5

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.MainApplication
import com.kotlin.business.ui.BaseTcWebViewActivity
import com.tencent.smtt.sdk.WebView
import com.kotlin.base.widgets.keyboard.DisplayUtils
import kotlinx.coroutines.launch

/**
 *  小程序联联动设置
 */
@Route(path = "/main/home/min_link")
class MiniLinkActivity : BaseTcWebViewActivity() {
    /**
     * Each view is looked up on first access, so it resolves only after the layout from
     * getLayoutResId has been set.
     */
    private val layout by lazy { findViewById<FrameLayout>(R.id.layout) }
    private val pre_layout by lazy { findViewById<TextView>(R.id.pre_layout) }
    private val webView: WebView by lazy { findViewById<WebView>(R.id.webView) }
    private val tabBarView: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBarView) }
    private val web_layout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.web_layout) }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back with history away from a flow root goes back one page; back on the setup root page
        // itself finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !isReportFlowUrl()) {
            mWebView.goBack()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any other back press closes the activity, and keys other than back go to the
            // superclass.
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onRestart() {
        super.onRestart()
        // Runs when the activity returns from the stopped state, so the page refreshes after
        // another screen was on top.
        mWebView.reload()
    }

    override fun onLogout() {
        launch {
            Bus.publish(LoginOutEvent())
        }
    }

    /**
     * Back, menu, customer detail and payment account callbacks are empty here, so those page
     * requests have no effect.
     */
    override fun onBackClicked() {

    }

    override fun onMenu() {

    }

    override fun onCustomDetail(clientId: String?, type: Int) {

    }

    override fun onPaymentAccountOpen(type: Int) {

    }

    override fun initViews() {
        mWebView = webView
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_h5_mini
    }

    override fun getTabBarView(): View {
        return tabBarView
    }

    override fun onPageLoaded() {
        if (pre_layout != null && pre_layout.isShown)
            pre_layout.setVisibleOrGone(false)
    }

    /**
     * Same height rule as the fund page: DisplayUtils.getStatusBarHeight when positive, otherwise 0.
     */
    override fun getUrl(): String? {
        val height =
            if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0) DisplayUtils.getStatusBarHeight(
                MainApplication.instance.appContext
            ) else 0
        // Stored in url so that isReportFlowUrl can tell when the setup page itself is showing.
        url = BaseConstant.mobileUrl + "helper/wechatmin/setup?token=" + token + "&height=" + height
        return url
    }

    private fun isReportFlowUrl(): Boolean {
        // True for any of the four report flow tab queries, or when the current page is exactly
        // the setup URL built by getUrl.
        if (mWebView.url.contains("report/flow?tab=0") ||
            mWebView.url.contains("report/flow?tab=1") ||
            mWebView.url.contains("report/flow?tab=2") ||
            mWebView.url.contains("report/flow?tab=3") ||
            this.url == mWebView.url
        )
            return true
        else
            return false

    }
}
