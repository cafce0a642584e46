/*
 * Shows a capital account web page in a web view, building its address from a base mobile URL, the
 * "userId" extra, the login token and the status bar height. The base class supplies the web view
 * wiring, and initViews must assign mWebView before the key handling and the restart reload,
 * because both dereference it with !!. Page script callbacks open an external app through a custom
 * scheme, open the native order detail screen, or broadcast a logout on the event bus. The header
 * back button reuses the hardware back logic.
 */
package com.zenvidex.xstore.ui.h5

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.MainApplication
import com.kotlin.business.ui.BaseTcWebViewActivity
import com.tencent.smtt.sdk.WebView
import com.kotlin.base.widgets.keyboard.DisplayUtils
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

@Route(path = "/main/home/dhb_hxb")
class DhbLinkActivity: BaseTcWebViewActivity() {

    private val layoutLazy = lazy { findViewById<FrameLayout>(R.id.layout) }

    private val preLayoutLazy = lazy { findViewById<TextView>(R.id.pre_layout) }

    private val webViewLazy = lazy { findViewById<WebView>(R.id.webView) }

    private val preLayout: TextView by preLayoutLazy

    private val webView: WebView by webViewLazy

    private val layout: FrameLayout  by layoutLazy

    // The start page and the report tabs do not navigate back inside the web view
    private fun isReportUrl():Boolean{
        // Here url is the value last assigned in getUrl, so the start page check matches only
        // after getUrl has built it.
        return mWebView!!.url.contains("report/flow?tab=0") || mWebView!!.url.contains("report/flow?tab=1") || mWebView!!.url.contains("report/flow?tab=2") || mWebView!!.url.contains("report/flow?tab=3") || url == mWebView!!.url
    }
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // The field keeps its null default when the extra is absent.
        intent.getStringExtra("userId")?.let { userId = it }
    }

    override fun onPaymentAccountOpen(type: Int) {
    }

    override fun onCustomDetail(clientId: String?, type: Int) {

    }
    private var userId: String? = null
    override fun getUrl(): String? {
        // The height is taken from DisplayUtils.getStatusBarHeight when that value is positive, otherwise 0.
        var height = if(DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) >0) DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) else 0
        // getUrl rebuilds and stores url on every call. For example, userId "42" and height 0 give
        // ...account?userId=42&token=...&height=0 with the current token, and a null userId is
        // written as the text null.
        url = BaseConstant.mobileUrl+"capital/relation/account?userId=$userId&token=${getToken()}&height=${height}"
        return url
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back navigates the web history unless the current page is the start page or one of the
        // report tabs. Otherwise back finishes the activity; no other key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView!!.canGoBack() && !isReportUrl()) {
            mWebView!!.goBack()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        mWebView!!.reload()
    }
    override fun onLogout() {
        launch {
            Bus.post(LoginOutEvent())
        }
    }
    override fun onJumpToDhb() {
        var uri = Uri.parse("dhb://");
        var intent = Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no app handles the scheme, startActivity throws, and the catch logs the trace and
            // shows a toast instead of crashing.
            startActivity(intent);
        }catch (e:Exception){
            e.printStackTrace()
            showContextToast("请先安装订货宝")

        }

    }

    override fun onOrderDetail(orderId: String) {
        // A non-numeric orderId becomes a null ORDERID extra because toLongOrNull returns null for
        // it.
        startActivity<OrderDetailActivity>(
            "ORDERID" to orderId.toLongOrNull(),
            "ORDERTYPE" to OrderDetailActivity.ORDER_MASTER
        )

    }
    override fun onMenu() {

    }
    override fun onPageLoaded() {
        if (preLayout != null && preLayout!!.isShown) {
            preLayout.setVisibleOrGone(false)
        }
    }

    override fun initViews() {
        mWebView = webView
    }

    override fun onBackClicked() {
        // Routes through onKeyDown so the header button follows the same history and report tab
        // rules as the hardware back key.
        onKeyDown(KeyEvent.KEYCODE_BACK,null)
    }

    override fun getTabBarView(): View? {
        return  null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_h5_dhb
    }
}
