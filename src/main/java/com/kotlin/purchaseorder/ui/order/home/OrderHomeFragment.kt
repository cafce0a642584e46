/*
 * Runs the purchase-order home screen: a header bar with a search box, a single-page tab pager
 * hosting one OrderTabFragment, and a panel of check boxes choosing which fields a search covers.
 * Typed text goes through performSearch, which builds a scope list from getSearchConfigList and
 * hands it to orderTabFragment. Every check box change saves the scope list to preferences, and
 * restoreState reads it back into the boxes before their listeners are attached. Bus events switch
 * the panel between the selectable layout and a fixed fallback (dataSourceAvailable), and trigger
 * list reloads when the bottom tab is reselected. Subscriptions from onCreate and initData are
 * dropped together in onDestroyView.
 */
package com.kotlin.purchaseorder.ui.order.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import com.kotlin.base.adapter.ChildViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.bubbleview.BubblePopupWindow
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.bubbleview.BubbleStyle
import com.kotlin.base.widgets.toolbar.ConfigTabLayoutMarketHeaderBar
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.OrderSearchSuggestAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpFragment
import com.kotlin.purchaseorder.ui.order.home.order.OrderTabFragment
import app.purchase.event.PurchaseDataSourceStateEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.support.v4.onPageChangeListener
import app.order.search.OrderSearchScopes

class OrderHomeFragment : BaseOrderMvpFragment() {

    private lateinit var checkBoxOrderNumber: CheckBox
    private lateinit var checkBoxGoodsCustomField: CheckBox
    private lateinit var checkBoxGoodsRemark: CheckBox
    private lateinit var checkBoxGoodsBarcode: CheckBox
    private lateinit var checkBoxGoodsCustomNumber: CheckBox
    private lateinit var checkBoxGoodsName: CheckBox
    private lateinit var checkBoxClientRemark: CheckBox
    private lateinit var checkBoxClientAddress: CheckBox
    private lateinit var checkBoxClientTelephone: CheckBox
    private lateinit var checkBoxClientMobile: CheckBox
    private lateinit var checkBoxClientName: CheckBox
    private lateinit var checkBoxCompanyName: CheckBox

    private lateinit var textPartiallyUnavailable: TextView
    private lateinit var textGoodsNameTips: TextView
    private lateinit var layoutDataSourceUnavailable: View
    private lateinit var layoutDataSourceAvailable: View

    /**
     * Limits the search-config bubble to one showing per fragment instance; the stored preference
     * flag is what suppresses it across instances.
     */
    var bubbleShown: Boolean = false
    /**
     * Mirrors the last PurchaseDataSourceStateEvent and starts as true, so the selectable layout
     * is used until an event reports otherwise; getSearchConfigList reads it to choose checked
     * scopes or the fixed list.
     */
    var dataSourceAvailable: Boolean = true

    /**
     * Cache filled on first call to getCheckBoxes; it holds every CheckBox under
     * layoutDataSourceAvailable, not only goods boxes.
     */
    private var goodsCheckBoxes: List<CheckBox>? = null

    // tab fragment
    private var fragmentList: List<Fragment>? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null

    /**
     * Shared by the pager adapter and the tab navigator, so its size is both the page count and
     * the title count: one here.
     */
    private var searchConfigNames: List<String>? = mutableListOf("采购单")

    lateinit var suggestAdapter: OrderSearchSuggestAdapter
    var searchSuggestItems: MutableList<OrderSearchSuggestItem> = ArrayList()

    private lateinit var homeTabViewPager: ChildViewPager
    private lateinit var headerBar: ConfigTabLayoutMarketHeaderBar
    private lateinit var layoutSearchConfig: ViewGroup

    /**
     * A single instance backs page 0 of the pager and receives every search, keyword clear and
     * reload issued by this fragment.
     */
    private val orderTabFragment: OrderTabFragment by lazy {
        OrderTabFragment()
    }

    /**
     * The headerBar parameter and this.headerBar are the same object at the only call site.
     * Closing just collapses the panel; opening first hides the keyboard and clears focus, so a
     * later tap into the text box gains focus again and onSearchFocusChange collapses the panel.
     */
    private fun onSearchConfigClick(
        headerBar: ConfigTabLayoutMarketHeaderBar,
        v: View
    ) {
        // 显示/隐藏搜索配置
        if (layoutSearchConfig.visibility == View.VISIBLE) {
            hideSearchConfig()
        } else {
            // 隐藏键盘
            val edit = headerBar.mClearEditText
            headerBar.hideSoftInput(edit, headerBar.context)
            // edt取消焦点
            this.headerBar.isFocusableInTouchMode = true
            headerBar.mClearEditText?.clearFocus()

            showSearchConfig()
        }
    }

    /**
     * Idempotent: only acts when the panel is visible, and resets the arrow to the unfold icon so
     * the icon always matches the panel state.
     */
    private fun hideSearchConfig() {
        if (layoutSearchConfig.visibility == View.VISIBLE) {
            layoutSearchConfig.visibility = View.GONE
            this.headerBar.mImageViewSearchConfig?.setImageResource(R.drawable.search_smallarrows_gray_unfold)
        }
    }

    /**
     * Counterpart of hideSearchConfig; the packup icon marks the panel as open.
     */
    private fun showSearchConfig() {
        if (layoutSearchConfig.visibility != View.VISIBLE) {
            layoutSearchConfig.visibility = View.VISIBLE
            this.headerBar
                .mImageViewSearchConfig?.setImageResource(R.drawable.search_smallarrows_gray_packup)
        }
    }

    private fun initHeaderBar() {
        headerBar.apply {
            // Clearing the text to empty drops the keyword on the order tab at once, without
            // waiting for a new search; only page 0 is handled.
            mClearEditText?.addTextChangedListener(object : EmptyTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s?.toString())) {
                        if (homeTabViewPager.currentItem == 0) {
                            orderTabFragment.clearKeyword()
                        }
                    }
                }
            })

            setSearchMethod {
                performSearch(it, 1)
            }

            leftIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onLeftIconClick(v)
                }
            })

            // Closing the search box (false) runs an exit search with empty text and type 0.
            // Opening it posts the bubble to the icon's queue so the icon is attached and measured
            // before it is used as the popup anchor.
            setSearchVisibilityCallback {
                if (!it) {
                    performSearch("", 0)
                } else {
                    headerBar.mImageViewSearchConfig?.post {
                        showSearchConfigBubble()
                    }
                }
            }

            mImageViewSearchConfig?.setOnClickListener {
                onSearchConfigClick(
                    headerBar,
                    it
                )
            }

            mClearEditText?.setOnFocusChangeListener { v, hasFocus ->
                onSearchFocusChange(v, hasFocus)
            }
        }
    }


    /**
     * Shared by every box from getCheckBoxes. The config is saved before the at-least-one check;
     * if the last checked box is unchecked, setting it back to true fires this listener again,
     * which saves a second time with that box included, so the stored list ends non-empty.
     */
    var checkedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            saveSearchConfig()

            if (!isChecked) {
                // 取消勾选时，如果已经没有勾选项，不让取消
                if (getCheckBoxes().find { it.isChecked } == null) {
                    // 最少保持一个框是选中的
                    buttonView.isChecked = true
                    showFragmentToast("至少保留一个搜索配置")
                }
            }
        }

    /**
     * 搜索
     * type: 搜索类型 1 普通搜索、0 退出搜索
     */
    private fun performSearch(text: String, type: Int, goods_id: Long = 0L) {
        // Empty text (as from the exit search) sends null scopes instead of a list, so the order
        // tab gets no scopes for a cleared search.
        val searchConfigs = if (text.isNotEmpty()) {
            getSearchConfigList()
        } else {
            null
        }

        // Both page indices route to the same orderTabFragment; any other index sends no search,
        // but the panel and keyboard below are still hidden.
        if (homeTabViewPager.currentItem == 0) {
            orderTabFragment.search(text, type, goods_id, searchConfigs)
        } else if (homeTabViewPager.currentItem == 1) {
            orderTabFragment.search(text, type, goods_id, searchConfigs)
        }

        layoutSearchConfig.setVisibleOrGone(false)
        headerBar.mImageViewSearchConfig?.setImageResource(R.drawable.search_smallarrows_gray_unfold)
        hideSoftInput(headerBar.mClearEditText, activity)
    }

    /**
     * Builds scope keys in a fixed order (client, company, goods, then order number) from checked
     * boxes only. Example: with only Client Name and Order Number checked it returns those two
     * scopes in that order. With the data source unavailable the check boxes are ignored and five
     * fixed order and receiver scopes are returned.
     */
    private fun getSearchConfigList(): List<String> {
        val searchConfigs = ArrayList<String>()
        // 数据源可用时按勾选项搜索，否则使用固定的搜索项
        if (dataSourceAvailable) {
            if (checkBoxClientAddress.isChecked) searchConfigs.add(OrderSearchScopes.getClientAddressScope())
            if (checkBoxClientMobile.isChecked) searchConfigs.add(OrderSearchScopes.getClientMobileScope())
            if (checkBoxClientTelephone.isChecked) searchConfigs.add(OrderSearchScopes.getClientTelephoneScope())
            if (checkBoxClientName.isChecked) searchConfigs.add(OrderSearchScopes.getClientNameScope())
            if (checkBoxClientRemark.isChecked) searchConfigs.add(OrderSearchScopes.getClientRemarkScope())
            if (checkBoxCompanyName.isChecked) searchConfigs.add(OrderSearchScopes.getCompanyNameScope())

            if (checkBoxGoodsBarcode.isChecked) searchConfigs.add(OrderSearchScopes.getGoodsBarcodeScope())
            if (checkBoxGoodsCustomNumber.isChecked) searchConfigs.add(OrderSearchScopes.getGoodsCustomNumberScope())
            if (checkBoxGoodsCustomField.isChecked) searchConfigs.add(OrderSearchScopes.getGoodsCustomFieldScope())
            if (checkBoxGoodsName.isChecked) searchConfigs.add(OrderSearchScopes.getGoodsNameScope())
            if (checkBoxGoodsRemark.isChecked) searchConfigs.add(OrderSearchScopes.getGoodsRemarkScope())

            if (checkBoxOrderNumber.isChecked) searchConfigs.add(OrderSearchScopes.getOrderNumberScope())
        } else {
            searchConfigs.add(OrderSearchScopes.getOrderNumberScope())
            searchConfigs.add(OrderSearchScopes.getOrderRemarkScope())
            searchConfigs.add(OrderSearchScopes.getReceiverAddressScope())
            searchConfigs.add(OrderSearchScopes.getReceiverNameScope())
            searchConfigs.add(OrderSearchScopes.getReceiverPhoneScope())
        }

        return searchConfigs
    }


    /**
     * Posts a HomeMenuEvent on the bus; this fragment does not handle it itself.
     */
    private fun onLeftIconClick(v: View?) {
        Bus.post(HomeMenuEvent())
    }

    /**
     * Called on every pager page change and usable from outside the fragment.
     */
    fun resetHeader() {
        headerBar.toggleSearchIfVisible()
    }

    /**
     * 点击关闭气泡提示
     */
    private fun onBubbleCloseClick(tips: BubblePopupWindow, v: View) {
        // Sets the flag read by showSearchConfigBubble, so the bubble is not shown again in later
        // fragment instances after an explicit close.
        AppPrefsUtils.putBoolean("BubblePurchaseOrderSearchConfig", true, false)
        tips.dismiss()
    }

    /**
     * Shows only if the user has never closed it and this instance has not shown it yet. The
     * delayed auto-dismiss does not set the preference, so a bubble that timed out can appear
     * again in a new fragment instance.
     */
    private fun showSearchConfigBubble() {
        if (!AppPrefsUtils.getBoolean("BubblePurchaseOrderSearchConfig", false)) {
            if (!bubbleShown) {
                bubbleShown = true

                // The same inflated view serves as both arguments to BubblePopupWindow; the close
                // button inside it is looked up before showing.
                val tipsView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_bubble_tips_order_search_config, null, false) as BubbleRelativeLayout
                val tips = BubblePopupWindow(
                    tipsView,
                    tipsView
                )

                tipsView.findViewById<TextView>(R.id.tvClose).setOnClickListener {
                    onBubbleCloseClick(tips, it)
                }

                tips.showAtAnchor(headerBar.mImageViewSearchConfig!!, BubbleStyle.ArrowDirection.Up, 0)

                postDelayed(10000) { tips.dismiss() }
            }
        }
    }

    /**
     * Gaining focus in the search box collapses the config panel; losing focus leaves it as it is.
     */
    private fun onSearchFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            hideSearchConfig()
        }
    }

    /**
     * 根据数据源是否可用，切换显示对应的搜索配置布局
     */
    private fun updateDataSourceViews() {
        if (dataSourceAvailable) {
            layoutDataSourceAvailable.visibility = View.VISIBLE
            layoutDataSourceUnavailable.visibility = View.GONE
        } else {
            layoutDataSourceUnavailable.visibility = View.VISIBLE
            layoutDataSourceAvailable.visibility = View.GONE
        }
    }

    /**
     * Ignores repeated events with the same value, so the layouts are switched only on an actual
     * change from the last known state.
     */
    private fun onPurchaseDataEvent(event: PurchaseDataSourceStateEvent) {
        // 数据源可用状态变化时刷新一次
        if (event.available != dataSourceAvailable) {
            dataSourceAvailable = event.available
            updateDataSourceViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 数据可用状态的监听
        Bus.bus.ofType(PurchaseDataSourceStateEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onPurchaseDataEvent(it)
            }.addToBus(this)
    }


    /**
     * The layout must contain every id looked up in initViews.
     */
    override fun getLayoutId(): Int {
        return R.layout.p_fragment_order
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    /**
     * Assigns the lateinit views read by restoreState, getCheckBoxes and the search methods;
     * reading any of them before this runs throws.
     */
    override fun initViews(view: View) {
        headerBar = view.findViewById<ConfigTabLayoutMarketHeaderBar>(R.id.mHeaderBar)
        homeTabViewPager = view.findViewById<ChildViewPager>(R.id.mHomeTabviewPager)
        layoutSearchConfig = view.findViewById<ViewGroup>(R.id.layoutSearchConfig)
        textPartiallyUnavailable = view.findViewById<TextView>(R.id.tvSearchPartiallyUnavailable)
        textGoodsNameTips = view.findViewById<TextView>(R.id.tvGoodsNameTips)

        checkBoxCompanyName = view.findViewById<CheckBox>(R.id.checkBoxCompanyName)
        checkBoxClientName = view.findViewById<CheckBox>(R.id.checkBoxClientName)
        checkBoxClientMobile = view.findViewById<CheckBox>(R.id.checkBoxClientMobile)
        checkBoxClientTelephone = view.findViewById<CheckBox>(R.id.checkBoxClientTelephone)
        checkBoxClientAddress = view.findViewById<CheckBox>(R.id.checkBoxClientAddress)
        checkBoxClientRemark = view.findViewById<CheckBox>(R.id.checkBoxClientRemark)

        checkBoxGoodsName = view.findViewById<CheckBox>(R.id.checkBoxGoodsName)
        checkBoxGoodsCustomNumber = view.findViewById<CheckBox>(R.id.checkBoxGoodsCustomNumber)
        checkBoxGoodsBarcode = view.findViewById<CheckBox>(R.id.checkBoxGoodsBarcode)
        checkBoxGoodsRemark = view.findViewById<CheckBox>(R.id.checkBoxGoodsRemark)
        checkBoxGoodsCustomField = view.findViewById<CheckBox>(R.id.checkBoxGoodsCustomField)

        checkBoxOrderNumber = view.findViewById<CheckBox>(R.id.checkBoxOrderNumber)


        layoutDataSourceUnavailable = view.findViewById<View>(R.id.layoutDataSourceUnavailable)
        layoutDataSourceAvailable = view.findViewById<View>(R.id.layoutDataSourceAvailable)
    }

    /**
     * Walks layoutDataSourceAvailable once and reuses the result, so boxes added to that layout
     * after the first call are not included.
     */
    fun getCheckBoxes(): List<CheckBox> {
        if (goodsCheckBoxes == null) {
            goodsCheckBoxes = collectCheckBoxes(layoutDataSourceAvailable)
        }

        return goodsCheckBoxes!!
    }

    /**
     * Depth-first walk that returns check boxes in layout order; a non-ViewGroup argument or a
     * group with no check boxes returns an empty list.
     */
    fun collectCheckBoxes(view: View): List<CheckBox> {
        val checkBoxes = ArrayList<CheckBox>()

        if (view is ViewGroup) {
            val viewGroup = view as ViewGroup
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is CheckBox) {
                    checkBoxes.add(child)
                } else if (child is ViewGroup) {
                    checkBoxes.addAll(collectCheckBoxes(child))
                }
            }
        }

        return checkBoxes
    }


    /**
     * The header bar is wired here rather than in initViews. Box states are restored before
     * listeners are attached, so restoring does not trigger saveSearchConfig or the at-least-one
     * rule. A missing or empty stored list leaves the layout's default check states.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        initHeaderBar()

        val configs = AppPrefsUtils.getString("purchaseSearchConfigList", false)
        if (configs.isNotEmpty()) {
            val list = JsonUtils.fromJson<MutableList<String>>(
                configs,
                object : TypeToken<MutableList<String>>() {}.type
            )

            // Each box is set from membership in the stored list, so a box whose scope is absent
            // is unchecked even if the layout checks it by default.
            if (!list.isNullOrEmpty()) {
                checkBoxClientAddress.isChecked = list.contains(OrderSearchScopes.getClientAddressScope())
                checkBoxClientMobile.isChecked = list.contains(OrderSearchScopes.getClientMobileScope())
                checkBoxClientTelephone.isChecked = list.contains(OrderSearchScopes.getClientTelephoneScope())
                checkBoxClientName.isChecked = list.contains(OrderSearchScopes.getClientNameScope())
                checkBoxClientRemark.isChecked = list.contains(OrderSearchScopes.getClientRemarkScope())
                checkBoxCompanyName.isChecked = list.contains(OrderSearchScopes.getCompanyNameScope())

                checkBoxGoodsBarcode.isChecked = list.contains(OrderSearchScopes.getGoodsBarcodeScope())
                checkBoxGoodsCustomNumber.isChecked = list.contains(OrderSearchScopes.getGoodsCustomNumberScope())
                checkBoxGoodsCustomField.isChecked = list.contains(OrderSearchScopes.getGoodsCustomFieldScope())
                checkBoxGoodsName.isChecked = list.contains(OrderSearchScopes.getGoodsNameScope())
                checkBoxGoodsRemark.isChecked = list.contains(OrderSearchScopes.getGoodsRemarkScope())

                checkBoxOrderNumber.isChecked = list.contains(OrderSearchScopes.getOrderNumberScope())
            }
        }

        getCheckBoxes().forEach {
            it.setOnCheckedChangeListener(checkedChangeListener)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // Must be set before initViewPager, which hands this list to the adapter.
        fragmentList = mutableListOf(orderTabFragment)

        initViewPager()
        initMagicIndicator()

        // 监听底部导航点击
        Bus.bus.ofType(HomeBottomTabClickEvent::class.java)
            .subscribe {
                onHomeBottomTabClick(it)
            }.addToBus(this)
    }

    private fun onHomeBottomTabClick(
        it: HomeBottomTabClickEvent
    ) {
        // Only purchase-module events whose position is the ORDER or All tab type continue; the
        // 100 ms Handler delay defers the reselect handling until after the current tab click has
        // been processed.
        if (it.module_type == OrderType.purchase.key) {
            val index = it.position?.toInt()
            if (index != null && (index == HomeTabType.ORDER.type || index == HomeTabType.All.type)) {
                Handler().postDelayed({
                    handleTabReselect(it)
                }, 100)
            }
        }
    }

    /**
     * The base-class loadAsyncData runs only when the event asks for a reload, while the order
     * list is reloaded on every qualifying reselect.
     */
    private fun handleTabReselect(event: HomeBottomTabClickEvent) {
        // 需要时重新加载数据
        if (event.isReLoad) {
            loadAsyncData()
        }

        orderTabFragment.reloadOrderList()
    }


    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                // Width, height, colour and mode are all taken from resources or fixed values
                // here, so the indicator looks the same for every page.
                return LinePagerIndicator(context).apply {
                    lineWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_0).toFloat()
                    lineHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_0).toFloat()
                    setColors(
                        this@OrderHomeFragment.resources.getColor(R.color.theme_color_navbar_tab_indicator_white)
                    )
                    mode = 2
                }
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                // Normal and selected colour and size are the same, so the selected title does not
                // look different; a click selects the matching pager page.
                return CustomPagerTitleView(context).apply {
                    normalColor = this@OrderHomeFragment.resources.getColor(
                        R.color.theme_color_navbar_font
                    )
                    selectedColor = this@OrderHomeFragment.resources.getColor(
                        R.color.theme_color_navbar_font
                    )
                    text = searchConfigNames?.get(index)
                    selectedSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
                    normalSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)

                    setOnClickListener {

                        homeTabViewPager.currentItem = index

                    }
                }
            }

            // Follows searchConfigNames, so the navigator shows one title, matching the pager's
            // one page.
            override fun getCount(): Int {
                return searchConfigNames?.size ?: 0
            }
        }

        commonNavigator.isAdjustMode = false
        headerBar.mMagicIndicator?.navigator = commonNavigator
        // Binds the indicator to the pager so page scrolls and selections move the indicator.
        ViewPagerHelper.bind(headerBar.mMagicIndicator, homeTabViewPager)
    }

    /**
     * The adapter receives the same names and fragment lists used by the navigator; each page
     * selection calls resetHeader on the header bar's search state.
     */
    private fun initViewPager() {
        pagerAdapter =
            TabFragmentPagerAdapter(
                childFragmentManager,
                searchConfigNames,
                fragmentList
            )
        homeTabViewPager.adapter = pagerAdapter
        //设置viewPager 预加载数量
        homeTabViewPager.offscreenPageLimit = 1
        //监听viewPager 页面滑动切换
        homeTabViewPager.onPageChangeListener {
            onPageSelected {
                resetHeader()
            }
        }

    }

    /**
     * Stores whatever getSearchConfigList returns at that moment, so while the data source is
     * unavailable the fixed five-scope list is written, and restoreState maps it back only onto
     * matching boxes.
     */
    private fun saveSearchConfig() {
        // 搜索配置选项放到sp存起来
        val searchConfigList = getSearchConfigList()
        val json = JsonUtils.toJson(searchConfigList)
        AppPrefsUtils.putString("purchaseSearchConfigList", json, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every subscription registered with addToBus(this), including the one made in
        // onCreate.
        Bus.removeSubscriptions(this)
    }

    /**
     * Suggestion items of type 0 are replaced on each result while other types are kept. Incoming
     * items with goodsId 0 are dropped; for example goodsIds null, 0 and 5 keep the null and 5
     * items.
     */
    override fun onOrderSearchSuggestResult(data: List<OrderSearchSuggestItem>) {
        // 先移除 type 为 0 的项
        searchSuggestItems.removeAll { it.type == 0 }

        searchSuggestItems.addAll(data.filter { it.goodsId == null || it.goodsId != 0L })
        suggestAdapter.notifyDataSetChanged()
    }

    /**
     * A null component skips injection entirely.
     */
    override fun injectOrderCenterComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderHomeFragment(this)
    }
}
