/*
 * Shows one tab of the sales order list: it pages orders from the aggregation-list endpoint into a
 * swipe-enabled list, lets the user pick up to 500 rows for a batch out-stock job, and tracks that
 * job's progress in a floating window. Every full reload goes through requestRefresh, which pushes
 * into a throttled stream created in restoreState, so pull-to-refresh, filter changes, bus events,
 * date checks and the end of a batch job all merge into reloadOrderList. Page results come back
 * through onOrderListResult, and the refreshing and loadingMore flags decide whether they replace
 * or extend the adapter's list. Statistics are fetched lazily, at most once per reload, when the
 * collapsed statistics bar is tapped.
 */
package com.kotlin.ordercenter.ui.order.home.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import autodispose2.AutoDispose.autoDisposable
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.ordercenter.data.protocol.order.BatchOutStockRequest
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.isClickAllowed
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.ordercenter.PrintHelper
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OrderListAdapter
import com.kotlin.ordercenter.data.protocol.order.BatchDoStockStatus
import com.kotlin.ordercenter.data.protocol.order.OrderStatisticsResult
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpFragment
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import com.yhao.floatwindow.FloatWindow
import app.sale.SaleDataSourceStateEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Builds from a serialized OrderListReq in its arguments, refreshes its list on lifecycle and bus
 * triggers, and switches between a tap-to-open-detail mode and a checkbox batch mode with a bottom
 * action bar.
 */
class OrderListFragment : BaseOrderMvpFragment() {
    companion object {
        /**
         * The request is stored in the arguments bundle under "ORDERLISTREQ", but the reset
         * callback is only assigned to a field of this instance and is not part of the arguments.
         */
        fun newInstance(
                orderListReq: OrderListReq,
                resetFilterDefaultStutus: () -> Unit
        ): OrderListFragment {
            val orderListFragment = OrderListFragment().apply {
                this.resetFilterCallback = resetFilterDefaultStutus
                arguments = Bundle().apply {
                    putSerializable("ORDERLISTREQ", orderListReq)
                }
            }
            return orderListFragment
        }
    }

    /**
     * Set once the stream in restoreState is subscribed; until then requestRefresh does nothing
     * because the call on this null emitter is skipped.
     */
    var statusEmitter: ObservableEmitter<Int>? = null

    /**
     * Created in onCreate from the host activity and released in onDestroy; the swipe menu's print
     * item uses it.
     */
    var printHelper: PrintHelper? = null
    private var goodsOperateDialog: GoodsOperateDialogFragment? = null
    var itemDecoration: RecyclerView.ItemDecoration? = null

    private lateinit var filterTipsLayout: CommonFilterTipsView

    //列表RecyclerView
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout

    private var tvCheckoutTip: TextView? = null
    private var checkBoxCheckAll: CheckBox? = null
    /**
     * Guards subscribeOrderRefresh so the order bus is joined at most once per view; onDestroyView
     * clears it.
     */
    private var busSubscribed: Boolean = false
    /**
     * loadingMore and refreshing together act as a simple lock: loadNextPage and loadData start a
     * request only when both are false, and onOrderListResult uses them to decide whether a page
     * replaces or extends the list.
     */
    private var loadingMore: Boolean = false
    private var refreshing: Boolean = false
    /**
     * Total reported by the last full reload; used for the filter summary text shown outside batch
     * mode.
     */
    private var totalCount: Long = 0
    /**
     * Cursor info of the most recent page; its endCursor becomes the next request's after value in
     * loadNextPage.
     */
    private var pageInfo: PageInfo? = null

    private lateinit var tvDebitAmount: TextView
    private lateinit var tvOrderAmount: TextView
    private lateinit var tvGoodsAmount: TextView
    private lateinit var tvOfferAmount: TextView
    private lateinit var tvReceiptAmount: TextView
    private lateinit var tvGoodsKinds: TextView

    private lateinit var layoutStatisticsUnfold: View
    private var fragmentBottomLayout: FrameLayout? = null
    private var optionLayout: RelativeLayout? = null
    private var btnOption: Button? = null
    private var cancelButton: Button? = null
    /**
     * Quick time tag kept outside orderListReq, which always holds a copy with the tag cleared;
     * reloads and checkDateChange recompute the date range from it.
     */
    var quickTimeTagId: String? = null
    /**
     * Request code for the detail screen; onActivityResult only handles results that carry this
     * value.
     */
    protected var requestCode = 100
    private lateinit var tvIKnow: TextView
    private lateinit var layoutDataSourceUnavailableTips: View

    private lateinit var layoutStatisticsPackUp: View

    /**
     * Live request for this list; paging mutates its after field in place, so statistics work on a
     * deep copy instead.
     */
    var orderListReq: OrderListReq = OrderListReq()
    var orderListAdapter: OrderListAdapter? = OrderListAdapter()
    private val orderList: MutableList<OrderBean> = ArrayList()
    /**
     * Invoked from the filter summary shown by clearBatchMode and checkAllItems; defaults to doing
     * nothing.
     */
    var resetFilterCallback: () -> Unit = {}
    private lateinit var tvBaseUnitNumbers: TextView
    private lateinit var imgViewUnfoldOrderStatistics: ImageView

    /**
     * Choices offered by the batch operation dialog; the single entry has id 0, which is the id
     * btnOption's listener acts on.
     */
    private val operateList: List<GoodsOperateBean> = listOf(
            GoodsOperateBean(0, "批量出库", com.kotlin.ordercenter.R.drawable.icon_plck, true)
    )
    /**
     * True while statistics have not been fetched for the current request; resetFirstLoad sets it
     * on every reload and a failed fetch sets it back so the next tap retries.
     */
    var firstLoad = true


    /**
     * Adds two right-side swipe items per row, print at position 0 and multi-select at position 1;
     * onItemMenuClickListener relies on this order.
     */
    private val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, _ ->
        val data = orderListAdapter?.data

        // When the adapter has no rows, no menu items are added.
        if (data.isNullOrEmpty()) return@SwipeMenuCreator

        val width = resources.getDimensionPixelSize(com.kotlin.elritor.R.dimen.theme_dimes_form_item_general_height_60dp)
        val textSize = DisplayUtils.getDimensionResPixels(com.kotlin.elritor.R.dimen.dp_14)

        run {
            val swipeRightMenuItem = SwipeMenuItem(activity).apply {
                this.setBackground(com.kotlin.elritor.R.drawable.ic_action_goods_edit)
                        .setText("打印")
                        .setTextSize(textSize)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            swipeRightMenu.addMenuItem(swipeRightMenuItem)
        }
        run {
            val swipeRightMenuItem = SwipeMenuItem(activity).apply {
                this.setBackground(com.kotlin.elritor.R.drawable.ic_action_goods_option)
                        .setText("多选\n操作")
                        .setTextSize(textSize)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            swipeRightMenu.addMenuItem(swipeRightMenuItem)
        }
    }


    /**
     * Handles taps on the swipe menu items by their position in the right-side menu built by
     * swipeMenuCreator.
     */
    private val onItemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // Only direction -1 is handled, which is the side on which swipeMenuCreator places both
        // items.
        if (direction == -1) {
            val order = orderListAdapter?.getItem(adapterPosition)
            when (menuPosition) {
                0 -> {
                    // Printing needs an order id, so a row without one is ignored; the last
                    // argument is passed to doPrint as 0.
                    if (order?.orderId != null) {
                        printHelper?.doPrint(
                                order.orderId!!,
                                BaseApplication.context,
                                0
                        )
                    }
                }

                1 -> {
                    showBatchMode()
                }
            }
        }
    }

    /**
     * Enters batch mode: shows the bottom action bar, makes the adapter draw checkboxes, and pads
     * the list bottom by 60dp so the bar does not cover the last rows.
     */
    private fun showBatchMode() {
        fragmentBottomLayout?.setVisibleOrGone(true)
        orderListAdapter?.showCheckBox = true
        orderListAdapter?.notifyDataSetChanged()
        recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                DisplayUtils.getDimensionResPixels(com.kotlin.elritor.R.dimen.dp_60)
        )
        // Replaces the filter summary with the selected-count tip while batch mode is on.
        updateSelectedCount()
    }

    /**
     * True until the first onResume has passed; the initial load is started through loadAsyncData,
     * so only later resumes check for a date change.
     */
    var skipResumeRefresh = true
    override fun onResume() {
        super.onResume()
        // Runs before the skip check so the statistics panel folds back to its collapsed bar on
        // every resume, including the first.
        refreshStatisticsVisibility()
        // 跳过第一次onResume
        if (skipResumeRefresh) {
            skipResumeRefresh = false
            return
        }
        // 日期变化刷新
        checkDateChange()
    }

    /**
     * Batch mode is tracked only by the adapter's showCheckBox flag, so showBatchMode and
     * clearBatchMode must keep it in step with the bottom bar.
     */
    private fun isBatchMode(): Boolean {
        return orderListAdapter?.showCheckBox == true
    }

    /**
     * The only full reload path, reached only through the throttled stream. loadData resets the
     * paging flags and then runs the block, which recomputes the time range, clears the cursor and
     * sends the first page request.
     */
    private fun reloadOrderList() {
        loadData {
            // 日期变化刷新
            if (quickTimeTagId != null) {
                // With a quick time tag such as a relative range, the interval is recomputed now,
                // so a reload after midnight asks for the new day; if orderListReq.time is null
                // the dates are left unset.
                DateUtils.getIntervalByTag(quickTimeTagId!!)?.let {

                    orderListReq.time?.startedAt = it.startTime
                    orderListReq.time?.endedAt = it.endTime
                }
            }
            orderListReq.also { req ->
                req.after = ""

                // A fresh PageInfo drops the previous cursor until the first page of the new
                // result arrives.
                pageInfo = PageInfo()
                // The staff id 9876543210 is never sent; it is replaced with null before the
                // request.
                if (req.staffId == 9876543210L) {
                    req.staffId = null
                }

                // Each reload invalidates earlier statistics and collapses the panel, so the next
                // tap fetches them for the new filter.
                resetFirstLoad()
                mPresenter.loadOrderList(
                        "web/order-srv/v1/Order/AggregationList", req
                )
            }
        }
    }

    /**
     * Collapses the statistics panel and shows the tap-to-expand bar only when the user has the
     * statistics element authorization for the order list page; without it both views stay hidden.
     */
    private fun refreshStatisticsVisibility() {
        layoutStatisticsUnfold.visibility = View.GONE
        if (AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.orderListPage.pageName,
                AuthorizationPages.orderListPage.Elements.statistics
            )
        ) {
            layoutStatisticsPackUp.visibility = View.VISIBLE
        } else {
            layoutStatisticsUnfold.visibility = View.GONE
            layoutStatisticsPackUp.visibility = View.GONE
        }
    }

    override fun setOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    /**
     * Starts the first load; this goes through the emitter, so it only has an effect once
     * restoreState has run.
     */
    override fun loadAsyncData() {
        requestRefresh()

    }

    /**
     * Reads the request from the arguments and keeps a deep copy with quickTimeTagId cleared, so
     * the caller's object is never mutated and the tag lives only in the fragment field.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val req = arguments?.getSerializable("ORDERLISTREQ") as OrderListReq
        orderListReq = req.copyDeep().apply {
            quickTimeTagId = null
        }
        quickTimeTagId = req.quickTimeTagId
    }

    override fun initViews(view: View) {

        filterTipsLayout = view.findViewById(R.id.filter_tips_layout)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        layoutDataSourceUnavailableTips = view.findViewById(R.id.layoutDataSourceUnavailableTips)
        tvIKnow = view.findViewById(R.id.tvIKnow)
        layoutStatisticsUnfold = view.findViewById(R.id.layoutStatisticsUnfold)

        tvOrderAmount = view.findViewById(R.id.tvOrderAmount)
        tvReceiptAmount = view.findViewById(R.id.tvReceiptAmount)
        tvGoodsAmount = view.findViewById(R.id.tvGoodsAmount)
        tvOfferAmount = view.findViewById(R.id.tvOfferAmount)
        tvDebitAmount = view.findViewById(R.id.tvDebitAmount)
        tvGoodsKinds = view.findViewById(R.id.tvGoodsKinds)
        tvBaseUnitNumbers = view.findViewById(R.id.tvBaseUnitNumbers)

        layoutStatisticsPackUp = view.findViewById(R.id.layoutStatisticsPackUp)
        imgViewUnfoldOrderStatistics = view.findViewById(R.id.imgViewUnfoldOrderStatistics)

        fragmentBottomLayout = view.findViewById(R.id.fragmentBottomLayout)
        checkBoxCheckAll = view.findViewById(R.id.checkBoxCheckAll)
        tvCheckoutTip = view.findViewById(R.id.tv_checkout_tip)
        cancelButton = view.findViewById(R.id.cancel)
        btnOption = view.findViewById(R.id.btnOption)
        optionLayout = view.findViewById(R.id.option_layout)
    }

    /**
     * Wires pull-to-refresh and load-more, the tip dismiss button, and the statistics toggle; the
     * unfold icon collapses the panel again.
     */
    override fun setListeners() {

        initRecycViewList()

        tvIKnow.setOnClickListener {
            layoutDataSourceUnavailableTips.visibility = View.GONE
        }

        layoutStatisticsPackUp.setOnClickListener {
            onStatisticsToggle()
        }
        imgViewUnfoldOrderStatistics.setOnClickListener {
            refreshStatisticsVisibility()
        }
    }

    private fun initRecycViewList() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Pull-to-refresh waits one second, then goes through requestRefresh, so it shares
                // the 500ms throttle with other reload triggers.
                postDelayed(1000L) { requestRefresh() }
            }

            // Load-more waits half a second and requests the next page with the cursor from
            // loadNextPage; it is skipped while another load is running.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500L) {
                    loadNextPage {
                        mPresenter.loadOrderList(
                                "web/order-srv/v1/Order/AggregationList", orderListReq
                        )
                    }
                }
            }
        })
    }

    /**
     * The first tap after a reload fetches statistics; later taps just expand the panel with the
     * values already shown.
     */
    private fun onStatisticsToggle() {
        if (firstLoad) {
            loadStatistics()
        } else {
            showStatisticsUnfolded()
        }
    }

    /**
     * Requests statistics for the whole filter: the copy clears limit and after, so totals cover
     * every matching order, not just the loaded page.
     */
    private fun loadStatistics() {
        showLoadingDefault()
        // Cleared before the request so repeated taps during loading only expand the panel instead
        // of starting another fetch.
        firstLoad = false
        val req = orderListReq.copyDeep().apply {
            this.limit = null
            this.after = null
        }
        OrderCenterRepository.getOrderStatistics(
            req
        ).subscribeWithLifecycleBinding(
            object : SimpleObserver<OrderStatisticsResult>() {
                override fun onNext(t: OrderStatisticsResult) {
                    hideLoading()

                    showStatisticsUnfolded()

                    tvDebitAmount.text = t.debitAmount.doubleToPlainString()
                    tvOrderAmount.text = t.orderAmount.doubleToPlainString()
                    tvGoodsAmount.text = t.goodsAmount.doubleToPlainString()
                    tvOfferAmount.text = t.offerAmount.doubleToPlainString()
                    tvReceiptAmount.text = t.receiptAmount.doubleToPlainString()
                    tvBaseUnitNumbers.text = t.baseUnitNumbers.doubleToPlainString()
                    tvGoodsKinds.text = t.goodsKinds.toString()
                }

                // Resets firstLoad so the next tap tries the fetch again instead of expanding an
                // empty panel.
                override fun onError(e: Throwable) {
                    hideLoading()
                    firstLoad = true
                    ErrorUtils.showError(e)
                }
            }
        )
    }

    private fun resetFirstLoad() {
        firstLoad = true
        refreshStatisticsVisibility()
    }

    private fun showStatisticsUnfolded() {
        layoutStatisticsUnfold.visibility = View.VISIBLE
        layoutStatisticsPackUp.visibility = View.GONE
    }

    /**
     * Creates the reload stream, joins the order bus, sets up the list and wires the batch-mode
     * controls.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        // Every requestRefresh emits into this stream; throttleFirst keeps only the first emission
        // in each 500ms window, so a filter change and a date check arriving 200ms apart trigger
        // one reload. The subscription lasts until ON_DESTROY.
        Observable.create<Int> { emitter ->
            statusEmitter = emitter
        }
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .to(
                        autoDisposable<Int>(
                                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                        )
                )
                .subscribe { reloadOrderList() }


        subscribeOrderRefresh()

        //初始化加载列表
        initRecyclerView()

        // Hides both statistics views when the user lacks the statistics authorization.
        if (!AuthorizationRepository.hasElementAuthorization(
                        AuthorizationPages.orderListPage.pageName,
                        AuthorizationPages.orderListPage.Elements.statistics
                )) {
            layoutStatisticsUnfold.visibility = View.GONE
            layoutStatisticsPackUp.visibility = View.GONE
        }
        cancelButton?.setOnClickListener {
            clearBatchMode()
        }
        // Applies the check-all box to every loaded row, stopping at 500 selected rows. With 520
        // unchecked rows, the first 500 are checked, then the loop sees 500 selected before the
        // 501st, shows the limit dialog and leaves the last 20 unchecked. Unchecking never hits
        // the limit, so every row is cleared.
        checkBoxCheckAll?.setOnClickListener {
            orderListAdapter?.data?.let { data ->
                for (item in data) {
                    if (selectedCount() >= 500 && checkBoxCheckAll?.isChecked == true) {
                        showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                        break
                    }
                    item.isCheck = checkBoxCheckAll?.isChecked == true
                }
            }
            orderListAdapter?.notifyDataSetChanged()
            updateSelectedCount()
        }
        // Opens the operation dialog only when at least one row is checked; the count is checked
        // again inside the dialog because the selection can change while it is open.
        btnOption?.setOnClickListener {
            if (selectedCount() <= 0) {
                ToastUtils.showMessage(getString(R.string.please_select_order))
                return@setOnClickListener
            }

            goodsOperateDialog =
                    GoodsOperateDialogFragment.newInstance(OperateDataList(operateList))
                            .withListener(object :
                                    GoodsOperateDialogFragment.OperateItemListener {
                                override fun onItemClick(item: GoodsOperateBean, position: Int) {
                                    if (selectedCount() <= 0) {
                                        ToastUtils.showMessage(getString(R.string.please_select_order))
                                        return
                                    }

                                    // For the batch out-stock entry, after confirmation, the ids
                                    // of all checked loaded rows are sent; on success batch mode
                                    // is left and status polling starts.
                                    if (item.id == 0) {
                                        val confirmToBatchOutStock =
                                                getString(R.string.sure_to_batch_out_stock)
                                        showTipDialog(confirmToBatchOutStock) {
                                            showLoadingDefault(true, true, "提交中")
                                            val checkedData = this@OrderListFragment.orderListAdapter?.data?.filter {
                                                it.isCheck
                                            }
                                            OrderCenterRepository.batchOutStock(BatchOutStockRequest().apply { checkedData?.forEach { orderIds.add(it.orderId.toString()) } })
                                                    .subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                                                        override fun onError(e: Throwable) {
                                                            this@OrderListFragment.hideLoading()
                                                            ErrorUtils.showError(e)
                                                        }

                                                        override fun onNext(t: Any) {
                                                            this@OrderListFragment.clearBatchMode()
                                                            this@OrderListFragment.startPollingStockStatus()
                                                            this@OrderListFragment.hideLoading()
                                                        }
                                                    })
                                        }
                                    }

                                    // The operation dialog closes after any item tap; the confirm
                                    // dialog and the request continue on their own.
                                    goodsOperateDialog?.dismiss()
                                }
                            })

            goodsOperateDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
        }
    }

    /**
     * Leaves batch mode: restores the filter summary with totalCount, hides the bar, unchecks
     * every row, hides checkboxes and removes the bottom padding added by showBatchMode.
     */
    private fun clearBatchMode() {
        checkBoxCheckAll?.isChecked = false
        showFilterTips(buildFilterTips(orderListReq, totalCount.toInt(), {
            resetFilterCallback()
        }))
        fragmentBottomLayout?.setVisibleOrGone(false)
        orderListAdapter?.data?.forEach { it.isCheck = false }
        orderListAdapter?.showCheckBox = false
        orderListAdapter?.notifyDataSetChanged()
        recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                0
        )
    }

    /**
     * Replaces the filter and reloads. The default argument is a new request with no quick time
     * tag and no custom time, so calling it with no arguments clears the filter. The stored
     * request is another deep copy, so later paging does not change the caller's object.
     */
    fun applyFilter(req: OrderListReq = OrderListReq().copyDeep().apply {
        quickTimeTagId = null
        customTime = null
    }) {
        quickTimeTagId = req.quickTimeTagId
        orderListReq = req.copyDeep()
        requestRefresh()
    }

    /**
     * Every reload request goes through here; it does nothing until restoreState has created the
     * emitter.
     */
    private fun requestRefresh() {
        statusEmitter?.onNext(1)
    }

    private fun updateSelectedCount() {
        showFilterTips(CommonFilterTipsBean("已选：", selectedCount().toString()))
    }

    /**
     * Sets up auto load-more, the refresh and loading views, a vertical layout, swipe menus and a
     * new adapter, then routes row taps either to selection or to the detail screen.
     */
    private fun initRecyclerView() {
        refreshLayout.setAutoLoadMore(true)
        val headerView = CommonRefreshView(context)
        refreshLayout.setHeaderView(headerView)
        val bottomView = CommonLoadingView(context)
        refreshLayout.setBottomView(bottomView)

        val layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
        )
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(createItemDecoration())
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(onItemMenuClickListener)

        orderListAdapter = OrderListAdapter().apply {
            // setPreLoadNumber(1) is called on the new adapter before it is attached to the list.
            setPreLoadNumber(1)
        }
        recyclerView.adapter = orderListAdapter
        showEmptyView()

        // In batch mode a tap toggles the row, limited to 500 checked rows; outside batch mode it
        // opens the order detail for a result.
        orderListAdapter?.setOnItemClickListener { adapter, view, position ->
            if (isBatchMode()) {
                val item = mItemList[position]
                // The limit only blocks checking: with 500 selected, tapping an unchecked row
                // shows the dialog, while tapping a checked one still unchecks it.
                if (selectedCount() >= 500 && !item.isCheck) {
                    showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                    return@setOnItemClickListener
                }
                item.isCheck = !item.isCheck
                adapter.notifyDataSetChanged()
                // Unchecking any row also clears the check-all box, so its state never claims that
                // every row is selected.
                if (!item.isCheck) {
                    checkBoxCheckAll?.isChecked = false
                }
                updateSelectedCount()
            } else {
                // isClickAllowed gates the tap so repeated taps do not open several detail
                // screens.
                if (view.isClickAllowed()) {
                    val myRequestCode: Int = requestCode
                    startActivityForResult(
                            AnkoInternals.createIntent(
                                    requireActivity(), OrderDetailActivity::class.java,
                                    arrayOf(
                                            "ORDERID" to mItemList[position].orderId,
                                            "ORDERTYPE" to OrderDetailActivity.orderType
                                    )
                            ), myRequestCode
                    )
                }
            }
        }
    }

    /**
     * Counts checked rows by scanning the adapter's data each time; returns 0 when there is no
     * adapter or no data.
     */
    fun selectedCount(): Int {
        return orderListAdapter?.data?.filter {
            it.isCheck == true
        }?.size ?: 0
    }

    /**
     * Built once and cached, so later calls return the same decoration: a line in the theme line
     * color, as wide as the screen, with a 10dp size value.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            val screenW =
                    DisplayUtils.getScreenMetrics()[0].toInt()
            itemDecoration = DefaultItemDecoration(
                    ContextCompat.getColor(
                            BaseApplication.context,
                            com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line
                    ), screenW,
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_10)
            )
        }
        return itemDecoration!!
    }


    /**
     * The adapter's own data list, not a copy; clearing or adding to it changes what the adapter
     * shows once it is notified.
     */
    private val mItemList: MutableList<OrderBean>
        get() = orderListAdapter?.data as MutableList<OrderBean>

    /**
     * Starts a next-page request only when no reload or page load is running, setting after to the
     * last page's endCursor.
     */
    private fun loadNextPage(method: () -> Unit) {
        if (!loadingMore && !refreshing) {
            loadingMore = true
            orderListReq.after = pageInfo?.endCursor
            method.invoke()
        }
    }

    /**
     * Stops the load-more animation and leaves load-more enabled only when the last page reported
     * hasNextPage; a missing pageInfo disables it.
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
     * Refreshes when the quick time tag now gives a different start time than the stored request,
     * for example when the app returns after the day has changed; without a tag nothing happens.
     */
    fun checkDateChange() {
        quickTimeTagId?.let {
            DateUtils.getIntervalByTag(it)?.let { interval ->
                if (interval.startTime != orderListReq.time?.startedAt) {
                    requestRefresh()
                }
            }
        }
    }


    override fun showFilterTips(filter: CommonFilterTipsBean) {
        filterTipsLayout.data = filter
    }

    /**
     * With fouce true, or when the list is empty, clears both busy flags and stops any running
     * animations, so a new reload is never blocked by a stuck page load. It then marks a refresh,
     * resets the cursor and runs the block with the reload flag.
     */
    protected fun loadData(fouce: Boolean = true, method: (Boolean) -> Unit) {
        val reload = mItemList.isEmpty() || fouce
        if (reload) {
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (!loadingMore && !refreshing) {
            refreshing = true
            orderListReq.after = ""
            method.invoke(reload)
        }
    }

    /**
     * Handles results for both reloads and page loads. pageInfo is always updated when present;
     * the rows are used only if a reload or page load is still in progress.
     */
    override fun onOrderListResult(path: String, result: OrderListInfo) {
        result.pageInfo?.let {
            pageInfo = it
        }
        // Only for a keyword search from a reload: a dataSource other than 2 posts an unavailable
        // event and shows the tip; a value of 2 posts an available event and hides it.
        if (!orderListReq.keyWord.isNullOrEmpty() && refreshing) {
            if (result.dataSource == null || result.dataSource != 2L) {
                Bus.post(SaleDataSourceStateEvent(false))
                layoutDataSourceUnavailableTips.visibility = View.VISIBLE
            } else {
                Bus.post(SaleDataSourceStateEvent(true))
                layoutDataSourceUnavailableTips.visibility = View.GONE
            }
        }
        // A reload result replaces the rows, records the total, updates load-more, clears
        // refreshing and shows the empty view when nothing came back; the UI work runs on the main
        // thread.
        if (refreshing) {
            totalCount = result.totalCount ?: 0
            activity?.runOnUiThread {
                mItemList.clear()
                result.list?.let { mItemList.addAll(it) }
                orderListAdapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                updateLoadMoreState(result)
                refreshing = false
                showEmptyView()
                checkAllItems(result)
            }
        } else if (loadingMore) {
            // A page result is appended to the existing rows and releases the loadingMore lock.
            activity?.runOnUiThread {
                result.list?.let { mItemList.addAll(it) }
                orderListAdapter?.notifyDataSetChanged()
                updateLoadMoreState(result)
                loadingMore = false
                checkAllItems(result)
            }
        }
    }

    /**
     * Keeps check-all in force for newly loaded rows, checking them until 500 rows are selected,
     * then updates the tip: the selected count in batch mode (posted 100ms later), otherwise the
     * filter summary with the total.
     */
    private fun checkAllItems(result: OrderListInfo) {
        if (checkBoxCheckAll?.isChecked == true) {
            if (fragmentBottomLayout?.isVisible == true) {
                result.list?.let { list ->
                    for (item in list) {
                        if (this.selectedCount() >= 500) {
                            this.showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                            break
                        }
                        item.isCheck = true
                    }
                }
                this.orderListAdapter?.notifyDataSetChanged()
            }
        }
        if (fragmentBottomLayout?.isVisible == true) {
            postDelayed(100L) { updateSelectedCount() }
        } else {
            showFilterTips(buildFilterTips(orderListReq, totalCount.toInt(), {
                resetFilterCallback()
            }))
        }
    }

    /**
     * Installs the empty view only when there are no rows; its retry action calls requestRefresh.
     */
    private fun showEmptyView() {
        if (mItemList.isEmpty()) {
            activity?.run {
                orderListAdapter?.let {
                    it.showQuickAdapterEmptyView(
                        this,
                        R.drawable.defaultpage_image_zwdd_o,
                        "暂无订单",
                        true
                    ) { requestRefresh() }
                }
            }
        }
    }

    /**
     * When the detail screen returns an updated "ORDERBEAN", the row with the same orderId is
     * replaced in place; if no row matches, the list is only redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            val bean = data?.getSerializableExtra("ORDERBEAN") as OrderBean?
            if (bean != null) {
                val index = mItemList.indexOfFirst { it.orderId == bean.orderId }
                if (index != -1) {
                    mItemList[index] = bean
                }
                orderListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The print helper needs an activity, so it is created here and released in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        printHelper = PrintHelper(activity!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        printHelper?.release()
    }

    /**
     * If the aggregation list request fails, both busy flags and the animations are cleared so the
     * next refresh or page load can start; the base class still handles the error.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        if (path == "web/order-srv/v1/Order/AggregationList") {
            refreshing = false
            loadingMore = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            showEmptyView()
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Dropping the bus subscriptions with the view and clearing busSubscribed lets
     * subscribeOrderRefresh subscribe again when the view is rebuilt.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Bus.removeSubscriptions(this)
        busSubscribed = false
    }

    /**
     * Reloads the list on each OrderRefreshEvent whose module_type is the sales order key; other
     * modules' events are ignored.
     */
    private fun subscribeOrderRefresh() {
        if (busSubscribed) {
            return
        }

        val disposable = Bus.getBus()
                .ofType(OrderRefreshEvent::class.java)
                .subscribe {
                    if (it.module_type != OrderType.sales.key) {
                        return@subscribe
                    }
                    requestRefresh()
                }
        disposable.addToBus(this)
        busSubscribed = true
    }

    /**
     * Polls the batch job status at most 40 times, first after 1s then every 5s, so polling ends
     * after about 1000 + 39 × 5000 = 196000 ms unless a completed status disposes it earlier.
     */
    private fun startPollingStockStatus() {
        val count = 40

        // A var captured by the subscribe lambda: it is assigned before the first emission
        // arrives, so updateBatchStockStatus can dispose the polling once the job completes.
        var disposable: Disposable? = null
        disposable =
                Observable.interval(1000, 5000, TimeUnit.MILLISECONDS)
                        .take(count.toLong())
                        .flatMap {
                            OrderCenterRepository.getBatchDoStockStatus(
                                    BatchOutStockRequest.ORDER_TYPE_SALE
                            )
                        }
                        .observeOn(AndroidSchedulers.mainThread())

                        .doFinally {
                            // doFinally runs whether polling completes, fails or is disposed, so
                            // the floating window always hides 1.5s later and the list reloads to
                            // show the new stock state.
                            getMHandler().postDelayed({
                                dismissFloatWindow()
                            }, 1500)

                            this.requestRefresh()
                        }
                        .to(
                                autoDisposable<BatchDoStockStatus>(
                                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                                )
                        )
                        .subscribe({
                            updateBatchStockStatus(it, disposable)
                        }, {
                            ErrorUtils.showError(it)
                        })

        // Called once right away with an all-zero status so the floating window is shown before
        // the first poll returns.
        updateBatchStockStatus(
                BatchDoStockStatus(
                        0,
                        0,
                        0,
                        0
                ), disposable
        )
    }

    fun dismissFloatWindow() {
        FloatWindow.get()?.hide()
    }

    /**
     * Shows the floating window if it is hidden and writes the job state into it. The window view
     * must be a LinearLayout with a ProgressBar at index 0 and a TextView at index 1; any other
     * view is left unchanged.
     */
    private fun updateBatchStockStatus(
            batchDoStockStatus: BatchDoStockStatus,
            disposable: Disposable?
    ) {

        (if (FloatWindow.get() != null) {

            if (FloatWindow.get()?.isShowing() == false) {
                FloatWindow.get()?.show()
            }
            FloatWindow.get()?.getView()
        } else null)?.let { view ->

            if (view !is LinearLayout) return

            val progress = view.getChildAt(0) as ProgressBar
            val message = view.getChildAt(1) as TextView

            // Not-started and running states show the spinner and the in-progress text; a
            // completed state stops the polling and shows the counts with a check icon. Other
            // states change nothing.
            when (batchDoStockStatus.jobStatus) {
                BatchDoStockStatus.JOB_STATUS_NOT_STARTED, BatchDoStockStatus.JOB_STATUS_ON_THE_WAY -> {
                    progress.setVisibleOrGone(true)
                    message.text = resources.getString(R.string.in_process_of_out_stock)
                    message.setCompoundDrawables(null,null,null,null)
                    message.compoundDrawablePadding = 0
                }
                BatchDoStockStatus.JOB_STATUS_COMPLETED -> {
                    progress.setVisibleOrGone(false)
                    disposable?.dispose()
                    // The failure count is shown only when failedNum > 0: successNum 8 and
                    // failedNum 2 use the success-and-fail text with "8" and 2, while 10 and 0 use
                    // the success-only text with "10".
                    message.text =
                            if (batchDoStockStatus.failedNum > 0) {
                                String.format(
                                        resources.getString(R.string.out_stock_success_and_fail),
                                        batchDoStockStatus.successNum.toString(),
                                        batchDoStockStatus.failedNum
                                )
                            } else {
                                String.format(
                                        resources.getString(R.string.out_stock_success),
                                        batchDoStockStatus.successNum.toString()
                                )
                            }

                    val drawable = resources.getDrawable(R.drawable.ic_check)
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set from the drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    message.setCompoundDrawables(drawable,null,null,null)
                    message.compoundDrawablePadding = 16
                }

            }
        }
    }

}
