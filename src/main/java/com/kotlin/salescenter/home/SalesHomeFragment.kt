/*
 * Hosts the sales module's four-tab home screen and turns event-bus messages into tab switches,
 * cart badge updates and handling of scanned goods. restoreState builds the bottom navigation bar
 * from parallel title, icon and fragment arrays, then calls setScan. setScan starts the PDA scan
 * service and subscribes to the bus once. Each subscription passes its event to a companion
 * handler, and each handler first drops events whose module_type is not the sales key. The
 * handlers read and write currentTab, cartStatus and isPageResumed, and onDestroy or release
 * removes the subscriptions.
 */
package com.kotlin.salescenter.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.common.AppManager
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.ModuleSwitcher
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.easynavigation.view.EasyNavigationBar
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.ui.PDAScanService
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.clientcenter.ui.client.home.ClientFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.ordercenter.ui.cart.home.CartListFragment
import com.kotlin.ordercenter.ui.order.home.OrderHomeFragment
import com.kotlin.salescenter.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

class SalesHomeFragment : BaseFragment() {
    /**
     * Set from CartListPage events. When it is true and the user taps tab 0 while already on tab
     * 0, the click event carries data = true to request a goods list refresh, and then this flag
     * is reset to false.
     */
    var cartStatus = false

    /**
     * Index into tabTitles and fragments, 0 to 3. It is updated by tab clicks and
     * HomeTabStatusEvent, and handleGoodsDetailList only adds goods straight to the cart while it
     * is 0.
     */
    private var currentTab: Int = 0
    /**
     * Guard read by resisterBus so subscriptions are made only once. release and onDestroy remove
     * the subscriptions without clearing it, so a later setScan does not subscribe again.
     */
    @Volatile
    var busRegistered = false
    private lateinit var navigationBar: EasyNavigationBar
    private lateinit var container: FrameLayout
    val delayMillis = 300
    /**
     * Request code passed by openGoodsDetail. onActivityResult matches it to reload the cart after
     * the detail page closes.
     */
    val detailRequestCode = 400
    /**
     * Starts true and follows onResume and onPause. handleGoodsInLib ignores events while it is
     * false, so no dialog or activity is opened from a paused page.
     */
    var isPageResumed = true

    /**
     * Although lazy, this and the other tab fragments are created as soon as the instance is
     * built, because the fragments list below reads all four.
     */
    private val cartFragment by lazy {
        CartListFragment()
    }
    private val clientFragment by lazy {
        ClientFragment()
    }
    private val goodsFragment by lazy {
        // The goods list is tied to the sales store key and the goods list page name, which that
        // fragment receives before it is shown.
        GoodsListFragment().apply {
            storeId = OrderType.sales.key
            pageName = AuthorizationPages.GoodsListPage.pageName
        }
    }
    val orderFragment by lazy {
        OrderHomeFragment()
    }

    /**
     * Titles, both icon arrays and fragments are matched by position, so each index must mean the
     * same tab in all four. Index 0 is the cart, which is why the cart badge is drawn on item 0.
     */
    private val tabTitles = arrayOf("开单", "客户", "商品", "订单")
    private val tabIconsDefault = intArrayOf(
        R.drawable.tabbar_icon_kd_default,
        R.drawable.tabbar_icon_kh_default,
        R.drawable.tabbar_icon_sp_default,
        R.drawable.tabbar_icon_dd_default
    )
    private val tabIconsSelected = intArrayOf(
        R.drawable.tabbar_icon_kd_selected,
        R.drawable.tabbar_icon_kh_selected,
        R.drawable.tabbar_icon_sp_selected,
        R.drawable.tabbar_icon_dd_selected
    )
    private val fragments =
        listOf<Fragment>(   //创建要显示的Fragment
            cartFragment, clientFragment, goodsFragment, orderFragment
        )

    var currentTabValue: Int
        get() = currentTab
        set(value) {
            currentTab = value
        }


    companion object {
        const val TAG4 = "SalesHomeFragment"

        /**
         * Moves the bar to a tab requested elsewhere. NONE does nothing. All re-posts a click
         * event for All without changing the tab. Any other type uses type.type directly as the
         * tab index, so it must lie in 0..3.
         */
        private fun handleTabStatusEvent(
            fragment: SalesHomeFragment,
            tabStatusEvent: HomeTabStatusEvent
        ) {
            if (tabStatusEvent.module_type != OrderType.sales.key) return
            tabStatusEvent.homeTabType?.let { homeTabType ->
                if (tabStatusEvent.toGoHome) {
                    // With toGoHome, every other activity is closed so that this home screen is on
                    // top; activity!! throws if the fragment is detached.
                    AppManager.instance.finishOtherActivities(fragment.activity!!)
                }
                val type = HomeTabType.getHomeTabTypeByKey(homeTabType.type)

                val cardInfo = tabStatusEvent.cardInfo
                cardInfo.toString()
                when (type) {
                    HomeTabType.NONE, HomeTabType.All -> {
                        if (type == HomeTabType.All) {
                            HomeBottomTabClickEvent(
                                type.type,
                                tabStatusEvent.data,
                                tabStatusEvent.isReload
                            ).let {
                                it.module_type = OrderType.sales.key
                                Bus.post(it)
                            }
                        }
                    }

                    else -> {
                        // Only the cart tab notifies a ModuleSwitcher activity, which receives
                        // this fragment's tag.
                        if (type == HomeTabType.CART && fragment.activity is ModuleSwitcher) {
                            (fragment.activity as ModuleSwitcher).switchModule(TAG4)
                        }
                        // currentTab is set before the event is built so that the posted click
                        // event carries the new index.
                        fragment.currentTab = type.type
                        fragment.navigationBar.selectTab(type.type, true)
                        HomeBottomTabClickEvent(
                            fragment.currentTab,
                            tabStatusEvent.data,
                            tabStatusEvent.isReload,
                            cardInfo = cardInfo
                        ).let {
                            it.module_type = OrderType.sales.key
                            Bus.post(it)
                        }
                    }
                }
            }
        }

        /**
         * The count arrives as a string. A null or non-numeric value shows 0, so "12" gives 12 and
         * "abc" gives 0.
         */
        private fun handleCartNumEvent(fragment: SalesHomeFragment, cartNumEvent: CartNumEvent) {
            if (cartNumEvent.module_type != OrderType.sales.key) return
            fragment.navigationBar.setMsgPointCount(
                0,
                (cartNumEvent.cartNum ?: "0").toIntOrNull() ?: 0
            )
        }

        /**
         * Stores the cart page status and mirrors it on the bar's back-to-top state. The next
         * click on tab 0 reads the stored flag.
         */
        private fun handleCartListPage(fragment: SalesHomeFragment, page: CartListPage) {
            if (page.module_type != OrderType.sales.key) return
            fragment.cartStatus = page.status
            fragment.navigationBar.setNeedBackTop(fragment.cartStatus)
        }

        /**
         * Routes a scan or search result into the cart, a search page or a detail page, depending
         * on the number of hits, the current tab and the settings.
         */
        private fun handleGoodsDetailList(
            fragment: SalesHomeFragment,
            goodsDetailList: GoodsDetailBeanListInfo
        ) {
            if (goodsDetailList.module_type != OrderType.sales.key) return
            //Fragment生命周期处于创建、开始和销毁阶段不能执行事件
            if (fragment.lifecycle.currentState == Lifecycle.State.CREATED || fragment.lifecycle.currentState == Lifecycle.State.STARTED || fragment.lifecycle.currentState == Lifecycle.State.DESTROYED) return
            // Without the select-goods permission on the sales cart page, a toast is shown and
            // nothing else happens.
            if (!AuthRepository.hasElementAuthorization(
                    AuthorizationPages.SaleCartPage.pageName,
                    AuthorizationPages.CartPage.Elements.selectGoods
                )
            ) {
                ToastUtils.showResource(R.string.no_add_cart_permission)
                return
            }
            // totalCount must be non-null here, or !! throws. With more than one hit, the search
            // page opens with every candidate and the warehouse of the cart's current client.
            if (goodsDetailList.totalCount!! > 1) {
                AnkoInternals.internalStartActivity(
                    fragment.requireActivity(),
                    SearchGoodHomeActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "showCartInfo" to true,
                        "keywords" to goodsDetailList.keywords,
                        "warehouseId" to fragment.cartFragment.getClientInfo().mStock?.warehouseId?.toLong(),
                        "goods" to (ArrayList<GoodsDetailBean>().apply {
                            addAll(
                                goodsDetailList.list ?: ArrayList()
                            )
                        })
                    )
                )
            } else {
                // Uses the first hit, or null when the list is null or empty, and copies the
                // list's needShowGoodsInCartInfo onto it.
                val goodsDetailBean = (goodsDetailList.list?.firstOrNull()?.also {
                    it.needShowGoodsInCartInfo = goodsDetailList.needShowGoodsInCartInfo
                })
                //分光的情况下，点击列表项直接添加购物车
                if (fragment.currentTab == 0 && goodsDetailBean?.isMulti == false) {
                    if (AppSettings.continuousSweepCode) {
                        // The quantity is the larger of the current buy number and the minimum
                        // order amount. If buyInfo or its number is null, the current number is
                        // taken as 1.0. For example, number "2" with minimum "5" gives 5.0, and
                        // number "3" with minimum "1" gives 3.0.
                        val oldNumber = goodsDetailBean.buyInfo?.number?.parseDoubleOrZero() ?: 1.0
                        val minBuyNum =
                            MinOrderAmountHelper.getMinOrderAmountText(goodsDetailBean)
                        val quantity =
                            if (minBuyNum != null && minBuyNum.parseDoubleOrZero() > oldNumber) {
                                minBuyNum.parseDoubleOrZero()
                            } else {
                                oldNumber
                            }
                        fragment.cartFragment.addCartItem(
                            GoodsInCartBean(
                                goodsId = goodsDetailBean.goodsId,
                                itemId = goodsDetailBean.itemId,
                                number = quantity,
                                unitId = goodsDetailBean.defaultPriceBean?.unitId,
                                price = goodsDetailBean.defaultShowPrice
                            ), goodsDetailBean = goodsDetailBean
                        )
                    } else fragment.openGoodsDetail(goodsDetailBean)
                } else {
                    fragment.openGoodsDetail(goodsDetailBean)
                }
            }
        }

        /**
         * Handles goods picked from the goods library. It needs the add permission on the goods
         * list page, and it also needs the page to be resumed.
         */
        private fun handleGoodsInLib(fragment: SalesHomeFragment, goodsBean: GoodsInLib) {
            if (goodsBean.module_type != OrderType.sales.key) return
            if (!AuthRepository.hasElementAuthorization(
                    AuthorizationPages.GoodsListPage.pageName,
                    AuthorizationPages.GoodsListPage.Elements.add
                )
            ) {
                ToastUtils.showResource(R.string.no_add_goods_permission)
                return
            }
            if (!fragment.isPageResumed) return
            // The quick mode from the settings opens a dialog inside this fragment. Any other mode
            // opens the full create screen in add mode, and that screen receives the library bean.
            val isQuickAdd =
                SettingManager.settingResultInfo.operationSetting?.addGoodsMode ==
                        HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuickAdd) {
                ScanAddGoodsDialogFragment.newInstance(goodsBean)
                    .show(fragment.childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                Intent(fragment.context, GoodsCreateOrEditActivity::class.java).also {
                    it.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                    it.putExtra("goodsInLib", goodsBean)
                    fragment.startActivity(it)
                }
            }
        }
    }

    /**
     * Subscribes the five handlers and ties each subscription to this fragment for later removal.
     * Only the cart count and cart page streams are moved to the main thread, because they update
     * navigationBar. The other three run on whatever thread Bus delivers them.
     */
    @SuppressLint("AutoDispose")
    private fun resisterBus() {
        if (busRegistered) return
        busRegistered = true

        Bus.observe<GoodsDetailBeanListInfo>()
            .subscribe {
                handleGoodsDetailList(this, it)
            }.addToBus(this)
        Bus.observe<GoodsInLib>()
            .subscribe {
                handleGoodsInLib(this, it)
            }.addToBus(this)
        Bus.observe<HomeTabStatusEvent>()
            .subscribe {
                handleTabStatusEvent(this, it)
            }.addToBus(this)
        Bus.observe<CartNumEvent>()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleCartNumEvent(this, it)
            }.addToBus(this)
        Bus.observe<CartListPage>()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleCartListPage(this, it)
            }.addToBus(this)
    }

    /**
     * Builds the bar, then calls setScan. Subscribing only after build() keeps a handler from
     * touching navigationBar before it is set up.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        navigationBar.titleItems(tabTitles)//必须设置，不然内容区域为空白
            .normalIconItems(tabIconsDefault)//Tab未选中图标数组，和文字数组必须一一对应
            .selectIconItems(tabIconsSelected)//Tab选中图标数组
            .fragmentList(fragments)//添加Fragment集合
            .fragmentManager(childFragmentManager)// childFragmentManager
            .centerImageRes(R.mipmap.tabbar_icon_kd_selected)//中间键选中图标
            .centerTextTopMargin(13)//中间键与文字的间隔
            .centerIconSize(2)//中间键默认图标大小
            .normalTextColor(resources.getColor(R.color.theme_color_text_level_3_66))//未选中文字颜色
            .selectTextColor(resources.getColor(R.color.theme_color_text_level_1_19))//选中文字颜色
            .scaleType(ImageView.ScaleType.CENTER_INSIDE)//图标ImageView中的ScaleType样式
            .navigationBackground(Color.WHITE)
            .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                override fun onTabReClickEvent(view: View, position: Int): Boolean = false

                // Each click updates the goods search warehouse from the cart client's stock,
                // records the new tab and posts a HomeBottomTabClickEvent. The listener then
                // returns false.
                override fun onTabClickEvent(view: View, position: Int): Boolean {
                    var refreshGoodsList = false
                    if (needRefresh) {
                        needRefresh = true
                        goodsFragment.searchReq.also {
                            it.warehouseId = cartFragment.getClientInfo().mStock?.warehouseId?.toString()
                        }
                    }
                    // A refresh is requested only when tab 0 is tapped again while cartStatus is
                    // true. From tab 0 with cartStatus true, tapping 0 posts data = true and
                    // clears cartStatus. Tapping 1 posts data = false and leaves cartStatus as it
                    // was.
                    if (currentTab == 0 && cartStatus && position == 0) {
                        refreshGoodsList = true
                    }
                    currentTab = position
                    Bus.post(
                        HomeBottomTabClickEvent(
                            position,
                            isReLoad = false,
                            data = refreshGoodsList
                        )
                    )
                    if (refreshGoodsList) {
                        cartStatus = false
                    }
                    return false
                }
            })
            .iconCentered(false)//图标是否居中，false则是居上
            .hideMsgPoint(false)//是否隐藏消息
            .normalIconTint(0)//未选中图标变色
            .selectIconTint(1)//选中图标变色
            .lineColor(Color.parseColor("#FFE9EAEC"))//分割线颜色
            .linkViewPager(true)//是否与ViewPager联动
            .build()
        setScan()
    }

    /**
     * When a system navigation bar is shown, the content is padded at the bottom by that bar's
     * height.
     */
    override fun onContentViewReady(contentView: View) {
        if (DisplayUtils.isNavigationBarShown(contentView.context)) // 判断是否存在底部navigation bar
        {
            contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(this))
        }
    }

    /**
     * Pops every entry from the child back stacks of the order and client fragments. Each pop has
     * its own try block, so an error in the first still lets the second run.
     */
    fun clearChildBackStacks() {
        try {
            orderFragment.childFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } catch (e: Exception) {
            Log.e(TAG4, "mOrderFragment.childFragmentManager.popBackStack error", e)
        }
        try {
            clientFragment.childFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } catch (e: Exception) {
            Log.e(TAG4, "mClientFragment.childFragmentManager.popBackStack error", e)
        }
    }


    /**
     * Read by the tab click listener before it sets the goods search warehouse.
     */
    var needRefresh = true

    /**
     * Assigns the lateinit views. restoreState uses navigationBar, so it relies on this having run
     * first.
     */
    override fun initViews(view: View) {
        container = view.findViewById(R.id.mContaier)
        navigationBar = view.findViewById(R.id.navigationBar)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The detail page can change the cart, so the cart is reloaded when that request returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从商品详情页返回，可能会修改购物车
        if (requestCode == detailRequestCode) {
            cartFragment.reloadCartListData()
        }
    }


    /**
     * Removes this fragment's bus subscriptions early. busRegistered stays true afterward.
     */
    fun release() = Bus.removeSubscriptions(this)

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    /**
     * Each time the fragment becomes visible again, the goods list refreshes its adapter and its
     * data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return
        goodsFragment?.run {
            refreshAdapter()
            refreshIfReady()
        }
    }

    override fun onPause() {
        super.onPause()
        isPageResumed = false
    }

    override fun onResume() {
        super.onResume()
        isPageResumed = true
    }

    /**
     * Builds a new bean holding only the ids, buy info, barcode unit and flags, and sends it to
     * the detail page marked as coming from the PDA. A null argument gives a bean with a null
     * goodsId. Starting it for result with detailRequestCode makes onActivityResult reload the
     * cart afterward.
     */
    fun openGoodsDetail(goods: GoodsDetailBean?) {
        val bean = GoodsDetailBean(goodsId = goods?.goodsId)
        bean.itemId = goods?.itemId
        bean.buyInfo = goods?.buyInfo
        bean.barcodeForUnitId = goods?.barcodeForUnitId
        if (goods != null) {
            bean.needShowGoodsInCartInfo = goods.needShowGoodsInCartInfo
        }
        bean.fromSearchBarcode = goods?.fromSearchBarcode
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "GOODSBEAN" to bean,
                    "isFromPDA" to true
                )
            ), detailRequestCode
        )
    }

    /**
     * Each call starts the PDA scan service again, while resisterBus returns at once after the
     * first registration.
     */
    fun setScan() {
        PDAScanService.start(activity)
        resisterBus()
    }
}
