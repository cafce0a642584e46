/*
 * Shows a paged list of online purchase orders in a pull-to-refresh list, loading pages through
 * the presenter and applying them in onOrderListResult. Two flags keep requests apart. loadingMore
 * marks a first-page request, whose result replaces the list; refreshing marks a next-page
 * request, whose result is appended. Paging uses cursors: the last endCursor becomes the next
 * request's after field, and a first-page request sends an empty after. A first-page request made
 * while a next page is in flight is parked in pendingRefresh and replayed when that page succeeds
 * or fails.
 */
package com.kotlin.purchaseorder.ui.order.home.online

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.purchaseorder.R
import com.kotlin.base.service.ApiService
import com.kotlin.purchaseorder.adapter.OnlineOrderListAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.service.PurchaseOrderService
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpFragment
import com.kotlin.purchaseorder.ui.order.detail.OrderDetailActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import org.jetbrains.anko.internals.AnkoInternals

class OnLineOrderFragment : BaseOrderMvpFragment() {
    /**
     * These lateinit views must be bound by initViews before restoreState or setListeners use
     * them; otherwise access throws UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    var adapter: OnlineOrderListAdapter? = OnlineOrderListAdapter()
    /**
     * Set by requestNextPage and cleared when that page arrives or fails; while it is true,
     * requestData parks first-page requests.
     */
    private var refreshing = false
    /**
     * Set by requestData for a first-page request and cleared when its result is applied or the
     * request fails.
     */
    private var loadingMore = false
    /**
     * Holds the last page info received; its endCursor feeds the next page's after field.
     */
    private var pageInfo: PageInfo? = null
    /**
     * Holds at most one parked first-page request; parking again overwrites the earlier one.
     */
    private var pendingRefresh: (() -> Unit)? = null
    var itemDecoration: RecyclerView.ItemDecoration? = null
    private var orderList: List<OrderBean> = ArrayList()

    /**
     * One shared request object that reloads, next pages and clearKeyWord all modify.
     */
    var orderListReq: OrderListReq = OrderListReq()
    private fun setupRecyclerView() {
        refreshLayout.setAutoLoadMore(true)

        val refreshView = CommonRefreshView(activity!!)
        refreshLayout.setHeaderView(refreshView)
        val loadingView = CommonLoadingView(activity!!)
        refreshLayout.setBottomView(loadingView)

        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mRecyclerView.addItemDecoration(createItemDecoration())
        // Replaces the adapter created with the field, so mItemList now reads this instance's
        // data.
        adapter = OnlineOrderListAdapter().apply {
            openLoadAnimation(1)
        }
        adapter?.setPreLoadNumber(1)
        mRecyclerView.adapter = adapter
        showEmptyView()
        adapter?.setOnItemClickListener { adapter, view, position ->
            openOrderDetail(adapter, view, position)
        }
    }

    private fun requestNextPage(method: () -> Unit) {
        // Drops the load-more while any request is in flight instead of queueing it.
        if (refreshing || loadingMore)
            return
        refreshing = true;
        orderListReq?.run {
            // Example: after a page whose endCursor is "c20", the request asks for items after
            // "c20".
            after = pageInfo?.endCursor
        }
        method()
    }

    /**
     * Forced, or with an empty list, both flags are cleared so a first-page request goes out even
     * while another first-page request is pending; a pending next page is awaited first.
     */
    protected fun requestData(fouce: Boolean = true, method: (isRefresh: Boolean?) -> Unit) {
        // Stays false only when the list already has items and the call isn't forced; the request
        // then goes out only if nothing else is in flight.
        var curRefresh: Boolean? = false
        if (mItemList == null ||
                mItemList.size == 0 ||
                fouce) {
            curRefresh = true
            if (refreshing) {
                // Example: a pull-to-refresh during a next-page load stores this closure. When
                // that page clears refreshing, the closure runs requestData again, finds both
                // flags clear and sends the first page with an empty after.
                pendingRefresh = { requestData(fouce, method) }
                return
            }
            refreshing = false
            loadingMore = false

            // Stops any header or footer animation, so the list doesn't keep spinning for a
            // request whose flags were just cleared.
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }

        if (!refreshing && !loadingMore) {
            loadingMore = true;
            orderListReq?.run {
                after = ""
            }
            method(curRefresh)
        }

    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null)
            // Built once and cached, so later calls return the same instance.
            itemDecoration = DefaultItemDecoration(ContextCompat.getColor(BaseApplication.context, com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line),
                    DisplayUtils.getScreenMetrics()[0].toInt(), DisplayUtils.getDimensionResPixels(R.dimen.dp_10))
        return itemDecoration!!
    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
        // Stored even when neither flag is set; in that case the list itself is left untouched.
        result?.pageInfo?.let { this.pageInfo = it }
        when {
            // loadingMore is checked first, so a first-page result replaces the list even if
            // refreshing is also set.
            loadingMore -> {
                postDelayed {
                    // Clears the adapter's own backing list, so setNewData receives that same list
                    // object after it is refilled.
                    mItemList.clear()
                    result?.list?.apply {
                        mItemList.addAll(this)
                    }
                    adapter?.setNewData(mItemList)
                    refreshLayout.finishRefreshing()
                    updateLoadMoreState(result)
                    loadingMore = false
                    showEmptyView()
                }
            }
            refreshing -> {
                postDelayed {
                    result?.list?.apply {
                        mItemList.addAll(this)
                    }
                    adapter?.notifyDataSetChanged()
                    updateLoadMoreState(result)
                    refreshing = false
                    // pendingRefresh is nulled before the call, so a replayed requestData can park
                    // a new closure without that closure being wiped here.
                    pendingRefresh?.let { pendingRefresh = null; it() }
                }
            }
        }
    }

    /**
     * Casts the current adapter's data, so writes here change what the adapter shows; with a null
     * adapter the cast throws.
     */
    private val mItemList: MutableList<OrderBean?>
        get() {
            return (adapter?.data as (MutableList<OrderBean?>))
        }


    override fun injectOrderCenterComponent(component: PurchaseOrderComponent?) {
        component?.injectOnLineOrderFragment(this)
    }

    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The defaults are online orders within DateUtils.getMonthInterval, tagged with the
        // quick-time tag "month".
        val req = OrderListReq(source = "online").apply {
            time = OrderListReqTime().apply {
                val dateInterval = DateUtils.getMonthInterval()
                startedAt = dateInterval.startTime
                endedAt = dateInterval.endTime
            }
            quickTimeTagId = "month"

        }
        // Stores the result of copyDeep rather than req itself.
        orderListReq = req.copyDeep()
    }

    private fun setRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-to-refresh forces a first-page request through reloadOrderList.
                postDelayed(1000) {
                    reloadOrderList()
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500) {
                    requestNextPage {
                        mPresenter.loadOrderList(ApiService.PURCHASE_ORDER_LIST, orderListReq)
                    }
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun reloadOrderList() {
        requestData {
            orderListReq?.run {
                after = ""
            }
            // Replaces the previous page info, so its endCursor no longer feeds a next page; the
            // new first result sets the real value.
            pageInfo = PageInfo()
            orderListReq?.run {
                mPresenter.loadOrderList(ApiService.PURCHASE_ORDER_LIST, this)
            }

        }
    }

    override fun loadAsyncData() {
        reloadOrderList()
    }

    override fun isOpenAsyncLoadLayout(): Boolean = true

    override fun restoreState(savedInstanceState: Bundle?) {
        setupRecyclerView()
    }

    override fun setListeners() {
        setRefreshListener()
    }

    /**
     * Both the default argument and the body set quickTimeTagId and isCustomTime to null, so those
     * fields are always sent as null here. The body stores copyDeep of the argument, then forces a
     * reload.
     */
    fun applyOrderListReq(orderListReq: OrderListReq = OrderListReq().copyDeep().apply {
        quickTimeTagId = null
        isCustomTime = null
    }) {
        var req = orderListReq.copyDeep()
        req?.quickTimeTagId = null
        req?.isCustomTime = null
        this.orderListReq = req
        reloadOrderList()
    }

    fun clearKeyWord() {
        // Takes effect only with the next request; no reload starts here.
        orderListReq?.run {
            keyWord = null
        }
    }

    private fun updateLoadMoreState(result: OrderListInfo?) {
        // Load-more stays enabled only when the result reports a next page; otherwise the footer
        // stays disabled until a later result enables it again.
        if (result?.pageInfo != null && result?.pageInfo?.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true);
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false);
        }
    }

    override fun getLayoutId(): Int = R.layout.p_fragment_online_order

    /**
     * Only order-list failures reset the flags and animations; for every path the return value
     * comes from the base class.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        when (path) {
            ApiService.PURCHASE_ORDER_LIST -> {
                loadingMore = false
                refreshing = false
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                showEmptyView()
                // Replays a parked first-page request, which now finds both flags clear.
                pendingRefresh?.let { pendingRefresh = null; it() }
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Passed as the request code when opening the order detail screen.
     */
    protected var requestCode = 200

    private fun showEmptyView() {
        // With an empty list, installs the adapter's empty placeholder; tapping it reloads the
        // first page.
        if (mItemList == null || mItemList.isEmpty()) {
            adapter?.run {
                showQuickAdapterEmptyView(activity!!, R.drawable.defaultpage_image_zwdd_o, "\u6682\u65e0\u5f85\u63a5\u4e91\u91c7\u8d2d\u5355") {
                    reloadOrderList()
                }
            }
        }
    }

    companion object {
        /**
         * Declared as an extension in the companion so it can read the private mItemList and
         * requestCode. It passes the tapped row's orderId and the online order type to the detail
         * screen.
         */
        private fun OnLineOrderFragment.openOrderDetail(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
            startActivityForResult(AnkoInternals.createIntent(requireActivity(), OrderDetailActivity::class.java,
                    arrayOf("ORDERID" to mItemList[i]?.orderId,
                            "ORDERTYPE" to OrderDetailActivity.onlineType)), requestCode)
        }

    }
}
