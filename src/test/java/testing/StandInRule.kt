package testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.manager.StockManager
import com.kotlin.base.utils.SettingManager
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.AccountManager
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import androidx.fragment.app.Fragment
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer

/**
 * The screen tests' fixture: before each test the stand-in server with the first-run account logged in (all three of
 * the app's server URLs on it), the app's [orderType] (the module that is open) and ARouter; after it the activities the
 * test opened here are closed (their subscriptions and delayed reloads end with them), then ARouter, the order type and
 * the company id are reset and the server stops.
 */
class StandInRule(private val orderType: String? = null) : ExternalResource() {

    private val launched = mutableListOf<ActivityController<out Activity>>()

    override fun before() {
        StandInSession.start()
        BaseConstant.passportUrl = BaseConstant.gatewayUrl
        BaseConstant.mobileUrl = BaseConstant.gatewayUrl
        BaseConstant.orderType = orderType
        ARouter.openDebug()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    /** What the loading screen keeps (the account and its company) and preloads (settings, warehouses, stock display, amount limits). */
    fun preload() {
        val account = AccountManager.fetchAccountInfo().await()
        AccountInfoCache.saveAccountInfo(account)
        BaseConstant.userId = account.companyId.toString()
        SettingManager.requestSettingsWithRetry().await()
        StockManager.loadStockList().await()
        InventorySettingManager.loadSetting().await()
        AmountLimitManager.loadConfig().await()
    }

    /** [cls] started with [intent] as the system starts it, its posted work run: its controller, closed after the test. */
    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(cls, intent).also { launched += it }.setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /** [cls] started with [intent] as the system starts it (see [launch]). */
    fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A = launch(cls, intent).get()

    /** A finger's tap on the screen where [target] shows ([onScreen]), at [down] of its height (its middle unless given): its window routes it to the view under it. */
    fun tapOn(target: View, down: Float = 0.5f) {
        onScreen(target)
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val x = at[0] + target.width / 2f
        val y = at[1] + target.height * down
        target.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        target.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun after() {
        launched.asReversed().forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
        BaseConstant.orderType = null
        BaseConstant.userId = null
        ARouter.getInstance().destroy()
        StubServer.stop()
    }
}

/**
 * Waits until [target] shows where a finger reaches it, and fails naming it otherwise: shown, with a width and a height,
 * and, once the lists and forms around it are scrolled to it as a finger scrolls them, on its window and on the screen.
 */
fun onScreen(target: View): View {
    val name = if (target.id > 0) runCatching { target.resources.getResourceEntryName(target.id) }.getOrNull() else null
    Wait.until("${name ?: target.javaClass.simpleName} on the screen") {
        target.requestRectangleOnScreen(Rect(0, 0, target.width, target.height), true)
        val seen = Rect()
        val screen = target.resources.displayMetrics
        target.isShown && target.width > 0 && target.height > 0 && target.getGlobalVisibleRect(seen) && !seen.isEmpty &&
            seen.centerX() in 0 until minOf(target.rootView.width, screen.widthPixels) &&
            seen.centerY() in 0 until minOf(target.rootView.height, screen.heightPixels)
    }
    return target
}

/** A finger's tap on [target]: it must show on the screen ([onScreen]); then its click runs, with the work it posts. */
fun tap(target: View) {
    onScreen(target).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** What a phone's frames do to scrolling views: each view's scroller (a pager turning, a swipe menu opening) moves on. */
private fun frames(v: View) {
    v.computeScroll()
    (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { frames(g.getChildAt(it)) } }
}

/** Runs [frames] on [v]'s window until [v] has come onto the screen as its scroller stops; then it must show there. */
fun framesUntilOnScreen(v: View) {
    Wait.until("frames bringing the view on") {
        frames(v.rootView)
        val seen = Rect()
        v.getGlobalVisibleRect(seen) && seen.centerX() in 0 until v.resources.displayMetrics.widthPixels
    }
    onScreen(v)
}

/** Taps [tab], then draws [screen]'s frames as a phone does while its pager slides, until [page] has slid in where the tabs are. */
fun slideIn(screen: Activity, tab: View, page: Fragment) {
    tap(tab)
    val root = screen.window.decorView
    val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    val seen = Rect()
    Wait.until("${page.javaClass.simpleName} slid in") { root.draw(frame); page.view?.getGlobalVisibleRect(seen) == true && seen.left == 0 }
}

/** Whether [icon], drawn on white as on the white headers, shows some other colour (not white on white); run with native graphics. */
fun notWhiteOnWhite(icon: View): Boolean {
    val shot = Bitmap.createBitmap(icon.width, icon.height, Bitmap.Config.ARGB_8888).also { Canvas(it).run { drawColor(android.graphics.Color.WHITE); icon.draw(this) } }
    return (0 until icon.width * icon.height).any { shot.getPixel(it % icon.width, it / icon.width) != android.graphics.Color.WHITE }
}
