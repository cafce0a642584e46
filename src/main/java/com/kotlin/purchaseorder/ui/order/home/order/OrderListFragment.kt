/*
 * Shows a paged, pull-to-refresh list of purchase orders that the presenter loads from one
 * aggregation endpoint, using a copy of the OrderListReq passed in the arguments. initData copies
 * the request, restoreState subscribes to the bus and builds the list, and loadAsyncData runs the
 * first reload. The refreshing and loadingMore flags gate requests so that only one load runs at a
 * time. onOrderListResult replaces or appends adapter data depending on which flag is set, and the
 * error handler clears both flags. Paging works by cursor: after is cleared on a refresh and set
 * to the last endCursor on load-more.
 */
package com.kotlin.purchaseorder.ui.order.home.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.OrderListAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpFragment
import com.kotlin.purchaseorder.ui.order.detail.OrderDetailActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import app.purchase.event.PurchaseDataSourceStateEvent
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderListFragment : BaseOrderMvpFragment() {

    /**
     * Keeps the load-more footer enabled only while the response's page info reports a next page;
     * a null result or missing pageInfo disables it. Both branches stop the running load-more
     * animation first.
     */
    private fun handleListResult(result: OrderListInfo?) {
        if (null != result?.pageInfo && result.pageInfo!!.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    private lateinit var recyclerView: SwipeRecyclerView

    private lateinit var refreshLayout: TwinklingRefreshLayout

    private lateinit var filterTipsView: CommonFilterTipsView

    private lateinit var dataSourceUnavailableTipsView: View


    /**
     * Page info from the last response that carried one. Its endCursor becomes orderListReq.after
     * for the next page, and reloadData resets it to an empty PageInfo.
     */
    private var pageInfo: PageInfo? = null

    /**
     * Kept apart from the request and resolved through DateUtils.getIntervalByTag into
     * startedAt/endedAt on each reload; reloadIfDateChanged also compares against it.
     */
    var quickTimeTagId: String? = null

    var orderListReq: OrderListReq = OrderListReq()

    var orderAdapter: OrderListAdapter? = OrderListAdapter()

    private var itemList: MutableList<OrderBean> = mutableListOf()

    /**
     * Stops subscribeRefreshEvent from adding a second bus subscription; onDestroyView clears it
     * after removing the subscriptions.
     */
    private var busRegistered = false

    /**
     * Set by loadNextPage and cleared once the appended data is shown or the request fails; while
     * it is true, refreshData will not start a non-forced refresh.
     */
    private var loadingMore = false

    /**
     * Set when a first-page request starts and cleared in the posted UI update or on error, so a
     * load-more cannot start during a refresh.
     */
    private var refreshing = false

    /**
     * Taken only from refresh responses; load-more responses leave it unchanged. It feeds the
     * count in the filter tips.
     */
    private var totalCount = 0L

    var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Any return from the detail screen with this request code reloads the list, whatever the
     * result code.
     */
    protected var activityRequestCode = 100

    // 列表数据即适配器中的数据
    private val mItemList: MutableList<OrderBean?>
        get() = orderAdapter?.data as MutableList<OrderBean?>

    private fun initRecyclerView() {
        refreshLayout.setAutoLoadMore(true)
        val headerView = CommonRefreshView(context)
        refreshLayout.setHeaderView(headerView)

        val bottomView = CommonLoadingView(context)
        refreshLayout.setBottomView(bottomView)

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation=LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        recyclerView.addItemDecoration(createItemDecoration())
        orderAdapter= OrderListAdapter().apply { setPreLoadNumber(1) }
        recyclerView.adapter = orderAdapter
        // The empty view appears only when the adapter has no items, and its retry action reloads.
        showEmptyView()
        orderAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            openOrderDetail(adapter, view, position)
        }
    }

    private fun openOrderDetail(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Sends the clicked row's order id and the purchase type; onActivityResult reloads the
        // list when this request code comes back.
        startActivityForResult<OrderDetailActivity>(
            activityRequestCode,
            "ORDERID" to mItemList[position]?.orderId,
            "ORDERTYPE" to OrderDetailActivity.purchaseType
        )
    }

    /**
     * Does nothing while either load is running, so repeated scroll triggers cannot stack
     * requests. Setting after to the stored endCursor asks for the items that follow the last
     * page.
     */
    private fun loadNextPage(method: () -> Unit) {
        if (!loadingMore && !refreshing) {
            loadingMore = true
            orderListReq.after = pageInfo?.endCursor
            method()
        }
    }

    private fun subscribeRefreshEvent() {
        if (busRegistered) return
        Bus.observe<OrderRefreshEvent>()
            .subscribe {
                onRefreshEvent(it)
            }
            .addToBus(this)
        busRegistered=true
    }

    private fun onRefreshEvent(event: OrderRefreshEvent) {
        // Only events whose module_type equals OrderType.sales.key cause a reload; all others are
        // ignored.
        if (event.module_type != OrderType.sales.key)return
        reloadData()
    }

    private fun showEmptyView() {
        if (mItemList.isEmpty() && null != activity)orderAdapter?.showQuickAdapterEmptyView(activity!!,
            R.drawable.defaultpage_image_zwcgd_b,"暂无采购单",true, null) {
            reloadData()
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast requires the argument to be present, as newInstance puts it. The request is
        // deep-copied so that changing the fragment's request leaves the caller's object
        // untouched.
        val req = arguments?.getSerializable("ORDERLISTREQ") as OrderListReq
        //需要深拷贝
        orderListReq=req.copyDeep()
        //快捷时间标签单独保存，请求中不带该标签
        orderListReq.quickTimeTagId=null
        // The time tag is kept outside the request and turned into start and end times through
        // DateUtils on each reload.
        quickTimeTagId = req.quickTimeTagId
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        subscribeRefreshEvent()
        initRecyclerView()
    }

    /**
     * When the list is empty or a refresh is forced (the default), both flags are reset and the
     * running animations stop, so the refresh replaces any pending load. Otherwise it is skipped
     * while a load runs: with fouce=false, 20 items and loadingMore true, nothing happens. The
     * method receives the force flag that actually applies.
     */
    protected fun refreshData(fouce: Boolean = true, method: (fouce: Boolean) -> Unit) {
        var forceFouce = fouce
        if (mItemList.isEmpty() || forceFouce) {
            forceFouce = true
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (!loadingMore && !refreshing) {
            refreshing = true
            orderListReq.after = ""
            method(forceFouce)
        }
    }

    override fun loadAsyncData() {
        reloadData()
    }

    /**
     * The tag is read before the deep copy. Unlike initData, the stored request keeps its
     * quickTimeTagId. By default the request is an empty one with the tag and custom time cleared.
     */
    fun setRequestAndReload(orderListReq: OrderListReq = OrderListReq().copyDeep().apply { quickTimeTagId = null; isCustomTime = null }) {
        this.quickTimeTagId = orderListReq.quickTimeTagId
        this.orderListReq = orderListReq.copyDeep()
        reloadData()
    }

    /**
     * Reloads only when the interval computed now for the stored tag starts at a different time
     * than the startedAt last sent. Nothing happens if there is no tag or the tag gives no
     * interval.
     */
    fun reloadIfDateChanged() {
        quickTimeTagId?.let {
            DateUtils.getIntervalByTag(it)?.apply {
                if (this.startTime != orderListReq.time?.startedAt) {
                    reloadData()
                }
            }
        }
    }


    /**
     * 下拉刷新与上拉加载更多.
     */
    private fun setRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // The 500 ms delay lets the footer animation show before loadNextPage decides
                // whether to send the request.
                postDelayed(500) {
                    loadNextPage {
                        mPresenter.loadOrderList("web/order-srv/v1/PurchaseOrder/AggregationList", orderListReq)
                    }
                }
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // refreshData runs with force true and calls reloadData, which calls refreshData
                // again. The inner call resets the flags and sets refreshing once more, so only
                // one request goes out.
                postDelayed(1000) {
                    refreshData {
                        reloadData()
                    }
                }
            }

        })
    }

    private fun reloadData() {
        refreshData {
            quickTimeTagId?.let {
                DateUtils.getIntervalByTag(it)?.apply {
                    // The tag's interval is applied only if the request already has a time object.
                    orderListReq.time?.startedAt = startTime
                    orderListReq.time?.endedAt = endTime
                }
            }
            orderListReq.after = ""
            pageInfo = PageInfo()
            if (orderListReq.staffId==9876543210){
                orderListReq.staffId=null
            }
            // The request is sent only while the fragment is attached to its activity; otherwise a
            // toast asks the user to leave and retry.
            if (isAdded) mPresenter.loadOrderList("web/order-srv/v1/PurchaseOrder/AggregationList", orderListReq)
            else this.showFragmentToast("初始化失败，请退出重试")
        }
    }

    /**
     * Built once and cached, so views created again reuse the same decoration. It is made from a
     * line color, the screen width and the pixel size of dp_10.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(
                ContextCompat.getColor(BaseApplication.context, com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line),
                DisplayUtils.getScreenMetrics()[0].toInt(),
                DisplayUtils.getDimensionResPixels(R.dimen.dp_10)
            )
        }
        return itemDecoration!!
    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
        // The stored page info is replaced only when the response contains one.
        result.pageInfo?.apply { pageInfo = result.pageInfo }
        //是否是搜索
        if (!orderListReq.keyWord.isNullOrEmpty() && refreshing) {
            if (result.dataSource == null || result.dataSource != 2L) {
                Bus.post(PurchaseDataSourceStateEvent(false))
                dataSourceUnavailableTipsView.visibility = View.VISIBLE
            } else {
                Bus.post(PurchaseDataSourceStateEvent(true))
                dataSourceUnavailableTipsView.visibility = View.GONE

            }
        }
        when {
            // totalCount is set at once, but refreshing is cleared only inside the posted block.
            // New loads stay blocked until the list has been replaced on screen.
            refreshing -> {
                this.totalCount = result.totalCount ?: 0
                postDelayed {
                    this.mItemList.clear()
                    result.list?.apply { this@OrderListFragment.mItemList.addAll(this) }
                    orderAdapter?.setNewData(mItemList)
                    refreshLayout.finishRefreshing()
                    handleListResult(result)
                    refreshing = false
                    showEmptyView()
                }
            }
            // New items are appended to the adapter's own list, then the whole adapter is redrawn.
            loadingMore -> {
                postDelayed {
                    result.list?.apply { this@OrderListFragment.mItemList.addAll(this) }
                    orderAdapter?.notifyDataSetChanged()
                    handleListResult(result)
                    loadingMore = false
                }
            }
        }
        // The tips are rebuilt after every response, even when neither flag is set, using the
        // total from the last refresh. Resetting the filter runs the callback given to
        // newInstance.
        showFilterTips(buildFilterTips(orderListReq, totalCount.toInt()) { resetFilterDefaultStatus() })
    }

    override fun showFilterTips(filter: CommonFilterTipsBean) {
        filterTipsView.data = filter
    }

    override fun getLayoutId(): Int {
        return R.layout.p_fragment_order_list
    }

    override fun initViews(view: View) {
        filterTipsView = view.findViewById(R.id.filter_tips_layout)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout=view.findViewById(R.id.refreshLayout)
        // This tip view's id comes from another module's R class.
        dataSourceUnavailableTipsView = view.findViewById(com.kotlin.ordercenter.R.id.layoutDataSourceUnavailableTips)
    }

    override fun setListeners() {
        setRefreshListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == activityRequestCode) {
            reloadData()
        }
    }

    /**
     * Only errors from the list endpoint reset the flags, stop the animations and show the empty
     * view. Whether the error counts as handled is left to the superclass.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (path == "web/order-srv/v1/PurchaseOrder/AggregationList") {
            refreshing = false
            loadingMore = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            showEmptyView()
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }


    /**
     * Dropping the subscriptions here lets the next restoreState subscribe again once
     * busRegistered is false.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Bus.removeSubscriptions(this)
        busRegistered = false
    }

    var resetFilterDefaultStatus: () -> Unit = {}

    var isFirstResume = true
    /**
     * The first resume is skipped, because loadAsyncData already loads. Later resumes reload only
     * if the quick-time interval has moved.
     */
    override fun onResume() {
        super.onResume()
        if (this.isFirstResume){
            this.isFirstResume = false
        }else{
            reloadIfDateChanged()
        }
    }


    override fun injectOrderCenterComponent(component: PurchaseOrderComponent?) {
        component?.injectOrderListFragment(this)
    }

    companion object {

        /**
         * The request travels in the arguments bundle, while the reset callback is stored on the
         * fragment directly.
         */
        fun newInstance(orderListReq: OrderListReq, resetFilterDefaultStutus: () -> Unit): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putSerializable("ORDERLISTREQ", orderListReq)
            fragment.resetFilterDefaultStatus = resetFilterDefaultStutus
            fragment.arguments = bundle
            return fragment
        }
    }

}
