/*
 * Shows a three-tab screen of company clients split by login status. Each tab is a list fragment
 * built by CompanyPromotionFactory in the init block. initPreViews sets up the header bar first,
 * then the ViewPager, then the tab indicator, which is bound to the pager. Each fragment receives
 * refreshTitle as its callback, which rebuilds the tab labels with counts taken from a Total.
 * Searches from the header bar go to the fragment at the pager's current index, and an emptied or
 * closed search clears that fragment's search.
 */
package com.kotlin.marketing.ui.company

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.adapter.ChildViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.company.LoginStatusType
import com.kotlin.marketing.data.protocol.company.Total
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CompanyPromotionActivity : BaseActivity() {

    private val viewPager: ChildViewPager by lazy { findViewById<ChildViewPager>(R.id.viewPager) } //ViewPager
    var allFragment : CompanyPromotionListFrament? = null
    var loginFragment : CompanyPromotionListFrament? = null
    var unloginFragment : CompanyPromotionListFrament? = null
    var navigator : CommonNavigator? = null //标题一览

    private var titles = arrayListOf("全部", "登录过", "未登录过")

    private var list : MutableList<Fragment>?
    private val magic_indicator: MagicIndicator by lazy { findViewById<MagicIndicator>(R.id.magic_indicator) } //标题指示器
    private val mHeaderBar: TabLayoutMarketHeaderBar by lazy { findViewById<TabLayoutMarketHeaderBar>(R.id.mHeaderBar) } //顶部标题栏
    override fun getLayoutResId(): Int = R.layout.activity_company_promotion

    /**
     * Runs at construction, before any view exists, so the fragments and list are ready when
     * initViewPager passes them to the adapter. The !! cannot fail, since the factory's return
     * type is non-null and each field was just assigned.
     */
    init {
        allFragment = CompanyPromotionFactory.createListFragment(LoginStatusType.all){ total ->
            refreshTitle(total)
        }

        loginFragment = CompanyPromotionFactory.createListFragment(LoginStatusType.login) { total ->
            refreshTitle(total)
        }

        unloginFragment = CompanyPromotionFactory.createListFragment(LoginStatusType.unlogin) { total ->
            refreshTitle(total)
        }

        list = mutableListOf(allFragment!!,loginFragment!!,unloginFragment!!)
    }

    //刷新标题一览
    private fun refreshTitle(total: Total?){
        // Starts from fresh base labels on every call, so repeated totals do not stack counts. For
        // example, clients = 12 makes the first label 全部(12).
        var newTitles = arrayListOf("全部", "登录过", "未登录过")
        // A null total or count gives an empty string before wrapping, so the label shows no
        // count.
        newTitles[0] = newTitles[0] + (wrapInParentheses(total?.clients?.toString().orEmpty()))
        newTitles[1] = newTitles[1] + (wrapInParentheses(total?.logins?.toString().orEmpty()))
        newTitles[2] = newTitles[2] + (wrapInParentheses(total?.unLogins?.toString().orEmpty()))
        titles = newTitles
        // This is null until initMagicIndicator runs; until then the new titles are only stored,
        // and the adapter reads them when it first builds its views.
        navigator?.notifyDataSetChanged()
    }

    //当前页面重新加载
    private fun reloadFragment(){
        // Indexes 0 to 2 follow the order of list; any other index does nothing.
        when(viewPager.currentItem){
            0 -> allFragment?.clearSearch()
            1 -> loginFragment?.clearSearch()
            2 -> unloginFragment?.clearSearch()
        }
    }

    private fun initMagicIndicator(){
        navigator = CommonNavigator(this)
        navigator?.adapter = object : CommonNavigatorAdapter(){
            // Reads titles on every call, so counts set by refreshTitle appear once
            // notifyDataSetChanged is called.
            override fun getCount(): Int = titles.size

            override fun getIndicator(context: Context): IPagerIndicator =
                LinePagerIndicator(context).apply {
                    lineWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_40).toFloat()
                    lineHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat()
                    setColors(context.resources.getColor(R.color.theme_color_main_orange_770F))
                    mode = 2
                }


            override fun getTitleView(context: Context, index: Int): IPagerTitleView =
                    CustomPagerTitleView(context).apply {
                        normalColor = this@CompanyPromotionActivity.resources.getColor(R.color.theme_color_text_vice_99)
                        selectedColor = this@CompanyPromotionActivity.resources.getColor(R.color.theme_color_text_level_1_19)
                        text = titles[index]
                        selectedSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_15)
                        normalSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_15)
                        // Tapping a title switches the pager page. ViewPagerHelper.bind below
                        // keeps the indicator in step when the user swipes instead.
                        setOnClickListener { v ->
                            viewPager.currentItem = index
                        }
                    }
        }

        navigator?.isAdjustMode = true
        magic_indicator.navigator = navigator

        ViewPagerHelper.bind(magic_indicator,viewPager)

    }

    //初始化ViewPager
    private fun initViewPager(){
        // Receives the titles list as it is at this moment, together with the three fragments in
        // tab order.
        val adapter = TabFragmentPagerAdapter(supportFragmentManager, titles, list)
        viewPager.setAdapter(adapter)
        // With three pages, a limit of 2 keeps every page within reach of the current one, so no
        // tab's fragment view is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(2)
    }

    //初始化顶部布局
    private fun initmHeaderBar(){

        mHeaderBar.getSearchView()?.addTextChangedListener(object : EmptyTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                // Only an emptied box triggers a reload; typed text starts no search until the
                // header bar's search method fires.
                if(TextUtils.isEmpty(s?.toString())){
                    reloadFragment()
                }
            }
        })

        // Sends the entered name only to the fragment of the visible tab; the other tabs keep
        // their own results.
        mHeaderBar.setSearchMethod{ clientName : String ->
            when(viewPager.currentItem){
                0 -> allFragment?.resetAndLoadData(clientName = clientName)
                1 -> loginFragment?.resetAndLoadData(clientName = clientName)
                2 -> unloginFragment?.resetAndLoadData(clientName = clientName)
            }
            // Hides the keyboard after each submitted search.
            mHeaderBar.hideSoftInput(mHeaderBar.getSearchView(),applicationContext)
        }

        // When the listener reports false, the current tab's search is cleared through
        // reloadFragment.
        mHeaderBar.setOnSearchBarListener { state -> if(!state) reloadFragment() }

        mHeaderBar.leftIcon.setOnClickListener { v -> onBackClicked(v) }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /**
     * 初始化布局控件
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        // The header bar is wired first; the indicator comes last because it binds to the
        // ViewPager.
        initmHeaderBar()
        initViewPager()
        initMagicIndicator()
    }

    //非空时用括号包裹，空时返回空串
    fun wrapInParentheses(string: String): String? = if(string.isEmpty()) "" else "($string)"

    private fun  onBackClicked(view: View) {
        finish()
    }




}
