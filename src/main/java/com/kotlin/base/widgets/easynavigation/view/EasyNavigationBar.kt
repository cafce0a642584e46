/*
 * Vertical layout with a FrameLayout content area on top, then a divider line, then a row of
 * equal-width tabs. The chained setters only store options; build reads them to create each tab's
 * icon, caption and hidden badge, then selects tab 0. A tab click first asks OnTabClickListener,
 * then selectTab recolours the tabs through updateTabs and swaps fragments in the content area
 * through showFragment. titles decides how many tabs there are; icon arrays and the fragment list
 * are looked up by the same index and may be shorter.
 */
package com.kotlin.base.widgets.easynavigation.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 底部导航栏 + 内容区：按链式设置页签的文字、图标、Fragment 后 build()；点页签切换内容区里显示的 Fragment
 * （切换用 FragmentManager 的 add/show/hide，已加过的 Fragment 保留状态）。
 * OnTabClickListener 返回 true 表示拦截本次切换。
 */
class EasyNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnTabClickListener {
        /** 点了没选中的页签 */
        fun onTabClickEvent(view: View, position: Int): Boolean

        /** 点了已选中的页签 */
        fun onTabReClickEvent(view: View, position: Int): Boolean
    }

    private var titles: Array<String> = arrayOf()
    private var normalIcons: IntArray = intArrayOf()
    private var selectIcons: IntArray = intArrayOf()
    private var fragments: List<Fragment> = listOf()
    private var fragmentManager: FragmentManager? = null
    private var listener: OnTabClickListener? = null
    private var textSizeSp = 12f
    private var textTopDp = 2
    private var normalTextColor = Color.parseColor("#666666")
    private var selectTextColor = Color.parseColor("#333333")
    private var normalIconTint = 0
    private var selectIconTint = 0
    private var scaleType = ImageView.ScaleType.CENTER_INSIDE
    private var iconCentered = false
    private var hideMsgPoint = false
    private var centerImageRes = 0
    private var centerTextTopMargin = 0
    /**
     * Multiplier for the centre tab's 24dp icon; values below 1 are treated as 1.
     */
    private var centerIconSize = 1
    private var backTopIcon = 0
    private var needBackTop = false
    private var lineColor = Color.parseColor("#FFE9EAEC")
    private var lineHeight = 1
    private var lineTop = 0
    private var hasPadding = false

    /**
     * Given a generated id because FragmentTransaction.add needs a container id.
     */
    private val contentLayout = FrameLayout(context).apply { id = View.generateViewId() }
    private val line = View(context)
    private val tabLayout = LinearLayout(context)
    /**
     * Filled by build with one entry per tab, in tab order; updateTabs and setMsgPointCount index
     * into these lists.
     */
    private val tabIcons = mutableListOf<ImageView>()
    private val tabTexts = mutableListOf<TextView>()
    private val msgPoints = mutableListOf<TextView>()

    /** 当前选中的页签 */
    var currentTab = -1
        private set

    init {
        orientation = VERTICAL
        // Zero height with weight 1 lets the content area take whatever height is left after the
        // line and the tab row.
        addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 1))
        // at least 56dp; taller when a tab needs it (an enlarged centre icon with its caption under it)
        tabLayout.minimumHeight = dp(56)
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The result is truncated to whole pixels.
     */
    private fun dp(v: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), resources.displayMetrics).toInt()

    /**
     * Each setter returns this for chaining and takes effect only on the next build;
     * navigationBackground is the exception and colours the tab row at once.
     */
    fun titleItems(titles: Array<String>) = apply { this.titles = titles }
    fun normalIconItems(icons: IntArray) = apply { normalIcons = icons }
    fun selectIconItems(icons: IntArray) = apply { selectIcons = icons }
    fun fragmentList(list: List<Fragment>) = apply { fragments = list }
    fun fragmentManager(manager: FragmentManager) = apply { fragmentManager = manager }
    fun setOnTabClickListener(l: OnTabClickListener) = apply { listener = l }

    /** 页签文字大小（sp） */
    fun tabTextSize(sp: Int) = apply { textSizeSp = sp.toFloat() }

    /** 文字与图标的间距（dp） */
    fun tabTextTop(dp: Int) = apply { textTopDp = dp }
    fun normalTextColor(color: Int) = apply { normalTextColor = color }
    fun selectTextColor(color: Int) = apply { selectTextColor = color }

    /** 非 0 时未选中图标染成未选中文字色 */
    fun normalIconTint(tint: Int) = apply { normalIconTint = tint }

    /** 非 0 时选中图标染成选中文字色 */
    fun selectIconTint(tint: Int) = apply { selectIconTint = tint }
    fun scaleType(type: ImageView.ScaleType) = apply { scaleType = type }
    fun navigationBackground(color: Int) = apply { tabLayout.setBackgroundColor(color) }

    /** true 时图标在页签中竖直居中并隐藏文字 */
    fun iconCentered(centered: Boolean) = apply { iconCentered = centered }
    fun hideMsgPoint(hide: Boolean) = apply { hideMsgPoint = hide }

    /** 页签数为奇数时，中间页签选中时用这张图 */
    fun centerImageRes(res: Int) = apply { centerImageRes = res }

    /** 中间页签文字与图标的间距（dp） */
    fun centerTextTopMargin(dp: Int) = apply { centerTextTopMargin = dp }

    /** 中间页签图标放大倍数 */
    fun centerIconSize(times: Int) = apply { centerIconSize = times }

    /** setNeedBackTop(true) 时第 0 个页签显示的“回到顶部”图标 */
    fun backTopIcon(res: Int) = apply { backTopIcon = res }
    fun lineColor(color: Int) = apply { lineColor = color }

    /** 分割线高度（px） */
    fun lineHeight(px: Int) = apply { lineHeight = px }

    /** 分割线与页签的间距（dp） */
    fun lineTop(dp: Int) = apply { lineTop = dp }

    /** true 时页签上下留 4dp 内边距 */
    fun hasPadding(padding: Boolean) = apply { hasPadding = padding }

    /**
     * 是否与ViewPager联动: 这里的页签直接切换 Fragment，显示的页就是可见的页，联动与否都像在 ViewPager 里一样
     * 收到可见提示（setUserVisibleHint），所以不改变行为
     */
    fun linkViewPager(link: Boolean) = apply { }

    /** 切换页签是否平滑滚动、能否左右滑动切换: 页签直接切换 Fragment，没有可滑动的页面，所以同样不改变行为 */
    fun smoothScroll(smooth: Boolean) = apply { }

    fun canScroll(scroll: Boolean) = apply { }

    /**
     * Rebuilds every tab from the current options and discards earlier tab views, badges and list
     * entries, so it can be called again after the options change.
     */
    fun build(): EasyNavigationBar {
        // The line was added with LinearLayout params in init, so the cast holds; lineTop becomes
        // the gap below the line.
        line.setBackgroundColor(lineColor)
        (line.layoutParams as LayoutParams).apply { height = lineHeight; bottomMargin = dp(lineTop) }
        tabLayout.removeAllViews()
        tabIcons.clear(); tabTexts.clear(); msgPoints.clear()
        val pad = if (hasPadding) dp(4) else 0
        titles.forEachIndexed { index, title ->
            val tab = FrameLayout(context)
            tab.setPadding(0, pad, 0, pad)
            val column = LinearLayout(context).apply {
                orientation = VERTICAL
                // In centred mode the caption is GONE and the icon is centred vertically;
                // otherwise icon and caption stack from the top.
                gravity = if (iconCentered) Gravity.CENTER else Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }
            // A centre tab exists only for an odd tab count with centerImageRes set: 5 tabs give
            // index 2, 4 tabs give none.
            val isCenter = centerImageRes != 0 && titles.size % 2 == 1 && index == titles.size / 2
            // E.g. centerIconSize 2 makes the centre icon 48dp square.
            val iconSize = dp(24) * (if (isCenter) maxOf(1, centerIconSize) else 1)
            val icon = ImageView(context).apply { scaleType = this@EasyNavigationBar.scaleType }
            column.addView(icon, LayoutParams(iconSize, iconSize))
            val text = TextView(context).apply {
                text = title
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
                visibility = if (iconCentered) GONE else VISIBLE
            }
            column.addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(if (isCenter) centerTextTopMargin else textTopDp)
            })
            tab.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val point = TextView(context).apply {
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                gravity = Gravity.CENTER
                minWidth = dp(16)
                setPadding(dp(4), 0, dp(4), 0)
                background = GradientDrawable().apply { setColor(Color.RED); cornerRadius = dp(8).toFloat() }
                visibility = GONE
            }
            // The badge is pinned top-centre and shifted 20dp right of the tab's centre line.
            tab.addView(point, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { leftMargin = dp(20) })
            tab.setOnClickListener { onTabClick(it, index) }
            // Zero width with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            tabIcons.add(icon); tabTexts.add(text); msgPoints.add(point)
        }
        // Reset so that with no titles no stale index remains; otherwise tab 0 is selected and its
        // fragment shown.
        currentTab = -1
        if (titles.isNotEmpty()) selectTab(0, true)
        return this
    }

    private fun onTabClick(view: View, index: Int) {
        // A click on the current tab goes to onTabReClickEvent and any other click to
        // onTabClickEvent; with no listener, nothing is intercepted.
        val intercept = if (index == currentTab) listener?.onTabReClickEvent(view, index) ?: false
        else listener?.onTabClickEvent(view, index) ?: false
        // When the listener returns true, the selection and the shown fragment stay unchanged.
        if (!intercept) selectTab(index, true)
    }

    /** 选中第 index 个页签；showFragment 为 true 时同时切换内容区的 Fragment */
    fun selectTab(index: Int, showFragment: Boolean) {
        // Checked against titles, not built tabs: before build, a valid index still sets
        // currentTab and shows its fragment, but updateTabs has no views to change.
        if (index !in titles.indices) return
        currentTab = index
        updateTabs()
        if (showFragment) showFragment(index)
    }

    private fun updateTabs() {
        tabIcons.forEachIndexed { i, icon ->
            val selected = i == currentTab
            val isCenter = centerImageRes != 0 && titles.size % 2 == 1 && i == titles.size / 2
            val res = when {
                // The back-to-top icon replaces tab 0's image whenever it is enabled, whether tab
                // 0 is selected or not.
                i == 0 && needBackTop && backTopIcon != 0 -> backTopIcon
                // The centre tab uses centerImageRes only when selected; when not selected it
                // falls back to normalIcons.
                selected && isCenter -> centerImageRes
                selected -> selectIcons.getOrElse(i) { 0 }
                else -> normalIcons.getOrElse(i) { 0 }
            }
            // A resource of 0, such as a missing array entry, leaves the image that is already
            // set.
            if (res != 0) icon.setImageResource(res)
            val color = if (selected) selectTextColor else normalTextColor
            val tint = if (selected) selectIconTint else normalIconTint
            // The icon is tinted with the text colour, not with the tint value; a tint of 0 clears
            // tinting so the drawable's own colours show.
            icon.imageTintList = if (tint != 0) ColorStateList.valueOf(color) else null
            tabTexts[i].setTextColor(color)
        }
    }

    private fun showFragment(index: Int) {
        // Does nothing without a manager or without a fragment at this index, so tabs can exist
        // without fragments.
        val fm = fragmentManager ?: return
        val target = fragments.getOrNull(index) ?: return
        val transaction = fm.beginTransaction()
        // Every other fragment that is already added is hidden; fragments never added stay out of
        // the container.
        fragments.forEach { if (it !== target && it.isAdded) transaction.hide(it) }
        // A fragment is added only the first time; later switches use show and hide, so fragment
        // views and state are kept.
        if (target.isAdded) transaction.show(target) else transaction.add(contentLayout.id, target)
        // Allows a switch after the host has saved its state, at the cost of this transaction not
        // being part of that saved state.
        transaction.commitAllowingStateLoss()
        // Posted because commit only schedules the transaction, so a fragment added by it is not
        // yet isAdded at this point; the target gets true and every other added fragment gets
        // false.
        post { fragments.forEach { if (it.isAdded) it.userVisibleHint = it === target } }
    }

    /** 第 index 个页签的角标数字，0 隐藏，超过 99 显示 99+ */
    fun setMsgPointCount(index: Int, count: Int) {
        val point = msgPoints.getOrNull(index) ?: return
        // The text is set even when the badge is hidden; e.g. 150 shows 99+.
        point.text = if (count > 99) "99+" else count.toString()
        // Zero, negative counts or hideMsgPoint keep the badge hidden.
        point.visibility = if (count > 0 && !hideMsgPoint) VISIBLE else GONE
    }

    /** 第 0 个页签是否显示“回到顶部”图标 */
    fun setNeedBackTop(need: Boolean) {
        needBackTop = need
        // Takes effect on tab 0's icon at once; turning it off restores the selected or normal
        // icon.
        updateTabs()
    }
}
