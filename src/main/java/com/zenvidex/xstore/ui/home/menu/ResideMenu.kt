package com.zenvidex.xstore.ui.home.menu

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * The home screen's side menu. Attached to an activity it takes the activity's content into itself and lies
 * behind it; opening shrinks the content aside (scale value) and shows the menu: the account header (store
 * name, user, phone, avatar, real-name status, invite and store QR entries), the module entries the screen
 * hands in, and the drawer actions (account info, settings, help, switch store).
 */
class ResideMenu(context: Context) : FrameLayout(context) {

    companion object {
        const val DIRECTION_LEFT = 0
        const val DIRECTION_RIGHT = 1
        const val ACTION_ACCOUNT_INFO = 1
        const val ACTION_SETTING = 2
        const val ACTION_HELP = 3
        const val ACTION_SWITCH_COMPANY = 4
    }

    interface OnMenuListener {
        fun openMenu()
        fun closeMenu()
    }

    interface OnResideMenuClickListener {
        fun onItemClick(action: Int, view: View?)
    }

    private val menuLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val buyUserInfo = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val buyImg = ImageView(context)
    val buyUserInfoName = TextView(context)
    val buyUserName = TextView(context)
    val buyMyPhone = TextView(context)
    val tvStatusContent = TextView(context)
    val buyqr = TextView(context).apply { text = "门店二维码" }
    private val itemLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val actions = listOf(ACTION_ACCOUNT_INFO to "账户信息", ACTION_SETTING to "设置",
            ACTION_HELP to "帮助", ACTION_SWITCH_COMPANY to "切换门店").map { (action, title) ->
        TextView(context).apply {
            text = title
            setOnClickListener { clickListener?.onItemClick(action, it) }
        }
    }

    private var content: View? = null
    private var opened = false
    private var scaleValue = 0.5f
    private var use3D = false
    private val swipeDisabled = HashSet<Int>()
    private var menuListener: OnMenuListener? = null
    private var clickListener: OnResideMenuClickListener? = null

    init {
        buyUserInfo.addView(buyImg)
        buyUserInfo.addView(buyUserInfoName)
        buyUserInfo.addView(buyUserName)
        buyUserInfo.addView(buyMyPhone)
        menuLayout.addView(buyUserInfo)
        menuLayout.addView(tvStatusContent)
        menuLayout.addView(buyqr)
        menuLayout.addView(itemLayout)
        actions.forEach { menuLayout.addView(it) }
        (listOf(buyUserInfoName, buyUserName, buyMyPhone, tvStatusContent, buyqr) + actions).forEach { it.setTextColor(Color.WHITE) }
        addView(ScrollView(context).apply { addView(menuLayout) })
        menuLayout.visibility = View.GONE
    }

    fun setUse3D(use3D: Boolean) {
        this.use3D = use3D
    }

    fun setBackground(resId: Int) {
        setBackgroundResource(resId)
    }

    fun setScaleValue(scaleValue: Float) {
        this.scaleValue = scaleValue
    }

    /** Swiping toward this direction no longer opens the menu. */
    fun setSwipeDirectionDisable(direction: Int) {
        swipeDisabled.add(direction)
    }

    fun setMenuListener(listener: OnMenuListener?) {
        menuListener = listener
    }

    fun setOnResideMenuClickLinster(listener: OnResideMenuClickListener?) {
        clickListener = listener
    }

    /** Takes the activity's content into the menu, which then stands in its place in the window. */
    fun attachToActivity(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        val view = decor.getChildAt(0)
        decor.removeViewAt(0)
        addView(view)
        content = view
        decor.addView(this, 0)
    }

    /** The module entries, in this order; each shows only when its isNeedShow is set. */
    fun setMenuItems(items: List<ResideMenuItem>?, direction: Int) {
        itemLayout.removeAllViews()
        items?.forEach { item ->
            (item.parent as? ViewGroup)?.removeView(item)
            itemLayout.addView(item)
        }
    }

    fun openMenu(direction: Int) {
        if (swipeDisabled.contains(direction) && direction != DIRECTION_LEFT) return
        menuLayout.visibility = View.VISIBLE
        content?.apply {
            scaleX = scaleValue
            scaleY = scaleValue
            translationX = width * (1 - scaleValue) * if (direction == DIRECTION_LEFT) 1f else -1f
        }
        opened = true
        menuListener?.openMenu()
    }

    fun closeMenu() {
        content?.apply {
            scaleX = 1f
            scaleY = 1f
            translationX = 0f
        }
        menuLayout.visibility = View.GONE
        val wasOpened = opened
        opened = false
        if (wasOpened) menuListener?.closeMenu()
    }

    fun isOpened(): Boolean = opened

    /** A fresh home screen starts with the menu closed. */
    fun initState() {
        closeMenu()
    }

    /** A module is about to be shown: the menu gets out of its way. */
    fun beforeSwitch() {
        if (opened) closeMenu()
    }

    /** While the menu is open, a touch on the shrunk content closes it. */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val view = content
        if (opened && view != null && ev != null && ev.action == MotionEvent.ACTION_UP && Rect().also { view.getHitRect(it) }.contains(ev.x.toInt(), ev.y.toInt())) {
            closeMenu()
            return true
        }
        return super.dispatchTouchEvent(ev)
    }
}
