/*
 * Shows a client's transactions as a paged order list, with a header that sums up the result and
 * the chosen time range. Filters arrive through the fragment arguments or refreshData and are
 * merged into orderListReq. Reloads come from first load, pull-to-refresh, the empty-view retry
 * and a bus event, and all of them run through requestData to the presenter. Results come back in
 * onOrderListResult. The refreshing and loadingMore flags decide whether a result replaces or
 * extends the adapter's list, and they block overlapping requests. Views must be bound in
 * initViews, and the adapter built in restoreState, before any load runs.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.TransactionAdapter
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.elritor.ui.client.detail.finance.base.BaseFinanceFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

class TransactionFragment : BaseFinanceFragment() {


    private var receiptAmountView: TextView? = null
    private var paidAmountView: TextView? = null
    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var timeView: TextView? = null
    private var pageInfo: PageInfo? = null
    var adapter: TransactionAdapter? = null
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var layoutHeader: LinearLayout
    /**
     * The working request that applyFilter, requestData and loadMore change in place; the
     * presenter is sent only deep copies of it.
     */
    @Volatile
    var orderListReq: OrderListReq =
        OrderListReq(time = OrderListReqTime())
    private var orderBeans: MutableList<OrderBean> = mutableListOf()
    /**
     * Each flag is set when a request starts and cleared when its result or error is handled, so
     * at most one list request is in flight.
     */
    private var loadingMore: Boolean = false
    private var refreshing: Boolean = false
    var itemDecoration: RecyclerView.ItemDecoration? = null

    // The adapter's own data list
    private val mItemList: MutableList<OrderBean>
        get() = adapter?.data as MutableList<OrderBean>

    companion object {
        // Packs the request under the key that initData reads back.
        fun newInstance(orderListReq: OrderListReq): TransactionFragment {
            val fragment = TransactionFragment()
            val bundle = Bundle()
            bundle.putSerializable("ORDERLISTREQ", orderListReq)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViews(view: View) {
        layoutHeader = view.findViewById(R.id.layoutHeader)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)

    }

    override fun initData(savedInstanceState: Bundle?) {

        // A request passed through newInstance replaces orderListReq, and a CommonFinanceListReq
        // under its key, when present, sets the filter. Loading starts elsewhere.
        (arguments?.getSerializable("ORDERLISTREQ") as OrderListReq?)?.let { orderListReq = it }
        val req = arguments?.getSerializable("COMMONFINANCELISTREQ") as CommonFinanceListReq?
        req?.let { applyFilter(it) }

    }

    /**
     * Always ends the load-more animation, but enables further load-more only when the result's
     * pageInfo says another page exists; a null result or null pageInfo disables it.
     */
    private fun updateLoadMoreState(result: OrderListInfo?) {
        if (result?.pageInfo != null && result?.pageInfo?.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    /**
     * Inflates the summary header into the given layout. The paid-amount caption and value are
     * hidden, and the first figure gets an order-count caption because updateHeader writes
     * totalCount into receiptAmountView.
     */
    fun addHeaderView(linearLayout: LinearLayout?) {
        val headerView = LayoutInflater.from(context).inflate(
            R.layout.c_finance_list_header_two, linearLayout, false
        )
        val tvTipsPayAmount = headerView.findViewById<TextView>(R.id.tvTipsPayAmount)
        receiptAmountView = headerView.findViewById(R.id.receiptAmount)
        paidAmountView = headerView.findViewById(R.id.payAmount)
        tvTipsPayAmount.visibility = View.INVISIBLE
        paidAmountView?.visibility = View.INVISIBLE
        val tvOrderCount = headerView.findViewById<TextView>(R.id.tip_mount)
        tvOrderCount.setText("累计订单数量：")
        //获取时间域
        timeView = headerView.findViewById(R.id.tvTime)
        //开始时间
        startTimeView = headerView.findViewById<TextView>(R.id.tv_start_time)
        //结束时间
        endTimeView = headerView.findViewById<TextView>(R.id.tv_end_time)

        linearLayout?.addView(headerView)
    }


    override fun setListeners() {
        initRefreshListener()
        registerBus()

    }

    /**
     * The recycler view is set up before the header is added; both need the lateinit views bound
     * in initViews.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        setupRecyclerView()
        addHeaderView(layoutHeader)
    }

    /**
     * Merges the new filter and then forces a full reload from the first page.
     */
    override fun refreshData(commonFinanceListReq: CommonFinanceListReq) {
        applyFilter(commonFinanceListReq)
        reloadData()
    }

    //设置订单列表
    private fun applyFilter(req: CommonFinanceListReq) {
        // Keeps its own copy as commonFinanceListReq, which updateHeader reads on every result or
        // error.
        commonFinanceListReq = req.copyDeep()
        orderListReq.quickTimeTagId = req.quickTimeTagId
        orderListReq.clientId = req.userId
        orderListReq.isCustomTime = req.isCustomTime
        // With a null time object the start and end dates are skipped without notice; the default
        // request always has one, but one passed in through newInstance might not.
        orderListReq.time?.startedAt = req.startCreateAt
        orderListReq.time?.endedAt = req.endCreateAt

    }

    private fun setupRecyclerView() {
        // Load-more stays off until a first result reports a next page.
        refreshLayout.setEnableLoadmore(false)
        val headView =
            CommonRefreshView(context)
        refreshLayout.setHeaderView(headView)

        val bottomView =
            CommonLoadingView(context)
        refreshLayout.setBottomView(bottomView)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(createItemDecoration())
        adapter = TransactionAdapter().apply {
            openLoadAnimation(1)
        }
        adapter?.setPreLoadNumber(1)
        recyclerView.adapter = adapter

        // The list starts empty, so the no-data placeholder is shown until data arrives.
        showEmptyView()
        // Opens the order detail for the tapped row by its orderId with order type 1; rows without
        // an orderId do nothing.
        adapter?.setOnItemClickListener { _, _, position ->
            val orderId = this.adapter?.data?.get(position)
            orderId?.orderId?.let {
                ARouter.getInstance().build("/orderCenter/activity/order_detail")
                    .withLong("ORDERID", it)
                    .withInt("ORDERTYPE", 1).navigation()
            }
        }
    }


    /**
     * Starts over from the first page with a fresh PageInfo. The copy that is sent has
     * quickTimeTagId and customTime cleared, while orderListReq keeps them.
     */
    private fun reloadData() {
        requestData {
            val req = orderListReq
            req.after = ""
            pageInfo = PageInfo()
            val copyDeep = req.copyDeep()
            copyDeep.quickTimeTagId = null
            copyDeep.customTime = null
            mPresenter.loadOrderList(
                "web/order-srv/v1/Order/List",
                copyDeep
            )
        }
    }

    override fun loadAsyncData() {
        reloadData()
    }

    /**
     * With fouce true, the default, or with an empty list, both flags are cleared and both
     * animations stopped, so the new request always goes out. With fouce false and, say, 20 rows
     * on screen while loadingMore is set, it returns without sending anything. It sets refreshing
     * so the result replaces the list. The lambda receives autoRefreshOnStart; reloadData ignores
     * it.
     */
    protected fun requestData(fouce: Boolean = true, method: (Boolean) -> Unit) {
        var autoRefreshOnStart = false
        if (mItemList.isEmpty() || fouce) {
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            autoRefreshOnStart = true
        }
        if (loadingMore || refreshing) {
            return
        }
        refreshing = true
        orderListReq.after = ""
        method(autoRefreshOnStart)
    }

    // Requests the next page, starting after the last page's end cursor
    private fun loadMore(method: () -> Unit) {
        // Skips while any request is pending. With no pageInfo yet, after becomes null.
        if (!loadingMore && !refreshing) {
            loadingMore = true
            orderListReq.after = pageInfo?.endCursor
            method()
        }
    }

    /**
     * 更新头部
     */
    fun updateHeader(mCommonFinanceListReq: CommonFinanceListReq, result: OrderListInfo?) {
        // Totals are written only for refresh results; appended pages and errors leave the earlier
        // figures in place.
        if (refreshing && result != null) {
            receiptAmountView?.setPlainPriceText(result.totalCount.toString())
            paidAmountView?.setPlainPriceText(result.paidAmount.toString())
        }
        val isCustomTime = mCommonFinanceListReq.isCustomTime
        // isCustomTime must be non-null, because the !! throws otherwise. A custom range shows
        // start ~ end; any other filter hides both dates and shows the quick-tag text instead.
        startTimeView?.setVisibleOrGone(isCustomTime!!)
        endTimeView?.setVisibleOrGone(isCustomTime!!)
        if (isCustomTime!!) {
            startTimeView?.text = mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
            timeView?.text = "~"
        } else {
            timeView?.text = getQuickTimeTagText(mCommonFinanceListReq).toString()
        }
    }


    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        // Built once and cached: a full-screen-width divider, 1dp high, in the theme line color.
        return itemDecoration ?: DefaultItemDecoration(
            ContextCompat.getColor(
                BaseApplication.context,
                R.color.theme_color_bg_up_pda_line
            ),
            DisplayUtils.getScreenMetrics()[0].toInt(),
            DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
        ).also {
            itemDecoration = it
        }

    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
        // A result without pageInfo keeps the previous cursor.
        result.pageInfo?.let {
            pageInfo = it
        }

        updateHeader(commonFinanceListReq, result)

        // The list work and the flag clearing run in a posted block, so a new request stays
        // blocked until it has run. If neither flag is set, for example after an error reset, the
        // rows are dropped, although the header and cursor are still updated.
        if (refreshing) {
            postDelayed {
                // mItemList is the adapter's own list, so it is cleared and refilled before
                // setNewData hands that same list back.
                mItemList.clear()
                result.list?.apply {
                    mItemList.addAll(this)
                }
                adapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                updateLoadMoreState(result)
                refreshing = false
                showEmptyView()
            }
        } else if (loadingMore) {
            postDelayed {
                result.list?.apply {
                    mItemList.addAll(this)
                }
                adapter?.notifyDataSetChanged()
                updateLoadMoreState(result)
                loadingMore = false
                showEmptyView()
            }
        }
    }

    private fun showEmptyView() {
        // Acts only when the list is empty; the retry button forces a reload. activity!! requires
        // the fragment to be attached.
        if (mItemList.isEmpty()) {
            adapter?.apply {
                showQuickAdapterEmptyView(
                    activity!!,
                    R.drawable.defaultpage_image_zwsj_h,
                    "暂无数据", reTryCallBack = {
                        reloadData()
                    })
            }
        }
    }


    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // Only the order-list path is handled here: the header keeps its totals, both flags and
        // animations are reset so later loads can run, and the placeholder is shown if nothing is
        // listed.
        when (path) {
            "web/order-srv/v1/Order/List" -> {

                updateHeader(commonFinanceListReq, null)


                refreshing = false
                loadingMore = false
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                showEmptyView()
            }

        }


        // The parent's answer is returned for every path, handled or not.
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun initRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {

                // Pull-to-refresh waits one second and then forces a first-page reload.
                postDelayed(1000) {
                    reloadData()
                }
            }
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // After 500 ms, loadMore sets the after cursor before the lambda copies the
                // request, so the copy that is sent carries the next-page cursor.
                postDelayed(500) {
                    loadMore {
                        val copyDeep = orderListReq.copyDeep()
                        copyDeep.quickTimeTagId = null
                        copyDeep.customTime = null
                        mPresenter.loadOrderList("web/order-srv/v1/Order/List", copyDeep)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.c_fragment_transaction
    /**
     * Injection through the client component must run before any load uses mPresenter.
     */
    override fun setClientComponent(mClientComponent: ClientComponent?) {
       mClientComponent?.inject(this)
    }

    private fun registerBus() {
        // Reloads when the bottom tab for the sales order module is tapped; the subscription is
        // tied to this fragment and dropped in onDestroy.
        Bus.observe<HomeBottomTabClickEvent>().subscribe {
            if (it.module_type == OrderType.sales.key && it.position?.toInt() == HomeTabType.ORDER.type) {
                postDelayed {
                    reloadData()
                }
            }
        }.addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }


}
