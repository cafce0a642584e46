/*
 * Hosts a goods browser with a first-grade category column, a horizontal bar of second-grade
 * categories (expandable into a tree), goods tags, a "recent orders" category bar and a pane with
 * warehouse, stock-status and sort filters. The intent's fromType picks which list fragment is
 * created by class name and where a tap on the search box leads. Each click or filter change edits
 * the single searchReq and then republishes it through the activity-scoped SearchGoodsViewModel or
 * OrderRecordViewModel LiveData, which the embedded list fragments use. initDataAfterViews loads
 * categories, tags, order categories and warehouses, and the warehouse result triggers the first
 * list load. Sort choices arrive over the shared Bus and are persisted in AppPrefsUtils.
 */
package com.kotlin.goodscenter.ui.search.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.SupportConfig
import com.baozi.treerecyclerview.adpater.TreeRecyclerType
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.business.widget.ErrorState
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.FirstGradeCategoryRvAdapter
import com.kotlin.goodscenter.adapter.GoodsCategoryTreeRvAdapter
import com.kotlin.goodscenter.adapter.GoodsTagsRvAdapter
import com.kotlin.goodscenter.adapter.GoodsTagsRvGridAdapter
import com.kotlin.goodscenter.adapter.OrderRecordCategoryRvAdapter
import com.kotlin.goodscenter.adapter.OrderRecordCategoryRvGridAdapter
import com.kotlin.goodscenter.adapter.SecondGradeCategoryRvAdapter
import com.kotlin.goodscenter.adapter.treecategory.SecondGradeCategoryItem
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.GetOrderCategoryResult
import com.kotlin.goodscenter.data.protocol.GetOrderRecordRequest
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import app.search.SearchCallback
import com.kotlin.goodscenter.ui.search.fragment.GoodsCategoryListFragment
import com.kotlin.goodscenter.ui.search.fragment.OrderRecordFragment
import com.kotlin.goodscenter.ui.search.fragment.OrderRecordViewModel
import com.kotlin.goodscenter.ui.search.fragment.SearchGoodsViewModel
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.bindMultiState
import com.zy.multistatepage.state.LoadingState
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow

/**
 * Implements CategoryItemListener so that clicks inside the second-grade tree can reach
 * onSecondGradeClicked and onThirdCategorySelected once bindTreeCategories has set this activity
 * as each item's listener.
 */
class GoodsCategoryActivity : BaseActivity(), SecondGradeCategoryItem.CategoryItemListener {
    private val layoutOrderRecordCategoryGrid by lazy { findViewById<LinearLayout>(R.id.layoutOrderRecordCategoryGrid) }
    private val rvOrderRecordCategoryGrid by lazy { findViewById<RecyclerView>(R.id.rvOrderRecordCategoryGrid) }
    private val layoutAllOrderRecord by lazy { findViewById<LinearLayout>(R.id.layoutAllOrderRecord) }
    private val imageViewUnfoldOrderRecordCategoryGrid by lazy { findViewById<ImageView>(R.id.imageViewUnfoldOrderRecordCategoryGrid) }
    private val layoutGoodsTagsGrid by lazy { findViewById<LinearLayout>(R.id.layoutGoodsTagsGrid) }
    private val rvGoodsTagsGrid by lazy { findViewById<RecyclerView>(R.id.rvGoodsTagsGrid) }
    private val layoutAllTags by lazy { findViewById<LinearLayout>(R.id.layoutAllTags) }
    private val imageViewUnfoldGoodsTagsGrid by lazy { findViewById<ImageView>(R.id.imageViewUnfoldGoodsTagsGrid) }

    private val layoutCategoryTree by lazy { findViewById<LinearLayout>(R.id.layoutCategoryTree) }
    private val rvTreeCategory by lazy { findViewById<RecyclerView>(R.id.rvTreeCategory) }
    private val layoutAllSecondCategory by lazy { findViewById<LinearLayout>(R.id.layoutAllSecondCategory) }
    private val imageViewUnfoldTreeCategory by lazy { findViewById<ImageView>(R.id.imageViewUnfoldTreeCategory) }

    private val flytOrderRecordList by lazy { findViewById<FrameLayout>(R.id.flytOrderRecordList) }
    private val flytGoodsList by lazy { findViewById<FrameLayout>(R.id.flytGoodsList) }
    private val tvCategoryThirdGrade by lazy { findViewById<TextView>(R.id.tvCategoryThirdGrade) }
    private val layoutOrderRecordCategory by lazy { findViewById<RelativeLayout>(R.id.layoutOrderRecordCategory) }
    private val imageViewUnfoldOrderRecordCategory by lazy { findViewById<ImageView>(R.id.imageViewUnfoldOrderRecordCategory) }
    private val rvOrderRecordCategory by lazy { findViewById<RecyclerView>(R.id.rvOrderRecordCategory) }
    private val layoutCategorySecondGrade by lazy { findViewById<RelativeLayout>(R.id.layoutCategorySecondGrade) }
    private val imageViewUnfoldSecondGradeCategory by lazy { findViewById<ImageView>(R.id.imageViewUnfoldSecondGradeCategory) }
    private val rvCategorySecondGrade by lazy { findViewById<RecyclerView>(R.id.rvCategorySecondGrade) }
    private val layoutGoodsTags by lazy { findViewById<RelativeLayout>(R.id.layoutGoodsTags) }
    private val imageViewUnfoldGoodsTags by lazy { findViewById<ImageView>(R.id.imageViewUnfoldGoodsTags) }
    private val rvGoodsTags by lazy { findViewById<RecyclerView>(R.id.rvGoodsTags) }
    private val rvCategoryFirstGrade by lazy { findViewById<RecyclerView>(R.id.rvCategoryFirstGrade) }
    private val fl_filter by lazy { findViewById<LinearLayout>(R.id.fl_filter) }
    private val fl_time by lazy { findViewById<FrameLayout>(R.id.fl_time) }
    val tv_time by lazy { findViewById<TextView>(R.id.tv_time) }
    private val fl_all_good by lazy { findViewById<FrameLayout>(R.id.fl_all_good) }
    val tv_all_good by lazy { findViewById<TextView>(R.id.tv_all_good) }
    private val fl_cangku by lazy { findViewById<FrameLayout>(R.id.fl_cangku) }
    private val tv_cangku by lazy { findViewById<TextView>(R.id.tv_cangku) }
    private val searchFilterHeaderBar by lazy { findViewById<SearchFilterSubHeaderBar>(R.id.searchFilterHeaderBar) }
    companion object {
        /**
         * Intent extra read in initPreViews. FROM_SALES and FROM_PURCHASE load
         * GoodsCategoryListFragment and set orderType. FROM_STOCK loads a stock-module fragment
         * instead.
         */
        const val FROM_TYPE = "fromType"//从哪里过来的
        const val FROM_SALES = 1
        const val FROM_PURCHASE = 2
        const val FROM_STOCK = 3

        /**
         * Request code for the goods search page opened in sales or purchase mode.
         * onActivityResult checks it to pick up a sort change.
         */
        const val REQUEST_SEARCH_GOOD = 1
    }

    /**
     * Stays null unless showOrderRecord is true in sales or purchase mode. loadOrderRecords does
     * nothing while it is null.
     */
    var orderRecordLiveData: MutableLiveData<GetOrderRecordRequest>? = null
    var searchGoodLiveData: MutableLiveData<SearchGoodReq>? = null
    var showOrderRecord = false
    var multiStateContainer: MultiStateContainer? = null
    /**
     * Last category passed to loadGoodsList, possibly null. Warehouse, stock-status and sort
     * changes reload with it so the current category is kept.
     */
    var categoryId: Long? = null
    /**
     * Warehouse chosen by applyStock. When it is still null on the first warehouse load, the
     * intent's warehouseId is used to find a match.
     */
    private var stock: StockBean? = null

    // 当前展示的商品列表 Fragment
    var listFragment: SearchCallback? = null

    /**
     * Non-null only when the recent-orders entry was added to categories. The first-grade click
     * handler and the category rebuild use it to decide whether index 1 is that entry.
     */
    var orderRecordFragment: OrderRecordFragment? = null

    /**
     * Popup for choosing a warehouse (filter type 1). It is built on first use in showStockPopup
     * and reused after that.
     */
    var warehousePop: CangKuFilterPop? = null
    /**
     * Popup for the stock-status filter (type 0) behind fl_all_good. Its results go to
     * applyFilter.
     */
    var warehouseFilterPop: CangKuFilterPop? = null
    var sortPop: SearchSortPop? = null
    private var sortChanged = false

    /**
     * Fixed leading entries: index 0 is "all goods", and index 1 becomes "recent orders" when
     * showOrderRecord is set. The category load keeps these entries and appends fetched categories
     * plus three trailing pseudo-entries after them.
     */
    val categories = arrayListOf(GoodsCategory(-1, "全部商品"))

    var firstGradeAdapter: FirstGradeCategoryRvAdapter = FirstGradeCategoryRvAdapter()

    /**
     * Index 0 is a synthetic "全部" entry holding the parent id. The list is changed in place and
     * then refreshed with notifyDataSetChanged, so it must stay the same instance that was handed
     * to secondGradeAdapter.
     */
    val secondGradeCategories = ArrayList<GoodsCategory>()
    val secondGradeAdapter = SecondGradeCategoryRvAdapter()
    val goodsTagsAdapter = GoodsTagsRvAdapter()

    /**
     * Warehouses from the latest popup request. applyFilter looks up the chosen warehouseId here,
     * and the same list instance is passed to the warehouse popup.
     */
    private var stockList = ArrayList<StockBean>()

    /**
     * Holds the current filter, sorter and warehouse. Its fields are copied into a new
     * SearchGoodReq each time loadGoodsList publishes.
     */
    private var searchReq = SearchGoodReq()
    /**
     * Warehouse id from the intent, narrowed from Long to Int. -1 means none was passed.
     */
    var warehouseId: Int = -1

    val orderRecordCategoryAdapter = OrderRecordCategoryRvAdapter()
    val orderRecordCategoryGridAdapter = OrderRecordCategoryRvGridAdapter()

    /**
     * Index 0 is a "全部" tag whose tagId is null. The grid adapter only shows the entries after it,
     * so positions in the two tag adapters are offset by one.
     */
    val goodsTags = ArrayList<TagBean>()

    /**
     * Index 0 is "全部" with a null categoryId when the list is not empty. The grid adapter gets
     * only the entries after it.
     */
    val orderRecordCategories = ArrayList<GoodsCategory>()

    /**
     * Keys match the sortType strings handled in buildSorter. The value is shown in tv_time, and
     * unknown keys leave the text unchanged.
     */
    var sortLabels: Map<String, String> = mapOf(
        "created_at" to "按编辑时间",
        "sort_order" to "按排序权重",
        "sort_name" to "按商品名称",
        "sort_price" to "按商品价格",
        "sort_stock" to "按库存数量",
        "sort_sale" to "按商品销量"
    )

    /**
     * Backs the two-column tree shown when the second-grade bar is expanded. Its category field
     * marks the highlighted node.
     */
    val categoryTreeAdapter = GoodsCategoryTreeRvAdapter(TreeRecyclerType.SHOW_ALL)
    val goodsTagsGridAdapter = GoodsTagsRvGridAdapter()
    /**
     * Kept as fields so that clicks in the expanded grids can scroll the horizontal bars to the
     * matching item with scrollToPositionWithOffset.
     */
    var goodsTagsLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    var orderRecordLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    var fromType = -1 //跳转过来的类型
    /**
     * Starts from BaseConstant.orderType, or empty when that is null. Sales and purchase modes
     * replace it, and it is sent with every order-record request.
     */
    var orderType: String = BaseConstant.orderType ?: ""//订单类型

    // 展开分类树时记录的一级分类选中位置
    var treeFirstGradePosition = -1

    /**
     * Gives searchReq a non-null filter up front; without it, the many searchReq.filter?.
     * assignments would be skipped.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        searchReq.filter = FilterBean()
    }

    @SuppressLint("AutoDispose")
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        // The view model is scoped to this activity, so the list fragment can fetch the same
        // instance and see the requests posted here.
        searchGoodLiveData =
            ViewModelProviders.of(this).get(SearchGoodsViewModel::class.java)
                .getSearchRequest()
        fromType = intent.getIntExtra(FROM_TYPE, -1)
        showOrderRecord = intent.getBooleanExtra("showOrderRecord", false)
        val receiptsType = intent.getIntExtra("receiptsType", -1)
        // Read as a Long and narrowed to Int because StockBean.warehouseId is compared as an Int
        // later.
        warehouseId = intent.getLongExtra("warehouseId", -1L).toInt()
        if (fromType == FROM_SALES) {
            orderType = OrderType.sales.key
        } else if (fromType == FROM_PURCHASE) {
            orderType = OrderType.purchase.key
        }
        // 根据 fromType 选择要加载的商品列表 Fragment
        val listFragmentClassName = when (fromType) {
            FROM_SALES, FROM_PURCHASE -> {
                // 点击搜索框，进入商品搜索页
                searchFilterHeaderBar.searchSch.setOnClickListener {
                    val bundle = Intent(this, SearchGoodHomeActivity::class.java)
                    bundle.putExtra("showCartInfo", true)
                    bundle.putExtra("warehouseId", searchReq.warehouseId?.toLong())
                    startActivityForResult(bundle, REQUEST_SEARCH_GOOD)
                }
                // 在一级分类中加入“最近订购”入口
                if (showOrderRecord) {
                    categories.add(GoodsCategory(-2, "最近订购"))
                    orderRecordLiveData =
                        ViewModelProviders.of(this)
                            .get(OrderRecordViewModel::class.java)
                            .getRecordRequest()
                    // 最近订购列表页
                    orderRecordFragment = OrderRecordFragment().apply {
                        val bundle = Bundle()
                        bundle.putString("orderType", orderType)
                        arguments = bundle
                    }
                    // The order-record fragment fills flytOrderRecordList. That frame and
                    // flytGoodsList are switched between VISIBLE and INVISIBLE, not swapped.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.flytOrderRecordList, orderRecordFragment!!)
                        .commit()

                }
                // 销售 / 采购 模块下普通商品列表实现类
                "com.kotlin.goodscenter.ui.search.fragment.GoodsCategoryListFragment"
            }

            FROM_STOCK -> {
                // 库存中心：点击搜索框，进入库存商品搜索页
                searchFilterHeaderBar.searchSch.setOnClickListener {
                    startActivity<SearchGoodActivity>(
                        Pair("showCartInfo", true),
                        Pair("searchFragmentName", "com.zenvidex.xstore.talrinor.home.ui.fragment.StockCartSearchFragment"),
                        Pair("receiptsType", receiptsType),
                        Pair("warehouseId", searchReq.warehouseId?.toLong())
                    )
                }
                // 库存场景下的商品列表实现类
                "com.zenvidex.xstore.talrinor.home.ui.fragment.StockCategorySearchFragment"
            }

            else -> {
                ""
            }
        }

        // 使用类名字符串反射创建对应的列表 Fragment，并统一按 IGoodsFilter 使用
        val fragmentInstance = Class.forName(listFragmentClassName).newInstance()
        listFragment = fragmentInstance as SearchCallback
        // 需要传入单据类型
        if (receiptsType != -1) {
            (listFragment as Fragment).arguments = Bundle().apply {
                putInt("receiptsType", receiptsType)
            }
        }

        // Only sales mode hides the fragment's left part. This cast assumes the sales branch above
        // created a GoodsCategoryListFragment.
        if (fromType == FROM_SALES) {
            (listFragment as GoodsCategoryListFragment).needShowLeft = false
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.flytGoodsList, listFragment as Fragment).commit()

        // Keeps the search box from taking focus, so a tap goes to the click listeners set above.
        searchFilterHeaderBar.searchSch.isFocusable = false
        // 顶部返回按钮
        searchFilterHeaderBar.leftIcon.setOnClickListener {
            // 返回上一页
            finish()
        }

        multiStateContainer = bindMultiState()
        rvCategoryFirstGrade.layoutManager = LinearLayoutManager(this)
        rvCategoryFirstGrade.adapter = firstGradeAdapter
        rvCategorySecondGrade.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvCategorySecondGrade.adapter = secondGradeAdapter
        // Second-grade, tag and order-record adapters get the backing lists now, while they are
        // still empty. Later loads fill those lists in place and notify.
        secondGradeAdapter.setNewData(secondGradeCategories)

        rvGoodsTags.layoutManager = this.goodsTagsLayoutManager
        rvGoodsTags.adapter = goodsTagsAdapter
        goodsTagsAdapter.setNewData(goodsTags)

        rvOrderRecordCategory.layoutManager = orderRecordLayoutManager
        rvOrderRecordCategory.adapter = orderRecordCategoryAdapter
        orderRecordCategoryAdapter.setNewData(orderRecordCategories)

        // Branch order matters for categories laid out as [all, recent?, fetched..., 未分类, 上架, 下架].
        // For example, with recent orders and two fetched categories the size is 7: index 0 means
        // all, index 1 means recent orders, indices 2 to 4 (below size minus 2) mean a category
        // including 未分类 with id -4, index 5 means on sale and index 6 means off sale.
        firstGradeAdapter.setOnItemClickListener { _, _, position ->
            firstGradeAdapter.selectedPosition = position
            firstGradeAdapter.notifyDataSetChanged()
            when {
                // "All goods" clears onSale, categoryId and tag filters, selects the "全部" tag in
                // the bar and the grid, and shows the tag bar rather than the second-grade bar.
                position == 0 -> {
                    fl_all_good.visibility = View.VISIBLE
                    fl_time.visibility = View.VISIBLE
                    flytOrderRecordList.visibility = View.INVISIBLE
                    flytGoodsList.visibility = View.VISIBLE
                    goodsTagsAdapter.selectedPosition = 0
                    goodsTagsAdapter.notifyDataSetChanged()
                    goodsTagsGridAdapter.selectedPosition = 0
                    goodsTagsGridAdapter.notifyDataSetChanged()
                    layoutCategorySecondGrade.visibility = View.GONE
                    tvCategoryThirdGrade.visibility = View.GONE
                    layoutGoodsTags.visibility = View.VISIBLE
                    layoutOrderRecordCategory.visibility = View.GONE
                    searchReq.filter?.onSale = null
                    searchReq.filter?.categoryId = null
                    searchReq.filter?.tagIds = arrayListOf()
                    loadGoodsList(null)
                }
                // Shows the order-record pane instead of the goods list and hides the sort and
                // stock filters. "全部" is selected in the bar, and the grid gets -1 because it does
                // not contain "全部".
                position == 1 && orderRecordFragment != null -> {
                    fl_all_good.visibility = View.INVISIBLE
                    fl_time.visibility = View.INVISIBLE
                    flytOrderRecordList.visibility = View.VISIBLE
                    flytGoodsList.visibility = View.INVISIBLE
                    orderRecordCategoryAdapter.selectedPosition = 0
                    orderRecordCategoryAdapter.notifyDataSetChanged()
                    orderRecordCategoryGridAdapter.selectedPosition = -1
                    orderRecordCategoryGridAdapter.notifyDataSetChanged()
                    layoutCategorySecondGrade.visibility = View.GONE
                    tvCategoryThirdGrade.visibility = View.GONE
                    layoutGoodsTags.visibility = View.GONE
                    tvCategoryThirdGrade.visibility = View.GONE
                    if (orderRecordCategories.size > 0) {
                        layoutOrderRecordCategory.visibility = View.VISIBLE
                    } else {
                        layoutOrderRecordCategory.visibility = View.GONE
                    }
                    loadOrderRecords(null)
                }
                // A real category, or 未分类. The second-grade bar is shown only when childrenCount
                // is positive, with the selection reset to its "全部" entry and children fetched for
                // this category.
                position < categories.size - 2 -> {
                    fl_all_good.visibility = View.VISIBLE
                    fl_time.visibility = View.VISIBLE
                    flytOrderRecordList.visibility = View.INVISIBLE
                    flytGoodsList.visibility = View.VISIBLE
                    val goodsCategory = categories[position]
                    val childrenCount = goodsCategory.childrenCount ?: 0L
                    searchReq.filter?.onSale = null
                    loadGoodsList(goodsCategory.categoryId)
                    layoutGoodsTags.visibility = View.GONE
                    tvCategoryThirdGrade.visibility = View.GONE
                    layoutOrderRecordCategory.visibility = View.GONE
                    if (childrenCount > 0L) {
                        layoutCategorySecondGrade.visibility = View.VISIBLE
                        secondGradeAdapter.selectedPosition = 0
                        categoryTreeAdapter.category = null
                        loadSecondGradeCategories(goodsCategory.categoryId)
                    } else {
                        layoutCategorySecondGrade.visibility = View.GONE
                    }
                }
                // Replaces the whole filter object instead of editing it, so a category, tags or
                // stock status set earlier on the old filter do not carry over. onSale 1 lists
                // on-sale goods and 2 lists off-sale goods.
                position == categories.lastIndex - 1 -> {//上架
                    fl_all_good.visibility = View.VISIBLE
                    fl_time.visibility = View.VISIBLE
                    flytOrderRecordList.visibility = View.INVISIBLE
                    flytGoodsList.visibility = View.VISIBLE
                    layoutGoodsTags.visibility = View.GONE
                    tvCategoryThirdGrade.visibility = View.GONE
                    layoutCategorySecondGrade.visibility = View.GONE
                    searchReq.filter = FilterBean(onSale = 1)
                    loadGoodsList(null)
                }
                position == categories.lastIndex -> {//下架
                    fl_all_good.visibility = View.VISIBLE
                    fl_time.visibility = View.VISIBLE
                    flytOrderRecordList.visibility = View.INVISIBLE
                    flytGoodsList.visibility = View.VISIBLE
                    layoutGoodsTags.visibility = View.GONE
                    tvCategoryThirdGrade.visibility = View.GONE
                    layoutCategorySecondGrade.visibility = View.GONE
                    searchReq.filter = FilterBean(onSale = 2)
                    loadGoodsList(null)
                }
            }
        }

        // Selecting a tag clears the category. The "全部" tag has a null tagId, which sets tagIds to
        // null so no tag filter is applied.
        goodsTagsAdapter.setOnItemClickListener { _, _, position ->
            goodsTagsAdapter.selectedPosition = position
            goodsTagsAdapter.notifyDataSetChanged()
            // Finds the same TagBean in the grid's data. For "全部" this gives -1, so nothing is
            // highlighted in the grid.
            goodsTagsGridAdapter.selectedPosition = goodsTagsGridAdapter.data.indexOf(goodsTags[position])
            goodsTagsGridAdapter.notifyDataSetChanged()
            searchReq.filter?.categoryId = null
            val longValue = goodsTags[position].tagId?.toLong()
            if(longValue != null){
                searchReq.filter?.tagIds = mutableListOf(longValue)
            }else{
                searchReq.filter?.tagIds = null
            }

            loadGoodsList(null)
        }

        // Only the order-record list is reloaded; a null categoryId from "全部" asks for records of
        // every category.
        orderRecordCategoryAdapter.setOnItemClickListener { _, _, position ->
            orderRecordCategoryAdapter.selectedPosition = position
            orderRecordCategoryAdapter.notifyDataSetChanged()
            orderRecordCategoryGridAdapter.selectedPosition = orderRecordCategoryGridAdapter.data.indexOf(orderRecordCategories[position])
            orderRecordCategoryGridAdapter.notifyDataSetChanged()
            searchReq.filter?.categoryId = null
            loadOrderRecords(orderRecordCategories[position].categoryId)
        }

        // Highlights the chosen second-grade entry in the tree as well. The "全部" entry carries the
        // parent id, so picking it lists the whole first-grade category.
        secondGradeAdapter.setOnItemClickListener { _, _, position ->
            secondGradeAdapter.selectedPosition = position
            secondGradeAdapter.notifyDataSetChanged()
            val goodsCategory = secondGradeCategories[position]
            categoryTreeAdapter.category = goodsCategory
            categoryTreeAdapter.notifyDataSetChanged()
            loadGoodsList(goodsCategory.categoryId)

        }

        layoutAllSecondCategory.setOnClickListener { hideTree() }

        // 点击仓库筛选时加载仓库列表并弹出选择框
        fl_cangku.setOnClickListener {
            // The warehouse list is fetched again on every tap, so the popup always shows current
            // warehouses.
            GoodsPickRepository.getStocks().subscribeWithLifecycleBinding(
                object : SimpleObserver<List<StockBean>>() {
                    override fun onNext(result: List<StockBean>) {
                        showStockPopup(result)
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                }, this
            )
        }

        // Restores the sort saved by an earlier Bus event before any list load, so the first
        // request uses it.
        applySort(
            AppPrefsUtils.getString("goodsListSortType", false),
            AppPrefsUtils.getInt("goodsListSortOrder", false)
        )
        val disposable =
            Bus.observe<SortItemBean>().subscribe { event ->
                val pop = sortPop
                // Only "search_sort" events are handled, and only while sortPop exists and
                // pop.isShowing() holds, so other sort events on the shared Bus are ignored.
                if (pop != null && pop.isShowing() && event.groupId == "search_sort") {
                    sortPop?.dismiss()
                    // A non-String tag leaves the saved preference unchanged, and buildSorter then
                    // falls back to updatedSort 2 for this request.
                    val sortType = event.curerntTag as? String
                    if (sortType != null) {
                        AppPrefsUtils.putString("goodsListSortType", sortType, false)
                        AppPrefsUtils.putInt(
                            "goodsListSortOrder",
                            getSortOrderValue(event),
                            false
                        )
                    }
                    applySort(sortType, getSortOrderValue(event))
                    sortChanged = true
                    // Reloads with the stored categoryId so only the ordering changes.
                    loadGoodsList(categoryId)
                }
            }
        disposable.addToBus(this)

        // The arrow icon turns to "fold" while the popup is open, and the popup's dismiss listener
        // turns it back.
        fl_all_good.setClickAction {
            tv_all_good.setDrawableResources(
                leftResourcesId = null,
                topResourcesId = null,
                rightResourcesId = R.mipmap.smallarrows_gray_fold,
                bottomResourcesId = null
            )
            // Built once with searchReq and type 0. The same instance is shown on later taps.
            if (warehouseFilterPop == null) {
                val pop = CangKuFilterPop(
                    this,
                    searchReq, 0
                )
                pop.setAlignBackground(true)
                warehouseFilterPop = pop
                warehouseFilterPop?.selectCheckIcon(R.drawable.select_orange)
                warehouseFilterPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        tv_all_good.setDrawableResources(
                            leftResourcesId = null,
                            topResourcesId = null,
                            rightResourcesId = R.mipmap.smallarrows_gray_unfold_,
                            bottomResourcesId = null
                        )
                    }
                })
            }
            // Assigned on every tap, and routes both filter types to applyFilter.
            warehouseFilterPop?.filterResult = { type, reslut ->
                applyFilter(type, reslut)
            }
            warehouseFilterPop?.showPopupWindow(fl_filter)
        }

        fl_time.setClickAction {
            tv_time.setDrawableResources(
                leftResourcesId = null,
                topResourcesId = null,
                rightResourcesId = R.mipmap.smallarrows_gray_fold,
                bottomResourcesId = null
            )
            // The sort popup is created once with the current sorter. updateReq below refreshes it
            // each time because applySort replaces searchReq.sorter with a new object.
            if (sortPop == null) {
                val pop = SearchSortPop(
                    this,
                    searchReq.sorter
                )
                pop.setAlignBackground(true)
                pop.applySelectIconSortHigh(R.drawable.market_icon_sort_high_orange)
                pop.applySelectIconSortLow(R.drawable.market_icon_sort_low_orange)
                sortPop = pop
                sortPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        tv_time.setDrawableResources(
                            leftResourcesId = null,
                            topResourcesId = null,
                            rightResourcesId = R.mipmap.smallarrows_gray_unfold_,
                            bottomResourcesId = null
                        )
                    }
                })
            }
            sortPop?.updateReq(
                searchReq.sorter
            )
            sortPop?.showPopupWindow(fl_filter)
        }

        // 分类树列表
        rvTreeCategory.layoutManager = GridLayoutManager(this, 2)
        rvTreeCategory.adapter = this.categoryTreeAdapter
        // Toggles the tree overlay. It opens only when second-grade categories exist.
        imageViewUnfoldSecondGradeCategory.setOnClickListener {
            if(isTreeVisible()){
                hideTree()
            }else{
                if(secondGradeCategories.size > 0){
                    // 1. 使用 ViewTreeObserver 监听布局完成事件
                    var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
                    // The listener removes itself on first call, so the tree is rebound exactly
                    // once after the next layout pass on top of the immediate bind below.
                    listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            rvTreeCategory.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            bindTreeCategories()
                        }
                    }
                    rvTreeCategory.viewTreeObserver.addOnGlobalLayoutListener(listener)
                    // 2. 立即显示布局
                    this.bindTreeCategories()
                    showTree()
                    rvTreeCategory.scrollToPosition(0)
                }
            }
        }

        // Taps on the overlay or the empty area of the list close the tree without changing the
        // selection.
        rvTreeCategory.setOnClickListener{
            hideTree()
        }
        layoutCategoryTree.setOnClickListener{
            hideTree()
        }

        // 标签网格列表
        rvGoodsTagsGrid.layoutManager = GridLayoutManager(this, 2)
        rvGoodsTagsGrid.adapter = this.goodsTagsGridAdapter
        // The grid opens only when tags have loaded, and it is refilled without the leading "全部"
        // entry each time it opens.
        imageViewUnfoldGoodsTags.setOnClickListener {
            if(isGoodsTagsVisible()){
                hideGoodsTags()
            }else{
                if(goodsTags.isNotEmpty()){
                    showGoodsTags()
                    goodsTagsGridAdapter.setNewData(goodsTags.subList(1,goodsTags.size))
                    rvGoodsTagsGrid.scrollToPosition(0)
                }
            }
        }

        rvOrderRecordCategoryGrid.layoutManager = GridLayoutManager(this, 2)
        rvOrderRecordCategoryGrid.adapter = this.orderRecordCategoryGridAdapter
        imageViewUnfoldOrderRecordCategory.setOnClickListener {
            if(isOrderRecordGridVisible()){
                hideOrderRecordGrid()
            }else{
                showOrderRecordGrid()
                // Like the tag grid, the order-category grid is given the list without its leading
                // "全部" entry.
                orderRecordCategoryGridAdapter.setNewData(orderRecordCategories.subList(1,orderRecordCategories.size))
                rvOrderRecordCategoryGrid.scrollToPosition(0)
            }
        }

        // 弹窗展开时点击空白区域收起
        rvGoodsTagsGrid.setOnClickListener {
            hideGoodsTags()
        }

        layoutGoodsTagsGrid.setOnClickListener {
            hideGoodsTags()
        }

        rvOrderRecordCategoryGrid.setOnClickListener {
            hideOrderRecordGrid()
        }

        layoutOrderRecordCategoryGrid.setOnClickListener {
            hideOrderRecordGrid()
        }

        // Grid position p refers to the same TagBean as goodsTags index p plus 1. indexOf finds it
        // so the horizontal bar can be selected and scrolled to match.
        goodsTagsGridAdapter.setOnItemClickListener { _, _, position ->
            goodsTagsGridAdapter.selectedPosition = position
            goodsTagsGridAdapter.notifyDataSetChanged()
            val selectTagBean = goodsTagsGridAdapter.data[position] as TagBean
            goodsTagsAdapter.selectedPosition = goodsTags.indexOf(selectTagBean)
            goodsTagsAdapter.notifyDataSetChanged()
            if (goodsTagsAdapter.selectedPosition != -1) {
                goodsTagsLayoutManager.scrollToPositionWithOffset(
                    goodsTagsAdapter.selectedPosition,
                    0
                )
            }
            searchReq.filter?.categoryId = null
            val longValue = selectTagBean.tagId?.toLong()
            if(longValue != null){
                searchReq.filter?.tagIds = mutableListOf(longValue)
            }else{
                searchReq.filter?.tagIds = null
            }

            loadGoodsList(null)
        }

        // Mirrors the tag grid: it syncs the horizontal order-category bar and reloads order
        // records for the chosen category.
        orderRecordCategoryGridAdapter.setOnItemClickListener { _, _, position ->
            orderRecordCategoryGridAdapter.selectedPosition = position
            orderRecordCategoryGridAdapter.notifyDataSetChanged()
            val selectGoodsCategory = orderRecordCategoryGridAdapter.data[position] as GoodsCategory
            orderRecordCategoryAdapter.selectedPosition = orderRecordCategories.indexOf(selectGoodsCategory)
            orderRecordCategoryAdapter.notifyDataSetChanged()
            if (orderRecordCategoryAdapter.selectedPosition != -1) {
                orderRecordLayoutManager.scrollToPositionWithOffset(
                    orderRecordCategoryAdapter.selectedPosition,
                    0
                )
            }
            loadOrderRecords(selectGoodsCategory.categoryId)
        }
        layoutAllTags.setOnClickListener{ hideGoodsTags() }
        layoutAllOrderRecord.setOnClickListener{ hideOrderRecordGrid() }

        // 点击三级分类标签，回到当前选中的二级分类
        tvCategoryThirdGrade.setOnClickListener {
            // Reselects the currently highlighted second-grade entry, which drops the third-grade
            // choice. loadGoodsList hides this label again.
            val goodsCategory = secondGradeCategories[secondGradeAdapter.selectedPosition]
            categoryTreeAdapter.category = goodsCategory
            categoryTreeAdapter.notifyDataSetChanged()
            loadGoodsList(goodsCategory.categoryId)
        }
    }


    /**
     * type 0 is the stock-status filter from warehouseFilterPop, and any other type is a warehouse
     * id from warehousePop.
     */
    fun applyFilter(type: Int, reslut: Int) {
        // 根据筛选类型（type）和结果（reslut）更新搜索请求参数
        if (type == 0) {
            // 库存筛选
            if (searchReq.filter == null) {
                searchReq.filter = FilterBean()
            }
            // 设置库存筛选条件
            searchReq.filter?.inStock = reslut
            // reslut indexes this list directly: 0 shows 全部商品, 1 shows 有货商品, 2 shows 无货商品, and the
            // same value becomes filter.inStock.
            val title = arrayListOf(
                "全部商品",
                "有货商品",
                "无货商品"
            )
            tv_all_good.text = title[reslut]

            loadGoodsList(categoryId)
        } else {
            // 仓库筛选
            searchReq.warehouseId = reslut.toString()

            applyStock(stockList.firstOrNull { it.warehouseId == reslut })
        }
    }

    /**
     * Called from the tree with a third-grade category and its second-grade parent. The parent is
     * selected in the horizontal bar, and the list is filtered by the third-grade id.
     */
    override fun onThirdCategorySelected(thirdCategory: GoodsCategory, parentCategory: GoodsCategory) {
        categoryTreeAdapter.category = thirdCategory
        categoryTreeAdapter.notifyDataSetChanged()
        hideTree()
        secondGradeAdapter.selectedPosition = secondGradeCategories.indexOf(parentCategory)
        secondGradeAdapter.notifyDataSetChanged()
        if (secondGradeAdapter.selectedPosition >= 0) {
            (rvCategorySecondGrade.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(
                    secondGradeAdapter.selectedPosition,
                    0
                )
        }

        loadGoodsList(thirdCategory.categoryId)
        // Must come after loadGoodsList, because that call hides tvCategoryThirdGrade.
        tvCategoryThirdGrade.visibility = View.VISIBLE
        tvCategoryThirdGrade.text = thirdCategory.categoryName
    }


    /**
     * Each of these checks compares with VISIBLE only, so the INVISIBLE state set by the hide
     * methods counts as closed.
     */
    fun isTreeVisible(): Boolean {
        return layoutCategoryTree.visibility == View.VISIBLE
    }

    fun isGoodsTagsVisible(): Boolean {
        return layoutGoodsTagsGrid.visibility == View.VISIBLE
    }

    fun isOrderRecordGridVisible(): Boolean {
        return layoutOrderRecordCategoryGrid.visibility == View.VISIBLE
    }
    fun hideTree() {
        layoutCategoryTree.visibility = View.INVISIBLE
    }

    fun showTree() {
        layoutCategoryTree.visibility = View.VISIBLE
    }

    fun hideGoodsTags() {
        layoutGoodsTagsGrid.visibility = View.INVISIBLE
    }

    fun showGoodsTags() {
        layoutGoodsTagsGrid.visibility = View.VISIBLE
    }

    fun hideOrderRecordGrid() {
        layoutOrderRecordCategoryGrid.visibility = View.INVISIBLE
    }

    fun showOrderRecordGrid() {
        layoutOrderRecordCategoryGrid.visibility = View.VISIBLE
    }
    /**
     * Leaves out the "全部" entry at index 0 and builds one SecondGradeCategoryItem per remaining
     * category. Each item gets this activity as its listener before the tree's items are replaced.
     */
    fun bindTreeCategories() {
        treeFirstGradePosition = firstGradeAdapter.selectedPosition
        val itemList = com.baozi.treerecyclerview.factory.ItemHelperFactory.createItems(
            secondGradeCategories.subList(1, secondGradeCategories.size),
            SecondGradeCategoryItem::class.java
        )
        itemList.forEach { categoryItem ->
            (categoryItem as SecondGradeCategoryItem).listener = this
        }
        categoryTreeAdapter.getItemManager().replaceAllItem(itemList)
    }

    /**
     * The tree already shows the node as selected; this also syncs and scrolls the horizontal bar
     * and loads that category. indexOf gives -1 when the category is not in the bar, and scrolling
     * is skipped.
     */
    override fun onSecondGradeClicked(goodsCategory: GoodsCategory) {
        // 二级分类被点击后的回调
        categoryTreeAdapter.category = goodsCategory
        categoryTreeAdapter.notifyDataSetChanged()
        hideTree()
        secondGradeAdapter.selectedPosition = secondGradeCategories.indexOf(goodsCategory)
        secondGradeAdapter.notifyDataSetChanged()
        if (secondGradeAdapter.selectedPosition >= 0) {
            (rvCategorySecondGrade.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(
                    secondGradeAdapter.selectedPosition,
                    0
                )
        }
        loadGoodsList(goodsCategory.categoryId)
    }

    /**
     * Closes every overlay and hides the third-grade label before publishing. Any caller that
     * wants the label shown must set it afterwards.
     */
    private fun loadGoodsList(categoryId: Long?) {
        hideTree()
        hideGoodsTags()
        hideOrderRecordGrid()
        tvCategoryThirdGrade.visibility = View.GONE
        // A concrete category clears the tag filter, so category and tag filters are never
        // combined. A null category leaves tagIds as they are.
        if (categoryId != null) {
            searchReq.filter?.tagIds = null
        }
        this.categoryId = categoryId
        // 搜索使用
        searchReq.filter?.categoryId = categoryId
        // Publishes a new request with an empty keyword. The list fragment gets it through the
        // shared SearchGoodsViewModel.
        searchGoodLiveData?.value = SearchGoodReq(
            keyword = "",
            warehouseId = searchReq.warehouseId,
            filter = searchReq.filter,
            sorter = searchReq.sorter
        )
    }

    /**
     * Uses searchReq only for the warehouse. The category comes from the argument and the
     * orderType comes from the intent mode.
     */
    private fun loadOrderRecords(categoryId: Long?) {
        hideTree()
        hideGoodsTags()
        hideOrderRecordGrid()
        tvCategoryThirdGrade.visibility = View.GONE
        if (categoryId != null) {
            searchReq.filter?.tagIds = null
        }
        val liveData = orderRecordLiveData
        // Does nothing when the order-record view model was never obtained, which is the case
        // outside sales and purchase modes with showOrderRecord.
        if (liveData != null) {
            val request = GetOrderRecordRequest()
            request.warehouseId = searchReq.warehouseId?.toLong()
            request.orderType = orderType
            request.categoryId = categoryId
            liveData.value = request
        }
    }

    /**
     * Replaces secondGradeCategories with the children of parentCategoryId.
     */
    private fun loadSecondGradeCategories(parentCategoryId: Long?) {
        GoodsPickRepository.getGoodsCategoryList(parentCategoryId).subscribeWithLifecycleBinding(
            object : SimpleObserver<GoodsCategoryListInfo>() {
                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
                override fun onNext(result: GoodsCategoryListInfo) {
                    secondGradeCategories.clear()

                    // "全部" carries parentCategoryId, so picking it lists the whole first-grade
                    // category. bindTreeCategories skips it with subList(1, ...). An empty result
                    // hides the second-grade bar.
                    if(!result.children.isNullOrEmpty()){
                        secondGradeCategories.add(GoodsCategory(parentCategoryId, "全部"))
                        secondGradeCategories.addAll(result.children ?: arrayListOf())
                    }else{
                        // 不再显示子分类条
                        layoutCategorySecondGrade.visibility = View.GONE
                    }
                    secondGradeAdapter.notifyDataSetChanged()
                    // Scrolls back to the start so the "全部" entry selected by the caller is
                    // visible.
                    if (secondGradeCategories.isNotEmpty()) {
                        rvCategorySecondGrade.layoutManager
                            ?.scrollToPosition(0)
                    }
                }
            }
        )
    }


    /**
     * Updates the warehouse label and request and then reloads whichever pane is visible. A null
     * stock clears the label and the warehouse id.
     */
    private fun applyStock(stock: StockBean?) {
        this.stock = stock
        tv_cangku.text = stock?.name
        searchReq.warehouseId = stock?.warehouseId?.toString()
        if (flytOrderRecordList.visibility != View.VISIBLE) {
            loadGoodsList(categoryId)
        } else {
            // getOrNull turns an invalid selection such as -1 into null, which reloads all order
            // categories.
            val item = orderRecordCategoryAdapter.data.getOrNull(orderRecordCategoryAdapter.selectedPosition)
            loadOrderRecords(item?.categoryId)
        }
    }


    /**
     * Starts four independent requests. Any failure except the warehouse one shows the error page,
     * and retry re-runs this whole method.
     */
    override fun initDataAfterViews() {
        super.initDataAfterViews()
        multiStateContainer?.show<LoadingState>()
        val goodsPickRepository = GoodsPickRepository
        goodsPickRepository.getGoodsCategoryList().subscribeWithLifecycleBinding(
            object : SimpleObserver<GoodsCategoryListInfo>() {
                override fun onError(e: Throwable) {
                    showLoadErrorStatus()
                    ErrorUtils.showError(e)
                }
                override fun onNext(result: GoodsCategoryListInfo) {
                    // Keeps the fixed leading entries so a retry does not duplicate them. With
                    // recent orders, [all, recent, A, B, 未分类, 上架, 下架] is cut back to [all, recent]
                    // before the new children are added.
                    categories.subList(if (orderRecordFragment != null) 2 else 1, categories.size).clear()
                    categories.addAll(result.children ?: arrayListOf())
                    // The trailing three entries must stay in this order. The first-grade click
                    // handler reads the last two by position and handles 未分类 as a category with id
                    // -4.
                    categories.add(GoodsCategory(-4, "未分类"))
                    categories.add(GoodsCategory(null, "商品上架"))
                    categories.add(GoodsCategory(null, "商品下架"))
                    firstGradeAdapter.setNewData(categories)
                    multiStateContainer?.show<com.zy.multistatepage.state.SuccessState>()
                }
            }
        )

        // Only the first 100 goods tags are requested, in a single page.
        val postTagReq = TagReqBean(type = TagType.Goods.type, limit = 100, offset = 0)
        val map = JsonUtils.toMap(postTagReq)
        goodsPickRepository.getTags(map).subscribeWithLifecycleBinding(
            object : SimpleObserver<List<TagBean>>() {
                override fun onError(e: Throwable) {
                    showLoadErrorStatus()
                    ErrorUtils.showError(e)
                }
                override fun onNext(result: List<TagBean>) {
                    goodsTags.clear()
                    // The list is rebuilt with "全部" first on every load, and the bar selection is
                    // reset to it.
                    goodsTags.add(TagBean(null, "全部"))//添加一条数据，默认全部
                    goodsTags.addAll(result)
                    goodsTagsAdapter.selectedPosition = 0
                    goodsTagsAdapter.notifyDataSetChanged()
                    goodsTagsGridAdapter.setNewData(goodsTags.subList(1,goodsTags.size))
                }
            }, this
        )

        if (showOrderRecord) {
            goodsPickRepository.getOrderCategories(orderType).subscribeWithLifecycleBinding(
                object : SimpleObserver<GetOrderCategoryResult>() {
                    override fun onError(e: Throwable) {
                        showLoadErrorStatus()
                        ErrorUtils.showError(e)
                    }
                    override fun onNext(result: GetOrderCategoryResult) {
                        orderRecordCategories.clear()
                        val array = result.categories ?: arrayListOf()
                        if (array.isNotEmpty()) {
                            // "全部" gets a null id so that selecting it requests records of every
                            // category.
                            orderRecordCategories.add(GoodsCategory(null, "全部"))
                            orderRecordCategories.addAll(array)
                            orderRecordCategoryAdapter.selectedPosition = 0
                            orderRecordCategoryAdapter.notifyDataSetChanged()
                            orderRecordCategoryGridAdapter.setNewData(orderRecordCategories.subList(1,orderRecordCategories.size))
                        } else {
                            layoutOrderRecordCategory.visibility = View.GONE
                        }
                    }
                }
            )
        }

        goodsPickRepository.getStocks().subscribeWithLifecycleBinding(
            object : SimpleObserver<List<StockBean>>() {
                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                    showLoadErrorStatus()
                }
                override fun onNext(result: List<StockBean>) {
                    // The warehouse filter is shown only when there is more than one warehouse.
                    // tv_time is right-aligned next to it, or centred when it is hidden.
                    if (result.size > 1) {
                        fl_cangku.visibility = View.VISIBLE
                        val layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        tv_time.layoutParams = layoutParams
                    } else {
                        fl_cangku.visibility = View.GONE
                        val layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.gravity = Gravity.CENTER
                        tv_time.layoutParams = layoutParams
                    }
                    // Warehouse choice order: keep an already chosen stock; otherwise use the
                    // intent's warehouseId, then the warehouse with isDefault 1, then the first
                    // one. An empty list gives null.
                    if (stock == null && warehouseId != -1) {
                        stock = result.find { it.warehouseId == warehouseId }
                    }
                    var selectedStock: StockBean? = stock
                    if (stock == null) {
                        selectedStock = result.find { it.isDefault == 1 }
                    }
                    if (selectedStock == null && result.isNotEmpty()) {
                        selectedStock = result[0]
                    }
                    // This is the first goods-list load, because applyStock calls loadGoodsList
                    // while the order pane is not visible.
                    applyStock(selectedStock)
                }
            }, this
        )


    }

    /**
     * Replaces the page with the error state, and retry calls initDataAfterViews again.
     */
    private fun showLoadErrorStatus() {
        multiStateContainer?.show<ErrorState> { state ->
            state.setOnRetry {
                initDataAfterViews()
            }
        }
    }

    /**
     * Refreshes stockList in place before showing the popup, so applyFilter resolves ids against
     * the list just fetched.
     */
    private fun showStockPopup(result: List<StockBean>) {
        tv_cangku.setDrawableResources(
            leftResourcesId = null,
            topResourcesId = null,
            rightResourcesId = R.mipmap.smallarrows_gray_fold,
            bottomResourcesId = null
        )
        stockList.clear()
        stockList.addAll(result)
        val currentPop = warehousePop
        // The first call builds the popup with type 1. Later calls pass it the current request and
        // the refreshed list through update.
        if (currentPop == null) {
            val pop = CangKuFilterPop(
                this,
                searchReq, 1, stockList
            )
            pop.setAlignBackground(true)
            warehousePop = pop
            pop.selectCheckIcon(R.drawable.select_orange)
            warehousePop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    tv_cangku.setDrawableResources(
                        leftResourcesId = null,
                        topResourcesId = null,
                        rightResourcesId = R.mipmap.smallarrows_gray_unfold_,
                        bottomResourcesId = null
                    )
                }
            })
        } else {
            currentPop.update(searchReq, 1, stockList)
        }
        warehousePop?.filterResult = { type, reslut ->
            applyFilter(type, reslut)
        }
        warehousePop?.showPopupWindow(fl_filter)
    }



    /**
     * A null or unknown sortType still produces a sorter (see buildSorter), but the label keeps
     * its previous text.
     */
    private fun applySort(sortType: String?, sortOrder: Int) {
        searchReq.sorter = buildSorter(sortType, sortOrder)
        val label = sortType?.let { sortLabels[it] }
        if (!label.isNullOrEmpty()) {
            tv_time.text = label
        }
    }

    /**
     * Exactly one sorter field is set. For example ("sort_price", 1) sets priceSort 1, while null
     * or an unrecognised type sets updatedSort to 2.
     */
    private fun buildSorter(sortType: String?, sortOrder: Int): SorterBean {
        val sorter = SorterBean()

        when (sortType) {
            "created_at" -> sorter.updatedSort = sortOrder
            "sort_order" -> sorter.sortField = sortOrder
            "sort_name" -> sorter.goodsNameSort = sortOrder
            "sort_price" -> sorter.priceSort = sortOrder
            "sort_stock" -> sorter.stockSort = sortOrder
            "sort_sale" -> sorter.salesSort = sortOrder
            else -> sorter.updatedSort = 2
        }

        return sorter
    }

    /**
     * Maps the Bus event to a direction: up gives 1, down gives 2, neither gives 0. Up wins when
     * both flags are set.
     */
    private fun getSortOrderValue(item: SortItemBean): Int {
        return when {
            item.sortUpSelect -> 1
            item.sortDownSelect -> 2
            else -> 0
        }
    }

    /**
     * Rebuilds the sorter from the stored preferences after the search page returns. Only when the
     * result differs from searchReq.sorter is the sort reapplied and the list reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SEARCH_GOOD) {
            if (searchReq.sorter != buildSorter(
                    AppPrefsUtils.getString("goodsListSortType", false),
                    AppPrefsUtils.getInt("goodsListSortOrder", false)
                )
            ) {
                applySort(
                    AppPrefsUtils.getString("goodsListSortType", false),
                    AppPrefsUtils.getInt("goodsListSortOrder", false)
                )
                sortChanged = true
                loadGoodsList(categoryId)
            }
        }
    }


    /**
     * Drops the Bus subscription registered with addToBus(this), so sort events stop reaching this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }
    override fun getLayoutResId(): Int = R.layout.activity_goods_category

}
