package com.zenvidex.xstore.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.isLoggedIn
import com.alibaba.android.arouter.launcher.ARouter
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.CommonDialog
import com.kotlin.base.widgets.toolbar.BaseMarketHeaderBar
import com.kotlin.clientcenter.StandInSession
import com.kotlin.marketing.ui.home.MarketingHomeFragment
import com.kotlin.ordercenter.ui.cart.home.ShopScanFragment
import com.kotlin.purchasecenter.home.PurchaseHomeFragment
import com.kotlin.salescenter.home.SalesHomeFragment
import com.kotlin.settingcenter.ui.setting.about.HelpActivity
import com.kotlin.usercenter.ui.company.CompanyListSwitchFragment
import com.kotlin.usercenter.ui.logininfo.login.LoginActivity
import com.tencent.android.tpush.XGPushConfig
import com.yhao.floatwindow.FloatWindow
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import com.zenvidex.xstore.launch.ShadowQbSdk
import com.zenvidex.xstore.launch.StartFlow
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockHomeFragment
import com.zenvidex.xstore.ui.h5.FormsFragment
import com.zenvidex.xstore.ui.h5.FundFragment
import com.zenvidex.xstore.ui.home.activity.HomeActivity
import com.zenvidex.xstore.ui.home.activity.LoadingDataActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import testing.StandInRule
import testing.Wait
import testing.notWhiteOnWhite
import testing.onScreen
import testing.tap
import testing.savedPicture
import javax.imageio.ImageIO

/** Entering home (side menu, modules, drawer actions, print-job polling) and logging out (session and account expired) from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLogisticsCenter::class, ShadowQbSdk::class], instrumentedPackages = ["com.alibaba.android.arouter.core", "com.tencent.smtt.sdk.QbSdk"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeActivityTest {
    private val flow = StartFlow(print = {})
    /** Its finger's touch (tapOn) only: the class starts its own server, so this is no rule of it. */
    private val standIn = StandInRule()

    @Before
    fun setUp() {
        // a fresh server (first-run data, its own clock) on the port the app's repositories already know
        port = StubServer.start(port)
        flow.freshInstall()
        flow.pointAppAtServer()
    }

    @After
    fun tearDown() {
        flow.closeAll()
        runCatching { ARouter.getInstance().destroy() }
        StubServer.stop()
    }

    /** Launcher, privacy, guide, then [fromLogin]. */
    private fun home(): HomeActivity {
        flow.launch()
        flow.agree(flow.privacyDialog()!!)
        flow.finishGuide(flow.nextScreen()!!)
        return fromLogin(flow.nextScreen()!!)
    }

    /** The login screen, phone login with the code the server sent, loading: home. */
    private fun fromLogin(screen: Activity): HomeActivity {
        flow.choosePhoneLogin(screen)
        val login = flow.nextScreen()!!
        flow.enterPhoneAndCode(login, "13800000000", null)
        flow.finishLoading(flow.submitLogin(login) as LoadingDataActivity)
        return flow.enterHome()
    }

    /** Home was closed and the login screen opened, the session cleared. */
    private fun loggedOut(home: HomeActivity): Activity {
        val login = nextIntent()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(home.isFinishing)
        assertFalse(isLoggedIn())
        flow.closeFinished()
        // the same login screen again for each request the ended session had in flight while home was there
        shadowOf(flow.app).clearNextStartedActivities()
        return flow.start(login)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <V : View> find(root: View, cls: Class<V>): V? = if (cls.isInstance(root)) cls.cast(root)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** The menu button on the header of the module home shown (资金 and 报表 have theirs in their page, 库存's 开单 tab none). */
    private fun menuButton(v: View): View? = if (v is BaseMarketHeaderBar && v.isShown) v.leftIcon
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { menuButton(g.getChildAt(it)) } }

    /** Opens the side menu as a user does: a touch on the module home's header button, which shows on the white header. */
    private fun openMenu(home: HomeActivity) {
        if (home.resideMenu!!.isOpened()) return
        val button = menuButton(home.currentFragment!!.requireView())
        if (button == null) home.resideMenu!!.openMenu(0) else {
            Wait.until("the menu button on the white header") { notWhiteOnWhite(onScreen(button)) }
            standIn.tapOn(button)
        }
        Wait.until("the side menu") { home.resideMenu!!.isOpened() }
    }

    /** Touches the middle of the drawer action titled [title], the menu opened by [openMenu]. */
    private fun drawer(home: HomeActivity, title: String) {
        fun find(v: View): View? = if (v is TextView && v.text == title) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        openMenu(home)
        standIn.tapOn(find(home.resideMenu!!)!!)
    }

    /** The next activity the app starts (directly or through ARouter). */
    private fun nextIntent(): Intent {
        var intent: Intent? = null
        Wait.until("the next screen") { intent = shadowOf(flow.app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The next activity's class name. */
    private fun next(): String = nextIntent().component!!.className.substringAfterLast('.')

    @Test
    fun homeShowsTheAllowedModulesAndDrawerActions() {
        val home = home()
        // entering home registered this install's push token, with the device's name, at the server
        val token = XGPushConfig.getToken(flow.app)
        Wait.until("the push device") { token.isNotEmpty() && StubServer.get().pushDeviceName(token) != null }
        assertEquals("${Build.BRAND}_${Build.MODEL}", StubServer.get().pushDeviceName(token))
        // the first-run owner's menu allows every module, in the menu's order; a touch on the middle of each opens its module's home
        val entries = flow.menuEntries(home)
        assertEquals(listOf("销售", "采购", "库存", "资金", "报表", "营销"), entries.map { it.titleView.text.toString() })
        assertTrue(home.currentFragment is SalesHomeFragment)
        val modules = entries.map { entry ->
            openMenu(home)
            standIn.tapOn(entry)
            Wait.until("the ${entry.titleView.text} module") { home.currentFragment?.let { it.isResumed && !it.isHidden && it.view != null } == true }
            home.currentFragment!!.javaClass
        }
        assertEquals(listOf(SalesHomeFragment::class.java, PurchaseHomeFragment::class.java, StockHomeFragment::class.java,
                FundFragment::class.java, FormsFragment::class.java, MarketingHomeFragment::class.java), modules)
        assertFalse(home.resideMenu!!.isOpened())
        // a marketing screen and back: home stays on marketing (a module switch is no change of account to reload)
        val marketing = home.currentFragment as MarketingHomeFragment
        tap(marketing.requireView().findViewById<View>(com.kotlin.marketing.R.id.clientPromotion))
        assertFalse("a module switch asked home to reload the account", home.isNeedReload())
        flow.back(flow.start(nextIntent()), home)
        assertTrue(home.currentFragment is MarketingHomeFragment)
        assertTrue(texts(home.resideMenu!!).containsAll(listOf("13800000000", "门店二维码", "账户信息", "设置", "帮助", "切换门店")))

        drawer(home, "账户信息")
        assertEquals("UserAccountInfoActivity", next())
        drawer(home, "设置")
        assertEquals("SettingHomeActivity", next())
        drawer(home, "帮助")
        val help = nextIntent().also { assertEquals(HelpActivity::class.java.name, it.component!!.className) }
        // 意见反馈 (it asks for the contacts first): the feedback SDK's page, which says its service can't be reached here
        shadowOf(flow.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        tap(flow.start(help).findViewById<View>(com.kotlin.settingcenter.R.id.fadeBack_btn))
        assertEquals("FeedbackActivity", flow.start(nextIntent()).javaClass.simpleName)
        Wait.until("the feedback service's error") { flow.toasts().contains("ErrMsg is: 无法连接意见反馈服务") }
        standIn.tapOn(home.resideMenu!!.buyUserInfo)
        assertEquals("InviteRegisterMainActivity", next())
        // the store QR: the server's QR of the store, on the share card ShopScanFragment shows; 保存图片 saves the card,
        // whose QR reads as the store's page
        standIn.tapOn(home.resideMenu!!.buyqr)
        Wait.until("the store QR") { (home.supportFragmentManager.findFragmentByTag("ShopScanFragment") as? ShopScanFragment)?.isResumed == true }
        val qr = home.supportFragmentManager.findFragmentByTag("ShopScanFragment") as ShopScanFragment
        assertEquals(home.findViewById<View>(com.zenvidex.xstore.R.id.shareShowLayout1), qr.qrView)
        shadowOf(flow.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(qr.requireView().findViewById<View>(com.zenvidex.xstore.R.id.savePic))
        val card = ImageIO.read(savedPicture())
        val pixels = card.getRGB(0, 0, card.width, card.height, null, 0, card.width)
        val read = runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(card.width, card.height, pixels))),
                mapOf(DecodeHintType.TRY_HARDER to true)).text }.getOrNull()
        assertEquals(StubServer.get().baseUrl() + "share/company/" + home.accountInfo!!.companyId, read)
        qr.dismiss()

        // a cloud print job another device sent: home polls its status and shows it in the print window; the printer has
        // taken the job, so the poll ends on 打印完成, which closes the window
        StubServer.get().recordPrintersBought(3, 1)
        StandInSession.post("web/print-srv/v0/print/device-set", """{"deviceId":"P001","deviceKey":"k1"}""")
        val job = StandInSession.post("api/printer/job", """{"file":"order 1"}""").asJsonObject["jobId"].asLong
        Bus.send(PrintContentEvent(job, 1))
        Wait.until("the print done") { (FloatWindow.get()?.getView() as? ViewGroup)?.let { texts(it) } == listOf("打印完成") }

        // switch store: a second store the account opened elsewhere; choosing it switches there and loads again into home
        StandInSession.post("web/ucenter-srv/v0/company/create", """{"companyName":"第二门店"}""")
        drawer(home, "切换门店")
        var rows: RecyclerView? = null
        Wait.until("the store list") {
            val list = home.supportFragmentManager.findFragmentByTag("SelectStoreListFragment") as? CompanyListSwitchFragment
            rows = list?.dialog?.window?.decorView?.let { find(it, RecyclerView::class.java) }
            rows?.findViewHolderForAdapterPosition(1) != null
        }
        onScreen(rows!!)
        tap(rows!!.findViewHolderForAdapterPosition(1)!!.itemView)
        val loading = flow.start(nextIntent())
        assertTrue(home.isFinishing)
        flow.finishLoading(loading as LoadingDataActivity)
        val other = flow.enterHome()
        assertEquals("第二门店", other.accountInfo!!.companyName)
    }

    @Test
    fun logOutSessionEndAndAccountExpiry() {
        // log out on the account page
        var home = home()
        drawer(home, "账户信息")
        tap(flow.start(nextIntent()).findViewById<View>(com.kotlin.usercenter.R.id.tvCheckUpgrade))
        var login = loggedOut(home)

        // the session ends on the server (the account logged out elsewhere): home's next request logs it out here
        home = fromLogin(login)
        StandInSession.post("v0/logout", "{}")
        home.resideMenu!!.openMenu(0)
        login = loggedOut(home)

        // the store's trial is over: home's next store request tells the account has expired
        home = fromLogin(login)
        StubServer.get().advanceClockDays(StubServer.TRIAL_DAYS)
        flow.openEntry(home, flow.menuEntries(home)[1])
        var expired: CommonDialog? = null
        Wait.until("home's expiry dialog") {
            expired = ShadowDialog.getShownDialogs().filterIsInstance<CommonDialog>().lastOrNull { it.isShowing }
            expired?.let { texts(it.window!!.decorView).contains("您的账号已到期，请联系购买") } == true
        }
        assertTrue(isLoggedIn())
        // its one button: contact us (to buy)
        tap(expired!!.findViewById<View>(com.kotlin.base.R.id.confirm))
        val contact = flow.start(nextIntent())
        assertEquals("ContactUsActivity", contact.javaClass.simpleName)
        // it shows the store's contact though the store has expired, and takes a request to be contacted
        val seller = contact.findViewById<TextView>(com.kotlin.settingcenter.R.id.service_name)
        Wait.until("the contact details") { seller.text.toString() == "店主" }
        assertEquals("13800000000", contact.findViewById<TextView>(com.kotlin.settingcenter.R.id.service_phone).text.toString())
        tap(contact.findViewById<View>(com.kotlin.settingcenter.R.id.mContactUs))
        Wait.until("the contact request's answer") {
            ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains("已收到您的联系请求，客服将尽快与您联系") }
        }
    }

    companion object {
        /** One port for the class: the app's repositories keep the Retrofit proxies they first made. */
        private var port = 0
    }
}
