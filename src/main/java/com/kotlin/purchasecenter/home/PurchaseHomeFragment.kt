/*
 * Hosts the purchase module's bottom-tab home, which holds the cart, supplier, goods and order
 * fragments under an EasyNavigationBar, and reacts to bus events raised by scanning and by other
 * pages. restoreState builds the bar and then calls setScan, which starts the PDA scan service and
 * subscribes the handlers once, guarded by busRegistered. Each handler first drops events whose
 * module_type is not the purchase key, so events meant for other modules pass through untouched.
 * Scan results go either straight into the cart fragment or to the search, detail or
 * goods-creation screens, and the detail screen's return reloads the cart. The handlers choose
 * their path from shared state: mCurrentTab, cartPageStatus and resumed.
 */
package com.kotlin.purchasecenter.home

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
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.widgets.easynavigation.view.EasyNavigationBar
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.PDAScanService
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.purchasecenter.R
import com.kotlin.purchaseorder.ui.cart.home.CartListFragment
import com.kotlin.purchaseorder.ui.order.home.OrderHomeFragment
import com.kotlin.suppliercenter.ui.client.home.ClientFragment

import org.jetbrains.anko.internals.AnkoInternals

class PurchaseHomeFragment : BaseFragment() {
    //购物车界面
    private val mCartFragment by lazy { CartListFragment() }

    //供应商
    private val mClientFragment by lazy { ClientFragment() }

    //商品库
    private val mGoodsFragment by lazy {
        // Makes the goods list load under the purchase store key and check its permissions against
        // the purchase goods page.
        GoodsListFragment().apply {
            storeId = OrderType.purchase.key
            pageName = AuthorizationPages.PurchaseGoodsListPage.pageName
        }
    }

    //采购单
    private val mOrderFragment by lazy { OrderHomeFragment() }


    /**
     * Index of the selected tab, matching positions in mFragments and mTitles; 0 is the cart, and
     * handleGoodsDetailList only adds scans straight to the cart while this is 0.
     */
    private var mCurrentTab: Int = 0
    /**
     * True while the cart tab shows an inner page; it is set from CartListPage events and cleared
     * when tab 0 is tapped again from that state.
     */
    private var cartPageStatus = false
    /**
     * Volatile so that a write made on one thread is seen by the next resisterBus check.
     */
    @Volatile
    private var busRegistered = false
    private lateinit var navigationBar: EasyNavigationBar

    private lateinit var contentContainer: FrameLayout


    private val SEARCH_REQUEST_CODE = 300

    private val GOODSDETAIL_REQUEST_CODE: Int = 400

    /**
     * Starts true and is kept in step by onPause and onResume; handleGoodsInLib opens nothing
     * while it is false.
     */
    private var resumed = true

    /**
     * The titles, both icon arrays and mFragments must keep the same length and order, because the
     * bar pairs them by index.
     */
    private val mTitles = arrayOf("开单", "供应商", "商品", "采购单")
    private val mIconUnSelectIds = intArrayOf(
            R.drawable.tabbar_icon_kd_default,
            R.drawable.tabbar_icon_gys_default,
            R.drawable.tabbar_icon_sp_default, R.drawable.tabbar_icon_dd_default
    )
    private val mIconSelectIds = intArrayOf(
            R.drawable.p_tabbar_icon_kd_selected,
            R.drawable.p_tabbar_icon_gys_selected,
            R.drawable.p_tabbar_icon_sp_selected, R.drawable.p_tabbar_icon_dd_selected
    )
    /**
     * Building this list reads all four lazy properties, so every child fragment is created with
     * this fragment rather than on its first tab visit.
     */
    private val mFragments: List<Fragment> = listOf(
        mCartFragment,
        mClientFragment,
        mGoodsFragment,
        mOrderFragment
    )

    /**
     * Read and written only by the tab click listener, which refreshes the goods search warehouse
     * while this is true.
     */
    private var searchEnabled = true

    companion object {
        const val TAG3 = "PurchaseHomeFragment"
    }


    override fun getLayoutId(): Int {
        return R.layout.p_fragment_home
    }

    fun getCurrentTab(): Int {
        return mCurrentTab
    }

    fun isSearchEnabled(): Boolean {
        return searchEnabled
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    fun isCartPageStatus(): Boolean {
        return cartPageStatus
    }

    fun getSearchRequestCode(): Int {
        return SEARCH_REQUEST_CODE
    }

    fun getGoodsDetailRequestCode(): Int {
        return GOODSDETAIL_REQUEST_CODE
    }

    fun isBusRegistered(): Boolean {
        return busRegistered
    }

    fun isPageResumed(): Boolean {
        return resumed
    }

    fun setCurrentTab(tab: Int) {
        mCurrentTab = tab
    }

    fun setSearchEnabled(enabled: Boolean) {
        searchEnabled = enabled
    }

    fun setCartPageStatus(status: Boolean) {
        cartPageStatus = status
    }

    fun setBusRegistered(registered: Boolean) {
        busRegistered = registered
    }

    fun setPageResumed(pageResumed: Boolean) {
        resumed = pageResumed
    }

    /**
     * Switches tabs at another page's request. A type other than NONE or All selects that tab and
     * forwards the data, the reload flag and the cart info in a HomeBottomTabClickEvent. All posts
     * the event without changing tab or passing cart info. NONE does nothing.
     */
    private fun handleTabStatus(fragment: PurchaseHomeFragment, event: HomeTabStatusEvent) {
        if (event.module_type != OrderType.purchase.key) {
            return
        }
        val homeTabType = event.homeTabType ?: return
        if (event.toGoHome == true) {
            // Closing every other activity first leaves this home page on top before the tab
            // switch.
            AppManager.instance.finishOtherActivities(fragment.activity!!)
        }
        val type = HomeTabType.getHomeTabTypeByKey(homeTabType.type)
        val cartInfo = event.cardInfo
        if (type != HomeTabType.NONE && type != HomeTabType.All) {
            fragment.setCurrentTab(type!!.type)
            fragment.navigationBar.selectTab(type.type, true)
            val mHomeBottomTabClickEvent =
                HomeBottomTabClickEvent(type.type, event.data, event.isReload, cartInfo)
            mHomeBottomTabClickEvent.module_type = OrderType.purchase.key
            Bus.post(
                mHomeBottomTabClickEvent
            )
        } else if (type == HomeTabType.All) {
            val mHomeBottomTabClickEvent =
                HomeBottomTabClickEvent(type?.type, event.data, event.isReload)
            mHomeBottomTabClickEvent.module_type = OrderType.purchase.key
            Bus.post(
                mHomeBottomTabClickEvent
            )
        }
    }

    private fun handleCartNum(fragment: PurchaseHomeFragment, event: CartNumEvent) {
        if (event.module_type != OrderType.purchase.key) {
            return
        }
        // Shows the cart count as a badge on tab 0: "3" gives 3, while null or non-integer text
        // such as "2.5" gives 0.
        fragment.navigationBar.setMsgPointCount(0, event.cartNum?.toIntOrNull() ?: 0)
    }

    /**
     * Subscribes the five handlers; the flag keeps repeated setScan calls from adding a second
     * set, and addToBus ties each subscription to this fragment so removeSubscriptions(this) drops
     * them.
     */
    private fun resisterBus() {
        if (busRegistered) return
        busRegistered = true
        val fragment = this
        Bus.bus.ofType(GoodsDetailBeanListInfo::class.java).subscribe {
            handleGoodsDetailList(fragment, it)
        }.addToBus(this)
        Bus.bus.ofType(GoodsInLib::class.java).subscribe {
            handleGoodsInLib(fragment, it)
        }.addToBus(this)
        Bus.bus.ofType(HomeTabStatusEvent::class.java).subscribe {
            handleTabStatus(fragment, it)
        }.addToBus(this)
        Bus.bus.ofType(CartNumEvent::class.java).subscribe {
            handleCartNum(fragment, it)
        }.addToBus(this)
        Bus.bus.ofType(CartListPage::class.java).subscribe {
            handleCartListPage(fragment, it)
        }.addToBus(this)
    }

    /**
     * Stores whether the cart's inner page is open and turns the bar's back-to-top icon on or off
     * to match.
     */
    private fun handleCartListPage(fragment: PurchaseHomeFragment, event: CartListPage) {
        if (event.module_type != OrderType.purchase.key) {
            return
        }
        fragment.cartPageStatus = event.status
        fragment.navigationBar.setNeedBackTop(fragment.cartPageStatus)
    }

    /**
     * Routes a barcode lookup result, and only while the lifecycle is neither CREATED, STARTED nor
     * DESTROYED, which in practice means resumed. Several matches open the search screen; a single
     * match is added to the cart or opened in detail.
     */
    private fun handleGoodsDetailList(fragment: PurchaseHomeFragment, goodsDetailBeanList: GoodsDetailBeanListInfo) {
        if (goodsDetailBeanList.module_type != OrderType.purchase.key) {
            return
        }
        // Only handle scan results while the page is in the foreground
        if (fragment.lifecycle.currentState == Lifecycle.State.CREATED ||
                fragment.lifecycle.currentState == Lifecycle.State.STARTED ||
                fragment.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // Adding to the cart needs the selectGoods element of the purchase cart page; without it a
        // toast is shown and nothing opens.
        if (!AuthorizationRepository.hasElementAuthorization(AuthorizationPages.PurchaseCartPage.pageName, AuthorizationPages.CartPage.Elements.selectGoods)) {
            ToastUtils.showResource(R.string.no_add_cart_permission)
            return
        }
        // The search screen is preloaded with the keyword, the matched goods and the cart's
        // current warehouse; its result returns under SEARCH_REQUEST_CODE, which onActivityResult
        // does not act on.
        if (goodsDetailBeanList.totalCount!! > 1) {
            fragment.startActivityForResult(
                AnkoInternals.createIntent(
                    fragment.requireActivity(), SearchGoodHomeActivity::class.java, arrayOf(
                        "showCartInfo" to true,
                        "keywords" to goodsDetailBeanList.keywords,
                        "warehouseId" to fragment.mCartFragment.cartOrderClientInfo.mStock?.warehouseId?.toLong(),
                        "goods" to ArrayList(goodsDetailBeanList.list.orEmpty())
                    )
                ), fragment.getSearchRequestCode())
        } else {
            val goodsDetailBean = goodsDetailBeanList.list?.firstOrNull()
            // The single match carries the list's needShowGoodsInCartInfo flag into whichever
            // screen or cart call follows.
            goodsDetailBean?.needShowGoodsInCartInfo = goodsDetailBeanList.needShowGoodsInCartInfo
            // A direct add happens only on the cart tab, for a good with isMulti false, while
            // continuous scanning is on; every other case opens the detail screen.
            if (fragment.getCurrentTab() == 0) {
                if (goodsDetailBean?.isMulti == false) {
                    if (AppSettings.continuousSweepCode) { // 使用默认值
                        var number = 1.0
                        // The quantity starts from the good's buy number, or 1.0 without buy info,
                        // and is raised to the minimum order amount when that is larger: buy
                        // number "2" with a minimum of "5" adds 5.0, while a minimum of "1" keeps
                        // 2.0.
                        number = goodsDetailBean?.buyInfo?.number?.parseDoubleOrZero() ?: 1.0
                        MinOrderAmountHelper.getMinOrderAmountText(goodsDetailBean)?.apply {
                            if (parseDoubleOrZero() > number) {
                                number = parseDoubleOrZero()
                            }
                        }
                        // The cart line uses the good's default price unit and default shown
                        // price.
                        fragment.mCartFragment.applyGoodsDetail(
                            GoodsInCartBean(
                                goodsId = goodsDetailBean?.goodsId,
                                itemId = goodsDetailBean?.itemId,
                                number = number,
                                unitId = goodsDetailBean?.defaultPriceBean?.unitId,
                                price = goodsDetailBean?.defaultShowPrice
                            ), goodsDetailBean
                        )
                    } else {
                        fragment.openGoodsDetail(goodsDetailBean)
                    }
                } else {
                    fragment.openGoodsDetail(goodsDetailBean)
                }
            } else {
                fragment.openGoodsDetail(goodsDetailBean)
            }
        }
    }

    /**
     * Handles a scanned code that matched the goods library. It needs the add element of the goods
     * list page and acts only while this page is resumed, so a scan taken while another screen is
     * in front opens nothing here.
     */
    private fun handleGoodsInLib(fragment: PurchaseHomeFragment, goodsBean: GoodsInLib) {
        if (goodsBean.module_type != OrderType.purchase.key) {
            return
        }
        if (!AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add)) {
            ToastUtils.showResource(R.string.no_add_goods_permission)
            return
        }
        if (fragment.isPageResumed()) {
            val setting = SettingManager.settingResultInfo.operationSetting
            // Quick mode shows ScanAddGoodsDialogFragment over this page; any other addGoodsMode,
            // or a missing operation setting, opens the full create screen in add mode.
            val isQuickly = setting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuickly) {
                ScanAddGoodsDialogFragment.newInstance(goodsBean).show(fragment.childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                val intent = Intent(fragment.context, GoodsCreateOrEditActivity::class.java)
                intent.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                intent.putExtra("goodsInLib", goodsBean)
                fragment.startActivity(intent)
            }
        }
    }

    /**
     * Empties the order and supplier tabs' child back stacks down to their roots; each pop has its
     * own try, so a failure in the first still lets the second run.
     */
    fun clearChildBackStacks() {
        try {
            mOrderFragment.childFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } catch (e: Exception) {
            Log.e("PurchaseHomeFragment", "mOrderFragment.childFragmentManager.popBackStack error", e)
        }
        try {
            mClientFragment.childFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } catch (e: Exception) {
            Log.e("PurchaseHomeFragment", "mClientFragment.childFragmentManager.popBackStack error", e)
        }
    }


    /**
     * Configures the bar from the parallel title, icon and fragment arrays, then calls setScan, so
     * the handlers that use navigationBar are subscribed only after it is built.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        navigationBar.titleItems(mTitles)
                .normalIconItems(mIconUnSelectIds)
                .selectIconItems(mIconSelectIds)
                .fragmentList(mFragments)
                .fragmentManager(childFragmentManager)
                .backTopIcon(R.mipmap.search_backtop)
            .tabTextSize(13)
            .tabTextTop(2)
            .normalTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            .selectTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
                .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                .navigationBackground(Color.WHITE)
                .setOnTabClickListener( object : EasyNavigationBar.OnTabClickListener {
                    // On each tap this copies the cart's current warehouse into the goods search
                    // request, records the new tab and posts a HomeBottomTabClickEvent for the
                    // children.
                    override fun onTabClickEvent(view: View, position: Int): Boolean {
                        if (isSearchEnabled()) {
                            setSearchEnabled(true)
                            // The warehouse id goes through toInt, so the request holds its
                            // integer text; a null stock leaves it null.
                            mGoodsFragment.searchReq.warehouseId = mCartFragment.cartOrderClientInfo.mStock?.warehouseId?.let { it.toInt().toString() }
                        }
                        // Example: with tab 0 selected and a cart inner page open, tapping tab 0
                        // gives needTurnBack true, which is sent in the event, and then
                        // cartPageStatus is cleared; tapping tab 2 gives false.
                        val needTurnBack = getCurrentTab() == 0 && isCartPageStatus() && position == 0
                        setCurrentTab(position)
                        Bus.post(HomeBottomTabClickEvent(position, null, false, null, needTurnBack))
                        if (needTurnBack) {
                            setCartPageStatus(false)
                        }
                        return false
            }

            override fun onTabReClickEvent(view: View, position: Int): Boolean {
                    return false
                }
            })
                .smoothScroll(false)
            .canScroll(false)
                .lineTop(0)
                .lineHeight(1)
                .lineColor(Color.parseColor("#FFE9EAEC"))
                .hasPadding(true)
                .build()

        setScan()

    }

    /**
     * Adds bottom padding equal to the system navigation bar's height, only when that bar is
     * shown, so it does not cover the tab bar.
     */
    override fun onContentViewReady(contentView: View) {
        if (DisplayUtils.isNavigationBarShown(contentView.context)) {
            contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(this))
        }
    }

    override fun initViews(view: View) {

        contentContainer = view.findViewById<FrameLayout>(R.id.mContaier)
        navigationBar = view.findViewById(R.id.navigationBar)

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the cart whenever the detail screen opened by openGoodsDetail returns, whatever
        // its result code.
        if (requestCode == GOODSDETAIL_REQUEST_CODE) {
            mCartFragment.reloadCartListData()
        }
    }

    /**
     * Drops the subscriptions as onDestroy does, but neither resets busRegistered, so a later
     * setScan subscribes nothing.
     */
    fun release() = Bus.removeSubscriptions(this)

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the page is shown again, the goods list refreshes its adapter and reloads if
        // it is ready.
        if (!hidden) {
            mGoodsFragment.refreshAdapter()
            mGoodsFragment.refreshIfReady()

        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true

    }


    /**
     * Sends a new GoodsDetailBean holding only the ids, buy info, unit barcode, searched barcode
     * and the cart-info flag, plus isFromPDA true; it returns under GOODSDETAIL_REQUEST_CODE so
     * the cart reloads.
     */
    fun openGoodsDetail(goods: GoodsDetailBean?) {

        startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsDetailActivity::class.java, arrayOf(
                "GOODSBEAN" to GoodsDetailBean(
                        goodsId = goods?.goodsId
                ).apply {
                    itemId = goods?.itemId
                    buyInfo = goods?.buyInfo
                    barcodeForUnitId = goods?.barcodeForUnitId //单位条码编号码
                    // The flag is copied only when there is a source bean; otherwise the new bean
                    // keeps its own value.
                    if (goods != null) {
                        needShowGoodsInCartInfo = goods.needShowGoodsInCartInfo
                    }
                    fromSearchBarcode = goods?.fromSearchBarcode //搜索的条码
                }, "isFromPDA" to true)), GOODSDETAIL_REQUEST_CODE)
    }


    /**
     * Starts PDA scanning for the host activity and then registers the bus handlers; restoreState
     * calls this once the bar is built.
     */
    fun setScan() {
        PDAScanService.start(activity)
        resisterBus()
    }
}
