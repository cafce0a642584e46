package com.zenvidex.xstore.home

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.clientcenter.StandInSession
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.ordercenter.ui.order.cashier.PayStatusActivity
import com.kotlin.ordercenter.ui.order.cashier.CommonWebViewActivity as OrderWebViewActivity
import com.kotlin.ordercenter.ui.order.cashier.QuickReceiptReturnActivity
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import com.zenvidex.xstore.launch.ShadowQbSdk
import com.zenvidex.xstore.R
import com.zenvidex.xstore.ui.base.BaseTcWebViewFragment
import com.zenvidex.xstore.ui.h5.CommonWebViewActivity
import com.zenvidex.xstore.ui.h5.FormsFragment
import com.zenvidex.xstore.ui.h5.FundFragment
import com.zenvidex.xstore.ui.h5.MiniLinkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import testing.StandInRule
import testing.onScreen
import testing.tap
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import testing.Wait
import java.net.URL

/** The store's H5 pages: each screen loads its page from the stand-in's mobile host and hears the page's calls. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLogisticsCenter::class, ShadowQbSdk::class], instrumentedPackages = ["com.alibaba.android.arouter.core", "com.tencent.smtt.sdk.QbSdk"])
class H5PagesTest {

    /** HomeActivity's part here: the activity whose main area holds the module's fragment. */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @get:Rule val standIn = StandInRule()

    /** The mini-program setup, opened as the store settings open it: the store's page, whose logout reaches the app. */
    @Test
    fun miniProgramSetupPage() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/main/home/min_link").navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        val screen = standIn.open(MiniLinkActivity::class.java, intent)
        val system = screen.mWebView.view as android.webkit.WebView
        val url = shadowOf(system).lastLoadedUrl
        val token = AppPrefsUtils.getString(BaseConstant.TOKEN_KEY)
        assertTrue(url, url.startsWith(BaseConstant.mobileUrl + "helper/wechatmin/setup?token=$token&height="))
        val page = URL(url).readText()
        assertTrue(page, page.contains("我的门店") && page.contains("android.back()"))
        // a key other than back (a scanner's digit) leaves the page open
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1))
        assertFalse(screen.isFinishing)

        val events = ArrayList<LoginOutEvent>()
        val subscription = Bus.observe<LoginOutEvent>().subscribe { events.add(it) }
        val bridge = shadowOf(system).getJavascriptInterface("android")
        bridge.javaClass.methods.first { it.name == "logout" }.apply { isAccessible = true }.invoke(bridge, "token")
        shadowOf(Looper.getMainLooper()).idle()
        subscription.dispose()
        assertEquals(1, events.size)
    }

    /** The page a fragment's web view loaded, once it has. */
    private fun loaded(tab: BaseTcWebViewFragment): String {
        var url: String? = null
        Wait.until("the page of ${tab.javaClass.simpleName}") {
            url = tab.view?.let { shadowOf(tab.mWebView.view as android.webkit.WebView).lastLoadedUrl }
            url != null
        }
        return url!!
    }

    /** What the page's script calls on the app's bridge "android". */
    private fun call(web: Any, method: String, vararg args: Any) {
        val bridge = shadowOf(web as android.webkit.WebView).getJavascriptInterface("android")
        bridge.javaClass.methods.first { it.name == method && it.parameterCount == args.size }.apply { isAccessible = true }.invoke(bridge, *args)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The side menu's 资金 and 报表 entries, switched as HomeActivity switches its modules: the store's pages. */
    @Test
    fun fundsAndReportsTabs() {
        val clientId = StandInSession.post("web/ucenter-srv/v0/client/create",
            """{"companyName":"东街超市","name":"王五","mobile":"13900000001","status":"T"}""").asJsonObject["clientId"].asLong
        val orderId = StandInSession.order(clientId, "100", "30")
        // a later receipt of 20 settles part of the order: received in all 30 + 20, each once
        StandInSession.post("web/finance-srv/v0/client/quickReceipt", """{"paymentUserId":$clientId,"receiptAmount":2000}""")
        val token = AppPrefsUtils.getString(BaseConstant.TOKEN_KEY)

        val home = standIn.open(Host::class.java)
        val fund = FundFragment()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, fund).commit()
        val flowUrl = loaded(fund)
        assertTrue(flowUrl, flowUrl.startsWith(BaseConstant.mobileUrl + "capital/flow?token=$token&height="))
        val flow = URL(flowUrl).readText()
        assertTrue(flow, flow.contains("收入 50.00") && flow.contains("android.toOrderDetail('$orderId')"))
        // the order's row opens its detail
        call(fund.mWebView.view, "toOrderDetail", orderId)
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(orderId, detail.getLongExtra("ORDERID", -1))

        val forms = FormsFragment()
        home.supportFragmentManager.beginTransaction().hide(fund).add(android.R.id.content, forms).commitAllowingStateLoss()
        val reportUrl = loaded(forms)
        assertTrue(reportUrl, reportUrl.startsWith(BaseConstant.mobileUrl + "report/index?token=$token&height="))
        val report = URL(reportUrl).readText()
        assertTrue(report, report.contains("销售单数 1，销售额 100.00，已收 50.00，欠款 50.00"))
        // the page's menu button opens the home's side menu
        val events = ArrayList<HomeMenuEvent>()
        val subscription = Bus.observe<HomeMenuEvent>().subscribe { events.add(it) }
        call(forms.mWebView.view, "menu")
        Wait.until("the menu event") { events.size == 1 }
        subscription.dispose()
    }

    /** 资金 counts each payment once, in money, at its own time; a cancel's refund goes out at the cancel. */
    @Test
    fun fundsCountEachPaymentOnceAtItsTime() {
        val clientId = StandInSession.post("web/ucenter-srv/v0/client/create",
            """{"companyName":"南街超市","name":"孙八","mobile":"13900000003","status":"T"}""").asJsonObject["clientId"].asLong
        val ledgerId = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        // yesterday (the stand-in's clock set back): 50 received onto the balance, an order of 100 with 30 paid
        StubServer.get().advanceClockDays(-1)
        StandInSession.post("web/finance-srv/v0/client/quickReceipt", """{"paymentUserId":$clientId,"receiptAmount":5000,"receiptLedgerId":$ledgerId}""")
        val orderId = StandInSession.order(clientId, "100", "30")
        StubServer.get().advanceClockDays(1)
        // today: 10 in cash and 20 from the balance on it; an order of 40 paid, then canceled with its 40 paid back
        StandInSession.post("web/order-srv/v1/Order/Receive", """{"orderId":$orderId,"balance":20,"receive":{"amount":10,"ledgerId":$ledgerId}}""")
        val received = StandInSession.get("web/order-srv/v1/Order/OrderOperationLog?orderId=$orderId").asJsonObject["logs"].asJsonArray[0].asJsonObject["when"].asString
        val canceled = StandInSession.order(clientId, "40", "40")
        StandInSession.post("web/order-srv/v1/Order/Cancel", """{"orderId":$canceled,"receive":{"amount":-40,"ledgerId":$ledgerId}}""")

        val home = standIn.open(Host::class.java)
        val fund = FundFragment()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, fund).commit()
        val flow = URL(loaded(fund)).readText()
        // in: 50, 30, 10 and 40 (not the 20 from the balance); out: the 40 paid back; the 10 stands at its own time
        assertTrue(flow, flow.contains("收入 130.00，支出 40.00"))
        assertTrue(flow, Regex("<td>$received</td><td>销售收款 [^<]*</td><td>[^<]*</td><td>10.00</td>").containsMatchIn(flow))
    }

    /** A quick receipt's status screen opens its record (查看收款记录): the receipt the store's server made. */
    @Test
    fun receiptRecordFromPayStatus() {
        val clientId = StandInSession.post("web/ucenter-srv/v0/client/create",
            """{"companyName":"西街超市","name":"赵六","mobile":"13900000002","status":"T"}""").asJsonObject["clientId"].asLong
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/orderCenter/activity/receipt_return").withString("USERID", "$clientId")
            .withString("USERName", "赵六").withSerializable("USERINFO", Client(clientId = clientId, name = "赵六", companyName = "西街超市"))
            .navigation(app)
        val receipt = standIn.open(QuickReceiptReturnActivity::class.java, shadowOf(app).nextStartedActivity)
        Wait.until("the receipt ledger") { receipt.receiptRequest.receiptLedgerId != null }
        receipt.findViewById<EditText>(R.id.amount).also { onScreen(it) }.setText("50")
        tap(receipt.findViewById<View>(R.id.mSaveBtn))
        var status: Intent? = null
        Wait.until("the pay status screen") { status = shadowOf(receipt).nextStartedActivity; status != null }
        assertEquals(PayStatusActivity::class.java.name, status!!.component!!.className)

        val pay = standIn.open(PayStatusActivity::class.java, status)
        tap(pay.findViewById<View>(R.id.num_tipsV))
        val web = standIn.open(CommonWebViewActivity::class.java, shadowOf(app).nextStartedActivity)
        var url: String? = null
        Wait.until("the record page") { url = shadowOf(web.mWebView!!.view as android.webkit.WebView).lastLoadedUrl; url != null }
        assertTrue(url, url!!.startsWith(BaseConstant.mobileUrl + "capital/flow/${status!!.getLongExtra("accountingId", -1)}?type=2"))
        val page = URL(url).readText()
        assertTrue(page, page.contains("收款记录") && page.contains("西街超市") && page.contains("<td>50.00</td>"))
    }

    /** The web view in [v]'s views. */
    private fun webViewIn(v: View): android.webkit.WebView? = v as? android.webkit.WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    /** The order module's record screen hears its page's invoke_native('back') (the action its handler takes) and closes. */
    @Test
    fun theOrderRecordScreenClosesOnThePagesBackAction() {
        val app = RuntimeEnvironment.getApplication()
        val web = standIn.open(OrderWebViewActivity::class.java, Intent(app, OrderWebViewActivity::class.java).putExtra("accountId", "1"))
        call(webViewIn(web.window.decorView)!!, "invoke_native", "back")
        Wait.until("the screen closing") { web.isFinishing }
    }
}
