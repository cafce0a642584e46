/*
 * Runs the sales order home screen: a two-page pager of order lists under a header bar that holds
 * a search box and a panel of search-scope check boxes. initViews binds the views, restoreState
 * wires the header callbacks and reloads saved scopes from preferences, and lazyLoad builds the
 * pager and tab indicator, so views must be bound before either of the other two runs. A search
 * goes from the header bar through doSearch, which turns the checked boxes (or a fixed list when
 * the data source is unavailable) into scope strings and passes them to a child fragment. Bus
 * events from the bottom tab bar and from the data-source state trigger reloads and swap the two
 * scope layouts.
 */
package com.kotlin.ordercenter.ui.order.home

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
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.NoSwipeChildViewPager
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
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpFragment
import com.kotlin.ordercenter.ui.order.home.online.OnLineOrderFragment
import com.kotlin.ordercenter.ui.order.home.order.OrderTabFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.support.v4.onPageChangeListener
import app.sale.SaleDataSourceStateEvent
import app.order.search.OrderSearchScopes

class OrderHomeFragment : BaseOrderMvpFragment() {
    /**
     * Guards resisterBus so its subscriptions are added once per view. onDestroyView clears the
     * flag together with the subscriptions, so a recreated view registers again.
     */
    @Volatile
    var busRegistered = false

    private lateinit var mHeaderBar:                ConfigTabLayoutMarketHeaderBar
    private lateinit var mHomeTabviewPager:         NoSwipeChildViewPager

    private lateinit var layoutSearchConfig:        ViewGroup

    private lateinit var tvSearchPartiallyUnavailable: TextView
    private lateinit var tvGoodsNameTips:           TextView
    private lateinit var checkBoxCompanyName:       CheckBox  // 公司名称
    private lateinit var checkBoxClientName:        CheckBox  // 客户名称
    private lateinit var checkBoxClientMobile:      CheckBox  // 客户手机
    private lateinit var checkBoxClientTelephone:   CheckBox  // 客户电话
    private lateinit var checkBoxClientAddress:     CheckBox  // 客户地址
    private lateinit var checkBoxClientRemark:      CheckBox  // 客户备注
    private lateinit var checkBoxGoodsName:         CheckBox  // 商品名称
    private lateinit var checkBoxGoodsCustomNumber: CheckBox  // 商品编码
    private lateinit var checkBoxGoodsBarcode:      CheckBox  // 商品条码
    private lateinit var checkBoxGoodsRemark:       CheckBox  // 商品备注
    private lateinit var checkBoxGoodsCustomField:  CheckBox  // 商品自定义字段
    private lateinit var checkBoxOrderNumber:       CheckBox  // 订单号
    private lateinit var checkBoxReceiverName:      CheckBox  // 收货人
    private lateinit var checkBoxReceiverPhone:     CheckBox  // 收货人电话
    private lateinit var checkBoxReceiverAddress:   CheckBox  // 收货人地址
    private lateinit var checkBoxReserved:          CheckBox

    /**
     * Only one of these two is visible at a time, chosen by dataSourceAvailable in
     * updateDataSourceView. The check boxes gathered by getCheckBoxes all come from the available
     * one.
     */
    private lateinit var layoutDataSourceUnavailable: View
    private lateinit var layoutDataSourceAvailable:   View

    /**
     * Filled in lazyLoad with the two children in the same order as mTitles, so index 0 is the
     * order list and index 1 the online list.
     */
    private var mFragments:     MutableList<Fragment>? = null
    private var mPagerAdapter:  TabFragmentPagerAdapter? = null

    /**
     * Set on the first bubble display, so the tip appears at most once per fragment instance, even
     * if the user never closes it.
     */
    var bubbleShown:    Boolean         = false

    /**
     * Cache for getCheckBoxes, built on its first call.
     */
    private          var checkBoxes:     List<CheckBox>? = null
    private          var initialized:    Boolean         = true
    /**
     * Children are created on first access. The text watcher and bus handlers that touch them
     * before lazyLoad therefore get the same instances the pager later shows.
     */
    private   val orderTabFragmentLazy:  Lazy<OrderTabFragment>   = lazy { OrderTabFragment()   }
    private   val onLineOrderFragmentLazy:  Lazy<OnLineOrderFragment>   = lazy { OnLineOrderFragment()   }
    /**
     * Its size (two) sets the indicator's tab count, and its order must match mFragments.
     */
    private   var mTitles:      MutableList<String>? = mutableListOf("订单", "待接云单")
    /**
     * Starts true, and only SaleDataSourceStateEvent changes it. It decides both which scope
     * layout shows and whether getSearchConfigList reads the boxes at all.
     */
    var dataSourceAvailable: Boolean = true

    /**
     * Saves first, then keeps at least one box checked: if the box just cleared was the last
     * checked one, it is set back to checked and a toast is shown. Setting it back fires this
     * listener again with isChecked true, so a second save stores the corrected list. For example,
     * unchecking the only checked box saves an empty list, then saves the list with that box
     * restored.
     */
    var checkedChangeListener: CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                saveSearchConfig()
                if (isChecked) return@OnCheckedChangeListener
                val enabled = getCheckBoxes().find { it.isChecked }
                if (enabled != null) return@OnCheckedChangeListener
                buttonView.isChecked = true
                showFragmentToast("至少保留一个搜索配置")
            }

    override fun isLazyLoad(): Boolean
        = true

    override fun getLayoutId(): Int = R.layout.fragment_order

    override fun setOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    /**
     * Wires the header bar, restores the saved scopes, and only then attaches
     * checkedChangeListener. Attaching it last keeps the restore assignments from triggering saves
     * or the at-least-one check.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        mHeaderBar.run {
            getSearchView()?.addTextChangedListener(object : EmptyTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // An emptied box resets the keyword only on the page in view. Other text
                    // changes are ignored here, and searches run through setSearchMethod.
                    if (TextUtils.isEmpty(s?.toString())) {
                        if (mHomeTabviewPager.currentItem == 0) {
                            mOrderTabFragment.clearKeyWord()
                        } else if (mHomeTabviewPager.currentItem == 1) {
                            mOnLineOrderFragment.clearKeyWord()
                        }
                    }
                }
            })
            // Type 1 is sent for a search submitted from the box; closing the search view below
            // sends type 0 with an empty keyword.
            setSearchMethod { doSearch(it, 1) }
            leftIcon.setOnClickListener { openMenu(it) }
            setSearchVisibilityCallback {
                // While search is open, swiping between pages is off, and the one-time tip bubble
                // is posted on the config icon rather than shown at once.
                if (it) {
                    // Search view has enabled
                    mHomeTabviewPager.canSwipe = false
                    mHeaderBar.getImageViewSearchConfig()?.let { config ->
                        config.post { showGoodsCategoryPickUpBubble() }
                    }
                } else {
                    // Search view has disabled
                    doSearch("", 0)
                    mHomeTabviewPager.canSwipe = true
                }
            }
            getImageViewSearchConfig()?.let {
                it.setOnClickListener { v -> toggleSearchConfig(this@OrderHomeFragment, this, v) }
            }
            getSearchView()?.let {
                // Gaining focus in the text box collapses the scope panel, so the panel closes
                // once the user goes back to typing.
                it.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        hideSearchConfig()
                    }
                }
            }
        }
        // saveSearchConfig stores this as a JSON array of scope strings. An empty value or an
        // empty parsed list leaves each box at its layout default.
        val jsonSearchConfigList: String = AppPrefsUtils.getString("searchConfigList", false)
        if (jsonSearchConfigList.isNotEmpty()) {
            val savedScopes: MutableList<String>? =
                JsonUtils.fromJson(jsonSearchConfigList, object : TypeToken<MutableList<String>>() {}.type)
            savedScopes?.let { scopes ->
                if (scopes.isNotEmpty()) {
                    // Each box is checked exactly when its scope string is in the saved list, so a
                    // box whose scope is missing from the list is unchecked.
                    checkBoxClientAddress.isChecked     = scopes.contains(OrderSearchScopes.getClientAddressScope())   //客户地址
                    checkBoxClientMobile.isChecked      = scopes.contains(OrderSearchScopes.getClientMobileScope())    //客户手机
                    checkBoxClientTelephone.isChecked   = scopes.contains(OrderSearchScopes.getClientTelephoneScope()) //客户电话
                    checkBoxClientName.isChecked        = scopes.contains(OrderSearchScopes.getClientNameScope())      //客户名称
                    checkBoxClientRemark.isChecked      = scopes.contains(OrderSearchScopes.getClientRemarkScope())    //客户备注
                    checkBoxCompanyName.isChecked       = scopes.contains(OrderSearchScopes.getCompanyNameScope())     //公司名称
                    checkBoxGoodsBarcode.isChecked      = scopes.contains(OrderSearchScopes.getGoodsBarcodeScope())    //商品条码
                    checkBoxGoodsCustomNumber.isChecked = scopes.contains(OrderSearchScopes.getGoodsCustomNumberScope()) //商品编码
                    checkBoxGoodsCustomField.isChecked  = scopes.contains(OrderSearchScopes.getGoodsCustomFieldScope())  //商品自定义字段
                    checkBoxGoodsName.isChecked         = scopes.contains(OrderSearchScopes.getGoodsNameScope())       //商品名称
                    checkBoxGoodsRemark.isChecked       = scopes.contains(OrderSearchScopes.getGoodsRemarkScope())     //商品备注
                    checkBoxOrderNumber.isChecked       = scopes.contains(OrderSearchScopes.getOrderNumberScope())     //订单编号
                    checkBoxReceiverAddress.isChecked   = scopes.contains(OrderSearchScopes.getReceiverAddressScope()) //收货地址
                    checkBoxReceiverName.isChecked      = scopes.contains(OrderSearchScopes.getReceiverNameScope())    //收货人
                    checkBoxReceiverPhone.isChecked     = scopes.contains(OrderSearchScopes.getReceiverPhoneScope())   //收货人电话
                }
            }
        }
        // Every box found under the available layout shares this one listener.
        for (checkBox in getCheckBoxes()) {
            checkBox.setOnCheckedChangeListener(checkedChangeListener)
        }
    }

    /**
     * Collects the boxes once and caches them. It needs initViews to have set
     * layoutDataSourceAvailable first, and boxes added to that layout later are not picked up.
     */
    fun getCheckBoxes(): List<CheckBox> {
        if (checkBoxes == null) {
            checkBoxes = findCheckBoxes(layoutDataSourceAvailable)
        }
        return checkBoxes!!
    }

    // 递归收集 view 下的所有 CheckBox
    fun findCheckBoxes(view: View): List<CheckBox> {
        val result = ArrayList<CheckBox>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child is CheckBox) {
                    result.add(child)
                } else if (child is ViewGroup) {
                    result.addAll(findCheckBoxes(child))
                }
            }
        }
        return result
    }

    /**
     * Persists whatever getSearchConfigList returns now. When the data source is unavailable, that
     * is the fixed list rather than the state of the boxes.
     */
    private fun saveSearchConfig() {
        val searchConfigList = getSearchConfigList()
        AppPrefsUtils.putString("searchConfigList", JsonUtils.toJson(searchConfigList), false)
    }

    /**
     * Runs on first visibility because isLazyLoad returns true. It creates the pager pages and
     * binds the indicator, both of which need the views from initViews.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        mFragments = mutableListOf(mOrderTabFragment, mOnLineOrderFragment)
        initViewpager()
        initMagicIndicator()
    }

    override fun initViews(view: View) {
        mHeaderBar                  = view.findViewById(R.id.mHeaderBar)
        mHomeTabviewPager           = view.findViewById(R.id.mHomeTabviewPager)
        layoutSearchConfig          = view.findViewById(R.id.layoutSearchConfig)
        tvSearchPartiallyUnavailable= view.findViewById(R.id.tvSearchPartiallyUnavailable)
        tvGoodsNameTips             = view.findViewById(R.id.tvGoodsNameTips)
        checkBoxCompanyName         = view.findViewById(R.id.checkBoxCompanyName)       // 公司名称
        checkBoxClientName          = view.findViewById(R.id.checkBoxClientName)        // 客户名称
        checkBoxClientMobile        = view.findViewById(R.id.checkBoxClientMobile)      // 客户手机
        checkBoxClientTelephone     = view.findViewById(R.id.checkBoxClientTelephone)   // 客户电话
        checkBoxClientAddress       = view.findViewById(R.id.checkBoxClientAddress)     // 客户地址
        checkBoxClientRemark        = view.findViewById(R.id.checkBoxClientRemark)      // 客户备注
        checkBoxGoodsName           = view.findViewById(R.id.checkBoxGoodsName)         // 商品名称
        checkBoxGoodsCustomNumber   = view.findViewById(R.id.checkBoxGoodsCustomNumber) // 商品编码
        checkBoxGoodsBarcode        = view.findViewById(R.id.checkBoxGoodsBarcode)      // 商品条码
        checkBoxGoodsRemark         = view.findViewById(R.id.checkBoxGoodsRemark)       // 商品备注
        checkBoxGoodsCustomField    = view.findViewById(R.id.checkBoxGoodsCustomField)  // 商品自定义字段
        checkBoxOrderNumber         = view.findViewById(R.id.checkBoxOrderNumber)       // 订单号
        checkBoxReceiverName        = view.findViewById(R.id.checkBoxReceiverName)      // 收货人
        checkBoxReceiverPhone       = view.findViewById(R.id.checkBoxReceiverPhone)     // 收货人电话
        checkBoxReceiverAddress     = view.findViewById(R.id.checkBoxReceiverAddress)   // 收货人地址

        layoutDataSourceUnavailable = view.findViewById(R.id.layoutDataSourceUnavailable)
        layoutDataSourceAvailable   = view.findViewById(R.id.layoutDataSourceAvailable)
    }

    /**
     * Removes every subscription tied to this fragment and resets the guard, so initData can
     * register again for a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Bus.removeSubscriptions(this)
        busRegistered = false
    }

    private val mOrderTabFragment:  OrderTabFragment
                        get() = orderTabFragmentLazy.value

    private val mOnLineOrderFragment:  OnLineOrderFragment
                        get() = onLineOrderFragmentLazy.value

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        resisterBus()
    }

    /**
     * Subscribes to bottom-tab clicks and data-source changes. Both are tied to this fragment
     * through addToBus, so onDestroyView can remove them.
     */
    private fun resisterBus() {
        if (busRegistered) return
        busRegistered = true

        // 底部菜单点击事件
        Bus.observe<HomeBottomTabClickEvent>()
            .subscribe { result ->
                //模块一致
                if (result.module_type.equals(OrderType.sales.key)) {
                    //判断模块
                    if (!result.isReLoad) {
                        // Without a reload, a tap on the ORDER or All tab posts loadAsyncData to
                        // this fragment's view. If the view is gone, view is null and nothing
                        // runs.
                        val type = result.position

                        if (type == HomeTabType.ORDER.type || type == HomeTabType.All.type) {
                            view?.post { loadAsyncData() }
                        }
                    } else {
                        // On a reload, a tap on the ORDER or All tab schedules a reload of this
                        // fragment and of both children 100 ms later.
                        val type = result.position
                        if (type == HomeTabType.ORDER.type || type == HomeTabType.All.type) {
                            Handler().postDelayed({
                                if (result.isReLoad) {
                                    loadAsyncData()
                                }
                                mOrderTabFragment.loadAsyncData()
                                mOnLineOrderFragment.loadAsyncData()
                            }, 100)

                        }
                    }
                }

            }.addToBus(this)

        // Handled on the main thread because it changes view visibility. Only an actual change in
        // availability calls updateDataSourceView.
        Bus.observe<SaleDataSourceStateEvent>()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dataSourceState ->
                    if (dataSourceState.available != dataSourceAvailable) {
                        dataSourceAvailable = dataSourceState.available
                        updateDataSourceView()
                    }
                }.addToBus(this)
    }

    /**
     * Scopes are sent only with a non-empty keyword, otherwise null, and goodsId defaults to 0.
     * After dispatching, it collapses the scope panel, resets the arrow icon and hides the
     * keyboard.
     */
    private fun doSearch(keyword: String, type: Int, goodsId: Long = 0) {
        val scopes = if (keyword.isNotEmpty()) { getSearchConfigList() } else null
        if (mHomeTabviewPager.getCurrentItem() == 0) {
            mOrderTabFragment.search(keyword, type, goodsId, scopes)
        } else if (mHomeTabviewPager.getCurrentItem() == 1){
            mOrderTabFragment.search(keyword, type, goodsId, scopes)
        }
        layoutSearchConfig.setVisibleOrGone(false)
        mHeaderBar.getImageViewSearchConfig()?.setImageResource(R.drawable.search_smallarrows_gray_unfold)
        hideSoftInput(mHeaderBar.getSearchView(), activity)
    }

    /**
     * With the data source available, the list follows the checked boxes in a fixed order. For
     * example, checking only client mobile and order number gives [client mobile scope, order
     * number scope]. Otherwise the boxes are ignored and five fixed scopes are returned: order
     * number, order remark, receiver address, receiver name and receiver phone.
     */
    private fun getSearchConfigList(): ArrayList<String> {
        val scopes = ArrayList<String>()
        if (dataSourceAvailable) {
            if (checkBoxClientAddress.isChecked)
                scopes.add(OrderSearchScopes.getClientAddressScope())    //客户地址
            if (checkBoxClientMobile.isChecked)
                scopes.add(OrderSearchScopes.getClientMobileScope())     //客户手机
            if (checkBoxClientTelephone.isChecked)
                scopes.add(OrderSearchScopes.getClientTelephoneScope())  //客户电话
            if (checkBoxClientName.isChecked)
                scopes.add(OrderSearchScopes.getClientNameScope())       //客户名称
            if (checkBoxClientRemark.isChecked)
                scopes.add(OrderSearchScopes.getClientRemarkScope())     //客户备注
            if (checkBoxCompanyName.isChecked)
                scopes.add(OrderSearchScopes.getCompanyNameScope())      //公司名称
            if (checkBoxGoodsBarcode.isChecked)
                scopes.add(OrderSearchScopes.getGoodsBarcodeScope())     //商品条码
            if (checkBoxGoodsCustomNumber.isChecked)
                scopes.add(OrderSearchScopes.getGoodsCustomNumberScope())//商品编码
            if (checkBoxGoodsCustomField.isChecked)
                scopes.add(OrderSearchScopes.getGoodsCustomFieldScope()) //商品自定义字段
            if (checkBoxGoodsName.isChecked)
                scopes.add(OrderSearchScopes.getGoodsNameScope())        //商品名称
            if (checkBoxGoodsRemark.isChecked)
                scopes.add(OrderSearchScopes.getGoodsRemarkScope())      //商品备注
            if (checkBoxOrderNumber.isChecked)
                scopes.add(OrderSearchScopes.getOrderNumberScope())      //订单编号
            if (checkBoxReceiverAddress.isChecked)
                scopes.add(OrderSearchScopes.getReceiverAddressScope())  //收货地址
            if (checkBoxReceiverName.isChecked)
                scopes.add(OrderSearchScopes.getReceiverNameScope())     //收货人
            if (checkBoxReceiverPhone.isChecked)
                scopes.add(OrderSearchScopes.getReceiverPhoneScope())    //收货人电话
        } else {
            scopes.add(OrderSearchScopes.getOrderNumberScope())          //订单编号
            scopes.add(OrderSearchScopes.getOrderRemarkScope())          // 订单备注
            scopes.add(OrderSearchScopes.getReceiverAddressScope())      //收货地址
            scopes.add(OrderSearchScopes.getReceiverNameScope())         //收货人
            scopes.add(OrderSearchScopes.getReceiverPhoneScope())        //收货人电话
        }
        return scopes
    }

    /**
     * Both show and hide check the current visibility first, so the arrow icon flips only when the
     * panel state actually changes.
     */
    private fun showSearchConfig() {
        if (layoutSearchConfig.visibility != View.VISIBLE) {
            layoutSearchConfig.visibility = View.VISIBLE
            mHeaderBar.getImageViewSearchConfig()?.setImageResource(R.drawable.search_smallarrows_gray_packup)
        }
    }

    private fun hideSearchConfig() {
        if (layoutSearchConfig.visibility == View.VISIBLE) {
            layoutSearchConfig.visibility = View.GONE
            mHeaderBar.getImageViewSearchConfig()?.setImageResource(R.drawable.search_smallarrows_gray_unfold)
        }
    }

    /**
     * offscreenPageLimit 1 keeps the neighbouring page alive, which with two pages means both stay
     * created. Any page change collapses the scope panel.
     */
    private fun initViewpager() {
        mPagerAdapter = TabFragmentPagerAdapter(childFragmentManager, mTitles, mFragments)
        mHomeTabviewPager.adapter = mPagerAdapter
        mHomeTabviewPager.offscreenPageLimit = 1
        mHomeTabviewPager.onPageChangeListener {
            onPageSelected { _ ->
                hideSearchConfig()
            }
        }
    }

    /**
     * Builds one title per entry in mTitles. A tab click moves the pager, and ViewPagerHelper
     * keeps the indicator in step with swipes.
     */
    private fun initMagicIndicator() {
        val navigator = CommonNavigator(activity)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitles?.size ?: 0
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the width set here (28 dp) rather than the
                // title's width, with a height of 3 dp.
                indicator.setLineWidth(DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat())
                indicator.setLineHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat())
                indicator.setColors(resources.getColor(R.color.theme_color_navbar_tab_indicator_white))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val customPagerTitleView = CustomPagerTitleView(context)
                // Normal and selected colors and sizes are the same, so only the line indicator
                // marks the selected tab.
                customPagerTitleView.normalColor = resources.getColor(R.color.theme_color_navbar_font)
                customPagerTitleView.selectedColor = resources.getColor(R.color.theme_color_navbar_font)
                customPagerTitleView.text = mTitles?.get(index)
                customPagerTitleView.setSelectedSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                customPagerTitleView.setNormalSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                customPagerTitleView.setOnClickListener {
                    mHomeTabviewPager.setCurrentItem(index)
                }
                return customPagerTitleView
            }
        }
        navigator.isAdjustMode = false

        mHeaderBar.getMagicIndicator()?.navigator = navigator
        ViewPagerHelper.bind(mHeaderBar.getMagicIndicator(), mHomeTabviewPager)
    }

    /**
     * Results passed to this override are dropped; no suggestion list is shown on this screen.
     */
    override fun onOrderSearchSuggestResult(data: List<OrderSearchSuggestItem>) {}

    fun clearSearchHeader() {
        mHeaderBar.toggleSearchIfVisible()
    }

    /**
     * Posts HomeMenuEvent on the bus, and whichever subscriber observes it handles the menu.
     */
    private fun openMenu(view: View) {
        Bus.post(HomeMenuEvent())
    }

    private fun updateDataSourceView() {
        if (dataSourceAvailable) {
            layoutDataSourceAvailable.visibility = View.VISIBLE
            layoutDataSourceUnavailable.visibility = View.GONE
        } else {
            layoutDataSourceUnavailable.visibility = View.VISIBLE
            layoutDataSourceAvailable.visibility = View.GONE
        }
    }

    /**
     * Shows only while the preference flag is false and bubbleShown is not yet set. Tapping close
     * sets the flag permanently; otherwise the bubble dismisses itself after 10 s. Reopening
     * search in the same instance then shows nothing, while a new instance shows it again. The
     * config icon is non-null here because this is only posted from inside its let block.
     */
    private fun showGoodsCategoryPickUpBubble() {
        if (!AppPrefsUtils.getBoolean("BubbleSaleOrderSearchConfig", false) && !bubbleShown) {
            bubbleShown = true
            val bubbleView = LayoutInflater.from(context).inflate(
                    R.layout.layout_bubble_tips_order_search_config, null, false
            ) as BubbleRelativeLayout
            val tips = BubblePopupWindow(bubbleView, bubbleView)
            bubbleView.findViewById<TextView>(R.id.tvClose).setOnClickListener {
                AppPrefsUtils.putBoolean("BubbleSaleOrderSearchConfig", true, false)
                tips.dismiss()
            }
            tips.showAtAnchor(mHeaderBar.getImageViewSearchConfig()!!,
                    BubbleStyle.ArrowDirection.Up, 0
            )
            postDelayed(10000L) { tips.dismiss() }
        }
    }

    companion object {
        /**
         * Lives in the companion object but works on the fragment passed in. Before opening the
         * panel, it hides the keyboard and clears focus from the search box. Clearing focus first
         * means the search view's focus listener does not immediately hide the panel again, and
         * the header bar is made focusable in touch mode beforehand.
         */
        private fun toggleSearchConfig(fragment: OrderHomeFragment, headerBar: ConfigTabLayoutMarketHeaderBar, view: View) {
            if (fragment.layoutSearchConfig.visibility == View.VISIBLE) {
                fragment.hideSearchConfig()
            } else {
                headerBar.hideSoftInput(headerBar.getSearchView(), headerBar.context)
                fragment.mHeaderBar.isFocusableInTouchMode = true
                headerBar.getSearchView()?.clearFocus()
                fragment.showSearchConfig()
            }
        }
    }
}
