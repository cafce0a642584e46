/*
 * Shows a token-bearing report web page in a fragment and turns its callbacks into native
 * navigation or event-bus posts. The overrides give BaseTcWebViewFragment its layout, views, web
 * view and URL. getLayoutId also subscribes to home tab events, so a token change rebuilds the URL
 * and reloads the page. onDestroy drops both the bus subscriptions and that listener. Back key
 * presses walk the web history, except on the report's top-level pages.
 */
package com.zenvidex.xstore.ui.h5

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.MainApplication
import com.zenvidex.xstore.ui.base.BaseTcWebViewFragment
import com.tencent.smtt.sdk.WebView
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class FormsFragment : BaseTcWebViewFragment() {

    private lateinit var headerBar: TabLayoutMarketHeaderBar
    private lateinit var preLayout: RelativeLayout
    private lateinit var webView: WebView
    private lateinit var container: FrameLayout
    /**
     * Dispose action for the current HomeTabStatusEvent listener. It is null before the first
     * subscription and after onDestroy.
     */
    private var homeTabUnsubscribe: (() -> Unit)? = null



    override fun initWebView() {
        // webView must already be set by initViews, or the lateinit read throws.
        this.mWebView = webView
    }


    override fun getLayoutId(): Int {
        // subscribeHomeTabEvents disposes any earlier listener first, so repeated getLayoutId
        // calls replace the subscription rather than stacking reloads.
        subscribeHomeTabEvents()
        return R.layout.fragment_h5_forms
    }

    private fun subscribeHomeTabEvents() {
        homeTabUnsubscribe?.invoke()
        val disposable = Bus.bus.ofType(HomeTabStatusEvent::class.java).subscribe {
            // Only HomeTabType.All events with tokenChage set cause a reload. Other tabs and
            // unchanged tokens are ignored.
            if (it.homeTabType == HomeTabType.All) {
                if (it.tokenChage) {
                    reloadReport()
                }
            }
        }
        homeTabUnsubscribe = { disposable.dispose() }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
        // Resetting to null after disposing keeps a later call from invoking a stale dispose.
        homeTabUnsubscribe?.invoke()
        homeTabUnsubscribe = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The page reloads each time the fragment becomes visible, so report data changed
            // while it was hidden is refreshed.
            mWebView.reload()
        }
    }

    fun reloadReport() {
        // A status bar height that is not positive becomes 0. For example, 48 is sent as
        // height=48, while 0 or -1 is sent as height=0.
        var statusbar =
            if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0) {
                DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext)
            } else {
                0
            }
        mUrl = BaseConstant.mobileUrl + "report/index?token=" + getToken() + "&height=" + statusbar

        // History is cleared first, so back navigation cannot return to pages loaded under the old
        // token.
        mWebView.clearHistory()
        mWebView.loadUrl(mUrl)
    }


    override fun getUrl(): String {
        var statusbar =
            if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0) {
                DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext)
            } else {
                0
            }
        // Builds the same URL as reloadReport. It is stored in mUrl so that isReportFlowPage can
        // recognise the start page.
        mUrl = BaseConstant.mobileUrl + "report/index?token=" + getToken()+ "&height="+ statusbar
        return mUrl
    }

    override fun onPageLoaded() {
        // Hides the placeholder once the page has loaded. The isShown check skips the call when it
        // is already hidden.
        if (preLayout.isShown) {
            preLayout.setVisibleOrGone(false)
        }
    }

    override fun onContentViewReady(contentView: View) {
        if (DisplayUtils.isNavigationBarShown(contentView.context)) {
            // Bottom padding equal to the navigation bar height keeps page content from sitting
            // under a visible navigation bar.
            contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(this))
        }
    }

    override fun initViews(layoutRootView: View) {
        webView = layoutRootView.findViewById(R.id.webView)
        headerBar = layoutRootView.findViewById(R.id.mHeaderBar)
        preLayout = layoutRootView.findViewById(R.id.pre_layout)
        container = layoutRootView.findViewById(R.id.layout)
    }

    override fun onPaymentAccountOpen(type: Int) {

    }

    override fun onCustomDetail(clientId: String?, type: Int) {
        launch {
            // Type 2 opens the supplier detail route. Any other type opens client detail, and both
            // pass the same clientId extra.
            if (type == 2) {
                ARouter.getInstance().build("/supplier/detail")
                    .withString("clientId", clientId).navigation()
            } else {
                ARouter.getInstance().build("/client/detail")
                    .withString("clientId", clientId).navigation()
            }
        }

    }

    override fun onLogout() {
        launch {
            Bus.post(LoginOutEvent())
        }
    }

    override fun onMenu() {
        launch {
            Bus.post(HomeMenuEvent())
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back press. Returning false leaves it to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            if (!isReportFlowPage()) {
                mWebView.goBack()
                return true
            }
        }
        return false
    }

    /**
     * True on the report's top-level pages, where back does not navigate inside the web view.
     */
    private fun isReportFlowPage(): Boolean {
        // Matches report/flow tabs 0 to 3, or the exact start URL held in mUrl.
        return mWebView.url.contains("report/flow?tab=0") || mWebView.url.contains("report/flow?tab=1") || mWebView.url.contains(
            "report/flow?tab=2"
        ) || mWebView.url.contains("report/flow?tab=3") || mUrl == mWebView.url
    }

    override fun openOrderDetail(orderId: Long) {
        // The order always opens as a sell order.
        requireActivity().startActivity<OrderDetailActivity>(
            "ORDERID" to orderId,
            "ORDERTYPE" to OrderDetailActivity.accessor.SELL_ORDER_TYPE
        )
    }

}
