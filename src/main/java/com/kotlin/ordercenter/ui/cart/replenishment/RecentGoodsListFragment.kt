/*
 * Shows a paged list of recently ordered goods with pull-to-refresh and automatic load-more, and
 * lets the user change cart quantities or open goods detail from each row. First-page loads go
 * through loadData and later pages through loadNextPageIfIdle; both call
 * mPresenter.loadRecentGoods, and onRecentGoodsResult uses isRefreshing or isLoadingMore to decide
 * whether to replace or append rows. Each delivered page then triggers cart-info and inventory
 * requests for its goods, and their callbacks merge into the adapter's maps and the row objects.
 * Returning from goods detail re-fetches the clicked goods and updates only that row, keyed by
 * lastClickPosition. The flags isRefreshing, isLoadingMore and skipStaleLoadMoreResult are shared
 * by the load entry points, the result callback and the error handler.
 */
package com.kotlin.ordercenter.ui.cart.replenishment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.RecentGoodsBean
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.ReplenishmentListAdapter
import com.kotlin.ordercenter.data.protocol.cart.RecentGoodsListReq
import com.kotlin.ordercenter.data.protocol.cart.copyDeep
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * setupRecyclerView reads authorizationElements when restoreState runs, so the value from the
 * arguments reaches the adapter only if initData has already run by then.
 */
class RecentGoodsListFragment : BaseCartMvpFragment() {
    /**
     * Changed in place before every page request: after is set to "" for the first page or to the
     * end cursor for the next one.
     */
    private var request: RecentGoodsListReq? = RecentGoodsListReq()

    /**
     * Read only when the adapter is built in setupRecyclerView, so assigning it later through
     * setAuthorizationElements leaves the current adapter's permission flag as it was.
     */
    @Volatile
    private var authorizationElements: AuthorizationElements? = AuthorizationElements()
    /**
     * 上次点击的商品位置
     */
    protected var lastClickPosition: Int? = null


    /**
     * Both views are bound in initViews, and loadData touches refreshLayout, so no load may start
     * before initViews.
     */
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerView: SwipeRecyclerView
    /**
     * isLoadingMore and isRefreshing together act as a busy guard: neither load entry point starts
     * a request while either flag is true.
     */
    private var isLoadingMore = false
    private var isRefreshing = false
    /**
     * Set when a forced reload interrupts a load-more; the next onRecentGoodsResult is then
     * dropped whole, whichever request it answers.
     */
    private var skipStaleLoadMoreResult = false
    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Supplies endCursor for the next page; reset to an empty PageInfo on each first-page load and
     * replaced only when a result carries pageInfo.
     */
    private var pageInfo: PageInfo? = null
    /**
     * Passed to startActivityForResult and matched in onActivityResult to reload the clicked row.
     */
    private val goodsDetailRequestCode = 100
    /**
     * Replaced in setupRecyclerView; this first instance keeps mItemList usable before the views
     * exist.
     */
    var adapter: ReplenishmentListAdapter? = ReplenishmentListAdapter(data = arrayListOf())
    private var goodsList: MutableList<RecentGoodsBean> = mutableListOf()
    /**
     * A live view of the adapter's own list, so clear and addAll on it change the adapter data
     * directly.
     */
    private val mItemList: MutableList<RecentGoodsBean>
        get() {
            return adapter?.data as MutableList<RecentGoodsBean>
        }

    companion object {
        /**
         * The two keys here are read back in initData.
         */
        fun newInstance(recentGoodsReq: RecentGoodsListReq?, recentGoodsAuthorization: AuthorizationElements? = null): RecentGoodsListFragment {
            return RecentGoodsListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("RECENTGOODSREQ", recentGoodsReq)
                    putSerializable("AuthorizationElements", recentGoodsAuthorization)
                }
            }
        }
    }

    /**
     * 绑定布局
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_recent_goods_list
    }

    /**
     * 初始化View
     */
    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
    }

    /**
     * 读取参数
     */
    override fun initData(savedInstanceState: Bundle?) {

        // Replaces the default request with the one passed to newInstance.
        setRequest(arguments?.getSerializable("RECENTGOODSREQ") as RecentGoodsListReq)

        arguments?.getSerializable("AuthorizationElements")?.let {
            authorizationElements = it as AuthorizationElements?
        }
    }

    /**
     * 设置监听器
     */
    override fun setListeners() {
        setupRefreshListener()
    }

    /**
     *  描述：初始化RecyclerView
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        setupRecyclerView(authorizationElements)
    }

    /**
     *  描述：注入组件
     */
    override fun injectOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this@RecentGoodsListFragment)
    }

    override fun loadAsyncData() {
        // A forced first-page load that asks the presenter to show a loading indicator.
        reloadCartListData(true)
    }

    /**
     * When forced or the list is empty it cancels any load in progress: a running load-more has
     * its result marked stale, both flags and both animations are reset, and the loading indicator
     * is requested. It then runs method only if idle. Example: fouce=false with ten rows while a
     * refresh runs does nothing; fouce=true during a load-more sets skipStaleLoadMoreResult and
     * starts a new first-page load.
     */
    protected fun loadData(fouce: Boolean = true, method: (Boolean) -> Unit) {
        var isShowLoading = false
        if (mItemList.isNullOrEmpty() || fouce) {
            if (isLoadingMore) skipStaleLoadMoreResult = true
            isLoadingMore = false
            isRefreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            isShowLoading = true
        }
        if (!isLoadingMore && !isRefreshing) {
            isRefreshing = true
            lastClickPosition = null
            request?.after = ""
            method(isShowLoading)
        }
    }

    /**
     * If pageInfo is null, after becomes null rather than a cursor.
     */
    private fun loadNextPageIfIdle(method: () -> Unit) {
        if (!isLoadingMore && !isRefreshing) {
            isLoadingMore = true
            lastClickPosition = null
            request?.after = pageInfo?.endCursor
            method()
        }
    }

    /**
     * Cached in itemDecoration, so repeated calls return the same instance.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            val colorBg = ContextCompat.getColor(BaseApplication.context, com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line)
            val screenWidth = DisplayUtils.getScreenMetrics()[0].toInt()
            val height = DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            itemDecoration = DefaultItemDecoration(colorBg, screenWidth, height)
        }
        return itemDecoration!!
    }

    private fun setupRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // loadData is called with fouce left at true, so a pull always cancels a load-more
                // in flight, after a 1000 ms delay.
                postDelayed(1000) {
                    loadData { isShowLoading ->
                        isRefreshing = true
                        val path = "web/order-srv/v1/Common/RecentGoods"
                        request?.run {
                            after = ""
                        }
                        pageInfo = PageInfo()
                        request?.let {
                            mPresenter.loadRecentGoods(path, it, isShowLoading)
                        }
                    }
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // Dropped silently if a refresh or another load-more is still marked busy.
                postDelayed(500) {
                    loadNextPageIfIdle {
                        val path = "web/order-srv/v1/Common/RecentGoods"
                        request?.let {
                            mPresenter.loadRecentGoods(path, it, false)
                        }
                    }
                }
            }
        })
    }

    private fun setupRecyclerView(authorizationElements: AuthorizationElements? = null) {
        refreshLayout.setAutoLoadMore(true)
        val refreshHeaderView: CommonRefreshView = CommonRefreshView(context)
        refreshLayout.setHeaderView(refreshHeaderView)
        val commonLoadingView = CommonLoadingView(context)
        refreshLayout.setBottomView(commonLoadingView)

        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.addItemDecoration(createItemDecoration())

        // The first argument is the hasAuthorization result for the goodsAdd element; the lambda,
        // which shows a no-permission toast, is handed to the adapter.
        adapter = ReplenishmentListAdapter(hasAuthorization(authorizationElements, AuthorizationPages.RecentGoodsPage.Elements.goodsAdd), {
            showFragmentToast("您没有“开单”权限\n无法进行相关操作")
        }, data = arrayListOf())
        adapter?.setPreLoadNumber(1)

        mRecyclerView.adapter = adapter
        // With the list still empty, this puts the placeholder in place before the first result
        // arrives.
        showEmptyView()
        adapter?.listener = (object : CartItemActionListener<RecentGoodsBean> {
            // Only a quantity of exactly 0.0 with a non-empty itemId deletes; 0.0 without an
            // itemId goes to the save call.
            override fun onAddSubCartGoods(t: RecentGoodsBean?, goodsInCartBean: GoodsInCartBean, positon: Int, itemView: View?) {
                //数量为0时删除购物车商品，否则调用保存接口
                if (goodsInCartBean.number == 0.0 && !android.text.TextUtils.isEmpty(goodsInCartBean.itemId)) {
                    val path = ApiService.CART_DELETE_GOODS
                    val req = DeleteGoodsCartReq(goodsInCartBean.itemId)
                    mPresenter.deleteGoodsFromCart(path, req)
                } else addGoodsToCart(goodsInCartBean)
            }

            override fun onGoodsDetail(t: RecentGoodsBean?, positon: Int, itemView: View) {
                lastClickPosition = positon
                // A deep copy is passed so that gotoGoodsDetail's edits, such as clearing itemId,
                // never reach the adapter row.
                gotoGoodsDetail(mItemList[positon].copyDeep())
            }

            override fun onOrderDetail(t: RecentGoodsBean?, positon: Int, itemView: View) {
                lastClickPosition = positon
                gotoGoodsDetail(mItemList[positon].copyDeep(), isGotoOrder = true)
            }
        })
    }

    /**
     * Collects only non-null goodsIds; a null or empty list sends no request.
     */
    private fun loadCartGoodsInfo(list: List<RecentGoodsBean>?) {
        if (!list.isNullOrEmpty()) {
            val path = ApiService.GOODS_IN_CART;
            val cartInfoReq = GoodsListInCartReq()
            cartInfoReq.goodsIds = arrayListOf()
            list?.forEach {
                it.goodsId?.let { goodsId ->
                    cartInfoReq.goodsIds?.add(goodsId)
                }
            }
            mPresenter.loadGoodsListInCart(path, cartInfoReq)
        }
    }

    /**
     * Shown only when there are no rows; its retry action forces a first-page reload.
     */
    private fun showEmptyView() {
        if (mItemList.isNullOrEmpty()) {
            adapter?.let {
                it.showQuickAdapterEmptyView(activity!!, R.drawable.defaultpage_image_zwsj_h, "暂无数据") {
                    reloadCartListData(true)
                }
            }
        }
    }

    /**
     * Pages are replaced when refreshing and appended when loading more. The inventory request at
     * the end is sent for every result that is not dropped, even when neither flag is set.
     */
    override fun onRecentGoodsResult(path: String, result: RecentGoodsBeanInfo) {
        if (skipStaleLoadMoreResult) {
            skipStaleLoadMoreResult = false
            return
        }
        result.pageInfo?.let {
            pageInfo = result.pageInfo
        }

        if (isRefreshing) {
            // The busy flag is cleared inside this block, so it stays set until the posted work
            // has run on the UI thread.
            activity?.runOnUiThread {
                mItemList.clear()
                result.goods?.let {
                    mItemList.addAll(result.goods!!)
                }
                // Cart quantities from the previous list are dropped so they cannot show on the
                // new rows before the new cart info arrives.
                adapter?.goodsListInCartRes?.infoMap?.clear()
                adapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                applyLoadMoreState(result)
                showEmptyView()
                // lastClickPosition was cleared when this load started, so the cart reply normally
                // takes the all-rows path in onCommonGoodsListInCartResResult.
                loadCartGoodsInfo(result.goods)//加载购物车信息

                isRefreshing = false
            }
        } else if (isLoadingMore) {
            activity?.runOnUiThread {
                result.goods?.let { listFrom ->
                    mItemList.addAll(listFrom)
                    // setNewData is given the same list instance that now includes the appended
                    // rows.
                    adapter?.setNewData(mItemList)
                }
                refreshLayout.finishLoadmore()
                applyLoadMoreState(result)
                showEmptyView()
                loadCartGoodsInfo(result.goods)
                isLoadingMore = false
            }
        }

        //获取库存信息
        val inventoryGoodsInfoReq = InventoryGoodsInfoReq();
        inventoryGoodsInfoReq.goodsIds = arrayListOf()
        result.goods?.forEach {
            // Goods without an id are left out of the inventory request.
            if (it.goodsId == null) return@forEach
            inventoryGoodsInfoReq.goodsIds!!.add(it.goodsId!!)
        }
        mPresenter.loadGoodsInventory("web/inventory-srv/v0/logic/goodsTotalList", inventoryGoodsInfoReq)
    }

    /**
     * 更新加载更多状态
     */
    private fun applyLoadMoreState(result: RecentGoodsBeanInfo?) {
        // Load-more stays enabled only when pageInfo is present and hasNextPage is true; for
        // example, hasNextPage=false disables it and automatic loading stops.
        if ((result?.pageInfo != null && result?.pageInfo?.hasNextPage!!)) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    /**
     * Runs only when the stored position is still inside the list, so the ?: 0 fallbacks are never
     * reached here.
     */
    protected fun reloadLastClickedGoodsDetail() {
        if (lastClickPosition != null && isLastClickValid()) {
            val path = "web/search-srv/v1/search/GetGoods";
            if (mItemList[lastClickPosition ?: 0]?.goodsId != null) {
                mPresenter.loadGoodsDetail(path, GoodsDetailBeanReq(goodsId = mItemList[lastClickPosition ?: 0]?.goodsId), false)
            }
        }
    }

    /**
     * Any result code from the detail screen triggers the reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == goodsDetailRequestCode) {
            reloadLastClickedGoodsDetail()
        }
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        if (path == "web/search-srv/v1/search/GetGoods") {
            // A goodsId of 0 means the lookup found no goods, so nothing is refreshed.
            if (result.goodsId != null && result.goodsId == 0.toLong())
                return
            if (isLastClickValid()) {
                // Because lastClickPosition is still set, the cart reply takes the single-row path
                // and updates only the clicked row.
                loadCartGoodsInfo(arrayListOf(RecentGoodsBean(goodsId = result.goodsId)))
            }
        }
    }

    /**
     * False when no row was clicked or the list shrank below the stored index, for example after a
     * refresh.
     */
    private fun isLastClickValid() =
            lastClickPosition != null && lastClickPosition!! < mItemList.size


    /**
     * The single-row path is used whenever lastClickPosition is inside the list. lastClickPosition
     * is cleared in onCommonInterceptorHandleError and when a page load starts. Map keys are goodsId as text, for example
     * 123L becomes "123".
     */
    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if (path == ApiService.GOODS_IN_CART) {
            if (isLastClickValid()) {
                val goodsId = mItemList[lastClickPosition!!]?.goodsId.toString()
                result.infoMap?.get(goodsId)?.let {
                    adapter?.goodsListInCartRes?.infoMap?.put(goodsId, it)
                }

                result.lastPrices?.get(goodsId)?.let {
                    adapter?.goodsLastPricesRes?.lastPrices?.put(goodsId, it)
                }
                // Redraws only the clicked row rather than the whole list.
                adapter?.notifyItemChanged(lastClickPosition!!)
            } else {
                //更新所有商品的购物车信息
                if (result.infoMap.isNullOrEmpty() && result.lastPrices.isNullOrEmpty()) {
                    adapter?.notifyDataSetChanged()
                    return
                }
                // putAll merges, so entries for goods not in this reply are kept; a refresh
                // cleared infoMap beforehand.
                result.infoMap?.let {
                    adapter?.goodsListInCartRes?.infoMap?.putAll(it)
                }
                result.lastPrices?.let {
                    adapter?.goodsLastPricesRes?.lastPrices?.putAll(it)
                }

                if (result.infoMap.isNullOrEmpty() && result.lastPrices.isNullOrEmpty()) {
                    return
                } else
                    adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCommonGoodsListInventoryResult(path: String, result: MutableList<InventoryInfoBean>) {
        if (path == "web/inventory-srv/v0/logic/goodsTotalList") {// 更新库存
            // If two entries share a goodsId, the later unitNum wins; rows without a matching
            // entry keep their previous inventoryStr.
            val inventoryMap = result.map { it.goodsId!! to it.unitNum }.toMap()

            adapter?.data?.filter { inventoryMap.containsKey(it.goodsId) }?.forEach { temp ->
                temp.inventoryStr = inventoryMap[temp.goodsId]
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        when (path) {
            // A delete clears the row's cart quantity, while a save copies the returned quantity
            // into it.
            ApiService.CART_DELETE_GOODS -> updateCartGoodsNum(result, true)
            ApiService.CART_SAVE_GOODS -> updateCartGoodsNum(result)
        }
    }

    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) {
    }

    /**
     * Matches the first row whose goodsId equals the returned id converted to Long; other rows
     * with that id are left as they were.
     */
    private fun updateCartGoodsNum(result: CartInfo?, isDelete: Boolean = false) {
        if (isDelete) {
            result?.goodsId?.toLong()?.let { goodsId ->
                mItemList.filter { it.goodsId == goodsId }.firstOrNull()?.let {
                    // On delete the row keeps its buyInfo object but loses its quantity and
                    // itemId.
                    it.buyInfo?.number = null
                    it.setItemId(null)
                    adapter?.notifyDataSetChanged()
                }
            }
        } else {
            // A save reply without buyInfo changes nothing.
            if (result != null && result.buyInfo != null) {
                result?.goodsId?.toLong()?.let { goodsId ->
                    mItemList.filter { it.goodsId == goodsId }.firstOrNull()?.let { bean ->
                        if (bean.buyInfo == null) bean.buyInfo = BuyInfo()
                        bean.buyInfo?.number = result.buyInfo?.number
                        bean.setItemId(result.buyInfo?.itemId)
                        bean.buyInfo?.unit = result.buyInfo?.unit
                        bean.buyInfo?.price = result.buyInfo?.price

                        // Stores the row's buyInfo in infoMap under the goodsId as text, so the
                        // adapter's cart map agrees with the row.
                        bean.buyInfo?.let { buyInfo ->
                            adapter?.goodsListInCartRes?.infoMap?.put(bean.goodsId.toString(), buyInfo)
                        }

                        if (mItemList.size == 1)
                            adapter?.notifyDataSetChanged()
                        else
                            adapter?.notifyItemChanged(mItemList.indexOf(bean))
                    }
                }
            }
        }
    }

    /**
     * Any error forgets the clicked row. For the recent-goods path, all three load flags and both
     * animations are reset, so the next load starts fresh and its result is not dropped. The base
     * handler's return value is passed through.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        lastClickPosition = null
        if (path == "web/order-srv/v1/Common/RecentGoods") {
            isRefreshing = false
            isLoadingMore = false
            skipStaleLoadMoreResult = false

            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            showEmptyView()
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * A null goodsId gives a null string here and shows the toast; an id of 0 becomes "0" and
     * opens detail.
     */
    private fun gotoGoodsDetail(cartGoodsBean: RecentGoodsBean, isNewOrder: Boolean = false, isGotoOrder: Boolean = false) {
        if (isNewOrder)
            cartGoodsBean.setItemId(null)

        val goodsId = cartGoodsBean.goodsId

        if (TextUtils.isEmpty(goodsId?.toString())) {
            showFragmentToast("商品id不能为空")
        } else {
            // The request code lets onActivityResult reload the clicked row when the detail screen
            // closes.
            startActivityForResult<GoodsDetailActivity>(goodsDetailRequestCode
                    , "GOODSBEAN" to GoodsDetailBean(goodsId = cartGoodsBean.goodsId).apply {
                itemId = cartGoodsBean.getItemId()
            }
                    , "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.orderTab() else GoodsDetailActivity.detailTab()
                    , "COMFROMLIST" to true)
        }
    }

    fun addGoodsToCart(params: GoodsInCartBean) {
        val path = ApiService.CART_SAVE_GOODS;
        mPresenter.commonPostAddGoodsCart(path, params)
    }

    /**
     * Unlike a pull refresh there is no delay, and the presenter gets this isShowLoading, not the
     * one loadData computes.
     */
    protected fun reloadCartListData(isShowLoading: Boolean = true) {
        loadData {
            request?.run {
                after = ""
            }
            pageInfo = PageInfo()
            val path = "web/order-srv/v1/Common/RecentGoods"
            request?.let {
                mPresenter.loadRecentGoods(path, it, isShowLoading)
            }
        }
    }

    /**
     * The deep copy means later cursor writes never change the caller's object; the reload does
     * not show a loading indicator.
     */
    fun setRequestAndReload(recentGoodsReq: RecentGoodsListReq?) {
        request = recentGoodsReq?.copyDeep()
        reloadCartListData(false)
    }

    fun getRequest(): RecentGoodsListReq? {
        return request
    }

    /**
     * Stores the caller's object itself, so later cursor writes change it as well.
     */
    fun setRequest(request: RecentGoodsListReq?) {
        this.request = request
    }

    fun getAuthorizationElements(): AuthorizationElements? {
        return authorizationElements
    }

    /**
     * Does not rebuild the adapter, so its permission flag stays as it was.
     */
    fun setAuthorizationElements(authorizationElements: AuthorizationElements?) {
        this.authorizationElements = authorizationElements
    }

}
