/*
 * Shows a paged, searchable list of goods for a stock document and lets each row be added to,
 * changed in or removed from the cart. A search starts in startSearch. If no warehouse is chosen
 * yet, it first loads the page's authorization elements and then the warehouse list, and
 * onOwnStockLoaded picks a warehouse before loadGoodsList asks the presenter for a page. Results
 * come back through onSearchGoodList into the adapter, and a fresh list also triggers
 * refreshCartInfo, which fills adapter.cartInfo keyed by goods id. All filter, sort, warehouse,
 * keyword and offset choices live in the one shared searchReq object. The resetList flag decides
 * whether the next page replaces the rows or is appended to them.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.IDataLoadCallback
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessUtil
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItemsResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.data.util.DataConvertUtil
import com.zenvidex.xstore.talrinor.home.injection.component.DaggerHomeFragmentComponent
import com.zenvidex.xstore.talrinor.home.persenter.StockCartSearchPresenter
import com.zenvidex.xstore.talrinor.home.ui.adapter.StockCartListAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import stock.view.StockLoadView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.goods.listener.GoodsItemListener
import org.jetbrains.anko.support.v4.startActivityForResult
import razerdp.basepopup.BasePopupWindow
import app.search.ResultCallback

/**
 * As StockLoadView the fragment receives the presenter's result and failure callbacks; as
 * ResultCallback it takes startSearch calls and hands out its request through buildSearchRequest.
 */
class StockCartSearchFragment : BaseMvpFragment<StockCartSearchPresenter>(), StockLoadView, ResultCallback {

	/**
	 * resetList true replaces the rows, otherwise the page is appended. Load-more turns off once
	 * the row count reaches the server count. For example, with count 45 it stops when the list
	 * reaches 45 rows or more.
	 */
	fun showSearchResult(result: SearchGoodListBean) {
		if (resetList) {
			adapter.data.clear()
		}
		adapter.addData(result.goods ?: listOf())
		adapter.notifyDataSetChanged()
		// 显示是否可以加载更多
		if (adapter.data.size >= result.count) {
			refreshLayout.setEnableLoadmore(false)
		}
	}

	companion object {
		/**
		 * orderTypeKey is compared with module_type on incoming sort events, and
		 * requestCodeGoodsDetail is the request code used when opening the goods detail screen.
		 */
		val orderTypeKey: String? = OrderType.stock.key
		val requestCodeGoodsDetail = 500
		val requestCodeSecondary = 600
	}

	/**
	 * These labels live in the list header inflated in restoreState, so they cannot be touched
	 * before that method has run.
	 */
	lateinit var tvGoodsAmount: TextView
	lateinit var tvStockAmount: TextView
	lateinit var tvStockMoney: TextView

	/**
	 * Fallback goods handed in by startSearch. When a fresh search returns no goods,
	 * filterGoodsByStock filters this list locally instead, and it is cleared there so it is used
	 * at most once.
	 */
	var goodsList: List<GoodsDetailBean>? = null
	/**
	 * Maps the chosen arrow to a sort direction: up gives 1, down gives 2 and neither gives 0; up
	 * is checked first, so it wins if both flags are set.
	 */
	private fun getSortDirection(event: SortItemBean) = when {
		event.sortUpSelect -> 1
		event.sortDownSelect -> 2
		else -> 0
	}

	private lateinit var rootView: RelativeLayout

	private lateinit var flAllGood: FrameLayout
	lateinit var tvAllGood: TextView
	private lateinit var fragmentBottomLayout: FrameLayout
	private lateinit var flCangku: FrameLayout
	private lateinit var bottomShareLayout: RelativeLayout
	private lateinit var tvCancelSelect: TextView
	private lateinit var tvSelectGoodsMount: TextView
	private lateinit var shareLayout: RelativeLayout
	private lateinit var openOrder: TextView
	private lateinit var tvCheckoutTip: TextView

	private lateinit var tvCheckout: CheckBox
	private lateinit var refreshLayout: TwinklingRefreshLayout
	private lateinit var rv: SwipeRecyclerView
	private lateinit var flFilter: LinearLayout
	private lateinit var flTime: FrameLayout
	private lateinit var tvCangku: TextView// 仓库选择器
	lateinit var tvTime: TextView
	/**
	 * When true, taps in selection mode are capped at 50 and the count goes to tvSelectGoodsMount;
	 * when false, a tap unticks tvCheckout instead.
	 */
	var selectMode = false

	/**
	 * When true, the next load starts at offset 0, reapplies the stored sort, turns load-more back
	 * on, replaces the rows and then reloads cart info.
	 */
	private var resetList = false
	var hasFullAmountPermission = false
	/**
	 * Stays null until onOwnStockLoaded or a warehouse filter sets it; startSearch uses it to
	 * decide whether the authorization and warehouse steps must run first.
	 */
	private var selectedStock: StockBean? = null
	/**
	 * Both popups are built on first use and reused afterwards; only their filterResult callback
	 * is reassigned on each opening.
	 */
	var cangkuFilterPop: CangKuFilterPop? = null// 仓库筛选
	var allGoodFilterPop: CangKuFilterPop? = null// 全部商品筛选

	var sorterPop: SearchSortPop? = null// 排序筛选

	private lateinit var optionLayout: RelativeLayout
	private lateinit var option: Button
	private lateinit var cancel: Button
	private lateinit var tvTip: TextView

	var adapter = StockCartListAdapter()
	/**
	 * Filled by onStockSearchResult, shared with cangkuFilterPop and searched by onFilterSelected
	 * to resolve a picked warehouse id.
	 */
	private var warehouseList = arrayListOf<StockBean>()

	/**
	 * The one request object behind every search; the popups are built with this same instance,
	 * and buildSearchRequest returns it as is.
	 */
	private var searchReq: SearchGoodReq = SearchGoodReq()
	/**
	 * Keyed by cart item id: false while a delete is in flight, true once it has succeeded. A
	 * later save for a deleted id is then sent without that id.
	 */
	val deleteTags = mutableMapOf<String, Boolean>()

	var receiptsType = HttpBusinessConstant.BILLING_TYPE_IN
	/**
	 * -1 means no warehouse was preset, so onOwnStockLoaded falls back to the default warehouse.
	 */
	var warehouseId = -1

	@Volatile
	protected var lastClickPosition: Int? = null

	/**
	 * The first onResume is skipped; each later one reloads the cart, for example on return from
	 * the goods detail screen.
	 */
	var skipFirstResume = true

	override fun loadAsyncData() {
		super.loadAsyncData()
		// Starts with updatedSort 2 as the default order; a reset load later replaces the whole
		// sorter through applySort.
		searchReq.sorter.updatedSort = 2
	}

	/**
	 * Reads always return the adapter's own list, so writes through it change the rows shown.
	 */
	protected var mItemList: MutableList<GoodsDetailBean> = ArrayList()
		get() = adapter.data as MutableList<GoodsDetailBean>

	/**
	 * Rows whose isSelect is null or false are skipped; a selected row with a null goodsId throws
	 * here.
	 */
	fun getSelectedGoodsIds(): ArrayList<Long> {
		return ArrayList<Long>().apply {
			for (item in mItemList) {
				item.isSelect ?: continue
				if (item.isSelect!!) {
					add(item.goodsId!!)
				}
			}
		}
	}

	/**
	 * Keys match the cases in buildSorter, and each value is the label applySort puts on tvTime.
	 */
	var sortMap = mapOf(
			"created_at" to "按编辑时间",
			"sort_order" to "按排序权重",
			"sort_name" to "按商品名称",
			"sort_price" to "按商品价格",
			"sort_stock" to "按库存数量",
			"sort_sale" to "按商品销量")

	override fun getLayoutId(): Int {
		return R.layout.fragment_stock_cart_search
	}

	/**
	 * Binds the layout's views to the lateinit fields; every later use of those fields depends on
	 * this having run.
	 */
	override fun initViews(view: View) {
		tvCangku = view.findViewById(R.id.tv_cangku)
		flCangku = view.findViewById(R.id.fl_cangku)
		tvAllGood = view.findViewById(R.id.tv_all_good)
		flAllGood = view.findViewById(R.id.fl_all_good)
		tvTime = view.findViewById(R.id.tv_time)
		flTime = view.findViewById(R.id.fl_time)
		flFilter = view.findViewById(R.id.fl_filter)
		rv = view.findViewById(R.id.rv)
		refreshLayout = view.findViewById(R.id.refreshLayout)
		tvCheckout = view.findViewById<CheckBox>(R.id.tv_checkout)
		tvCheckoutTip = view.findViewById(R.id.tv_checkout_tip)
		cancel = view.findViewById(R.id.cancel)
		option = view.findViewById(R.id.option)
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

	override fun injectComponent() {
		DaggerHomeFragmentComponent.builder()
				.activityComponent(mActivityComponent)
				.build()
				.injectCartSearchFragment(this)
		// The presenter is injected first and then given this view, so its callbacks reach the
		// on... methods below.
		mPresenter.setView(this)
	}

	override fun initData(savedInstanceState: Bundle?) {
		super.initData(savedInstanceState)
		// Bundle.getLong returns 0 for a missing key, so -1 results only when there are no
		// arguments at all; the same holds for receiptsType just below.
		warehouseId = arguments?.getLong("warehouseId")?.toInt() ?: -1
		receiptsType = arguments?.getInt("receiptsType") ?: -1
		adapter.bizType = receiptsType
	}

	override fun onDestroy() {
		super.onDestroy()
		// Drops the sort-event subscription registered with addToBus(this) in restoreState.
		Bus.removeSubscriptions(this)
	}

	override fun onResume() {
		super.onResume()
		if (skipFirstResume) {
			skipFirstResume = false
			return
		}
		// Only the stock order type triggers the cart reload.
		when (BaseConstant.orderType) {
			OrderType.stock.key -> refreshCartInfo()
		}
	}

	/**
	 * Asks for the stock page's authorization elements; the answer arrives in
	 * onAuthorizationElementsResult, which starts the warehouse load.
	 */
	private fun loadAuthElements(showLoading: Boolean = true) {
		if (showLoading) {
			this.showLoading()
		}
		mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.StockPage.pageName)
	}

	override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
		super.onAuthorizationElementsResult(path, result)
		// The warehouse list is requested whatever the result; the permission only decides whether
		// the stock money label stays visible.
		mPresenter.loadStockList()
		if (result.hasAuthorization(AuthorizationPages.StockPage.Elements.full_amount)) {
			hasFullAmountPermission = true
		} else {
			hasFullAmountPermission = false
			tvStockMoney.visibility = View.GONE
		}
	}

	override fun restoreState(savedInstanceState: Bundle?) {
		super.restoreState(savedInstanceState)
		refreshLayout.setHeaderView(CommonRefreshView(context))
		refreshLayout.setBottomView(CommonLoadingView(context))
		// Pull-down repeats the whole chain from authorization, while load-more only fetches the
		// next page at an offset equal to the current row count.
		refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
			override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
				super.onRefresh(refreshLayout)
				resetList = true
				loadAuthElements()
			}

			override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
				super.onLoadMore(refreshLayout)
				resetList = false
				loadGoodsList()
			}
		})

		// Inflated against rootView only for its layout params and not attached there; it becomes
		// the RecyclerView's header row.
		val bottomView = LayoutInflater.from(context).inflate(R.layout.stock_amount, rootView, false)
		rv.addHeaderView(bottomView)
		tvGoodsAmount = bottomView.findViewById(R.id.tvGoodsAmount)
		tvStockAmount = bottomView.findViewById(R.id.tvStockAmount)
		tvStockMoney = bottomView.findViewById(R.id.tvStockMoney)

		rv.layoutManager = LinearLayoutManager(context)
		rv.adapter = adapter
		rv.addItemDecoration(RvItemDecoration())

		// Only requests the warehouses; the popup itself opens in onStockSearchResult.
		flCangku.setOnClickListener { mPresenter.loadStockBeans() }

		// The arrow shows folded while the popup is open and switches back on dismiss.
		flAllGood.setClickAction {
			tvAllGood.setDrawableResources(null, null, R.mipmap.smallarrows_gray_fold_, null)
			if (allGoodFilterPop == null) {
				val activity = activity!!
				allGoodFilterPop = CangKuFilterPop(activity, searchReq, 0)
				allGoodFilterPop?.setAlignBackground(true)
				allGoodFilterPop?.selectCheckIcon(R.drawable.select_darkblue)
				allGoodFilterPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
					override fun onDismiss() {
						tvAllGood.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_, null)
					}
				})
			}
			allGoodFilterPop?.filterResult = { type, result ->
				onFilterSelected(type, result)
			}
			allGoodFilterPop?.showPopupWindow(flFilter)
		}

		flTime.setClickAction {
			tvTime.setDrawableResources(null, null, R.mipmap.smallarrows_gray_fold_, null)

			if (sorterPop == null) {
				val activity = activity!!
				sorterPop = SearchSortPop(activity, searchReq.sorter)
				sorterPop?.setAlignBackground(true)
				sorterPop?.applySelectIconSortHigh(R.drawable.inventory_icon_sort_high)
				sorterPop?.applySelectIconSortLow(R.drawable.inventory_icon_sort_low)

				sorterPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
					override fun onDismiss() {
						tvTime.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_, null)
					}
				})
			}
			// buildSorter creates a new SorterBean on each sort change, so the popup must be
			// handed the current one or it would show an old selection.
			sorterPop?.updateReq(searchReq.sorter)
			sorterPop?.showPopupWindow(flFilter)

		}

		Bus.bus.ofType(SortItemBean::class.java)
				.subscribe {
					// Only sort events for this order type and the search_sort group are handled,
					// and only while isShowing() on the sorter popup returns true.
					if (it.module_type != orderTypeKey) {
						return@subscribe
					}
					if (sorterPop?.isShowing() != true || it.groupId != "search_sort") return@subscribe
					(it.curerntTag as? String)?.let { sortType ->
						AppPrefsUtils.run {
							// Saving the choice lets every reset load in loadGoodsList reapply it,
							// which also covers reloads after pull-down or warehouse changes.
							putString("goodsListSortType", sortType, false)
							putInt("goodsListSortOrder", getSortDirection(it), false)
						}
					}
					sorterPop?.dismiss()
					applySort(it.curerntTag as? String, getSortDirection(it))
					resetList = true
					loadGoodsList()
				}.addToBus(this)

		// Row taps either toggle selection or open the detail screen; cart edits save or delete
		// through the presenter.
		adapter.listener = object : GoodsItemListener {
			override fun onGoodsItemClick(goodsDetailBean: GoodsDetailBean?, position: Int, itemView: View) {
				// A visible bottom layout means selection mode; otherwise the tap opens the goods
				// detail screen.
				if (fragmentBottomLayout.isShown) {
					// A row whose isSelect is null becomes true on the tap.
					var select = if (mItemList[position].isSelect != null) {
						!mItemList[position].isSelect!!
					} else {
						true
					}
					// 一次最多选择 50 个商品
					if (selectMode && select && getSelectedGoodsIds().size > 49) {
						showFragmentToast("一次最多只可选择50个商品")
						select = false
					}
					mItemList[position].isSelect = select
					adapter.notifyItemChanged(position)
					if (!selectMode) {
						val size = getSelectedGoodsIds().size
						tvCheckout.isChecked = false
						showFilterTips(CommonFilterTipsBean("已选：", size.toString()))
					} else {
						val size = getSelectedGoodsIds().size
						tvSelectGoodsMount.text = size.toString()
					}
				} else {
					lastClickPosition = position
					gotoGoodsOrderDetail(mItemList[position])
				}
			}

			override fun onItemDetailClick(goodsDetailBean: GoodsDetailBean?, positon: Int, itemView: View) {
				lastClickPosition = positon
				gotoGoodsOrderDetail(mItemList[positon])
			}

			override fun onAddToCart(goodsDetailBean: GoodsDetailBean?, goodsInCartBean: SaveGoodsReq, positon: Int, itemView: View?) {
				// 数量为 0 且已在购物车中时删除该条目，否则保存
				if (goodsInCartBean.number == 0.0 && !TextUtils.isEmpty(goodsInCartBean.itemId)) {
					goodsInCartBean.itemId?.let {
						// Marks the delete as in flight, so a save arriving before it finishes
						// still sends the item id.
						deleteTags[it] = false
					}
					mPresenter.deleteItems(DeleteCartItemsReq().apply {
						cartType = receiptsType
						itemIds = arrayListOf(goodsInCartBean.itemId!!)
					}).subscribeWithLifecycleBinding(object : SimpleObserver<SaveGoodsResult>() { override fun onNext(t: SaveGoodsResult) {
						goodsInCartBean.itemId?.let { itemId ->
							deleteTags[itemId] = true
						}
						// After the delete, the row's cart state is reloaded from the server
						// rather than cleared locally.
						loadCartInfoForGoods(goodsDetailBean)
					}
						override fun onError(e: Throwable) = ErrorUtils.showError(e)
					})
				} else {
					// A null item id finds no entry here, so the save goes through unchanged.
					if (deleteTags[goodsInCartBean.itemId] == true) {
						goodsInCartBean.itemId = null
						deleteTags.clear()
					}
					// A failed save (its error shown by the presenter) reloads the row's cart state.
					mPresenter.saveGoods(goodsInCartBean, object : IDataLoadCallback<SaveGoodsResult> {
						override fun onDataLoad(data: SaveGoodsResult) {
							// Matches the row by goods id, because the saved item carries the cart
							// data but not the row position.
							updateCartItem(data, goodsDetailBean?.goodsId)
						}

						override fun onDataLoadFail(exception: Throwable?, msg: String) {
							loadCartInfoForGoods(goodsDetailBean)
						}
					})
				}
			}
		}
	}

	/**
	 * The delete branch clears the row's item id and quantity. Otherwise the saved item's id,
	 * quantity text, unit and price are copied into the first row with that goods id and into
	 * adapter.cartInfo under the goods id string.
	 */
	private fun updateCartItem(result: SaveGoodsResult, goodsId: Long?, deleteGoods: Boolean = false) {
		if (deleteGoods) {
			goodsId?.let { gid ->
				val goodsDetailBean = adapter.data.filter { it.goodsId == gid }.firstOrNull()
				goodsDetailBean?.let {
					goodsDetailBean.itemId = null
					goodsDetailBean.buyInfo?.number = null
					adapter.notifyDataSetChanged()
				}
			}
		} else {
			goodsId?.let { gid ->
				val goodsDetailBean = mItemList.filter { it.goodsId == gid }.firstOrNull() ?: return
				goodsDetailBean.itemId = result.item?.itemId
				goodsDetailBean.buyInfo?.number = result.item?.numberStr
				goodsDetailBean.buyInfo?.unit = CartUnit(result.item?.unitConversion, result.item?.unitId, result.item?.unitName)
				// A null price leaves the previous price in place.
				result.item?.price?.let { goodsDetailBean.buyInfo?.price = it.toString() }
				goodsDetailBean.buyInfo?.let {
					adapter.cartInfo?.infoMap?.put(gid.toString(), it)
				}

				// A one-row list is fully refreshed; otherwise only the matched row is redrawn.
				if (mItemList.size == 1) {
					adapter.notifyDataSetChanged()
				} else {
					adapter.notifyItemChanged(mItemList.indexOf(goodsDetailBean))
				}
			}
		}
	}

	/**
	 * The stock filter survives new searches. For example, with no filter passed and a previous
	 * inStock of 1, a new FilterBean carrying inStock 1 is created. Passing a filter clears the
	 * keyword.
	 */
	override fun startSearch(keyword: String, filter: FilterBean?, goodsList: List<GoodsDetailBean>?, showLoading: Boolean) {
		var filterReq = filter
		if (filterReq == null && searchReq.filter?.inStock != null) {
			filterReq = FilterBean()
		}
		filterReq?.inStock = searchReq.filter?.inStock
		this.goodsList = goodsList
		searchReq.filter = filterReq
		searchReq.keyword = keyword
		if (filter != null) {
			searchReq.keyword = null
		}
		resetList = true
		val selectedStock = this.selectedStock
		if (selectedStock != null) {
			loadGoodsList(showLoading)
		} else {
			loadAuthElements(showLoading)
		}
	}

	override fun onOwnStockLoaded(result: List<StockBean>) {
		// With more than one warehouse the picker is shown and the sort label sits on the right;
		// otherwise the picker is hidden and the label is centred.
		if (result.size > 1) {
			flCangku.visibility = View.VISIBLE
			val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					.also {
						it.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
					}

			tvTime.layoutParams = params
		} else {
			flCangku.visibility = View.GONE
			val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					.also {
						it.gravity = Gravity.CENTER
					}

			tvTime.layoutParams = params
		}

		// A preset warehouseId is matched only while nothing is selected; if it is not found, the
		// default-flagged warehouse is used, and if neither exists, null is applied.
		if (selectedStock == null && warehouseId != -1) {
			selectedStock = result.find { it.warehouseId == warehouseId }
		}
		applyWarehouse(selectedStock ?: (result.find { it.isDefault == HttpBusinessConstant.STOCK_DEFAULT_FLAG }))

	}

	/**
	 * Every warehouse change resets the list and loads the first page without the loading
	 * indicator.
	 */
	private fun applyWarehouse(stock: StockBean?) {
		selectedStock = stock
		tvCangku.text = stock?.name
		resetList = true
		searchReq.warehouseId = stock?.warehouseId?.toString()
		loadGoodsList(false)
	}

	override fun onStockSearchResult(result: List<StockBean>) {
		tvCangku.setDrawableResources(null, null, R.mipmap.smallarrows_gray_fold_, null)

		warehouseList.clear()
		warehouseList.addAll(result)
		if (cangkuFilterPop == null) {
			val activity = activity!!
			cangkuFilterPop = CangKuFilterPop(activity, searchReq, 1, warehouseList)
			cangkuFilterPop?.setAlignBackground(true)
			cangkuFilterPop?.selectCheckIcon(R.drawable.select_darkblue)
			cangkuFilterPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
				override fun onDismiss() {
					tvCangku.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_, null)
				}
			})
		} else {
			// The existing popup is refreshed with the current request and list instead of being
			// rebuilt.
			cangkuFilterPop?.update(searchReq, 1, warehouseList)
		}
		cangkuFilterPop?.filterResult = { type, result ->
			onFilterSelected(type, result)
		}
		cangkuFilterPop?.showPopupWindow(flFilter)
	}

	/**
	 * type 为 0 时按库存状态筛选，否则按仓库筛选
	 */
	fun onFilterSelected(type: Int, reslut: Int) {
		// For type 0, reslut indexes the three labels, so only 0, 1 or 2 are valid; for other
		// types it is a warehouse id.
		when (type) {
			0 -> {
				if (searchReq.filter == null) {
					searchReq.filter = FilterBean()
				}
				searchReq.filter?.inStock = reslut
				tvAllGood.text = listOf("全部商品", "有货商品", "无货商品")[reslut]
				resetList = true
				loadGoodsList()
			}
			else -> {
				val warehosue = warehouseList.find { reslut == it.warehouseId }
				searchReq.warehouseId = reslut.toString()
				// applyWarehouse overwrites the id just set with the found warehouse's id. An id
				// missing from warehouseList, such as 7, therefore leaves searchReq.warehouseId
				// null and the label empty.
				applyWarehouse(warehosue)
			}
		}
	}

	fun showFilterTips(filter: CommonFilterTipsBean) {
		// 此页面不展示筛选提示
	}

	private fun loadGoodsList(showLoading: Boolean = true) {

		if (showLoading) {
			this.showLoading()
		}

		// On a reset the sort saved by the sort-event handler is reapplied and load-more is
		// enabled again.
		if (resetList) {
			val sortTypeStr = AppPrefsUtils.getString("goodsListSortType", false)
			val sortType = AppPrefsUtils.getInt("goodsListSortOrder", false)
			applySort(sortTypeStr, sortType)
			refreshLayout.setEnableLoadmore(true)
		}
		// The cost price type is requested only while sorting by price; any other sort sends no
		// price type.
		searchReq.sorter.takeIf { it.priceSort != 0 }?.let {
			searchReq.priceType = PurchasePriceType.COST_PRICE.priceTypeId.toString()
		} ?: let {
			searchReq.priceType = null
		}
		// Null tag ids are removed before the request is sent.
		searchReq.filter?.tagIds = searchReq.filter?.tagIds?.filter { it != null }?.toMutableList()
		/**
		 * offset 当resetList为true时为0，
		 */
		mPresenter.searchGoods(searchReq.apply {

			// With 20 rows loaded and no reset, the next page asks for offset 20.
			this.offset = if (resetList) 0 else adapter.data.size
		})
	}

	/**
	 * Loads the whole stock cart off the main thread and rebuilds adapter.cartInfo from it. The
	 * map is cleared, or created if absent, and each item is stored as buy info under its goods id
	 * string. Failures hide the loading indicator and show the error.
	 */
	fun refreshCartInfo() {
		showLoading()
		launch(Dispatchers.Main) {
			try {
				val result = loadStockCartItems()
				hideLoading()
				adapter.cartInfo?.infoMap?.run { clear() }
				if (adapter.cartInfo == null) {
					adapter.cartInfo = GoodsListInCartRes().apply {
						this.infoMap = HashMap()
					}
				}

				result.list.forEach { cartItem ->
					val buyInfo = DataConvertUtil.toBuyInfo(cartItem)
					val res = adapter.cartInfo
					res?.infoMap?.put(cartItem.goodsId.toString(), buyInfo)
				}
				adapter.notifyDataSetChanged()
			} catch (e: Exception) {
				hideLoading()
				ErrorUtils.showError(e)
			}
		}
	}

	/**
	 * Refreshes the cart state of one goods. An empty answer means it is no longer in the cart, so
	 * its item id and map entry are removed. A failure leaves the row as it was.
	 */
	private fun loadCartInfoForGoods(b: GoodsDetailBean?) {
		b ?: return
		mPresenter.loadCartItems(StockCartSearchReq(receiptsType, arrayListOf(b.goodsId.toString())), object : IDataLoadCallback<CartItemsResult> {
			override fun onDataLoad(data: CartItemsResult) {
				if (data.list.size > 0) {
					data.list.forEach { cartItem ->
						val buyInfo = DataConvertUtil.toBuyInfo(cartItem)
						val res = adapter.cartInfo
						res?.infoMap?.put(cartItem.goodsId.toString(), buyInfo)
					}
				} else {
					b.itemId = null
					adapter.cartInfo?.infoMap?.remove(b.goodsId.toString())
				}
				adapter.notifyDataSetChanged()
			}

			override fun onDataLoadFail(exception: Throwable?, msg: String) {

			}
		})
	}

	suspend fun loadStockCartItems(): StockCartItemsResult {
		return withContext(SupervisorJob() + Dispatchers.IO) {
			val req = StockCartItemsReq(receiptsType)
			// blockingFirst runs on an IO thread, so the wait blocks that worker and not the main
			// thread.
			StockRepository.getStockCartItems(req).blockingFirst()
		}
	}

	private fun gotoGoodsOrderDetail(goodsBean: GoodsDetailBean, isGotoOrder: Boolean = false) {
		// A null goodsId gives a null string, which TextUtils.isEmpty treats as empty, so the
		// toast is shown and nothing opens.
		if (TextUtils.isEmpty(goodsBean.goodsId?.toString())) {
			showFragmentToast("商品id不能为空")
			return
		}
		// The detail screen gets a new bean holding only the item and goods ids, plus the current
		// warehouse and document type.
		startActivityForResult<GoodsDetailActivity>(
				requestCodeGoodsDetail, "GOODSBEAN" to GoodsDetailBean().apply {
			itemId = goodsBean.itemId
			goodsId = goodsBean.goodsId
		},
				"SELECTTAB" to (if (isGotoOrder) GoodsDetailActivity.orderTab else GoodsDetailActivity.detailTab),
				"COMFROMLIST" to true,
				"orderType" to HttpBusinessUtil.getOrderType(receiptsType),
				"receiptsType" to receiptsType,
				"warehouseId" to selectedStock?.warehouseId?.toLong())
	}

	/**
	 * Builds a result locally from the fallback list, reading each goods' stock for the selected
	 * warehouse. Goods with no entry for that warehouse count as 0 stock, and their stock text
	 * becomes "null". inStock 0 keeps all goods, 1 keeps those above 0 and 2 keeps those at 0 or
	 * below; with no filter every goods is kept.
	 */
	fun filterGoodsByStock(goods: List<GoodsDetailBean>) {
		// Clearing the fallback first stops onSearchGoodList from looping back here if the
		// filtered list is also empty.
		goodsList = null
		val filter = mutableListOf<GoodsDetailBean>()
		goods.forEach {

			val stockWarehouseId = searchReq.warehouseId?.toLong()
			val inventoryStr = it.inventoryStrList?.firstOrNull { invInfo -> invInfo.warehouseId == stockWarehouseId }
			it.inventoryStr = inventoryStr?.unitNums
			it.stock = inventoryStr?.sumStock.toString()
			val inventoryNum = if (inventoryStr != null) inventoryStr.sumStock ?: 0.0 else 0.0
			if (searchReq.filter?.inStock != null) {
				if (searchReq.filter?.inStock == 0) {
					filter.add(it)
				} else if (searchReq.filter?.inStock == 1 && inventoryNum > 0) {
					filter.add(it)
				} else if (searchReq.filter?.inStock == 2 && inventoryNum <= 0) {
					filter.add(it)
				}
			} else {
				filter.add(it)
			}
		}
		// The filtered size becomes the total count, so load-more turns off after this single
		// page.
		onSearchGoodList(true, SearchGoodListBean(filter.size, filter.toMutableList()))
	}

	override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
		// Only an empty first page with fallback goods is redirected to the local filter;
		// everything else is shown directly.
		if (isRefresh && (result.goods == null || result.goods?.isEmpty() == true)) {
			if (goodsList?.isNotEmpty() == true) {
				filterGoodsByStock(goodsList!!)
				return
			}
		}
		hideLoading()
		tvGoodsAmount.text = getString(R.string.goods_amount_format, result.count.toString())
		refreshLayout.finishRefreshing()
		refreshLayout.finishLoadmore()
		showSearchResult(result)
		// Cart info is reloaded only for a fresh list, since appended pages reuse the map already
		// filled.
		if (resetList) {
			refreshCartInfo()
		}
	}

	/**
	 * Replaces the whole sorter; tvTime changes only for keys found in sortMap.
	 */
	private fun applySort(sortType: String?, sortOrder: Int) {
		searchReq.sorter = buildSorter(sortType, sortOrder)
		sortMap[sortType]?.takeIf { it.isNotEmpty() }?.let {
			tvTime.text = it
		}
	}

	/**
	 * Sets exactly one sort field. For example, ("sort_price", 1) sets priceSort to 1, which then
	 * makes loadGoodsList request cost price; unknown or null types fall back to updatedSort 2.
	 */
	private fun buildSorter(sortType: String?, sortOrder: Int): SorterBean {
		return SorterBean().apply {
			when (sortType) {
				"sort_name" -> goodsNameSort = sortOrder
				"sort_stock" -> stockSort = sortOrder
				"created_at" -> updatedSort = sortOrder
				"sort_price" -> priceSort = sortOrder
				"sort_sale" -> salesSort = sortOrder
				"sort_order" -> sortField = sortOrder
				else -> updatedSort = 2
			}
		}
	}

	/**
	 * On a reset the rows are cleared so nothing from an earlier warehouse or filter stays on
	 * screen; a failed load-more keeps the rows already shown.
	 */
	private fun showLoadError() {
		showFragmentToast("数据加载出错")
		hideLoading()
		refreshLayout.finishLoadmore()
		refreshLayout.finishRefreshing()
		if (resetList) {
			adapter.data.clear()
			adapter.notifyDataSetChanged()
		}
	}

	override fun onStockSearchDataLoadFail(text: String, code: Long, throwable: Throwable?) {
		showLoadError()
	}

	override fun onOwnStockLoadLoadFail(text: String, code: Long, throwable: Throwable?) {
		showLoadError()
	}

	override fun onOwnStockShowFail(text: String, code: Long, throwable: Throwable?) {
		showLoadError()
	}

	/**
	 * Returns the live request object, so changes made by the caller affect later searches.
	 */
	override fun buildSearchRequest(): SearchGoodReq {
		return searchReq
	}

	/**
	 * onDraw fills the canvas with the line colour beneath the items, and getItemOffsets leaves a
	 * 1dp gap under each item, so the colour shows through as a divider.
	 */
	class RvItemDecoration : RecyclerView.ItemDecoration() {
		/**
		 * 绘制分割线
		 */
		override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			super.onDraw(c, parent, state)
			c.drawColor(BaseApplication.appComponent.resources.getColor(R.color.theme_color_bg_up_pda_line))//设置分割线颜色
		}

		/**
		 * 指定分割线的宽高
		 */
		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			outRect.set(0, 0, 0, DisplayUtils.getDimensionPixels(BaseApplication.appComponent, R.dimen.dp_1)) //指定分割线的高度的实现
		}
	}

}
