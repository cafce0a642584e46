package com.zenvidex.xstore.launch

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.BaseLibraryProvider
import com.kotlin.base.manager.StockManager
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.PrivacyPolicyDialog
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.business.utils.AccountManager
import com.zenvidex.xstore.ui.home.activity.HomeActivity
import com.zenvidex.xstore.ui.home.menu.ResideMenu
import com.zenvidex.xstore.ui.home.menu.ResideMenuItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import testing.Wait
import testing.onScreen
import testing.tap
import java.io.File
import java.io.FileOutputStream

/**
 * The start as a phone runs it, screen by screen, under Robolectric: the launcher activity from the manifest, the
 * privacy dialog, the guide, the login screen, phone login and the loading screen. Each next screen is the activity
 * the previous one started (its intent, as the app built it, directly or through ARouter). [show] prints what a screen
 * shows and saves its screenshot into [shots] (when given).
 */
class StartFlow(private val shots: File? = null, private val print: (String) -> Unit = { println(it) }) {
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private var shotNo = 0
    private var toastsSeen = 0
    private var toastsAtLogin = 0

    /** Starts the stand-in server (once a sandbox) and points the app's server setting at it. */
    fun pointAppAtServer(): String {
        val url = StubServer.get()?.baseUrl() ?: "http://127.0.0.1:${StubServer.start(0)}/"
        BaseConstant.gatewayUrl = url
        BaseConstant.passportUrl = url
        BaseConstant.mobileUrl = url
        // the same keys the login screen's host chooser writes
        AppPrefsUtils.putString("base_url", url)
        AppPrefsUtils.putString("base_passport_url", url)
        AppPrefsUtils.putString("base_mobile_url", url)
        print("[launch] stand-in server at $url")
        return url
    }

    /** A first start: the app's two preference files (AppPrefsUtils keeps them across tests of one sandbox) empty. */
    fun freshInstall() {
        AppPrefsUtils.clear(true)
        AppPrefsUtils.clear(false)
    }

    /** The launcher activity of the app's manifest, started the way the home screen starts it. */
    fun launch(): Activity {
        shadowOf(app).clearNextStartedActivities()
        // the platform creates the manifest's content providers before the app starts; Robolectric leaves it to us
        if (BaseLibraryProvider.appContext == null) {
            Robolectric.setupContentProvider(BaseLibraryProvider::class.java, "${app.packageName}.baselibrary")
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw IllegalStateException("the manifest names no launcher activity")
        return start(intent)
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()
        looper.idle()
        return activity
    }

    private val started = mutableListOf<ActivityController<out Activity>>()

    /** Back from [screen] to [under], the screen it covered: [under] paused and stopped, [screen] closed, [under] shown again. */
    fun back(screen: Activity, under: Activity) {
        val below = started.single { it.get() === under }
        below.pause().stop()
        screen.finish()
        closeFinished()
        below.restart().resume()
        looper.idle()
    }

    /** Destroys the started activities that have finished, as the system does once they have left the screen. */
    fun closeFinished() {
        started.filter { it.get().isFinishing }.asReversed().forEach { c -> runCatching { c.close() } }
        started.removeAll { it.get().isFinishing }
        looper.idle()
    }

    /** Closes the activities this flow started, newest first (their subscriptions and reloads end with them). */
    fun closeAll() {
        started.asReversed().forEach { c -> runCatching { c.close() } }
        started.clear()
        looper.idle()
    }

    /** The next activity the app starts, started from its intent; null when none comes within the shared wait's limit. */
    fun nextScreen(): Activity? {
        var intent: Intent? = null
        Wait.holds { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent?.let { start(it) }
    }

    // ---- the screens ----

    fun privacyDialog(): PrivacyPolicyDialog? {
        Wait.holds { ShadowDialog.getLatestDialog() is PrivacyPolicyDialog }
        return ShadowDialog.getLatestDialog() as? PrivacyPolicyDialog
    }

    /** Agrees once the dialog's countdown has ended and enabled its button. */
    fun agree(dialog: PrivacyPolicyDialog) {
        val ok = dialog.findViewById<Button>(com.kotlin.base.R.id.alert_btn_ok)
        Wait.until("the agree button's countdown") { ok.isEnabled && !ok.text.contains("(") }
        print("[launch] privacy: ${ok.text}")
        tap(ok)
    }

    fun decline(dialog: PrivacyPolicyDialog) {
        tap(dialog.findViewById<Button>(com.kotlin.base.R.id.alert_btn_cancel))
        looper.idle()
    }

    /** Pages the guide to its last page and taps the start button there. */
    fun finishGuide(guide: Activity) {
        val pager = guide.findViewById<ViewPager>(com.zenvidex.xstore.R.id.vp)
        val last = pager.adapter!!.count - 1
        for (page in 1..last) {
            pager.currentItem = page
            looper.idle()
            if (page < last) show("guide-page-${page + 1}", guide)
        }
        val start = guide.findViewById<View>(com.zenvidex.xstore.R.id.start_btn)
        Wait.until("the guide's start button") { start.visibility == View.VISIBLE }
        show("guide-last-page", guide)
        tap(start)
    }

    /** Login screen: ticks the agreement, then chooses phone login. */
    fun choosePhoneLogin(login: Activity) {
        tap(login.findViewById<View>(com.kotlin.usercenter.R.id.checkBtn))
        tap(login.findViewById<View>(com.kotlin.usercenter.R.id.login_phone_mailbox))
    }

    /** Phone login: enters the phone, asks for the SMS code, enters [code] or the code the server sent. */
    fun enterPhoneAndCode(screen: Activity, phone: String, code: String?): String {
        val account = screen.findViewById<CommonEditItemView>(com.kotlin.usercenter.R.id.mAcount)
        val verify = screen.findViewById<CommonEditItemView>(com.kotlin.usercenter.R.id.mverifyCode)
        account.editText!!.also { onScreen(it) }.setText(phone)
        looper.idle()
        val before = StubServer.get().lastSmsCode(phone)
        tap(verify.findViewById<View>(com.kotlin.base.R.id.mVerifyCodeBtn))
        Wait.until("the SMS code") { StubServer.get().lastSmsCode(phone) != null && StubServer.get().lastSmsCode(phone) != before }
        val sent = StubServer.get().lastSmsCode(phone)
        val entered = code ?: sent ?: ""
        print("[launch] SMS code sent to $phone: $sent; entering $entered")
        verify.editText!!.also { onScreen(it) }.setText(entered)
        looper.idle()
        return entered
    }

    /** Taps the login button; the next screen (loading) or null when the app refused (its message is printed). */
    fun submitLogin(screen: Activity): Activity? {
        toastsAtLogin = toasts().size
        tap(screen.findViewById<Button>(com.kotlin.usercenter.R.id.mRegisterBtn))
        var next: Intent? = null
        var shown: List<String> = emptyList()
        Wait.until("the login's answer") {
            next = shadowOf(app).nextStartedActivity
            shown = newToasts()
            next != null || (shown.isNotEmpty() && !screen.isFinishing && shown.none { it == "登录成功" })
        }
        shown.forEach { print("[launch] the app says: $it") }
        return next?.let { start(it) }
    }

    /**
     * Loading: waits until its preloads are done, it finishes and its navigation arrives; returns where it went (the
     * started activity, or the route ARouter reported it has no page for).
     */
    fun finishLoading(loading: Activity): String {
        val seen = toasts().size
        var said: List<String> = emptyList()
        Wait.until("loading's navigation") {
            // from the login on: loading may have navigated while the login's answer was being read
            said = toasts().drop(toastsAtLogin)
            loading.isFinishing && (shadowOf(app).peekNextStartedActivity() != null || said.any { it.contains("no route matched") })
        }
        said.drop(seen - toastsAtLogin).forEach { print("[launch] the app says: $it") }
        val started = shadowOf(app).nextStartedActivity
        loadingWentTo = started
        return started?.component?.className ?: said.filter { it.contains("no route matched") }
            .joinToString(" / ") { it.replace(Regex("\\s*\\n\\s*"), " ") }
    }

    /** The screen loading started (home), kept for [enterHome]. */
    var loadingWentTo: Intent? = null

    /** What the preloads left in the app's caches. */
    fun printPreloaded() {
        val account = AccountManager.accountInfoBean
        val company = AccountManager.companyInfoBean
        print("[launch] account: ${account.mobile}, store ${company.companyName} (${company.dueDays} days left), menu ${account.menu}")
        print("[launch] warehouses: ${StockManager.stockList.map { it.toString() }}")
    }

    // ---- home ----

    /** Home, started from the intent loading's navigation left, once it shows its first module. */
    fun enterHome(): HomeActivity {
        val home = start(loadingWentTo ?: error("loading started no screen")) as HomeActivity
        Wait.until("home's first module") { home.currentFragment?.isResumed == true }
        return home
    }

    /** The side menu's module entries the account's menu (account/info) lets it show. */
    fun menuEntries(home: HomeActivity): List<ResideMenuItem> = home.menuItems.orEmpty().filter { it.isNeedShow }

    /** Opens the side menu and taps [entry]: the module home shows, its fragment resumed and the menu closed. */
    fun openEntry(home: HomeActivity, entry: ResideMenuItem): Fragment {
        home.resideMenu!!.openMenu(ResideMenu.DIRECTION_LEFT)
        tap(entry)
        Wait.until("the ${entry.titleView.text} module") { home.currentFragment?.let { it.isResumed && !it.isHidden && it.view != null } == true }
        return home.currentFragment!!
    }

    // ---- printing ----

    fun show(name: String, activity: Activity) = show(name, activity.window.decorView, activity.javaClass.simpleName)

    fun show(name: String, dialog: Dialog) =
        show(name, dialog.window!!.decorView, dialog.javaClass.simpleName + if (dialog.isShowing) "" else ", not showing")

    private fun show(name: String, root: View, what: String) {
        looper.idle()
        print("== $name ($what)")
        texts(root).forEach { print("   $it") }
        shot(name, root)
    }

    /** The texts a user sees on [view]: visible text views, hints of empty fields, the page text of web views. */
    fun texts(view: View?): List<String> {
        if (view == null || view.visibility != View.VISIBLE) return emptyList()
        return when (view) {
            is EditText -> listOf(if (view.text.isNullOrEmpty()) "[${view.hint ?: ""}]" else "[${view.text}]")
            is TextView -> if (view.text.isNullOrBlank()) emptyList() else listOf(view.text.toString().trim())
            is WebView -> listOf("(page) " + pageText(view))
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    private fun pageText(web: WebView): String {
        val shadow = shadowOf(web)
        val html = shadow.lastLoadDataWithBaseURL?.data ?: shadow.lastLoadData?.data ?: shadow.lastLoadedUrl ?: ""
        val text = html.replace(Regex("(?s)<(script|style).*?</\\1>"), " ").replace(Regex("<[^>]+>"), " ")
            .replace(Regex("\\s+"), " ").trim()
        return if (text.length > 200) text.substring(0, 200) + "…" else text
    }

    private fun shot(name: String, root: View) {
        val dir = shots ?: return
        if (root.width <= 0 || root.height <= 0) {
            print("   (no screenshot: its window is not laid out)")
            return
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dir.mkdirs()
        val file = File(dir, String.format("%02d-%s.png", ++shotNo, name))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        print("   screenshot: $file")
    }

    /** Every toast shown so far (Toaster lays its text into its own view). */
    fun toasts(): List<String> {
        val all = shadowOf(app).shownToasts.map { t ->
            ReflectionHelpers.getField<CharSequence?>(shadowOf(t), "text")?.toString() ?: texts(t.view).joinToString(" ")
        }
        toastsSeen = all.size
        return all
    }

    private fun newToasts(): List<String> {
        val seen = toastsSeen
        return toasts().drop(seen)
    }
}
