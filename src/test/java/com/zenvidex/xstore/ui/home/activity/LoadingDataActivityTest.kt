/*
 * Runs LoadingDataActivity under Robolectric against a StubServer started before each test, with
 * the gateway, passport and mobile base URLs all pointed at it and ARouter initialised in debug
 * mode, then destroyed after each test. The test logs a phone account in through the send-code and
 * check-code calls and saves the login. It then posts an inventorySetting whose
 * displayAvailableInventory is an empty object, which the test expects to make a preload fail. It
 * runs the screen until it finishes and navigates, and checks the toast, the login destination and
 * that the session is gone. A finally block writes "{}" back to the setting even when an assertion
 * fails.
 */
package com.zenvidex.xstore.ui.home.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.login.isLoggedIn
import app.service.impl2.UserServiceImpl
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.respository.LoginRegisterRepository
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.utils.UserLoginHelper
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import testing.Wait
import testing.Wait.await
import java.net.HttpURLConnection
import java.net.URL

/** The loading screen's eight preloads against the stand-in server: one fails and it logs out (StartJobsTest goes home through it). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class LoadingDataActivityTest {
    private lateinit var server: String

    @Before
    fun setUp() {
        // a fresh server (its clock and data as on first run) on the port the app's repositories already know
        val port = StubServer.start(Integer.getInteger("stub.server.port", 0))
        // Recording the port makes the next setUp's Integer.getInteger return it instead of 0, so
        // every test in the same JVM starts the server on one port.
        System.setProperty("stub.server.port", port.toString())
        // The trailing slash matters because request paths are appended without a leading one, as
        // in saveInventorySetting.
        server = "http://127.0.0.1:$port/"
        BaseConstant.gatewayUrl = server
        BaseConstant.passportUrl = server
        BaseConstant.mobileUrl = server
        // Debug mode has to be switched on before init to take effect.
        ARouter.openDebug()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // ARouter allows destroy only in debug mode, which is why setUp calls openDebug; clearing
        // it lets the next setUp's init run again.
        ARouter.getInstance().destroy()
    }

    /**
     * The check-code call uses the code the server recorded for this phone on the send-code call.
     * The LoginInfo is saved through UserLoginHelper so the app code sees a logged-in user.
     */
    private fun logIn(): LoginInfo {
        val service = UserServiceImpl().apply { repository = LoginRegisterRepository() }
        val phone = "13800000000"
        service.loginByPhone(LoginService.loginSendCode, LoginReq(phone, null, null, "yxt")).await()
        val info = service.loginByPhone(LoginService.loginCheckCode, LoginReq(phone, StubServer.get().lastSmsCode(phone), null, "yxt")).await()
        UserLoginHelper.saveLoginInfo(info)
        return info
    }

    /**
     * Joins the text of every TextView under the view with spaces, depth first. Children that show
     * no text add an empty part, so a group holding a TextView "a", an ImageView and a TextView
     * "b" gives "a  b".
     */
    private fun texts(view: View?): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /**
     * Reads the shadow's text field by reflection; a toast built from a custom view has no text
     * there, so its view's texts are used instead.
     */
    private fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .map { t -> ReflectionHelpers.getField<CharSequence?>(shadowOf(t), "text")?.toString() ?: texts(t.view) }

    /** Runs the loading screen until it finishes and navigates; where it went (a started screen, or the route ARouter reported missing). */
    private fun load(): String {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(LoadingDataActivity::class.java).setup().get()
        Wait.until("loading's navigation") {
            // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
            // returns it. The "no route matched" toast is what ARouter shows in debug mode when a
            // path has no route.
            activity.isFinishing && (app.peekNextStartedActivity() != null || toasts().any { it.contains("no route matched") })
        }
        val started = app.nextStartedActivity
        // This gives the started screen's class name, or, when no screen was started, every toast
        // joined by newlines.
        return started?.component?.className ?: toasts().joinToString("\n")
    }

    private fun saveInventorySetting(token: String, value: String) {
        val http = URL(server + "web/config-srv/v0/company/system-inventory").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Authorization", "Bearer $token")
        http.setRequestProperty("Content-Type", "application/json")
        // Gson encodes the value as a JSON string, so "{}" is sent as
        // {"key":"inventorySetting","value":"{}"}.
        http.outputStream.use { it.write(("{\"key\":\"inventorySetting\",\"value\":" + com.google.gson.Gson().toJson(value) + "}").toByteArray()) }
        // Checking for 200 here means a rejected setup fails at this point, not later as a loading
        // result.
        assertEquals(200, http.responseCode)
    }

    @Test
    fun aFailingPreloadLogsOutToLogin() {
        // The bad setting is saved before the screen is built, so its preloads read it.
        saveInventorySetting(logIn().token, "{\"displayAvailableInventory\":{}}")
        try {
            val next = load()
            assertTrue(toasts().toString(), toasts().contains("获取数据失败，重新登录"))
            // Either the started screen's class name or the login route named in ARouter's
            // no-route toast counts as going to login.
            assertTrue(next, next.endsWith("LoginActivity") || next.contains("/userCenter/login/activity"))
            assertFalse(isLoggedIn())
        } finally {
            // The failing load logged the session out, so a new login supplies the token needed to
            // write "{}" back.
            saveInventorySetting(logIn().token, "{}")
        }
    }
}
