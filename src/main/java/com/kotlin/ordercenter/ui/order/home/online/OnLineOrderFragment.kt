/*
 * Shows online orders in a pull-to-refresh list where a refresh replaces the list with the first
 * page and load-more appends later pages by cursor. A swipe menu prints an order, and a tap opens
 * its detail screen. The request starts in initData filtered to unconfirmed, claimed, online
 * orders in the current month; reloadWithReq swaps it, and refreshOrderList resends it.
 * requestOrders and loadData set the isLoadingMore and isRefreshing flags, and onOrderListResult
 * reads them to choose between replacing and appending; a list error clears both. A refresh asked
 * for while a next page is pending is parked in pendingRefresh and run once that page settles.
 */
package com.kotlin.ordercenter.ui.order.home.online

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.utils.isClickAllowed
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.ordercenter.PrintHelper
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OnlineOrderListAdapter
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpFragment
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.kotlin.ordercenter.ui.order.home.order.OrderListFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import org.jetbrains.anko.internals.AnkoInternals

class OnLineOrderFragment : BaseOrderMvpFragment() {

    /**
     * Built once by createItemDecoration and reused, so later calls return this same instance.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    private var rootView: ConstraintLayout? = null
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerView: SwipeRecyclerView
    private var isRefreshing = false
    private var isLoadingMore = false
    /**
     * Holds the last non-null page info from a result; its endCursor becomes the cursor for the
     * next page, and refreshOrderList resets it to an empty PageInfo.
     */
    private var pageInfo: PageInfo? = null
    /**
     * A refresh deferred by requestOrders; it is run and cleared when a next-page result or a list
     * error arrives.
     */
    private var pendingRefresh: (() -> Unit)? = null

    var printHelper: PrintHelper? = null


    /**
     * Shared request that is changed in place: its after cursor is rewritten before every send.
     */
    var orderListReq = OrderListReq()

    /**
     * The adapter built here is replaced by the one made in initRecyclerView.
     */
    var orderAdapter: OnlineOrderListAdapter? = OnlineOrderListAdapter()
    private var orderList: MutableList<OrderBean> = ArrayList()
    /**
     * A live view of the adapter's own data list, so edits here change what the adapter shows; the
     * cast throws if orderAdapter is null.
     */
    private val mItemList: MutableList<OrderBean?>
        get() = orderAdapter?.data as MutableList<OrderBean?>

    /**
     * Only edits the request; the next refresh or page load picks the change up.
     */
    fun clearKeyWord() {
        orderListReq.keyWord = null
    }

    /**
     * The caller's object is deep-copied so later cursor edits never touch it; its time range is
     * kept, while the quick time tag and custom time are cleared before the list restarts from the
     * first page.
     */
    fun reloadWithReq(orderListReq: OrderListReq = OrderListReq().copyDeep().apply {
        quickTimeTagId = null
        customTime = null
    }) {
        val req = orderListReq.copyDeep()
        req.quickTimeTagId = null
        req.customTime = null
        this.orderListReq = req
        refreshOrderList()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Default filter: unconfirmed, online, claimed orders for the current month, marked with
        // the quick tag month.
        val defaultReq  =OrderListReq(
            orderStatus = OrderStatus.unconfirm.key, source = "online", isClaim = true
        ).apply {
            val monthInterval = DateUtils.getMonthInterval()
            time = OrderListReqTime().also {
                it.startedAt = monthInterval.startTime
                it.endedAt = monthInterval.endTime
            }
            quickTimeTagId = "month"
        }
        orderListReq = defaultReq.copyDeep()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_online_order
    }

    override fun setListeners() {
        setRefreshListener()
    }

    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        rootView = view.findViewById(R.id.mRootView)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // The list, refresh header, footer and adapter are built here, so the views bound in
        // initViews must already exist.
        initRecyclerView()
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }


    override fun setOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    private fun initRecyclerView() {
        refreshLayout.setAutoLoadMore(true)
        val headerView = CommonRefreshView(activity!!)
        refreshLayout.setHeaderView(headerView)
        val loadMoreView = CommonLoadingView(activity!!)
        refreshLayout.setBottomView(loadMoreView)
        val layoutManager = LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(createItemDecoration())
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
        mRecyclerView.setOnItemMenuClickListener(onItemMenuClickListener)
        // setPreLoadNumber(1) is set on the new adapter before it is attached.
        orderAdapter = OnlineOrderListAdapter().apply {
            setPreLoadNumber(1)
        }
        mRecyclerView.setAdapter(orderAdapter)
        showEmptyView()
        orderAdapter?.setOnItemClickListener  { _, view, position ->
            if (view.isClickAllowed()) {
                val current = OrderDetailActivity::class.java
                val requestCode = activityRequestCode
                // Reads the adapter's data at the tapped row; a null entry passes a null order id.
                val orderBean = mItemList[position]
                val params = arrayOf<Pair<String, Any?>>(
                    "ORDERID" to orderBean?.orderId,
                    "ORDERTYPE" to OrderDetailActivity.getOrderType()
                )
                // The request code lets onActivityResult recognise the detail screen's reply.
                startActivityForResult(AnkoInternals.createIntent(requireActivity(), current, params), requestCode)
            }
        }
    }

    private fun setRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // The pull gesture waits one second and then restarts from the first page.
                postDelayed(1000) { refreshOrderList() }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // Load-more waits half a second and asks for the next page through loadData, which
                // supplies the cursor.
                postDelayed(500) { this@OnLineOrderFragment.loadData { mPresenter?.loadOrderList("web/order-srv/v1/Order/List", orderListReq) } }
            }
        })
    }

    override fun loadAsyncData() {
        // Posting to the root view runs the first refresh from the view's message queue rather
        // than inside this call.
        rootView?.post { refreshOrderList() }
    }

    /**
     * 加载数据
     */
    private fun loadData(method: () -> Unit) {
        // Only one request runs at a time; a load-more during any pending request is dropped.
        if (isRefreshing || isLoadingMore) {
            return
        }
        isRefreshing = true
        // Resumes after the last page's endCursor; with no page info yet the cursor is null.
        orderListReq.after = pageInfo?.endCursor
        method()
    }

    protected fun requestOrders(fouce: Boolean = true, method: (Boolean) -> Unit) {
        // The flag names do not match their use: isLoadingMore marks a first-page request, and its
        // result replaces the list. With fouce at its default of true, a refresh asked for while a
        // next-page request is pending waits for that result; otherwise both flags are cleared
        // first, so a pending first-page request never blocks a refresh.
        val refresh = (mItemList.isEmpty() || fouce)
        // Example: 20 rows shown, a next page pending (isRefreshing true), user pulls down;
        // refresh is true, so the call is parked and rerun after that page is appended, then the
        // first page replaces all 20 rows.
        if (refresh) {
            if (isRefreshing) {
                pendingRefresh = { requestOrders(fouce, method) }
                return
            }
            // Clearing both flags lets a forced refresh override a pending first-page request; the
            // refresh and load-more animations are stopped first.
            isRefreshing = false
            isLoadingMore = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        // Reached with a flag still set only when refresh was false, meaning the list is non-empty
        // and fouce was false.
        if (isRefreshing || isLoadingMore) {
            return
        }
        isLoadingMore = true
        // An empty cursor asks for the first page; method receives whether this was a refresh.
        orderListReq.after =""
        method.invoke(refresh)
    }

    private fun refreshOrderList() {
        requestOrders {
            orderListReq.after =""
            // A fresh PageInfo drops the old endCursor so a later load-more cannot resume from a
            // stale page.
            pageInfo = PageInfo()
            mPresenter?.loadOrderList("web/order-srv/v1/Order/List", orderListReq)
        }
    }

    override fun onOrderListResult(method: String, result: OrderListInfo) {
        val pageInfo = result.pageInfo
        if (pageInfo != null) {
            // A result without page info keeps the previous cursor.
            this.pageInfo = pageInfo
        }
        // First-page result: the list is cleared and refilled, then the empty view is reshown if
        // no rows came back.
        if (isLoadingMore) {
            postDelayed {
                mItemList.clear()
                result.list?.let {
                    mItemList.addAll(it)
                }
                orderAdapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                handleLoadMoreState(result)
                isLoadingMore = false
                showEmptyView()
            }
        } else  if (isRefreshing) {
            postDelayed {
                result.list?.let {
                    mItemList.addAll(it)
                }
                orderAdapter?.notifyDataSetChanged()
                handleLoadMoreState(result)
                isRefreshing = false
                // The pending refresh is cleared before it runs so it cannot fire twice.
                pendingRefresh?.let { pendingRefresh = null; it() }
            }
        }
    }

    private fun handleLoadMoreState(result: OrderListInfo?) {
        // Load-more stays on only when the server reports another page; otherwise it is switched
        // off until a later result re-enables it.
        if (result?.pageInfo != null && result.pageInfo?.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    private val swipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, position ->
        val curListData = orderAdapter?.data
        // With no rows there is nothing to swipe, so no menu items are added.
        if (curListData == null || curListData.isEmpty()) {
            return@SwipeMenuCreator
        }
        val height = resources.getDimensionPixelSize(com.kotlin.elritor.R.dimen.theme_dimes_form_item_general_height_60dp)
        val space = DisplayUtils.getDimensionResPixels(com.kotlin.elritor.R.dimen.dp_14)
        // 添加右侧打印菜单
        val printMenu = SwipeMenuItem(activity)
                .setBackground(com.kotlin.elritor.R.drawable.ic_action_client_option)
                .setText("打印")
                .setTextSize(space)
                .setTextColor(-1)
                .setWidth(height)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // One print item on the right side, as wide as a 60dp form row and as tall as the row.
        swipeRightMenu.addMenuItem(printMenu)
    }
    private val onItemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()
        // 左侧还是右侧菜单：
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // Only right-side items exist, and the print call uses the order at the swiped row.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            val orderId = orderAdapter?.getItem(position)?.orderId
            if (orderId != null) {
                printHelper?.doPrint(orderId, BaseApplication.context, 0)
            }
        }
    }


    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        // The divider colour, the first value of the screen metrics and the dp_10 dimension are
        // fixed when it is first created.
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(ContextCompat.getColor(
                    BaseApplication.context, com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line),
                    DisplayUtils.getScreenMetrics()[0].toInt(),
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_10))
        }
        return itemDecoration!!
    }



    /**
     * Sent with each detail launch and matched in onActivityResult.
     */
    protected var activityRequestCode = 200

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //如果需要刷新一级界面
        if (requestCode == activityRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                val orderId = data?.getLongExtra("ORDERID",-1)
                // -1 is the default when the reply carries no order id, so nothing is removed.
                if (orderId == -1L) {
                    return
                }
                //删除已经完成操作的意见
                val find = mItemList.firstOrNull {
                    it?.orderId == orderId
                }
                if (find != null) {
                    mItemList.remove(find)
                    orderAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCommonInterceptorHandleError(message: String?,method: String?,errorCode: Long?,errorBody: Throwable?): Boolean {
        // Only list failures reset paging state; errors from other calls pass straight to the base
        // handler.
        if (method == "web/order-srv/v1/Order/List") {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            showEmptyView()
            // A refresh parked during the failed request still runs, so the user's pull is not
            // lost.
            pendingRefresh?.let { pendingRefresh = null; it() }
        }
        return super.onCommonInterceptorHandleError(message, method, errorCode, errorBody)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The print helper is bound to the host activity and released in onDestroy.
        printHelper = PrintHelper(activity!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        printHelper?.release()
    }

    companion object {
        /**
         * Returns a new OrderListFragment, not an instance of this class.
         */
        fun createOrderListFragment(): OrderListFragment {
            return OrderListFragment()
        }
    }

    private fun showEmptyView(){
        // The empty view appears only when the list is empty; tapping it reruns refreshOrderList.
        if(mItemList.isEmpty() && null != orderAdapter) {
            orderAdapter!!.showQuickAdapterEmptyView(activity!!,
                R.drawable.defaultpage_image_zwdd_o,"暂无待接云订单") {
                refreshOrderList()
            }
        }
    }

}
