/*
 * Shows a client's bills in two pager tabs: a debt statement fragment and an order reconciliation
 * fragment. Both are built from the client user id in the intent. initPreData builds the fragment
 * list before initPreViews gives it to the pager adapter. The top-right icon follows the selected
 * page: the electronic statement icon on the first page and the download icon on the second, each
 * passing its click to the matching fragment. A MagicIndicator tab strip is bound to the ViewPager
 * and later moves the pager to currentPage.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.clientcenter.R
import app.config.SupportConfig
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 账单页面
 */
class StatementActivity : BaseActivity() {

    //当前选中的页面
    var currentPage = 0

    /**
     * 对账单界面
     */
    var debtStatementFragment: DebtStatementFragment?=null

    /**
     * 订单对账界面
     */
    var orderReconciliationFragment: OrderReconciliationFragment?=null

    /**
     * 账单的标题
     */
    private val titles = listOf("对账单","订单对账")
    /**
     * Filled in the same order as titles, with index 0 the statement and index 1 the order
     * reconciliation. The tab titles and onPageSelected both rely on this order.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Stays -1 when the intent has no Long extra under EXTRA_CLIENT_USER_ID, and is passed to both
     * fragments unchanged.
     */
    var clientUserId = -1L

    /**
     * These views are looked up on first use, so the first access must come after the layout is
     * set.
     */
    private val imgViewBack by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }

    private val viewPager by lazy {
        findViewById<ViewPager>(R.id.viewPager)
    }

    private val imgViewDownload by lazy {
        findViewById<ImageView>(R.id.imgViewDownload)
    }

    private val imgViewElectronicStatement by lazy {
        findViewById<ImageView>(R.id.imgViewElectronicStatement)
    }

    private val magicIndicator by lazy {
        findViewById<MagicIndicator>(R.id.magic_indicator)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        intent.getLongExtra(EXTRA_CLIENT_USER_ID, -1).also {
            clientUserId = it
        }
        debtStatementFragment=DebtStatementFragment.newInstance(clientUserId)
        orderReconciliationFragment=OrderReconciliationFragment.newInstance(clientUserId)
        fragments.add(debtStatementFragment!!)
        fragments.add(orderReconciliationFragment!!)
    }

    override fun isNavigationBarDark(): Boolean? = SupportConfig.IS_ENABLED

    override fun getLayoutResId() = R.layout.activity_statement

    /**
     * 滑动栏初始化
     */
    private fun initMagicIndicator() {
        //滑动栏
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineWidth = DisplayUtils.getDimensionResPixels(com.kotlin.goodscenter.R.dimen.dp_28).toFloat()
                indicator.lineHeight = DisplayUtils.getDimensionResPixels(com.kotlin.goodscenter.R.dimen.dp_3).toFloat()
                indicator.setColors(Color.WHITE)
                indicator.mode = 2
                return indicator
            }
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = CustomPagerTitleView(context)
                // Normal and selected colours and sizes are the same, so the selected tab is
                // marked only by the white indicator line.
                clipPagerTitleView.normalColor = resources.getColor(com.kotlin.goodscenter.R.color.theme_color_navbar_font)
                clipPagerTitleView.selectedColor =resources.getColor(com.kotlin.goodscenter.R.color.theme_color_navbar_font)
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.selectedSize = DisplayUtils.getDimensionResPixels(com.kotlin.goodscenter.R.dimen.dp_18)
                clipPagerTitleView.normalSize = DisplayUtils.getDimensionResPixels(com.kotlin.goodscenter.R.dimen.dp_18)
                // Tapping a title moves the pager, and the bound helper then updates the strip.
                clipPagerTitleView.setOnClickListener {
                    viewPager?.currentItem = index
                }
                return clipPagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        commonNavigator.isAdjustMode = true
        magicIndicator?.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
        // Posted so the pager is moved on a later main-thread pass, after the navigator has been
        // attached and bound. currentPage is 0 unless it is changed earlier.
        commonNavigator.post {
            viewPager.currentItem = currentPage
        }
    }

    /**
     * 初始化viewpager
     */
    private fun initViewPager(){
        val adapter = TabFragmentPagerAdapter(supportFragmentManager, titles,fragments)
        viewPager?.adapter = adapter
        // With only two pages, this keeps both fragments from being torn down when the user
        // switches tabs.
        viewPager.offscreenPageLimit = 2
        viewPager?.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                // Not fired for the page shown at start while it stays 0, so the first icon state
                // is whatever the views start with.
                override fun onPageSelected(position: Int) {
                    //根据不同的页面改变右上角的图片
                    if (position==0){
                        imgViewElectronicStatement.setVisibleOrGone(true)
                        imgViewDownload.setVisibleOrGone(false)
                    }else{
                        imgViewElectronicStatement.setVisibleOrGone(false)
                        imgViewDownload.setVisibleOrGone(true)
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float,positionOffsetPixels: Int) {}
            })
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            finish()
        }
        imgViewElectronicStatement.setOnClickListener {
            // A click forwards to the fragment's own method, and does nothing if that fragment
            // field is null.
            debtStatementFragment?.openElectronicStatement()
        }
        imgViewDownload.setOnClickListener {
            orderReconciliationFragment?.showDownloadDialog()
        }
        // The pager gets its adapter before the indicator strip is built and bound to it.
        initViewPager()
        initMagicIndicator()
    }

    companion object {
        /**
         * Read with getLongExtra, so the caller must put the client user id as a Long under this
         * key, or -1 is used.
         */
        const val EXTRA_CLIENT_USER_ID = "CLIENT_USER_ID"
    }

}
