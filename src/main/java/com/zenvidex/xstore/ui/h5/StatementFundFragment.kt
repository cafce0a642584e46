/*
 * Shows one client's capital-flow page in a web view. The page address is built from a base mobile
 * URL, the client id, the type, the login token and the status-bar height. Arguments from
 * newInstance are read in onCreate, and views are bound in initViews. Overridden hooks post bus
 * events, route to detail screens or open payment screens. A home-tab subscription, started in
 * getLayoutId and disposed in onDestroy, rebuilds the address and reloads it after a token change.
 */
package com.zenvidex.xstore.ui.h5

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountH5Activity
import com.kotlin.settingcenter.ui.setting.pay.PaymentInfoActivity
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.MainApplication
import com.zenvidex.xstore.ui.base.BaseTcWebViewFragment
import com.tencent.smtt.sdk.WebView
import com.kotlin.base.widgets.keyboard.DisplayUtils
import kotlinx.coroutines.launch
import io.reactivex.rxjava3.disposables.Disposable
import org.jetbrains.anko.support.v4.startActivity

/**
 * 运营报告-资金
 */
class StatementFundFragment : BaseTcWebViewFragment() {

    private lateinit var layoutFrame: FrameLayout
    /**
     * Holds the single HomeTabStatusEvent subscription; it is replaced on each subscribe and
     * disposed in onDestroy.
     */
    private var tabStatusDisposable: Disposable? = null
    override fun initWebView() {
        // webView is lateinit, so initViews must have run before this or access throws.
        mWebView = webView
    }

    /**
     * -1 is the default until onCreate copies the values from the fragment arguments.
     */
    var clientUserId: Long = -1
    var type:Int = -1
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getLong returns 0 for a missing key, so -1 stays only when there are no arguments
        // at all.
        clientUserId = arguments?.getLong(clientUserIdKey)?:-1

        type = arguments?.getInt(typeKey)?:-1
    }
    private lateinit var webView: WebView
    private lateinit var headerBar: TabLayoutMarketHeaderBar
    private lateinit var preLayout: RelativeLayout
    override fun initViews(view: View) {
        webView = view.findViewById(R.id.webView)
        headerBar = view.findViewById(R.id.mHeaderBar)
        preLayout = view.findViewById(R.id.pre_layout)
        layoutFrame = view.findViewById(R.id.layout)
    }

    override fun getUrl(): String {

        // A status-bar height of zero or less is sent as 0, so the page never gets a negative
        // height.
        val height = if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0)
            DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) else 0
        // For example, clientUserId 42 and type 1 give
        // ".../capital/flow/42?from=android&type=1&token=…&height=…"; the stored url is later
        // compared against in isAndroidUrl.
        url = "${BaseConstant.mobileUrl}capital/flow/$clientUserId" +
                "?from=android&type=$type&token=${getToken()}&height=$height"
        return url
    }

    override fun onPageLoaded() {
        // Hides the placeholder layout after the first load; later loads skip this because it is
        // no longer shown.
        if (preLayout.isShown) {
            preLayout.setVisibleOrGone(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        tabStatusDisposable?.dispose()
        tabStatusDisposable = null
        // Drops any other bus subscriptions registered for this fragment after the tab
        // subscription is gone.
        Bus.removeSubscriptions(this)
    }

    override fun getLayoutId(): Int {
        // Subscribes here, so each call replaces the previous subscription rather than adding
        // another one.
        subscribeHomeTabStatus()
        return R.layout.fragment_h5_statement_fund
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

    override fun onCustomDetail(clientId: String?,type :Int) {
        launch {
            // Type 2 opens the supplier detail and any other value opens the client detail; both
            // routes pass from-type 1.
            if(type == 2){
                ARouter.getInstance().build("/supplier/detail")
                    .withString("clientId", clientId)
                    .withInt(BaseConstant.FROM_TYPE_KEY, 1)
                    .navigation()
            }else{
                ARouter.getInstance().build("/client/detail")
                    .withString("clientId", clientId)
                    .withInt(BaseConstant.FROM_TYPE_KEY, 1)
                    .navigation()
            }

        }
    }

    override fun openOrderDetail(orderId: Long) {
        startActivity<OrderDetailActivity>("ORDERID" to orderId,
                "ORDERTYPE" to OrderDetailActivity.orderType)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads each time the fragment is shown again, so the page content is fetched anew.
        if (!hidden) {
            mWebView.reload()
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key only when the web view has history and the current page is not the
        // starting page; returning false leaves the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            if (!isAndroidUrl()) {
                mWebView.goBack() //goBack()表示返回WebView的上一页面
                return true
            }
        }
        return false
    }

    override fun onPaymentAccountOpen(type:Int) {
        // Type 1 opens the payment info screen; every other value opens the account-opening page.
        if(type ==1){
            startActivity<PaymentInfoActivity>()
        }else{
            startActivity<OpenPaymentAccountH5Activity>()
        }
    }

    private fun isAndroidUrl(): Boolean {
        val currentUrl = mWebView.url
        // A page counts as the starting page if its address carries from=android or equals the
        // last built url.
        return currentUrl.contains("from=android") || currentUrl == url
    }

    private fun subscribeHomeTabStatus() {
        // Disposing first keeps at most one live subscription.
        tabStatusDisposable?.dispose()
        tabStatusDisposable = Bus.bus.ofType(HomeTabStatusEvent::class.java)
                .subscribe {
                    handleHomeTabStatus(it)
                }
    }

    private fun handleHomeTabStatus(event: HomeTabStatusEvent) {
        // Only a token change reported for the All tab triggers a rebuild; other events are
        // ignored.
        if (HomeTabType.All == event.homeTabType && event.tokenChage) {
            reloadStatementUrl()
        }
    }

    fun reloadStatementUrl() {
        val height = if (DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) > 0)
            DisplayUtils.getStatusBarHeight(MainApplication.instance.appContext) else 0
        url = "${BaseConstant.mobileUrl}capital/flow/$clientUserId" +
                "?from=android&type=$type&token=${getToken()}&height=$height"
        // Clears the back history so back navigation doesn't return to pages loaded under the old
        // token.
        mWebView.clearHistory()
        mWebView.loadUrl(url)
    }

    companion object {
        const val clientUserIdKey = "clientUserId"
        const val typeKey = "type"

        /**
         * Stores both values as arguments so that onCreate can read them back.
         */
        fun newInstance(clientUserId: Long, type: Int ): StatementFundFragment {
            return StatementFundFragment().apply {
                arguments = Bundle().apply {
                    putInt(typeKey, type)
                    putLong(clientUserIdKey, clientUserId)
                }
            }
        }
    }
}
