/*
 * Shows the capital flow web page inside a fragment built on a web-view base class, with a URL
 * made from the mobile base URL, the session token and the status bar height. A home-tab status
 * subscription on the app event bus rebuilds that URL and reloads the page when the token changes
 * on the All tab. Calls coming from the page (menu, logout, payment account, customer detail,
 * order detail) publish bus events, start activities or navigate through ARouter routes. initViews
 * must bind the lateinit views before initWebView hands the WebView to the base's mWebView. The
 * back key walks the web history except on the capital flow root pages.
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
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountH5Activity
import com.kotlin.settingcenter.ui.setting.pay.PaymentInfoActivity
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.MainApplication
import com.zenvidex.xstore.ui.base.BaseTcWebViewFragment
import com.tencent.smtt.sdk.WebView
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity

class FundFragment : BaseTcWebViewFragment() {

    private lateinit var layoutFrame: FrameLayout
    /**
     * Placeholder view shown until the first page finishes loading, then hidden by onPageLoaded.
     */
    private lateinit var pre_layout: RelativeLayout
    private lateinit var headerBar: TabLayoutMarketHeaderBar
    private lateinit var webView: WebView
    /**
     * Holds the one live home-tab subscription, which is disposed before it is replaced and again
     * in onDestroy.
     */
    private var homeTabStatusDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        // Runs whenever the layout id is requested, and each call replaces the subscription to
        // the home tab status events.
        subscribeHomeTabStatus()
        return R.layout.fragment_h5_fund
    }

    override fun onContentViewReady(contentView: View) {
        // Bottom padding equal to the navigation bar height keeps the content clear of a visible
        // navigation bar; otherwise the padding is left unchanged.
        if (DisplayUtils.isNavigationBarShown(contentView.context)) {
            contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(this))
        }
    }

    private fun subscribeHomeTabStatus() {
        // Disposing the previous subscription first means repeated calls never stack up several
        // listeners that would each trigger a reload.
        homeTabStatusDisposable?.dispose()
        homeTabStatusDisposable = Bus.bus.ofType(HomeTabStatusEvent::class.java)
            .subscribe {
                // Only an All-tab event with tokenChage set reloads the page; for example, an
                // All-tab event without a token change is ignored.
                if (it.homeTabType == HomeTabType.All && it.tokenChage)
                    reloadFlowUrl()
            }
    }

    fun reloadFlowUrl() {
        // Takes the DisplayUtils.getStatusBarHeight value when it is positive, otherwise 0. For example, -3 gives height=0.
        val height =
            if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0) DisplayUtils.getStatusBarHeight(
                MainApplication.instance.appContext
            ) else 0
        // The result is stored in the base's url, which isCapitalFlowUrl compares against; with a
        // height of 24 the URL ends in "&height=24".
        url =
            BaseConstant.mobileUrl + "capital/flow?token=" + token + "&height=" + height
        // Clearing the history means a later back press cannot return to pages loaded under the
        // old token.
        mWebView.clearHistory()
        mWebView.loadUrl(url)
    }

    private fun isCapitalFlowUrl(): Boolean {
        // The current page counts as a flow root if it contains one of the four tab queries or
        // equals the last built url; since this is a substring test, "capital/flow?tab=12" also
        // matches.
        if (mWebView.url.contains("capital/flow?tab=0") ||
            mWebView.url.contains("capital/flow?tab=1") ||
            mWebView.url.contains("capital/flow?tab=2") ||
            mWebView.url.contains("capital/flow?tab=3") ||
            mWebView.url == url
        )
            return true
        else
            return false
    }

    override fun getUrl(): String? {
        // Builds the same URL as reloadFlowUrl without loading it, and also updates url so the
        // root check stays in step.
        val height =
            if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0) DisplayUtils.getStatusBarHeight(
                MainApplication.instance.appContext
            ) else 0
        url = BaseConstant.mobileUrl + "capital/flow?token=" + token + "&height=" + height
        return url
    }


    override fun onPageLoaded() {
        if (pre_layout.isShown)
            pre_layout.setVisibleOrGone(false)
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key; for example, on capital/flow?tab=2 it returns
        // false even when there is history, leaving the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !isCapitalFlowUrl()) {
            mWebView.goBack()
            return true
        } else {
            return false
        }
    }

    override fun onMenu() {
        // Runs in a coroutine on the fragment's own scope; the menu itself is handled by whoever
        // listens for HomeMenuEvent.
        launch {
            Bus.publish(HomeMenuEvent())
        }
    }

    override fun onPaymentAccountOpen(type: Int) {
        // Type 1 opens the payment info screen; every other value opens the account-opening web
        // page.
        if (type == 1) {
            startActivity<PaymentInfoActivity>()
        } else {
            startActivity<OpenPaymentAccountH5Activity>()
        }
    }

    override fun onCustomDetail(clientId: String?, type: Int) {
        launch {
            // Type 2 routes to the supplier detail, any other type to the client detail; both
            // routes pass the clientId as given, even null, with FROM_TYPE_KEY set to 1.
            if (type == 2)
                ARouter.getInstance()
                    .build("/supplier/detail")
                    .withString("clientId", clientId)
                    .withInt(BaseConstant.FROM_TYPE_KEY, 1)
                    .navigation()
            else
                ARouter.getInstance()
                    .build("/client/detail")
                    .withString("clientId", clientId)
                    .withInt(BaseConstant.FROM_TYPE_KEY, 1)
                    .navigation()
        }
    }


    override fun openOrderDetail(orderId: Long) {
        startActivity<OrderDetailActivity>("ORDERID" to orderId, "ORDERTYPE" to OrderDetailActivity.OrderType)
    }

    override fun onLogout() {
        launch {
            Bus.publish(LoginOutEvent())
        }
    }

    override fun initWebView() {
        // Reading the lateinit webView before initViews has run throws
        // UninitializedPropertyAccessException.
        mWebView = webView
    }

    override fun initViews(view: View) {
        webView = view.findViewById(R.id.webView)
        headerBar = view.findViewById(R.id.mHeaderBar)
        pre_layout = view.findViewById(R.id.pre_layout)
        layoutFrame = view.findViewById(R.id.layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the bus subscriptions registered for this fragment, then the separately held
        // home-tab subscription.
        Bus.removeSubscriptions(this)
        homeTabStatusDisposable?.dispose()
        homeTabStatusDisposable = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads every time the fragment is shown again, for example when switching back to its
        // tab.
        if (!hidden) mWebView.reload()
    }
}
