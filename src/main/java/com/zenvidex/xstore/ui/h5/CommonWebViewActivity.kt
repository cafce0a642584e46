/*
 * Hosts a web page in a web view screen reached through the router path, loading the URL passed in
 * the "url" intent extra. initViews hands the layout's web view to the base class as mWebView, and
 * onKeyDown, onRestart and isUrlUnchanged dereference it with !!, so they rely on initViews having
 * run first. A placeholder layout stays visible until the base class reports the page as loaded.
 * Script calls named "back" and the header back button close the screen, and a logout request is
 * broadcast on the event bus.
 */
package com.zenvidex.xstore.ui.h5

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.zenvidex.xstore.R
import com.kotlin.business.ui.BaseTcWebViewActivity
import com.tencent.smtt.sdk.WebView
import kotlinx.coroutines.launch

@Route(path = "/main/home/common/webview")
class CommonWebViewActivity : BaseTcWebViewActivity() {

    private val layoutLazy = lazy { findViewById<FrameLayout>(R.id.layout) }

    private val preLayoutLazy = lazy { findViewById<RelativeLayout>(R.id.pre_layout) }

    private val tabBarViewLazy = lazy { findViewById<HeaderBar>(R.id.tabBarView) }

    private val webViewLazy = lazy { findViewById<WebView>(R.id.webView) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        url = intent.getStringExtra("url")
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through web history only while the current page differs from the start URL.
        // On the start page, or with no history, back finishes the activity and still returns
        // false, so the key is not reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView!!.canGoBack() && !isUrlUnchanged()) {
            mWebView!!.goBack()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the page each time the activity returns from the stopped state.
        mWebView!!.reload()
    }

    override fun onNativeInvoke(method: String?, param: String?) {
        super.onNativeInvoke(method, param)
        when (method) {
            "back" -> finish()
        }
    }

    override fun onPageLoaded() {
        if (preLayout != null && preLayout!!.isShown) {
            preLayout.setVisibleOrGone(false)
        }
    }

    private val preLayout: RelativeLayout by preLayoutLazy

    private val tabBarView: HeaderBar by tabBarViewLazy

    private val webView: WebView by webViewLazy

    private val layout: FrameLayout  by layoutLazy

    private fun isUrlUnchanged():Boolean{
        return url == mWebView!!.url
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
    }

    override fun onBackClicked() {
        finish()
    }

    override fun getTabBarView(): View {
        return  tabBarView
    }

    override fun getUrl(): String? {
        return url
    }

    override fun onPaymentAccountOpen(type: Int) {
    }

    override fun onCustomDetail(clientId: String?, type: Int) {

    }

    override fun onLogout() {
        launch {
            Bus.post(LoginOutEvent())
        }
    }

    override fun onMenu() {

    }

    override fun initViews() {
        mWebView = webView
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview_common
    }
}
