/*
 * Shows a paged, searchable goods list for one billing type and warehouse, where each row can
 * change its cart quantity or open the goods detail screen. Search criteria come from the
 * activity-scoped SearchGoodsViewModel or from startSearch. Both copy into the single shared
 * searchRequest and call loadData, which fetches the stock cart and the first page together and
 * merges cart entries into the adapter's map, keyed by goodsId text. Load-more goes through the
 * presenter, whose results return via onSearchGoodList or onStockSearchDataLoadFail. Cart edits go
 * to the presenter and then refreshCartInfo, which reloads only the cart map. The refreshing flag
 * is shared state that decides whether showGoodsList replaces the rows or appends to them.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.fragment.SearchGoodsViewModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.IDataLoadCallback
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessUtil
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItemsResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.data.util.DataConvertUtil
import com.zenvidex.xstore.talrinor.home.injection.component.DaggerHomeFragmentComponent
import com.zenvidex.xstore.talrinor.home.persenter.StockCategorySearchPresenter
import com.zenvidex.xstore.talrinor.home.ui.adapter.StockCategoryListAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import stock.view.SearchGoodsView
import app.search.SearchCallback
import app.goods.listener.GoodsItemListener

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.internals.AnkoInternals

class StockCategorySearchFragment : BaseMvpFragment<StockCategorySearchPresenter>(), SearchGoodsView,
    SearchCallback, GoodsChangeListener {

    /**
     * Cart type sent with delete and cart-list requests; initData overwrites this default from the
     * arguments.
     */
    var receiptsType = HttpBusinessConstant.BILLING_TYPE_IN
    /**
     * Set from the arguments only; the detail screen and the searches use
     * searchRequest.warehouseId instead.
     */
    var warehouseId: Int = -1

    private var adapter: StockCategoryListAdapter = StockCategoryListAdapter()

    /**
     * The getter returns the adapter's own data list, so index writes and removals here change the
     * rows the adapter shows.
     */
    protected var mItemList: MutableList<GoodsDetailBean> = ArrayList()
        get() = adapter.data as MutableList<GoodsDetailBean>

    /**
     * True while a load should replace the rows (offset 0, rows cleared); false means the next
     * page is appended after the rows already shown.
     */
    private var refreshing = false
    /**
     * Lets onResume skip its first call so the cart is only re-fetched on later returns to this
     * screen.
     */
    var isFirstResume = true

    /**
     * One request object that every search path mutates; loadGoodsItems and the presenter both
     * read its current fields, so they must be set before a load starts.
     */
    private var searchRequest = SearchGoodReq()

    /**
     * Maps cart itemId to a flag; the delete path records false, and a true entry makes the next
     * save for that item drop its itemId and empties the whole map.
     */
    val deleteTags = mutableMapOf<String, Boolean>()

    /**
     * Row most recently opened from a click, written on the main thread before the detail screen
     * starts.
     */
    @Volatile
    protected var lastClickPosition: Int? = null

    private var stockList = ArrayList<StockBean>()
    private var selectedStock: StockBean? = null

    private lateinit var rootView: RelativeLayout
    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var bottomShareLayout: RelativeLayout
    private lateinit var tvCancelSelect: TextView
    private lateinit var shareLayout: RelativeLayout
    private lateinit var openOrder: TextView
    private lateinit var tvSelectGoodsMount: TextView
    private lateinit var tvTip: TextView
    private lateinit var optionLayout: RelativeLayout
    private lateinit var optionButton: Button
    private lateinit var cancelButton: Button
    private lateinit var tvCheckoutTip: TextView
    private lateinit var tv_checkout: CheckBox
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var rv: SwipeRecyclerView

    companion object {
        val stockOrderTypeKey: String? = OrderType.stock.key
        /**
         * Request code passed to startActivityForResult when opening the goods detail screen.
         */
        val requestCodeGoodsDetail = 500
        val delayMillis = 600
    }

    override fun getLayoutId(): Int = R.layout.fragment_stock_category_search

    override fun injectComponent() {
        DaggerHomeFragmentComponent.builder()
            .activityComponent(mActivityComponent)
            .build()
            .injectCategorySearchFragment(this)
        // Must come after injection, because mPresenter only exists once the component has
        // injected it; the presenter reports search results back through this view.
        mPresenter.mView = this
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // When arguments exist but lack a key, Bundle returns 0, so warehouseId and receiptsType
        // become 0 here, not -1; -1 applies only when there are no arguments at all.
        warehouseId = arguments?.getLong("warehouseId")?.toInt() ?: -1
        receiptsType = arguments?.getInt("receiptsType") ?: -1
        // The adapter gets the billing type so its rows can bind to it.
        adapter.selectedPositionValue = receiptsType
    }

    /**
     * Reads the lateinit views, so it must run after initViews; otherwise the first access throws
     * UninitializedPropertyAccessException.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Pull-to-refresh restarts from offset 0 and reloads both the cart and the list.
                refreshing = true
                loadData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // Load-more keeps the rows and asks for the next page, starting at the current row
                // count.
                refreshing = false
                loadStockGoodsList()
            }
        })
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        rv.addItemDecoration(RvItemDecoration())
        // Row callbacks read mItemList by position, so the positions must match the adapter's
        // current data.
        adapter.goodsItemListener = object : GoodsItemListener {
            override fun onGoodsItemClick(goodsDetailBean: GoodsDetailBean?, positon: Int, itemView: View) {
                lastClickPosition = positon
                gotoGoodsOrderDetail(mItemList[positon])
            }

            // With the bottom bar shown, a check toggles selection; otherwise it behaves like a
            // row click and opens the detail screen.
            override fun onCheckClick(goodsDetailBean: GoodsDetailBean?, position: Int, itemView: View) {
                if (fragmentBottomLayout.isShown) {
                    // A null isSelect counts as unselected, so the first tap selects the row.
                    var newSelect: Boolean = if ((mItemList[position].isSelect != null)) {
                        !(mItemList[position].isSelect!!)
                    } else {
                        true
                    }
                    // The cap applies only in multi-select mode: with 50 rows already selected,
                    // size 50 > 49 blocks a 51st, so at most 50 can be chosen.
                    if (isMultiSelectMode && newSelect && getSelectedGoodsIds().size > 49) {
                        showFragmentToast("一次最多只可选择50个商品")
                        newSelect = false
                    }
                    mItemList[position].isSelect = newSelect
                    adapter.notifyItemChanged(position)
                    // Single-select mode unticks the select-all box and reports the count as tips;
                    // multi-select mode writes the count straight into the counter text.
                    if (!isMultiSelectMode) {
                        val selectedMount = getSelectedGoodsIds().size
                        tv_checkout.isChecked = false
                        val showTips = CommonFilterTipsBean("已选：", "$selectedMount")
                        showSelectTips(showTips)
                    } else {
                        val selectedMount = getSelectedGoodsIds().size
                        tvSelectGoodsMount.text = "$selectedMount"
                    }
                } else {
                    lastClickPosition = position
                    gotoGoodsOrderDetail(mItemList[position])
                }
            }

            override fun onAddToCart(
                goodsDetailBean: GoodsDetailBean?,
                goodsInCartBean: SaveGoodsReq,
                positon: Int,
                itemView: View?
            ) {
                // A zero quantity on a row already in the cart (non-empty itemId) deletes it. Zero
                // with no itemId falls through to save; for example, number 0.0 with itemId null
                // calls saveGoods.
                if (goodsInCartBean.number == 0.0 && !TextUtils.isEmpty(goodsInCartBean.itemId)) {
                    goodsInCartBean.itemId?.let { deleteTags.put(it, false) }

                    mPresenter.deleteCartItems(
                        DeleteCartItemsReq().apply {
                            cartType = receiptsType
                            itemIds = ArrayList<String>().apply { add(goodsInCartBean.itemId!!) }
                        }
                    ).subscribeWithLifecycleBinding(object : SimpleObserver<SaveGoodsResult>() {
                        override fun onNext(t: SaveGoodsResult) {
                            // Clearing itemId marks the row as no longer in the cart before the
                            // cart map is reloaded.
                            goodsDetailBean?.itemId = null
                            refreshCartInfo()
                        }

                        override fun onError(e: Throwable) {
                            ErrorUtils.showError(e)
                            // On a failed delete, the whole list and cart are reloaded so the rows
                            // show the server state again.
                            loadData()
                        }
                    })
                } else {
                    if (deleteTags[goodsInCartBean.itemId] == true) {
                        goodsInCartBean.itemId = null
                        deleteTags.clear()
                    }

                    // The callbacks clear the row's adding flag and reload the cart map, whether
                    // the save succeeds or fails.
                    mPresenter.saveGoods(goodsInCartBean, object : IDataLoadCallback<SaveGoodsResult> {
                        override fun onDataLoad(data: SaveGoodsResult) {
                            goodsDetailBean?.isAddCartIng = false
                            refreshCartInfo()
                        }

                        override fun onDataLoadFail(exception: Throwable?, msg: String) {
                            goodsDetailBean?.isAddCartIng = false
                            // After a failure all rows are rebound, so the quantity the user typed
                            // is replaced by the reloaded cart data.
                            adapter.notifyDataSetChanged()
                            refreshCartInfo()
                        }
                    })
                }
            }
        }
    }

    /**
     * When there are no rows, shows a placeholder whose action calls loadData again.
     */
    fun setEmptyHolderView() {
        if (mItemList.isNullOrEmpty()) {
            adapter.showQuickAdapterEmptyView(
                activity!!,
                com.kotlin.goodscenter.R.drawable.defaultpage_image_zwsp_h,
                "暂无商品",
                backgroundColor = resources.getColor(R.color.white)
            ) {
                loadData()
            }
        }
    }

    override fun initViews(view: View) {
        rv = view.findViewById(R.id.rv)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        tv_checkout = view.findViewById(R.id.tv_checkout)
        tvCheckoutTip = view.findViewById(R.id.tv_checkout_tip)
        cancelButton = view.findViewById(R.id.cancel)
        optionButton = view.findViewById(R.id.option)
        optionLayout = view.findViewById(R.id.option_layout)
        tvTip = view.findViewById(R.id.tvTip)
        tvSelectGoodsMount = view.findViewById(R.id.tvSelectGoodsMount)
        openOrder = view.findViewById(R.id.openOrder)
        shareLayout = view.findViewById(R.id.shareLayout)
        tvCancelSelect = view.findViewById(R.id.tvCancelSelect)
        bottomShareLayout = view.findViewById(R.id.bottomShareLayout)
        fragmentBottomLayout = view.findViewById(R.id.fragmentBottomLayout)
        rootView = view.findViewById(R.id.rootView)
    }

    /**
     * Called by GoodsChangeNotifier; it only acts when the goods is currently listed and returns
     * at once otherwise.
     */
    override fun onGoodsStatusChanged(goodsId: Long) {
        val b = mItemList.firstOrNull { it.goodsId == goodsId } ?: return
        GoodsPickRepository.getGoodsDetail(GoodsDetailBeanReq(null, goodsId))
            .subscribeWithLifecycleBinding(object : SimpleObserver<GoodsDetailBean>() {
                override fun onNext(result: GoodsDetailBean) {
                    // Picks the last inventory entry whose warehouse id, as text, equals the
                    // current search warehouse; if none matches, both inventoryStr and stock
                    // become null.
                    result.inventoryStr =
                        result.inventoryStrList?.lastOrNull { it.warehouseId.toString() == searchRequest.warehouseId }?.unitNums
                    result.stock =
                        result.inventoryStrList?.lastOrNull { it.warehouseId.toString() == searchRequest.warehouseId }?.sumStock?.toString()
                    // The index is looked up again after the network call because the list may
                    // have been reloaded meanwhile; if the row is gone, the result is dropped.
                    val index = mItemList.indexOf(b)
                    if (index != -1) {
                        mItemList[index] = result
                        adapter.notifyItemChanged(index)
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            })
    }

    override fun loadAsyncData() {
        super.loadAsyncData()
        // The ViewModel is scoped to the activity, so any other screen in the same activity that
        // posts a request drives this list.
        val searchViewModel = ViewModelProviders.of(activity!!).get(SearchGoodsViewModel::class.java)
        // A null emission is ignored; each non-null one replaces the criteria and reloads from
        // offset 0.
        searchViewModel.getSearchRequest().observe(this, Observer<SearchGoodReq> {
            if (it != null) {
                searchRequest.filter = it.filter
                searchRequest.keyword = it.keyword
                // A null sorter keeps the previous sort instead of clearing it.
                if (it.sorter != null) {
                    searchRequest.sorter = it.sorter
                }
                // A filter takes precedence over a keyword, so the keyword is dropped whenever a
                // filter is present.
                if (it.filter != null) {
                    searchRequest.keyword = null
                }
                searchRequest.warehouseId = it.warehouseId
                refreshing = true
                loadData()
            }
        })
    }

    /**
     * Applies the same merge rules as the ViewModel observer: a sorter replaces the old one only
     * when non-null, and a filter clears the keyword.
     */
    override fun startSearch(keyword: String, filter: FilterBean?, sorter: SorterBean?, warehouseId: String?) {
        searchRequest.filter = filter
        searchRequest.keyword = keyword
        if (sorter != null) {
            searchRequest.sorter = sorter
        }
        if (filter != null) {
            searchRequest.keyword = null
        }
        searchRequest.warehouseId = warehouseId
        refreshing = true
        loadData()
    }

    /**
     * Full reload: re-enables load-more, resets the offset to 0, then fetches the cart and the
     * first page at once before rebuilding the rows.
     */
    private fun loadData() {
        showLoading()
        refreshLayout.setEnableLoadmore(true)
        searchRequest.offset = 0
        refreshing = true
        // A priceSort of 0 means no price sort and sends no price type; any other value asks for
        // cost prices.
        searchRequest.priceType =
            if (searchRequest.sorter.priceSort == 0) null else PurchasePriceType.COST_PRICE.priceTypeId.toString()

        launch(Dispatchers.Main) {
            try {
                // Both requests start before either is awaited, so they run at the same time on IO
                // threads; an error from either lands in the catch below.
                val stockCartItemsResultAwait: Deferred<StockCartItemsResult> = async { loadStockCartItems() }
                val searchGoodListResultAwait: Deferred<SearchGoodListBean> = async { loadGoodsItems() }
                val stockCartItemsResult = stockCartItemsResultAwait.await()
                val searchGoodListBean = searchGoodListResultAwait.await()
                hideLoading()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()

                // The existing map is cleared rather than replaced, so entries for goods no longer
                // in the cart drop out; a new map is made only if none exists yet.
                adapter.goodsListInCartRes?.infoMap?.clear()
                if (adapter.goodsListInCartRes == null) {
                    adapter.goodsListInCartRes = GoodsListInCartRes().apply {
                        infoMap = HashMap<String, BuyInfo>()
                    }
                }
                // Keys are goodsId as text, and a later entry for the same goods overwrites an
                // earlier one.
                stockCartItemsResult.list.forEach {
                    val info = DataConvertUtil.toBuyInfo(it)
                    adapter.goodsListInCartRes?.infoMap?.put(it.goodsId.toString(), info)
                }
                // refreshing is still true here, so showGoodsList clears the old rows before
                // adding the new page.
                showGoodsList(searchGoodListBean)
                refreshing = false
            } catch (e: Exception) {
                refreshing = false
                hideLoading()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                ErrorUtils.showError(e)
            }
        }
    }

    /**
     * Loads the next page through the presenter; the result arrives in onSearchGoodList or
     * onStockSearchDataLoadFail.
     */
    private fun loadStockGoodsList() {
        showLoading()
        // On the load-more path refreshing is false, so this does not turn load-more back on after
        // showGoodsList switched it off.
        if (refreshing) refreshLayout.setEnableLoadmore(true)
        searchRequest.priceType =
            if (searchRequest.sorter.priceSort == 0) null else PurchasePriceType.COST_PRICE.priceTypeId.toString()
        (searchRequest.filter?.tagIds as? MutableList)?.removeAll({ it == -1L })
        mPresenter.searchGoodList(searchRequest.apply {
            // For load-more, the offset is the number of rows shown; for example, 40 rows loaded
            // requests from offset 40.
            offset = if (refreshing) 0 else adapter.data.size
        })
    }

    /**
     * Reloads only the cart map and rebinds every row; the goods list itself is not fetched again.
     */
    private fun refreshCartInfo() {
        showLoading()
        refreshing = true
        launch(Dispatchers.Main) {
            try {
                val result = loadStockCartItems()
                hideLoading()
                adapter.goodsListInCartRes?.infoMap?.clear()
                if (adapter.goodsListInCartRes == null) {
                    adapter.goodsListInCartRes = GoodsListInCartRes().apply {
                        infoMap = HashMap<String, BuyInfo>()
                    }
                }
                result.list.forEach {
                    val info = DataConvertUtil.toBuyInfo(it)
                    adapter.goodsListInCartRes?.infoMap?.put(it.goodsId.toString(), info)
                }
                adapter.notifyDataSetChanged()
                refreshing = false
            } catch (e: Exception) {
                hideLoading()
                ErrorUtils.showError(e)
                refreshing = false
            }
        }
    }

    /**
     * Clears the rows only when refreshing, so load-more pages are appended; a null goods list
     * adds nothing.
     */
    private fun showGoodsList(result: SearchGoodListBean) {
        if (refreshing) {
            adapter.data.clear()
        }
        val goods = result.goods
        adapter.addData(goods ?: emptyList())
        adapter.notifyDataSetChanged()
        // Load-more stops once the rows loaded match the server total. For example, with count 45,
        // pages of 20, 20 and 5 reach 45 and disable it. It also stops when the rows pass the total
        // or a page comes back empty.
        if (adapter.data.size >= result.count || goods.isNullOrEmpty()) {
            refreshLayout.setEnableLoadmore(false)
        }
        setEmptyHolderView()
    }

    /**
     * A failed refresh empties the list, while a failed load-more keeps the pages already shown.
     */
    private fun showLoadErrorView() {
        showFragmentToast("数据加载出错")
        hideLoading()
        refreshLayout.finishLoadmore()
        refreshLayout.finishRefreshing()
        if (refreshing) {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs the Rx cart request on an IO thread and suspends the caller until it finishes.
     * blockingFirst returns the first item or rethrows the stream's error, which reaches the
     * caller's catch.
     */
    suspend fun loadStockCartItems(): StockCartItemsResult {
        return withContext(SupervisorJob() + Dispatchers.IO) {
            val args = StockCartItemsReq(receiptsType)
            StockRepository.getStockCartItems(args).blockingFirst()
        }
    }

    /**
     * Sends the shared searchRequest as it stands, so offset and priceType must already be set, as
     * loadData does before launching.
     */
    suspend fun loadGoodsItems(): SearchGoodListBean {
        return withContext(SupervisorJob() + Dispatchers.IO) {
            val args = searchRequest
            GoodsPickRepository.searchGoods(args).blockingFirst()
        }
    }

    /**
     * With deleteGoods, the first row for the goods loses its itemId and buyInfo quantity.
     * Otherwise its cart fields are copied from the save result and buyInfo is stored in the cart
     * map. A null goodsId does nothing.
     */
    private fun updateCartItem(saveGoodsResult: SaveGoodsResult, goodsId: Long?, deleteGoods: Boolean = false) {
        if (deleteGoods) { // 删除商品
            goodsId?.let {
                adapter.data.filter { it.goodsId == goodsId }.firstOrNull()?.run {
                    this.itemId = null
                    this.buyInfo?.number = null
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            goodsId?.let {
                mItemList.filter { it.goodsId == goodsId }.firstOrNull()?.run {
                    this.itemId = saveGoodsResult.item?.itemId
                    this.buyInfo?.number = saveGoodsResult.item?.numberStr
                    this.buyInfo?.unit = CartUnit(
                        saveGoodsResult.item?.unitConversion,
                        saveGoodsResult.item?.unitId,
                        saveGoodsResult.item?.unitName
                    )
                    saveGoodsResult.item?.price?.let { price -> this.buyInfo?.price = "$price" }
                    // The row's buyInfo object itself is put in the map, so the row and the map
                    // share one instance; a null buyInfo skips the unit, price and map updates.
                    this.buyInfo?.let { adapter.goodsListInCartRes?.infoMap?.put(goodsId.toString(), it) }

                    // With one row a full refresh is used; otherwise only the changed row is
                    // rebound, at its index.
                    if (mItemList.size == 1) {
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.notifyItemChanged(mItemList.indexOf(this))
                    }
                }
            }
        }
    }

    /**
     * A null goodsId turns into null text, which TextUtils.isEmpty treats as empty, so it shows a
     * toast and opens nothing.
     */
    private fun gotoGoodsOrderDetail(goodsBean: GoodsDetailBean, isGotoOrder: Boolean = false) {
        if (TextUtils.isEmpty(goodsBean.goodsId?.toString())) {
            showFragmentToast("商品id不能为空")
            return
        }
        // Only goodsId and itemId are passed on; the detail screen gets no other fields from the
        // list row.
        val detailBean = GoodsDetailBean(goodsId = goodsBean.goodsId).apply {
            itemId = goodsBean.itemId
        }
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "GOODSBEAN" to detailBean,
                    "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.orderTab else GoodsDetailActivity.detailTab,
                    "COMFROMLIST" to true,
                    "orderType" to HttpBusinessUtil.getOrderType(receiptsType),
                    "receiptsType" to receiptsType,
                    "warehouseId" to searchRequest.warehouseId?.toLong()
                )
            ),
            requestCodeGoodsDetail
        )
    }

    /**
     * Registration here is paired with removal in onDestroy, so notifier callbacks stop after the
     * fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GoodsChangeNotifier.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
        GoodsChangeNotifier.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped because the initial load comes from the search paths; later
        // resumes re-fetch the cart.
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        // The cart is refreshed only while the global order type is the stock type.
        if (BaseConstant.orderType == OrderType.stock.key) {
            refreshCartInfo()
        }
    }

    /**
     * Maps sort flags to codes: up gives 1, down gives 2, neither gives 0; up wins when both are
     * set.
     */
    private fun toSortType(event: SortItemBean): Int {
        return if (event.sortUpSelect) {
            1
        } else if (event.sortDownSelect) {
            2
        } else {
            0
        }
    }

    /**
     * Presenter callback for load-more: it stops the indicators and lets showGoodsList append or
     * replace based on refreshing.
     */
    override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
        hideLoading()
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        showGoodsList(result)
    }

    override fun onStockSearchDataLoadFail(text: String, code: Long, throwable: Throwable?) {
        showLoadErrorView()
    }

    /**
     * Removes the first row with this goodsId and does nothing when no row matches.
     */
    override fun onGoodsDeleted(goodsId: Long) {
        mItemList.indexOfFirst { it.goodsId == goodsId }.run {
            if (this != -1) {
                adapter.remove(this)
            }
        }
    }

    override fun onGoodsUpdated(goodsId: Long) {

    }

    /**
     * Collects the ids of rows whose isSelect is exactly true, in list order; a selected row with
     * a null goodsId throws at the !! unwrap.
     */
    fun getSelectedGoodsIds(): ArrayList<Long> {
        val result = ArrayList<Long>()
        mItemList.forEach {
            if (it.isSelect == true) {
                result.add(it.goodsId!!)
            }
        }
        return result
    }

    /**
     * Picks between the 50-row cap with the counter text and the single-select tips path in
     * onCheckClick.
     */
    var isMultiSelectMode = false
    var isPendingLoad = false

    /**
     * Gives every row a 1dp bottom gap, which is filled with the line color.
     */
    class RvItemDecoration : RecyclerView.ItemDecoration() {
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            // onDraw paints before the row views are drawn, so filling the whole canvas leaves the
            // color visible only in the gaps.
            c.drawColor(BaseApplication.context.resources.getColor(R.color.theme_color_bg_up_pda_line))
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(
                0, 0, 0, DisplayUtils.getDimensionPixels(
                    BaseApplication.context,
                    R.dimen.dp_1
                )
            )
        }
    }

    fun showSelectTips(filter: CommonFilterTipsBean) {

    }


}
