package com.zenvidex.xstore.launch

import app.login.isLoggedIn
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.usercenter.ui.logininfo.login.LoginActivity
import com.kotlin.usercenter.ui.logininfo.verify.PhoneAndEmailLoginActivity
import com.zenvidex.xstore.common.MainApplication
import com.zenvidex.xstore.ui.home.activity.GuideActivity
import com.zenvidex.xstore.ui.home.activity.LauncherActivity
import com.zenvidex.xstore.ui.home.activity.LoadingDataActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Wait
import testing.onScreen

/** The first launch (privacy, guide, login screen) and logging in (a refused code first) from the launcher activity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLogisticsCenter::class, ShadowQbSdk::class], instrumentedPackages = ["com.alibaba.android.arouter.core", "com.tencent.smtt.sdk.QbSdk"])
class StartJobsTest {
    /**
     * The no-op printer silences the flow's output, and with no screenshot directory its show
     * calls save no images.
     */
    private val flow = StartFlow(print = {})
    private val phone = "13800000000"

    @Before
    fun setUp() {
        // Clearing must come first: pointAppAtServer writes the base_url keys into these
        // preferences, and clearing afterwards would erase them.
        flow.freshInstall()
        flow.pointAppAtServer()
    }

    @After
    fun tearDown() {
        runCatching { ARouter.getInstance().destroy() }
    }

    /** Launcher -> privacy (agreed) -> guide -> login screen, as on a phone's first start. */
    private fun toLoginScreen(): LoginActivity {
        val launcher = flow.launch()
        assertTrue(launcher is LauncherActivity)
        flow.agree(flow.privacyDialog()!!)
        // nextScreen returns null when no activity starts within the wait, so the assertion
        // message then reads "null".
        val guide = flow.nextScreen()
        assertTrue("$guide", guide is GuideActivity)
        flow.finishGuide(guide!!)
        return flow.nextScreen() as LoginActivity
    }

    @Test
    fun firstLaunchGoesThroughPrivacyAndGuideToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val login = toLoginScreen()
        assertFalse(login.isFinishing)
        // the guide is seen once: its start button marks it
        assertTrue(AppPrefsUtils.getBoolean("is_guide", false))
    }

    @Test
    fun decliningThePrivacyPolicyEndsTheApp() {
        val launcher = flow.launch()
        flow.decline(flow.privacyDialog()!!)
        Wait.until("the launcher to close") { launcher.isFinishing }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(AppPrefsUtils.getBoolean("is_guide", false))
    }

    @Test
    fun logInRefusesAWrongCodeThenLoadsAndGoesHome() {
        flow.choosePhoneLogin(toLoginScreen())
        val screen = flow.nextScreen() as PhoneAndEmailLoginActivity

        val code = flow.enterPhoneAndCode(screen, phone, null)
        // Picks any code other than the one sent: a sent "0000" gives "1111", and any other code
        // gives "0000".
        val wrong = if (code == "0000") "1111" else "0000"
        screen.findViewById<com.kotlin.base.widgets.itemview.CommonEditItemView>(com.kotlin.usercenter.R.id.mverifyCode)
            .editText!!.also { onScreen(it) }.setText(wrong)
        // submitLogin returns null when a toast other than the success message appears, no
        // activity starts and the screen is not finishing.
        assertNull(flow.submitLogin(screen))
        assertFalse(screen.isFinishing)
        assertFalse(isLoggedIn())
        assertTrue(flow.toasts().toString(), flow.toasts().contains("验证码错误或已过期"))

        // The wait inside enterPhoneAndCode needs the server to send a code different from the
        // last one before this step continues.
        flow.enterPhoneAndCode(screen, phone, null)
        val loading = flow.submitLogin(screen)
        assertTrue("$loading", loading is LoadingDataActivity)
        assertTrue(isLoggedIn())
        val next = flow.finishLoading(loading!!)
        // next is the started activity's class name, or the joined "no route matched" toast text,
        // which is expected to hold the home route path.
        assertTrue(next, next.contains("/main/home/activity") || next.endsWith("HomeActivity"))
    }
}
