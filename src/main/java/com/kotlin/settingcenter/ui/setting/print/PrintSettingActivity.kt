/*
 * Hosts three print-setting pages (Bluetooth, print box, cloud printer) in a ViewPager, with a
 * MagicIndicator tab strip bound above it. initPreData reads the "index_page" extra into
 * indexPage, and initPreViews then builds the pager, binds the indicator and jumps to that page,
 * so indexPage must already be set when initPreViews runs. titles and fragments2 are parallel
 * lists: entry i of one labels entry i of the other. Selecting page 1 or 2 triggers that
 * fragment's loading hook. finishWithResult hands a message back to the caller only when the
 * activity was opened on the cloud page.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class PrintSettingActivity : BasePrintSettingDarkThemeActivity() {
    //Tab的标题
    private var titles: MutableList<String>? = mutableListOf("蓝牙打印", "打印盒子", "云打印机")

    //索引页
    private var indexPage = 0

    private val viewPager:ViewPager by lazy{findViewById<ViewPager>(R.id.viewPager)}

    private val bluethoothFragment by lazy {
        BuleToothPrintSettingFragment()
    }

    private val printServiceFragment by lazy{
        PrintServiceSettingFragment()
    }

    private val cloudFragment by lazy{
        CloudPrintTabFragment()
    }

    /**
     * Reading the three lazy properties here creates all the fragments when the activity object is
     * constructed, not when their pages are first shown.
     */
    private var fragments2: MutableList<Fragment>? =
        mutableListOf(bluethoothFragment, printServiceFragment, cloudFragment)

    private val subHeaderBar by lazy{
        findViewById<RelativeLayout>(R.id.mSubHeaderBar)
    }

    private val magicIndicator by lazy{
        findViewById<MagicIndicator>(R.id.magic_indicator)
    }

    private val leftIcon by lazy{
        findViewById<ImageView>(R.id.mLeftIv)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A missing extra falls back to 0, the Bluetooth page.
        indexPage = intent.getIntExtra("index_page", 0)
    }

    override fun getTitleBar(): View? {
        leftIcon.setOnClickListener {
            this@PrintSettingActivity.finishPage()
        }
        return subHeaderBar
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        leftIcon.setOnClickListener {
            this@PrintSettingActivity.finishPage()
        }
        initPages()
        // Only when opened on the cloud page is cloudFragment flagged through setPendingTabSelect.
        if (indexPage == 2) {
            cloudFragment.setPendingTabSelect()
        }

    }

    private fun initPages() {
        // The adapter must be on the pager before the navigator binds to it and before
        // setCurrentItem runs.
        initViewPager()
        initNavigator()
        //选中
        setCurrentPage()
    }

    /**
     * 初始化导航
     */
    private fun initNavigator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // A null titles list gives zero tabs.
            override fun getCount(): Int = titles?.size ?: 0

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                val mDisplayImpl = DisplayUtils
                linePagerIndicator.lineWidth = mDisplayImpl.getDimensionResPixels(R.dimen.dp_28).toFloat()
                linePagerIndicator.lineHeight = mDisplayImpl.getDimensionResPixels(R.dimen.dp_3).toFloat()
                linePagerIndicator.setColors(resources.getColor(
                        R.color.theme_color_navbar_tab_indicator_blue))
                // MODE_EXACTLY draws the underline at the fixed lineWidth instead of matching each
                // title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                return linePagerIndicator
            }

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val mDisplayImpl = DisplayUtils
                val customPagerTitleView = CustomPagerTitleView(context)
                // Normal and selected colours are the same, so a selected tab differs only by text
                // size (dp_19 versus dp_18).
                customPagerTitleView.normalColor =
                        Color.parseColor("#191919")
                customPagerTitleView.selectedColor =
                        Color.parseColor("#191919")
                customPagerTitleView.text = titles?.get(position)
                customPagerTitleView.selectedSize =
                        mDisplayImpl.getDimensionResPixels(R.dimen.dp_19)
                customPagerTitleView.normalSize =
                        mDisplayImpl.getDimensionResPixels(R.dimen.dp_18)
                // Tapping a title moves the pager, which in turn reaches onPageSelected.
                customPagerTitleView.setOnClickListener { view ->
                    viewPager.currentItem = position
                }
                return customPagerTitleView
            }
        }
        // With adjust mode off, titles keep their own widths and the strip can scroll, rather than
        // splitting the width evenly.
        commonNavigator.isAdjustMode = false
        magicIndicator.navigator = commonNavigator
        // Forwards pager scroll and selection events so the indicator follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)

    }


    private fun initViewPager() {
        val tabFragmentPagerAdapter =
                TabFragmentPagerAdapter(supportFragmentManager, titles, fragments2)
        viewPager.adapter = tabFragmentPagerAdapter
        // A limit of 3 exceeds the two neighbouring pages, so all three fragments stay alive while
        // swiping.
        viewPager?.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {

            }

            // The listener is attached before setCurrentPage, so an initial jump to page 1 or 2
            // also reaches this. Page 0 has no loading hook.
            override fun onPageSelected(position: Int) {
                when (position) {
                    1 -> printServiceFragment.loadDataIfNeeded()
                    2 -> cloudFragment.loadInitData()
                    else -> {
                    }
                }
            }
        })
    }

    private fun setCurrentPage() {
        // No animation. ViewPager clamps the index to the page range, so an index_page of 5 opens
        // page 2.
        viewPager.setCurrentItem(indexPage, false)
    }

    override fun injectComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPrintSettingActivity(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_print_setting


    private fun selectFragment(key: String): Fragment? {
        var fragment: Fragment? = if (key == HOME_FRAGMENT_TAG) null else null
        if (fragments?.get(key) == null) {
            fragments?.put(key, fragment!!)
        }
        return this.currentFragment
    }


    /**
     * 结束带返回
     */
    fun finishWithResult(msg: String) {
        // From any other starting page this call does nothing, and the activity stays open.
        if (indexPage == 2) {
            val intent = Intent()
            intent.putExtra("finish_data", msg)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


}
