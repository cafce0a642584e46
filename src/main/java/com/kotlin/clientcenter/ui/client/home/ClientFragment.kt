/*
 * Hosts the client home screen: a header bar with a tab indicator and a two-page pager holding the
 * official-client list and the visitor list. initViews finds the views, and initData then builds
 * the fragment list, pager adapter, indicator and bus subscriptions, in that order. Bottom-tab
 * clicks, refresh events and a return from the add-client screen all lead to reloading or
 * refreshing both child lists. The official list gets this fragment as its callback, and
 * authorization updates arriving through onUpdateClientListAuthorization redraw and gate the add
 * button.
 */
package com.kotlin.clientcenter.ui.client.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.kotlin.base.adapter.ChildViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.RefreshEvent
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientFragment
import com.kotlin.clientcenter.ui.client.edit.ClientManualAddActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.support.v4.startActivityForResult

class ClientFragment :
    BaseClientFragment(),
    BaseClientFragment.ClientAuthorizationListener {
    /**
     * Assigned in initViews; initHeaderBar or bindAddButton running before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTabLayoutMarketHeaderBar: TabLayoutMarketHeaderBar

    private lateinit var viewPager: ChildViewPager

    private var pagerAdapter: TabFragmentPagerAdapter? = null

    /**
     * Built in initData; its order must match tabTitles, because the adapter pairs them by index.
     */
    private var fragments: MutableList<Fragment>? = null

    /**
     * Entry i is the title of fragments[i] and also sets the indicator's tab count.
     */
    private var tabTitles: MutableList<String>? = mutableListOf("正式客户","访客")

    /**
     * Created on first access and then reused, so the pager, the refresh calls and the bus
     * handlers all work on the same instance.
     */
    private val officialFragment by lazy {
        OfficialFragment().apply {
            clientFragmentCallback = this@ClientFragment
        }
    }

    private val visitorFragment by lazy {
        VisitorFragment()
    }

    private var magicIndicator: MagicIndicator? = null

    /**
     * Stops a repeated initData from subscribing to the bus a second time.
     */
    @Volatile
    var busRegistered = false

    override fun getLayoutId(): Int {
        return R.layout.c_fragment_client
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Repeats the initViews call; a second run reassigns the same indicator view and replaces the
     * menu click listener, so nothing changes.
     */
    override fun setListeners() {
        initHeaderBar()
    }

    private fun initHeaderBar() {
        magicIndicator = mTabLayoutMarketHeaderBar.magicIndicator
        mTabLayoutMarketHeaderBar.leftIcon.setOnClickListener { openHomeMenu(it) }
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun onUpdateClientListAuthorization(authorizationElements: AuthorizationElements?) {
        bindAddButton(authorizationElements)
    }

    private fun refreshFragments() {
        requireOfficialFragment().refreshList(false)
        requireVisitorFragment().refreshList(false)
    }

    /**
     * The icon only shows whether adding is allowed, but the click listener is attached either
     * way. openAddClient repeats the check, so tapping the disabled icon does nothing.
     */
    private fun bindAddButton(authorizationElements: AuthorizationElements?) {
        if (hasAuthorization(
                authorizationElements,
                AuthorizationPages.ClientListPage.Elements.addClient
            )
        ) {
            mTabLayoutMarketHeaderBar.rightIcon?.setDrawableResources(R.drawable.navbar_icon_add_default)
        } else {
            mTabLayoutMarketHeaderBar.rightIcon?.setDrawableResources(R.drawable.icon_add_white_disabled)
        }
        mTabLayoutMarketHeaderBar.rightIcon?.setOnClickListener {
            openAddClient(authorizationElements, it)
        }
    }

    private fun openAddClient(
        authorizationElements: AuthorizationElements?,
        view: View
    ) {
        if (!hasAuthorization(
                authorizationElements,
                AuthorizationPages.ClientListPage.Elements.addClient
            )
        ) {
            return
        }
        // The result comes back to onActivityResult, which refreshes both lists.
        startActivityForResult<ClientManualAddActivity>(addRequestCode)
    }

    override fun initViews(view: View) {
        mTabLayoutMarketHeaderBar = view.findViewById(R.id.mTabLayoutMarketHeaderBar)
        viewPager = view.findViewById(R.id.viewPager)
        initHeaderBar()
    }

    /**
     * The fragments must exist before the pager adapter takes them, and the pager must have its
     * adapter before ViewPagerHelper binds the indicator to it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        fragments = mutableListOf<Fragment>(requireOfficialFragment(), requireVisitorFragment())
        initViewPager()
        initMagicIndicator()
        resisterBus()
    }

    /**
     * Both subscriptions are registered under this fragment, so Bus.removeSubscriptions(this) in
     * onDestroy ends both.
     */
    private fun resisterBus() {
        if (busRegistered) return

        busRegistered = true

        val d = Bus.observe<HomeBottomTabClickEvent>()
            .subscribe {
                onBottomTabClick(it)
            }
        d.addToBus(this)

        val refreshEvents = Bus.observe<RefreshEvent>()
            .subscribe {
                onRefreshEvent(it)
            }

        refreshEvents.addToBus(this)
    }

    /**
     * Acts only on sales-module events whose position is CLIENT or All; a null position never
     * matches. Example: sales, CLIENT, isReLoad false calls loadData on both lists; the same with
     * isReLoad true calls refreshList(false). Any other position does nothing.
     */
    private fun onBottomTabClick(event: HomeBottomTabClickEvent) {
        if (event.module_type != OrderType.sales.key) return

        if (!event.isReLoad) {
            if ((event.position?.toInt() == HomeTabType.CLIENT.type)||( event.position?.toInt() == HomeTabType.All.type)) {
                // The reload goes through postDelayed instead of running directly inside the bus
                // callback.
                postDelayed {
                    requireOfficialFragment().loadData()
                    requireVisitorFragment().loadData()
                }
                return
            }
        } else {
            if ((event.position?.toInt() == HomeTabType.CLIENT.type)||( event.position?.toInt() == HomeTabType.All.type)) {
                postDelayed {
                    refreshFragments()
                }
                return
            }
        }
    }

    /**
     * Matches only a RefreshEvent whose pageName equals this class's fully qualified name.
     */
    private fun onRefreshEvent(event: RefreshEvent) {
        //刷新客户列表
        if (event.pageName != javaClass.name) return
        refreshFragments()
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Falls back to zero tabs when the title list is null.
                return tabTitles?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = CustomPagerTitleView(context)
                // Normal and selected colour and size are the same, so only the indicator line
                // shows which tab is selected.
                titleView.normalColor = resources.getColor(R.color.theme_color_navbar_font)
                titleView.selectedColor = resources.getColor(R.color.theme_color_navbar_font)
                titleView.text = tabTitles?.get(index)
                titleView.selectedSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
                titleView.normalSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
                // A title tap moves the pager; the ViewPagerHelper binding below moves the
                // indicator when the user swipes.
                titleView.setOnClickListener { viewPager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 28dp wide and 3dp tall, converted to pixels.
                indicator.lineWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat()
                indicator.lineHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat()
                indicator.setColors(resources.getColor(R.color.theme_color_navbar_tab_indicator_white))
                indicator.mode = 2
                return indicator
            }
        })
        commonNavigator.isAdjustMode = false
        // If initHeaderBar has not run, magicIndicator is null and the navigator is not attached.
        magicIndicator?.navigator = commonNavigator

        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initViewPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = TabFragmentPagerAdapter(childFragmentManager, tabTitles, fragments)
        viewPager.adapter = pagerAdapter
        // With only two pages, a limit of 1 keeps both pages created.
        viewPager.offscreenPageLimit = 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so returning from the add screen refreshes the lists even
        // when the user cancelled.
        if (requestCode == addRequestCode) {
            refreshFragments()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }

    private fun openHomeMenu(view: View) {
        // The menu itself is opened by whoever listens for HomeMenuEvent on the bus.
        Bus.post(HomeMenuEvent())
    }

    private fun requireOfficialFragment() = officialFragment

    private fun requireVisitorFragment() = visitorFragment

    /**
     * Separate request codes keep add, audit and detail results apart; VisitorFragment uses
     * auditRequestCode.
     */
    companion object {
        var addRequestCode: Int = 100
        var auditRequestCode: Int = 200
        var detailRequestCode: Int = 300
    }
}
