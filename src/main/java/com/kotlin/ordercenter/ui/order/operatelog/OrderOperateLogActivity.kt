/*
 * Hosts two tabs for one order: a payment-receipt log and an operation log, paged by a ViewPager
 * with a MagicIndicator tab bar bound to it. initPreData reads the order id from the intent and
 * pushes it into both fragments before their own loading runs. initPreViews installs the pager
 * adapter and then builds the indicator. tabTitles and fragments are matched by index, so the
 * first title labels the cashier-log fragment and the second the operation-log fragment.
 */
package com.kotlin.ordercenter.ui.order.operatelog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class OrderOperateLogActivity : BaseOrderMvpActivity() {
    /**
     * The index of the tab to select once the indicator is laid out. It stays 0, the first tab,
     * unless set before the posted selection runs, and it must be 0 or 1.
     */
    var position: Int = 0

    var orderId: Long = -1

    /**
     * Must keep the same order and count as fragments, because getCount and the pager adapter both
     * index into them.
     */
    private var tabTitles: MutableList<String>? = mutableListOf("收款记录", "操作记录")

    private val mGoodsDeatilFragment by lazy {
        OrderCashierLogFragment()
    }

    private val mOrderOperateLogFragment by lazy {
        OrderOperateLogFragment()
    }

    /**
     * Building this list in the initializer creates both lazy fragments when the activity is
     * constructed. That is why initPreData can call restoreState on them.
     */
    private var fragments: MutableList<Fragment>? = mutableListOf(mGoodsDeatilFragment, mOrderOperateLogFragment)

    private val viewPager by lazy {
        findViewById<ViewPager>(R.id.viewPager)
    }

    private val mSubHeaderBar by lazy {
        findViewById<RelativeLayout>(R.id.mSubHeaderBar)
    }

    private val magic_indicator by lazy {
        findViewById<MagicIndicator>(R.id.magic_indicator)
    }
    private val back_icon by lazy {
        findViewById<ImageView>(R.id.back_icon)
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                // MODE_EXACTLY draws the line at the fixed dp_28 width under the selected title,
                // not at the title's own width.
                return LinePagerIndicator(context).run {
                    lineWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat()
                    lineHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat()
                    setColors(Color.WHITE)
                    mode = LinePagerIndicator.MODE_EXACTLY
                    this
                }
            }

            override fun getCount(): Int {
                // A null title list gives zero tabs instead of throwing.
                return tabTitles?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Normal and selected colors and sizes are the same here, so the sliding line
                // alone marks the current tab.
                return CustomPagerTitleView(context).run {
                    setNormalColor(this@OrderOperateLogActivity.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_navbar_font))
                    setSelectedColor(this@OrderOperateLogActivity.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_navbar_font))
                    text = tabTitles?.get(index)
                    selectedSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
                    normalSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
                    // A tap on a title pages the ViewPager. ViewPagerHelper then moves the
                    // indicator to match.
                    setOnClickListener {
                        viewPager?.currentItem = index
                    }
                    this
                }
            }
        }
        // Adjust mode spreads the tabs evenly across the bar's width instead of letting it scroll.
        commonNavigator.isAdjustMode = true

        magic_indicator?.setNavigator(commonNavigator)
        // Forwards page scroll and selection events from the ViewPager to the indicator, keeping
        // the two in step.
        ViewPagerHelper.bind(magic_indicator, viewPager)

        // Select the requested tab once the navigator has been laid out
        commonNavigator.post {
            viewPager.currentItem = position
        }
    }


    private fun initViewPager() {
        val pageAdapter = TabFragmentPagerAdapter(supportFragmentManager, tabTitles, fragments)
        viewPager.adapter = pageAdapter
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them or reload their data.
        viewPager?.offscreenPageLimit = 2
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // A missing extra gives -1, and both fragments then skip their network load.
        intent?.let { intent ->
            orderId = intent.getLongExtra("ORDERID", -1L)
            // Hand the order id on to both tab fragments
            mGoodsDeatilFragment.restoreState(Bundle().apply {
                putLong("ORDERID", orderId)
            })
            mOrderOperateLogFragment.restoreState(Bundle().apply {
                putLong("ORDERID", orderId)
            })
        }

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The adapter goes in first so the pager already has pages when the indicator binds and
        // when the posted tab selection runs.
        initViewPager()
        initIndicator()
    }

    override fun initListeners() {
        back_icon.setOnClickListener {
            this@OrderOperateLogActivity.finish()
        }
    }

    override fun getLayoutResId() = R.layout.activity_order_operate_log

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

}
