package com.zenvidex.xstore.home

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.clientcenter.StandInSession
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import com.zenvidex.xstore.launch.ShadowQbSdk
import com.zenvidex.xstore.ui.h5.MiniLinkActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import java.net.URL

/** J46 (the store's H5 pages): each screen loads its page from the stand-in's mobile host and hears the page's calls. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLogisticsCenter::class, ShadowQbSdk::class], instrumentedPackages = ["com.alibaba.android.arouter.core", "com.tencent.smtt.sdk.QbSdk"])
class H5PagesTest {

    @Before
    fun login() {
        StandInSession.start()
        BaseConstant.mobileUrl = StubServer.get().baseUrl()
        ARouter.openDebug()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() {
        ARouter.getInstance().destroy()
        StubServer.stop()
    }

    /** The mini-program setup, opened as the store settings open it: the store's page, whose logout reaches the app. */
    @Test
    fun miniProgramSetupPage() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/main/home/min_link").navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(MiniLinkActivity::class.java, intent).setup().get()
        val system = screen.mWebView.view as android.webkit.WebView
        val url = shadowOf(system).lastLoadedUrl
        val token = AppPrefsUtils.getString2(BaseConstant.TOKEN_KEY)
        assertTrue(url, url.startsWith(BaseConstant.mobileUrl + "helper/wechatmin/setup?token=$token&height="))
        val page = URL(url).readText()
        assertTrue(page, page.contains("我的门店") && page.contains("android.back()"))

        val events = ArrayList<LoginOutEvent>()
        val subscription = Bus.observe<LoginOutEvent>().subscribe { events.add(it) }
        val bridge = shadowOf(system).getJavascriptInterface("android")
        bridge.javaClass.methods.first { it.name == "logout" }.apply { isAccessible = true }.invoke(bridge, "token")
        shadowOf(Looper.getMainLooper()).idle()
        subscription.dispose()
        assertEquals(1, events.size)
    }
}
