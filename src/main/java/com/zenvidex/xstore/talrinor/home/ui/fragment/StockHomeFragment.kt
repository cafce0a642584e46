/*
 * Hosts three child pages (开单 billing, 库存 stock status, 单据 receipts) behind a bottom navigation
 * bar and routes scanned-goods events from the bus into them. A stock-module goods event opens the
 * search page when several goods match. With one match or none, it either adds the goods straight
 * to the billing cart or opens the goods detail page. Both activities return through
 * onActivityResult, which reloads the billing page. The bus subscriptions made in initData last
 * until onDestroy removes them. navigationBar and root_layout are lateinit, so initViews must
 * assign them before restoreState or any handler touches them.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.state.ShowCartPageEvent
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.StockCartNumEvent
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.easynavigation.view.EasyNavigationBar
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodActivity
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessUtil
import com.zenvidex.xstore.talrinor.home.setVisibleOrGone
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

@Suppress("UNREACHABLE_CODE")
class StockHomeFragment() : BaseFragment() {

    /**
     * Both codes are matched in onActivityResult; either one makes the billing page reload when
     * its activity returns.
     */
    companion object {
        /**
         * 搜索商品请求码
         */
        val searchRequestCode = 200;

        /**
         * 选择商品请求码
         */
        val goodsRequestCode = 400;
    }

    /**
     * The tab handler treats the child at index 1 as an overlay. It is shown only on tab 0 and
     * left alone while the layout has fewer than two children.
     */
    private lateinit var root_layout: FrameLayout
    /**
     * These instances are read for billingType and billingWarehouseId and put into the fragments
     * list when the fragment is constructed. Assigning a new instance later would not change the
     * list the navigation bar shows.
     */
    var billingFragment = BillingFragment()
    var receiptsFragment = ReceiptsFragment()
    var stockStatusFragment = StockStatusFragment()
    /**
     * The titles and both icon arrays are parallel to fragments by index, so tab 0 is billing, tab
     * 1 stock status and tab 2 receipts.
     */
    private val tabTitles = arrayOf("开单", "库存", "单据")
    private val tabIcons = intArrayOf(R.drawable.tabbar_icon_kd_default, R.drawable.tabbar_icon_kc_default, R.drawable.tabbar_icon_dd_default)
    private val selectedTabIcons = intArrayOf(
        R.drawable.inventory_tabbar_icon_kd_selected,
        R.drawable.inventory_tabbar_icon_kc_selected,
        R.drawable.inventory_tabbar_icon_dd_selected
    )
    private lateinit var navigationBar: EasyNavigationBar
    private val fragments: List<Fragment> = listOf(billingFragment, stockStatusFragment, receiptsFragment)
    /**
     * Set only by the tab click listener. It decides whether a scan may add goods straight to the
     * cart, which happens only on tab 0.
     */
    var selectedTab = 0
    /**
     * Cleared here after a close request is posted; nothing in this class sets it to true.
     */
    var cartInfoVisible = false
    var firstLoad = true

    override fun getLayoutId() = R.layout.fragment_stock_home

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Builds the bar once with the child fragments held by childFragmentManager. The click
        // listener below keeps selectedTab and the overlay in step with the tab.
        navigationBar.titleItems(tabTitles)
            .normalIconItems(tabIcons)
            .selectIconItems(selectedTabIcons)
            .fragmentList(fragments)
            .fragmentManager(childFragmentManager)
            .centerImageRes(
                R.drawable.inventory_tabbar_icon_kd_selected
            )
            .centerTextTopMargin(13)
            .centerIconSize(2)
            .normalTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            .selectTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
            .scaleType(ImageView.ScaleType.CENTER_INSIDE)
            .navigationBackground(Color.WHITE)
            .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                override fun onTabReClickEvent(view: View, position: Int): Boolean {
                    return false
                }

                override fun onTabClickEvent(view: View, position: Int): Boolean {
                    // A close is requested only when tab 0 is clicked again while already on tab 0
                    // with cart info showing. For example, tab 0 with cart info visible and a
                    // click on tab 0 posts needClose=true, while a click on tab 2 posts false.
                    val needClose = selectedTab == 0 && cartInfoVisible && position == 0
                    selectedTab = position
                    Bus.post(
                        HomeBottomTabClickEvent(
                            position,
                            null,
                            false,
                            null,
                            needClose
                        )
                    )
                    // Clearing the flag after posting means a second click on tab 0 does not post
                    // another close.
                    if (needClose) {
                        cartInfoVisible = false
                    }
                    if (root_layout.childCount <= 1) {
                        return false
                    }
                    when (position) {
                        0 -> {
                            root_layout.getChildAt(1).setVisibleOrGone(true)
                        }

                        else -> {
                            root_layout.getChildAt(1).setVisibleOrGone(false)
                        }
                    }
                    return false
                }

            })
            .iconCentered(false)
            .hideMsgPoint(false)
            .normalIconTint(0)
            .selectIconTint(1)
            .lineColor(Color.parseColor("#FFE9EAEC"))
            .linkViewPager(true)
            .build()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun setListeners() {
    }

    /**
     * When the system navigation bar is shown, bottom padding of its height keeps the content and
     * the tab bar above it.
     */
    override fun onContentViewReady(contentView: View) {
        val navigationBarShown = DisplayUtils.isNavigationBarShown(contentView.context)
        if (navigationBarShown) {
            contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(this))
        }
    }

    override fun initViews(view: View) {
        navigationBar = view.findViewById(R.id.navigationBar)
        root_layout = view.findViewById(R.id.root_layout)
    }

    /**
     * Each subscription is tied to this fragment by addToBus and removed in onDestroy. The first
     * two carry no observeOn, so they run on whatever thread posts the event.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        /**
         * 收到商品信息
         */
        Bus.bus.ofType(GoodsDetailBeanListInfo::class.java).subscribe { goods ->
            handleGoodsDetailInfo(goods)
        }.addToBus(this)

        /**
         * 显示购物车页面
         */
        Bus.bus.ofType(ShowCartPageEvent::class.java).subscribe { event ->
            handleShowCartPage(event)
        }.addToBus(this)


        // Only the cart count is moved to the main thread before it updates the badge view.
        Bus.bus.ofType(StockCartNumEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { cartNumEvent ->
            handleCartNumChanged(cartNumEvent)
        }.addToBus(this)
    }

    private fun handleCartNumChanged(cartNumEvent: StockCartNumEvent) {
        val cartNum = cartNumEvent.cartNum
        // Null or non-integer text shows as 0, so "3" gives 3 while "2.5" gives 0. The badge is on
        // tab 0.
        val intValue = cartNum?.toIntOrNull() ?: 0
        navigationBar.setMsgPointCount(0, intValue)
    }

    private fun handleShowCartPage(event: ShowCartPageEvent) {
        // The event's content is not read; it only switches to the billing tab.
        navigationBar.selectTab(0, true)
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    private fun handleGoodsDetailInfo(goods: GoodsDetailBeanListInfo) {
        // Events from other modules are ignored, so only stock-type goods reach this page.
        if (goods.module_type != OrderType.stock.key) return

        // Handling goes on only in the RESUMED or INITIALIZED state, so scans that arrive while
        // the fragment is merely created or started, or is destroyed, are dropped.
        if (this.lifecycle.currentState == Lifecycle.State.CREATED ||
            this.lifecycle.currentState == Lifecycle.State.STARTED ||
            this.lifecycle.currentState == Lifecycle.State.DESTROYED
        ) return;
        //补充权限，无权限不能新增到购物车中
        val check = AuthRepository.hasElementAuthorization(
            pageName = AuthorizationPages.stockCartPage.pageName,
            elementName = AuthorizationPages.stockCartPage.Elements.selectGoods
        )
        if (!check) {
            ToastUtils.showResource(R.string.no_add_cart_permission)
            return
        }
        // More than one match opens the search page with a copy of the matches, for example
        // totalCount 3. A count of 1 or 0 takes the single-goods path below.
        if (goods.totalCount!! > 1) {
            val list = ArrayList<GoodsDetailBean>()
            // A null list becomes an empty one, so the search page always receives a list.
            list.addAll(goods.list ?: arrayListOf())
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    SearchGoodActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "showCartInfo" to true,
                        "keywords" to goods.keywords,
                        "searchFragmentName" to StockCartSearchFragment::class.java.name,
                        "receiptsType" to billingFragment.billingType,
                        "warehouseId" to billingFragment.billingWarehouseId.toLong(),
                        "goods" to list//搜索页面列表
                    )
                ),
                searchRequestCode
            )
        } else {
            // With one match or fewer, the first element is used. An empty or null list
            // gives null here.
            var goodsBean = goods.list?.getOrNull(0)
            // The event-level flag is copied onto the chosen item so that the detail page or cart
            // add sees it.
            goodsBean?.needShowGoodsInCartInfo = goods.needShowGoodsInCartInfo
            // Goods go straight into the cart only on tab 0, for a non-multi item, with
            // AppSettings.continuousSweepCode set. Every other case opens the detail page.
            if (selectedTab == 0) {
                // A null goodsBean or a null isMulti is not false, so both open the detail page.
                if (goodsBean?.isMulti == false) {
                    //直接加入购物车
                    if (AppSettings.continuousSweepCode) {
                        // When buyInfo or its number is null, the quantity starts at 1.0.
                        var quantity = goodsBean?.buyInfo?.number?.parseDoubleOrZero() ?: 1.0

                        //获取最小开单数量
                        val minOrderAmountText = MinOrderAmountHelper.getMinOrderAmountText(goodsBean)
                        // The quantity is raised to the minimum order amount, never lowered. For
                        // example, quantity 1.0 with minimum "5" becomes 5.0, while minimum "0.5"
                        // keeps 1.0.
                        if (minOrderAmountText != null && minOrderAmountText.parseDoubleOrZero() > quantity) {
                            quantity = minOrderAmountText.parseDoubleOrZero()
                        }
                        val cartItemRequest = GoodsInCartBean(
                            goodsId = goodsBean?.goodsId,
                            itemId = goodsBean?.itemId,
                            number = quantity,
                            price = goodsBean?.defaultShowPrice,
                            unitId = goodsBean?.defaultPriceBean?.unitId,
                            version = goodsBean?.version
                        )
                        // The billing page performs the add or update; this fragment only builds
                        // the request.
                        billingFragment.addOrUpdateCartItem(cartItemRequest, goodsBean!!)
                    } else {
                        openGoodsDetail(goodsBean)
                    }
                } else {
                    openGoodsDetail(goodsBean)
                }
            } else {
                openGoodsDetail(goodsBean)
            }
        }
    }

    /**
     * Sends a new bean that carries only the ids, buy info, barcode unit and search flags, plus
     * the billing type and warehouse of the billing page. A null goods still opens the page, with
     * null ids. goodsRequestCode makes the billing page reload when the page closes.
     */
    fun openGoodsDetail(goods: GoodsDetailBean?) {
        val billingType = billingFragment.billingType
        val type = billingType.let { "type==" + it }

        var newGoods = GoodsDetailBean(goodsId = goods?.goodsId)
        newGoods.itemId = goods?.itemId
        newGoods.buyInfo = goods?.buyInfo
        newGoods.barcodeForUnitId = goods?.barcodeForUnitId
        if (goods != null) {
            newGoods.needShowGoodsInCartInfo = goods.needShowGoodsInCartInfo
        }
        newGoods.fromSearchBarcode = goods?.fromSearchBarcode
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf(
                    Pair<String, Any?>("GOODSBEAN", newGoods),
                    Pair<String, Any?>("SELECTTAB", GoodsDetailActivity.goodsTab),
                    Pair<String, Any?>("COMFROMLIST", true),
                    Pair<String, Any?>("orderType", HttpBusinessUtil.getOrderType(billingType)),
                    Pair<String, Any?>("receiptsType", billingFragment.billingType),
                    Pair<String, Any?>("warehouseId", billingFragment.billingWarehouseId),
                    Pair<String, Any?>("isFromPDA", true)
                )
            ),
            goodsRequestCode
        )
    }

    /** What a scan opened (the goods detail or the search) may have put goods into the cart: the 开单 tab reloads it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes pass through untouched.
        if (requestCode == goodsRequestCode || requestCode == searchRequestCode) {
            billingFragment.refreshPage()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time this page is shown again, the stock tab reloads its data.
        if (!hidden) {
            stockStatusFragment.refreshStock()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the three bus subscriptions made in initData, so no event reaches this fragment
        // after it is destroyed.
        Bus.removeSubscriptions(this)
    }

}
