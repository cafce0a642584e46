/*
 * Hosts two tabs for one order, each a fragment inside a ViewPager with a MagicIndicator tab strip
 * above it. The order id arrives as an intent extra and is pushed into both fragments before any
 * view is set up. titles and fragments are paired by index, so the first title labels the cashier
 * log fragment and the second labels the operation log fragment. initPreViews builds the pager
 * first and then binds the indicator to it, and the back icon simply finishes the activity.
 */
package com.kotlin.purchaseorder.ui.order.operatelog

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
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class OrderOperateLogActivity : BaseOrderMvpActivity() {

    /**
     * Page selected once the navigator is laid out; nothing here changes it, so the first tab
     * opens.
     */
    var currentPosition: Int = 0

    var orderId: Long = -1

    override fun initPreData(savedInstanceState: Bundle?) {

        // Both fragments get the id through initData before they are attached, which is what lets
        // their loadAsyncData pass the -1 check; without the extra both keep -1 and load nothing.
        intent?.let {
            orderId = it.getLongExtra("ORDERID", -1)
            mGoodsDeatilFragment.initData(Bundle().apply {
                putLong("ORDERID", orderId)
            })
            mOrderOperateLogFragment.initData(Bundle().apply {
                putLong("ORDERID", orderId)
            })
        }
    }

    /**
     * Must stay in the same order as fragments, since titles and pages are matched by index.
     */
    private var titles: MutableList<String>? = mutableListOf("付款记录", "操作记录")//页签名称

    private val mGoodsDeatilFragment: OrderCashierLogFragment by lazy {
        OrderCashierLogFragment()
    }

    private val mOrderOperateLogFragment: OrderOperateLogFragment by lazy {
        OrderOperateLogFragment()
    }

    /**
     * Evaluated during construction, which forces both lazy fragments into existence. It must stay
     * below the two lazy declarations, because property initializers run top to bottom and the
     * delegates would not be set yet. These same instances are the ones given the order id in
     * initPreData.
     */
    private var fragments: MutableList<Fragment>? = mutableListOf(mGoodsDeatilFragment, mOrderOperateLogFragment)


    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }

    private val mSubHeaderBar: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.mSubHeaderBar) }

    private val magic_indicator: MagicIndicator by lazy { findViewById<MagicIndicator>(R.id.magic_indicator) }

    private fun setupMagicIndicator() {
        val commonNavigator = CommonNavigator(this@OrderOperateLogActivity)
        commonNavigator.adapter = object :
            CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {


                val indicator = LinePagerIndicator(context).apply {
                    lineWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat()
                    lineHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat()
                    setColors(Color.WHITE)
                    mode = LinePagerIndicator.MODE_EXACTLY
                }
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = CustomPagerTitleView(context)
                // Normal and selected colors and sizes are identical, so the selected tab is
                // marked only by the indicator line.
                simplePagerTitleView.normalColor = resources.getColor(R.color.theme_color_navbar_font)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.theme_color_navbar_font)
                simplePagerTitleView.setText(titles?.get(index))
                simplePagerTitleView.setSelectedSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                simplePagerTitleView.setNormalSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                // Tapping a title switches the pager page; the ViewPagerHelper binding then moves
                // the indicator to match.
                simplePagerTitleView.setOnClickListener {
                    viewPager?.currentItem = index

                }


                return simplePagerTitleView
            }

            override fun getCount(): Int {
                // A null titles list yields zero tabs instead of throwing.
                return if (titles == null) 0 else titles!!.size
            }
        }
        // Adjust mode spreads the tabs evenly across the whole width of the indicator.
        commonNavigator.isAdjustMode = true

        magic_indicator?.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, viewPager)
        // Posted so the page is selected only after the navigator has been attached and laid out.
        commonNavigator.post { viewPager.currentItem = currentPosition }
    }

    private fun setupViewPager() {

        val viewPagerAdapter = TabFragmentPagerAdapter(supportFragmentManager, titles, fragments)
        viewPager.adapter = viewPagerAdapter
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy either page's views.
        viewPager?.offscreenPageLimit = 2
    }

    override fun initPreViews(savedInstanceState: Bundle?) {

        // The pager needs its adapter before the indicator is bound to it and before the posted
        // currentItem assignment runs.
        setupViewPager()
        setupMagicIndicator()
    }

    private val back_icon: ImageView by lazy { findViewById<ImageView>(R.id.back_icon) }

    override fun initListeners() {
        back_icon.setOnClickListener { finish() }
    }


    override fun getLayoutResId() = R.layout.p_activity_order_operate_log


    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderOperateLogActivity(this)
    }


}
