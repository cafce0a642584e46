package com.zenvidex.xstore.launch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.zenvidex.xstore.R
import com.zenvidex.xstore.ui.home.activity.LauncherActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app's start under Robolectric the way a user does: launcher and privacy dialog, guide, login, loading.
 * Each screen is printed (its visible texts) and, when [out] is set, saved as a PNG.
 */
class StartDriver(private val out: File? = null, private val log: (String) -> Unit = {}) {

    companion object {
        const val FIRST_PHONE = "13800000000"
        private var serverUrl: String? = null

        /** Starts the stand-in server (once per sandbox: LoginService keeps the passport URL) and sets the app's server setting to it. */
        fun pointAtServer(): String {
            val url = serverUrl ?: StubServer.get()?.baseUrl() ?: "http://127.0.0.1:${StubServer.start(0)}/"
            serverUrl = url
            BaseConstant.gatewayUrl = url
            BaseConstant.passportUrl = url
            BaseConstant.mobileUrl = url
            return url
        }
    }

    private var shots = 0

    /** Runs the main looper while [cond] is false (network answers and coroutines arrive on it), up to [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of the app's delays (Handler.postDelayed) pass. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Opens the screen an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next screen the app starts within [timeoutMs]. */
    fun openNext(timeoutMs: Long = 15000): Activity {
        var intent: Intent? = null
        check(waitFor(timeoutMs) { nextStarted()?.also { intent = it } != null }) { "no screen was started" }
        return open(intent!!)
    }

    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull((view.text?.toString() ?: "").ifBlank { view.hint?.toString() }?.trim()?.ifBlank { null })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it).joinToString(" ") }
    }

    /** Prints what the screen shows and saves its picture. */
    fun show(name: String, view: View) {
        log("[$name] " + texts(view).joinToString(" | "))
        val dir = out ?: return
        if (view.width == 0 || view.height == 0) return
        dir.mkdirs()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(dir, "%02d-%s.png".format(++shots, name))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        log("    screenshot: $file")
    }

    fun show(name: String, activity: Activity) = show(name, activity.window.decorView)

    /** Launcher with its privacy dialog; [agree] presses 同意 once its countdown ends, else 不同意. */
    fun launch(agree: Boolean = true): LauncherActivity {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        show("launcher", launcher)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val ok = dialog.findViewById<Button>(R.id.alert_btn_ok)
        check(waitFor(8000) { ok.isEnabled }) { "privacy dialog: 同意 never enabled" }
        show("privacy", dialog.window!!.decorView)
        dialog.findViewById<Button>(if (agree) R.id.alert_btn_ok else R.id.alert_btn_cancel).performClick()
        advance(3500)
        return launcher
    }

    /** Guide: pages through to the last one and presses its start button. */
    fun guide(activity: Activity) {
        show("guide", activity)
        activity.findViewById<ViewPager>(R.id.vp).currentItem = 2
        show("guide-last", activity)
        activity.findViewById<View>(R.id.start_btn).performClick()
    }

    /** Login screen: ticks the agreement and opens phone login. */
    fun chooseLogin(activity: Activity) {
        show("login", activity)
        activity.findViewById<View>(R.id.checkBtn).performClick()
        activity.findViewById<View>(R.id.login_phone_mailbox).performClick()
    }

    /**
     * Phone login: asks for a code, enters [code] (or the one the server sent) and presses 登录.
     * Returns true when the app logged in (the screen closed), false when it refused (its error is logged).
     */
    fun phoneLogin(activity: Activity, phone: String = FIRST_PHONE, code: String? = null): Boolean {
        val account = activity.findViewById<CommonEditItemView>(R.id.mAcount)
        val verify = activity.findViewById<CommonEditItemView>(R.id.mverifyCode)
        account.editText!!.setText(phone)
        val before = StubServer.get().lastSmsCode(phone)
        verify.mVerifyCodeBtn!!.performClick()
        waitFor(10000) { StubServer.get().lastSmsCode(phone).let { it != null && it != before } }
        waitFor(2000) { false }
        val entered = code ?: StubServer.get().lastSmsCode(phone) ?: ""
        verify.editText!!.setText(entered)
        show("phone-login", activity)
        ShadowToast.reset()
        activity.findViewById<Button>(R.id.mRegisterBtn).performClick()
        waitFor(10000) { activity.isFinishing || ShadowToast.getLatestToast() != null }
        log("    toast: " + lastToast())
        return activity.isFinishing
    }

    /** Loading: waits for the eight preloads; returns the path or screen it went on to. */
    fun loading(activity: Activity): Intent? {
        show("loading", activity)
        check(waitFor(30000) { activity.isFinishing }) { "loading never finished" }
        log("    toast: " + lastToast())
        return nextStarted()
    }
}
