/*
 * Shows a paged list of one client's purchase orders under a header that shows the order count and
 * the selected time range, with pull-to-refresh and load-more on a TwinklingRefreshLayout. A
 * CommonFinanceListReq, taken from the arguments or passed to fetchList, is deep-copied into
 * commonFinanceListReq and mapped onto orderListReq by applyFilter. reloadData goes through
 * requestData, which resets the paging flags, and then asks mPresenter to load the purchase order
 * list path. The response arrives in onOrderListLoaded, where the refreshing or loadingMore flag
 * decides whether the adapter's data is replaced or appended; onCommonInterceptorHandleError
 * clears both flags when that request fails. Paging is cursor-based: after is blanked for the
 * first page and set to pageInfo.endCursor for the next one.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance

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
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.TransactionAdapter
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

/**
 * 功能简介: 交易流水
 */
class TransactionFragment : BaseFinanceFragment() {



    private lateinit var refreshLayout: TwinklingRefreshLayout

    private lateinit var layoutHeader: LinearLayout

    private lateinit var recyclerView: SwipeRecyclerView

    var itemDecoration: RecyclerView.ItemDecoration? = null

    var adapter: TransactionAdapter? = null

    /**
     * These two flags mark which request is in flight, and at most one is set at a time:
     * requestData clears loadingMore before it sets refreshing, and loadMore starts only while
     * both are false.
     */
    private var loadingMore: Boolean = false
    private var refreshing: Boolean = false

    /**
     * Holds the cursor from the latest response. reloadData resets it to a fresh PageInfo, and
     * loadMore reads endCursor from it as the next after value.
     */
    private var pageInfo: PageInfo? = null

    private var items: MutableList<OrderBean> = mutableListOf()

    private var receiptAmountView: TextView? = null
    private var payAmountView: TextView? = null
    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var timeView: TextView? = null


    /**
     * This is a request template that applyFilter, requestData and loadMore all change. Every send
     * uses a deep copy with quickTimeTagId and isCustomTime set to null, so those two fields stay
     * on the template but never go out.
     */
    @Volatile
    var orderListReq: OrderListReq = OrderListReq(time = OrderListReqTime())

    /**
     * 列表当前数据（即适配器数据）
     */
    private val mItemList: MutableList<OrderBean?>
        get() = adapter?.data as MutableList<OrderBean?>


    companion object {
        fun newInstance(
            commonFinanceListReq: CommonFinanceListReq
        ): TransactionFragment {
            val fragment = TransactionFragment()
            val bundle = Bundle()
            // The filter travels as a Serializable under "COMMONFINANCELISTREQ", the same key that
            // initData reads back.
            bundle.putSerializable("COMMONFINANCELISTREQ", commonFinanceListReq)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.s_fragment_transaction

    override fun initViews(view: View) {
        layoutHeader = view.findViewById(R.id.layoutHeader)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    /**
     * The cast targets a non-null type, so the fragment must be created through newInstance or it
     * throws here.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val req =
            this.arguments?.getSerializable("COMMONFINANCELISTREQ") as CommonFinanceListReq
        this.applyFilter(req)
    }


    /**
     * Reuses the two-column finance header: the pay tip and pay amount become INVISIBLE, which
     * keeps their space, and the first label is relabeled as the purchase order count. The
     * TextViews are kept for updateSummary, whose safe calls skip them until this has run.
     */
    fun initHeaderView(layoutHeader: LinearLayout?) {
        val headerView = LayoutInflater.from(context)
            .inflate(R.layout.s_finance_list_header_two, layoutHeader, false).apply {
                this.findViewById<TextView>(R.id.tvTipsPayAmount).visibility = View.INVISIBLE
                receiptAmountView = this.findViewById<TextView?>(R.id.receiptAmount)
                payAmountView = this.findViewById<TextView?>(R.id.payAmount)?.apply {
                    this.visibility = View.INVISIBLE
                }
                this.findViewById<TextView>(R.id.tip_mount).setText("累计采购单数：")
                timeView = this.findViewById(R.id.tvTime)
                startTimeView = this.findViewById(R.id.tv_start_time)
                endTimeView = this.findViewById(R.id.tv_end_time)
            }
        layoutHeader?.addView(headerView)
    }

    /**
     * The bus subscription made here is removed in onDestroy.
     */
    override fun setListeners() {
        initRefreshListener()
        registerBus()
    }

    /**
     * The adapter must exist before any list data arrives, because mItemList casts adapter.data to
     * a non-null list.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        initRecyclerView()
        this.initHeaderView(layoutHeader = this.layoutHeader)
    }


    override fun loadAsyncData() {
        reloadData()
    }

    override fun injectComponent(clientComponent: ClientComponent?) {
        clientComponent?.injectTransactionFragment(this)
    }

    /**
     * Replaces the filter and always restarts from the first page, dropping the current cursor.
     */
    override fun fetchList(req: CommonFinanceListReq) {
        applyFilter(req)
        reloadData()
    }


    /**
     * The summary is updated before the flags are cleared, so a refresh response still sees
     * refreshing as true and rewrites the totals. A load-more response only redraws the time
     * range.
     */
    override fun onOrderListLoaded(path: String, orderListInfo: OrderListInfo) {
        // 回填 pageInfo
        val newPageInfo = orderListInfo.pageInfo
        if (newPageInfo != null) {
            this.pageInfo = newPageInfo
        }
        /*设置顶部框数据*/
        updateSummary(commonFinanceListReq, orderListInfo)
        // A response that arrives while neither flag is set only updates pageInfo and the header.
        if (this.refreshing) {
            this.postDelayed {
                // mItemList is the adapter's own list, so it is cleared and refilled in place and
                // then handed back through setNewData.
                this.mItemList.clear()
                orderListInfo.list?.let { list -> this.mItemList.addAll(list) }
                this.adapter?.setNewData(this.mItemList)
                this.refreshLayout.finishRefreshing()
                this.updateLoadMoreState(orderListInfo)
                this.refreshing = false
                this.showEmptyView()
            }
        } else if (loadingMore) {
            this.postDelayed {
                // Appends in place to the adapter's list, which is why notifyDataSetChanged is
                // needed.
                orderListInfo.list?.let { list -> this.mItemList.addAll(list) }
                this.adapter?.notifyDataSetChanged()
                this.updateLoadMoreState(orderListInfo)
                this.loadingMore = false
            }
        }
    }



    override fun onCommonInterceptorHandleError(
        text: String?, path: String?, code: Long?, exception: Throwable?
    ): Boolean {
        // Only failures of the purchase order list are handled here. Clearing both flags and
        // stopping both animations lets the next refresh or load-more start. Passing null to
        // updateSummary redraws the time range but keeps the old totals. The base class result is
        // returned unchanged.
        if (path == "web/order-srv/v1/PurchaseOrder/List") {
            updateSummary(commonFinanceListReq, null)
            this.loadingMore = false
            this.refreshing = false
            this.refreshLayout.finishRefreshing()
            this.refreshLayout.finishLoadmore()
            this.showEmptyView()
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the HomeBottomTabClickEvent subscription added in registerBus.
        Bus.removeSubscriptions(this)
    }





    /**
     * Runs through requestData with fouce left at true, so any in-flight state is reset first.
     * Blanking after and resetting pageInfo makes this a first-page request.
     */
    private fun reloadData() = this.requestData {
        this.orderListReq.after = ""
        this.pageInfo = PageInfo()
        val cloneReq = this.orderListReq.copyDeep().apply {
            this.quickTimeTagId = null
            this.isCustomTime = null
        }
        this.mPresenter.loadOrderList("web/order-srv/v1/PurchaseOrder/List", cloneReq)
    }

    /**
     * 下拉刷新和加载更多
     */
    private fun initRefreshListener() {
        this.refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // The refresh request starts 1000 ms after the pull, and load-more starts 500 ms
                // after it.
                postDelayed(1000) { reloadData() }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500) {
                    loadMore {
                        // This is the same copy-and-null step as in reloadData, but after still
                        // holds the endCursor that loadMore just set.
                        val cloneReq = orderListReq.copyDeep().apply {
                            this.quickTimeTagId = null
                            this.isCustomTime = null
                        }
                        mPresenter.loadOrderList("web/order-srv/v1/PurchaseOrder/List", cloneReq)
                    }
                }
            }
        })
    }

    /**
     * 功能简介: 交易流水 eventBus 消息
     */
    private fun registerBus() {
        // Only events whose module_type matches the purchase key and whose position is the order
        // tab trigger a reload. All other events are ignored.
        Bus.observe<HomeBottomTabClickEvent>().subscribe { event ->
            if (event.module_type != OrderType.purchase.key) {
                return@subscribe
            }

            when (event.position) {
                HomeTabType.ORDER.type -> postDelayed { reloadData() }
                else -> {}
            }
        }.addToBus(this)
    }

    /**
     * 更新加载更多状态
     */
    private fun updateLoadMoreState(orderListInfo: OrderListInfo?) {
        // Load-more stays enabled only while the response reports hasNextPage. A missing pageInfo
        // disables it, and both branches first stop the load-more animation.
        if (orderListInfo?.pageInfo != null && orderListInfo?.pageInfo?.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    /**
     * 显示缺省页并带有缺省图
     */
    private fun showEmptyView() {
        // The empty view's retry callback calls reloadData. Because initRecyclerView calls this
        // right after creating the adapter, the empty state shows before the first load.
        if (this.mItemList.isEmpty()) {
            adapter?.showQuickAdapterEmptyView(activity!!, R.drawable.defaultpage_image_zwsj_h, "暂无数据") {
                reloadData()
            }
        }
    }

    /**
     * 初始化列表视图
     */
    private fun initRecyclerView() {
        // Load-more starts disabled, and only updateLoadMoreState turns it on once a response
        // reports a next page.
        this.refreshLayout.setEnableLoadmore(false)
        this.refreshLayout.setHeaderView(CommonRefreshView(context))
        this.refreshLayout.setBottomView(CommonLoadingView(context))
        val layoutManager = LinearLayoutManager(activity)
        this.recyclerView.layoutManager = layoutManager
        this.recyclerView.addItemDecoration(this.createItemDecoration())
        this.adapter = TransactionAdapter().apply {
            openLoadAnimation(1)
        }
        this.adapter?.setPreLoadNumber(1)
        this.recyclerView.adapter = adapter
        this.showEmptyView()

        this.adapter?.setOnItemClickListener { _, _, position ->
            val data = this.adapter?.data?.get(position)
            data?.orderId?.let { orderId ->
                ARouter.getInstance().build("/purchase/orderCenter/activity/order_detail")
                    .withLong("ORDERID", orderId).withInt("ORDERTYPE", 1).navigation()
            }
        }

    }

    /**
     * 重置刷新状态后发起列表刷新请求
     */
    protected fun requestData(fouce:Boolean=true,preAction: (Boolean) -> Unit) {
        // With fouce true, which is the only value used here, the reset branch always runs, so the
        // guard below never returns. For example, with fouce false, a non-empty list and
        // loadingMore true, nothing is reset, the guard returns and no request is sent.
        var needClear = false
        if (this.mItemList.isEmpty() || fouce) {
            this.refreshing = false
            this.loadingMore = false
            this.refreshLayout.finishRefreshing()
            this.refreshLayout.finishLoadmore()
            needClear = true
        }
        if (this.loadingMore || this.refreshing) {
            return
        }
        this.refreshing = true
        this.orderListReq.after = ""
        preAction.invoke(needClear)
    }

    /**
     * 功能简介: 创建item 分割
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        // Builds the decoration once from the line color, the first getScreenMetrics value and a
        // 1dp pixel size. Later calls return the cached instance.
        if (this.itemDecoration == null) {
            this.itemDecoration = DefaultItemDecoration(
                ContextCompat.getColor(
                    BaseApplication.context, R.color.theme_color_bg_up_pda_line
                ), DisplayUtils.getScreenMetrics()[0].toInt(), DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return this.itemDecoration!!
    }


    /**
     * 加载下一页
     */
    private fun loadMore(method: () -> Unit) {
        // Does nothing while a refresh or another load-more is in flight. Otherwise it sets
        // loadingMore and copies endCursor into after, which is null if there is no pageInfo yet,
        // before method sends the request.
        if (!this.loadingMore && !this.refreshing) {
            this.loadingMore = true
            this.orderListReq.after = this.pageInfo?.endCursor
            method.invoke()
        }
    }

    /**
     * Totals change only on a refresh that has a response: totalCount goes into receiptAmountView,
     * now labeled as the order count, and paidAmount goes into the hidden payAmountView.
     * isCustomTime is force-unwrapped, so it must be non-null.
     */
    fun updateSummary(
        mCommonFinanceListReq: CommonFinanceListReq, orderListInfo: OrderListInfo?
    ) {
        //刷新时更新顶部
        if (refreshing && orderListInfo != null) {
            receiptAmountView?.let { view ->
                view.setPlainPriceText(orderListInfo.totalCount.toString())
            }
            payAmountView?.let { view ->
                view.setPlainPriceText(orderListInfo.paidAmount.toString())
            }
        }
        //设置时间
        startTimeView?.let { view ->
            view.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        }
        endTimeView?.let { view ->
            view.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        }


        // A custom range shows its start and end joined by "~". Otherwise timeView shows the
        // quickTimeTagText value and the start and end views are gone.
        if (mCommonFinanceListReq.isCustomTime!!) {
            startTimeView?.text = mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
            timeView?.text = "~"
        } else {
            timeView?.text = quickTimeTagText(mCommonFinanceListReq).toString()
        }
    }


    private fun applyFilter(req: CommonFinanceListReq) {
        // The deep copy feeds the header, and the mapped fields feed the list request: userId
        // becomes clientId, and the time bounds are set only if orderListReq.time is non-null. No
        // request is sent from here.
        this.commonFinanceListReq = req.copyDeep()

        // 订单流水
        this.orderListReq.apply {
            quickTimeTagId = req.quickTimeTagId
            clientId = req.userId
            isCustomTime = req.isCustomTime
            time?.startedAt = req.startCreateAt
            time?.endedAt = req.endCreateAt
        }
    }

}
