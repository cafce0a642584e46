/*
 * Shows one product in two pager tabs: an add-to-cart page, present only while an order type is
 * set, and a details page. Intent extras pick the product and the starting tab. refreshGoodsData
 * asks the presenter for the full product, and onCommonGoodsDetailAllResult stores the reply and
 * passes it to both tabs. currentTab follows the pager and decides whether the cart tab is hinted
 * visible and whether switching to it reloads the product.
 */
package com.kotlin.goodscenter.ui.detail.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import addcart.nav.AddCartRouter
import addcart.nav.AddCartView
import com.google.android.material.tabs.TabLayout
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailAllReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ui.fragment.LazyFragment
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.detail.fragment.GoodsDetailTabFragment

/**
 * 商品详情: 开单页签(当前单据类型的加购页)和商品页签(详情、库存与成本).
 * Extras: GOODSBEAN 商品, SELECTTAB 打开的页签, COMFROMLIST 是否从列表打开, warehouseId 仓库, fromType 来源.
 */
class GoodsDetailActivity : BaseGoodsMvpActivity() {

    companion object {
        /** 开单页签 */
        const val orderTab = 0

        /** 商品页签 */
        const val goodsTab = 1

        /** 有单据类型时开单页签, 否则商品页签 */
        const val defaultTab = -1

        /** 从购物车打开: 开单页签 */
        const val cartTab = 2

        /** 查看进销存: 商品页签 */
        const val checkJXC = 3

        /** 新建商品后直接开单: 开单页签, 新商品 */
        const val directStartAddGoods = 4

        /**
         * Aliases of orderTab, goodsTab and defaultTab that compare exactly like the base
         * constants; for example, goodsDetail selects the order tab.
         */
        const val detailTab = goodsTab
        const val goodsDetail = orderTab
        const val goodsModify = goodsTab
        const val selectedSaleInfo = orderTab
        const val selectedChildInfo = goodsTab
        const val tabIndexOne = orderTab
        const val tabIndexTwo = goodsTab
        const val TAB_ORDER = orderTab
        const val TAB_GOODS = goodsTab
        const val TAB_INDEX_ONE = orderTab
        const val TAB_INDEX_TWO = goodsTab
        const val selectTab = defaultTab
        const val selectTabDefault = defaultTab
        const val defaultSelectTab = defaultTab

        /**
         * Function forms that return the same values as the constants.
         */
        fun orderTab() = orderTab
        fun goodsTab() = goodsTab
        fun detailTab() = detailTab
    }

    /** 当前页签: orderTab 或 goodsTab */
    var currentTab = goodsTab
        private set

    private var fromType = 0
    private var goodsBean: GoodsDetailBean? = null
    /**
     * Raw SELECTTAB extra: only goodsTab and checkJXC open the goods tab, and every other value
     * opens the order tab when it exists.
     */
    private var selectTabExtra = defaultTab
    private var addCartView: AddCartView? = null
    private val detailTabFragment = GoodsDetailTabFragment()
    /**
     * Each tab id is paired with its fragment, in pager order. Tabs are told apart by id, not
     * position, because the order tab may be absent.
     */
    private val pages = ArrayList<Pair<Int, Fragment>>()

    fun getFromType() = fromType

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsDetailActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_goods_detail

    override fun initPreData(savedInstanceState: Bundle?) {
        goodsBean = intent.getSerializableExtra("GOODSBEAN") as GoodsDetailBean?
        selectTabExtra = intent.getIntExtra("SELECTTAB", defaultTab)
        fromType = intent.getIntExtra("fromType", 0)
        detailTabFragment.arguments = Bundle().apply {
            putLong("warehouseId", intent.getLongExtra("warehouseId", -1L))
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // 开单页签只在有单据类型(销售/采购/库存)时出现
        if (!BaseConstant.orderType.isNullOrEmpty()) {
            addCartView = AddCartRouter.resolveView(this).apply {
                setComeFromList(intent.getBooleanExtra("COMFROMLIST", true))
                // Only directStartAddGoods marks the goods as new for the cart page.
                setIsNew(selectTabExtra == directStartAddGoods)
            }
            pages.add(orderTab to addCartView as Fragment)
        }
        pages.add(goodsTab to detailTabFragment)
        val viewPager = findViewById<ViewPager>(R.id.goodsDetailViewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position].second
            // Titles come from the tab id, so the goods tab is titled correctly at index 0 or 1.
            override fun getPageTitle(position: Int): CharSequence =
                getString(if (pages[position].first == orderTab) R.string.goods_detail_tab_order else R.string.goods_detail_tab_goods)
        }
        findViewById<TabLayout>(R.id.goodsDetailTabLayout).setupWithViewPager(viewPager)
        val wanted = when (selectTabExtra) {
            goodsTab, checkJXC -> goodsTab
            else -> orderTab
        }
        // If the wanted tab is missing, indexOfFirst gives -1 and coerceAtLeast(0) falls back to
        // the first page. For example, SELECTTAB cartTab with no order type opens the goods tab.
        val index = pages.indexOfFirst { it.first == wanted }.coerceAtLeast(0)
        // currentTab takes the id actually shown, not the wanted one, so it stays correct after
        // that fallback.
        currentTab = pages[index].first
        viewPager.currentItem = index
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentTab = pages[position].first
                // opened on the goods tab, a lazy add-cart tab was never hinted, so it dropped the goods: reload them for it
                // (the stock tab shows them at once; a reload would redraw it over the counts entered)
                if (currentTab == orderTab && (addCartView as? LazyFragment<*>)?.isUserVisible() == false) refreshGoodsData()
            }
        })
    }

    override fun initListeners() {
        findViewById<android.view.View>(R.id.imgViewBack).setOnClickListener { finish() }
    }

    override fun initDataAfterViews() {
        refreshGoodsData()
    }

    /** 重新加载商品(库存调整后) */
    fun refreshGoodsData() {
        // With no product from the intent or from an earlier reply, nothing is loaded.
        val goods = goodsBean ?: return
        presenter.loadGoodsDetailAll(
            "web/goods-srv/v1/search/OrderDetailInfo",
            GoodsDetailAllReq(orderType = BaseConstant.orderType, goodsId = goods.goodsId, itemId = goods.itemId)
        )
    }

    /** 成本价改过: 让打开本页的列表刷新, 并重新加载商品 */
    fun prepareResultIntent(data: Intent?) {
        // A null data is replaced by an empty Intent, so the caller always gets RESULT_OK with an
        // Intent.
        setResult(Activity.RESULT_OK, data ?: Intent())
        refreshGoodsData()
    }

    override fun onCommonGoodsDetailAllResult(path: String, result: GoodsDetailBean) {
        // Keeping the reply means later reloads use its goodsId and itemId.
        goodsBean = result
        // the add-cart tab is a LazyFragment: it binds the goods once hinted visible, which this pager never does
        if (currentTab == orderTab) (addCartView as? Fragment)?.takeIf { it.isAdded }?.userVisibleHint = true
        // Both tabs get the same result; addCartView is null when no order type was set.
        addCartView?.onGoodsDetailResult(path, result)
        detailTabFragment.onCommonGoodsDetailResult(path, result)
    }
}
