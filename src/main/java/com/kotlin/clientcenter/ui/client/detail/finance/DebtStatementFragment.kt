/*
 * Shows one client's statement list for a chosen time range, with opening, closing and current
 * debt and receivable and received totals, in a paged, sortable list. initData sets the client id
 * and a default month range, builds the filter popup and subscribes to filter and sort events on
 * Bus. restoreState wires the list, pull-to-refresh and load-more, item clicks and the sort icon.
 * Every list load goes through loadStatements, which reads the shared fields startTime, endTime,
 * sortOrder and isRefresh. Filter and sort handlers change those fields and then reload from the
 * first page.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.doubleToCleanString
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.fragment.BaseLoadingFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.business.utils.formatCents
import com.kotlin.business.utils.parseCentsAsDouble
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.StatementRvAdapter
import com.kotlin.elritor.data.protocol.bus.FinanceFilterEvent
import com.kotlin.elritor.data.protocol.request.GetStatementOrderBillRequest
import com.kotlin.elritor.data.protocol.request.GetStatementRequest
import com.kotlin.elritor.data.protocol.response.GetStatementOrderBillResult
import com.kotlin.elritor.data.protocol.response.GetStatementResult
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.kotlin.clientcenter.ui.client.detail.finance.base.CustomFinanceFilterPopupView
import com.kotlin.clientcenter.ui.client.home.dialog.StatementSortPopup
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * 关联客户内对账单
 */
class DebtStatementFragment : BaseLoadingFragment() {

    /**
     * All view fields are lateinit and are assigned in initViews; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvStartTime: TextView
    private lateinit var tvTime: TextView
    private lateinit var imgViewSort: ImageView
    private lateinit var tvEndDebt: AppCompatTextView
    private lateinit var tvCurrentDebt: AppCompatTextView
    private lateinit var tvStartingDebt: AppCompatTextView
    private lateinit var tvAllProceeds: AppCompatTextView
    private lateinit var tvAllReceivables: AppCompatTextView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutTop: RelativeLayout
    private lateinit var layoutCustomTime: LinearLayout
    private lateinit var tvEndTime: TextView

    /**
     * Replaced in initData by the "CLIENT_USER_ID" argument, and sent as userId in both the
     * statement request and the order-bill request.
     */
    var clientUserId = -1L//客户ID
    /**
     * True makes the next load request offset 0, replace the list and rewrite the totals. False
     * requests from the current row count and appends.
     */
    var isRefresh = true
    /**
     * Its row count is both the paging offset and the value compared with the server count to
     * decide whether more pages exist.
     */
    var statementAdapter = StatementRvAdapter()

    /**
     * Range sent with every load. It starts as the month interval and is replaced by filter
     * events. openElectronicStatement needs both startTime and endTime to be non-null.
     */
    var startTime: String? = null
    var endTime: String? = null

    /**
     * Turned into the on-screen label by getQuickTimeLabel; initData sets it to "month".
     */
    var quickTimeTagId: String? = null

    //筛选
    var customTime: Boolean? = false //根据这个字段判断是哪种情况，如果是自定义时间，显示已选的时间段

    //排序
    var sortOrder = SORT_ASC //1时间升序 2时间降序
    /**
     * Created on first use in showSortPopup and reused afterwards. onSortEvent only acts while
     * this popup is showing.
     */
    var sortPopup: StatementSortPopup? = null

    companion object {

        const val SORT_ASC = 1//时间升序
        const val SORT_DESC = 2//时间降序

        /**
         * Stores the id under "CLIENT_USER_ID", the key initData reads back.
         */
        @JvmStatic
        fun newInstance(clientUserId: Long): DebtStatementFragment {
            val args = Bundle()
            args.putLong("CLIENT_USER_ID", clientUserId)
            val fragment = DebtStatementFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds one filter popup anchored below layoutTop and seeds it with copyDeep of the given
     * request. Both the quick-time label and the custom-range row open that same popup. The chosen
     * range is applied in onFinanceFilterEvent, which only accepts events whose from is
     * "CustomFinanceFilterPopupView".
     */
    private fun bindTimeClickListeners(initCommonFinanceListReq: CommonFinanceListReq?) {
        //筛选弹窗
        var pop: CustomFinanceFilterPopupView? = null
        if (pop == null) {
            pop = XPopup.Builder(context!!)
                .atView(layoutTop)
                .hasShadowBg(true)
                .setPopupCallback(object : SimpleCallback() {})
                .asCustom(
                    CustomFinanceFilterPopupView(context!!, Bundle().apply {
                        putSerializable("COMMONFINANCELISTREQ", initCommonFinanceListReq?.copyDeep())
                    })
                ) as CustomFinanceFilterPopupView
        }
        //时间
        tvTime.setOnClickListener { pop.show() }
        //自定义时间
        layoutCustomTime.setOnClickListener { pop.show() }
    }

    override fun getLayoutId(): Int = R.layout.fragment_statement1

    /**
     * clientUserId must be read before the default request is built, because that request copies
     * it into userId.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        arguments?.getLong("CLIENT_USER_ID", -1L)?.let {
            clientUserId = it
        }

        //获取月度时间
        with(DateUtils.getMonthInterval()) {
            CommonFinanceListReq().apply {
                userId = clientUserId
                isCustomTime = false
                quickTimeTagId = "month"
                startCreateAt = startTime
                endCreateAt = endTime
            }.let {
                bindTimeClickListeners(it)
                // Here this is the month interval object taken by with, not the fragment, so its
                // bounds are copied into the fragment's range fields.
                this@DebtStatementFragment.startTime = this.startTime
                this@DebtStatementFragment.endTime = this.endTime
                this@DebtStatementFragment.quickTimeTagId = "month"
            }
        }
        //筛选事件
        Bus.observe<FinanceFilterEvent>().subscribe {
            // Both subscriptions are registered against this through addToBus, and onDestroy
            // removes them with Bus.removeSubscriptions(this).
            onFinanceFilterEvent(it)
        }.addToBus(this)
        //排序事件
        Bus.observe<SortItemBean>().subscribe {
            onSortEvent(it)
        }.addToBus(this)
    }

    /**
     * Sort events are shared on Bus, so this one is used only when the fragment is visible, the
     * module is sales, its own popup is showing and the group is "order_client_sort".
     */
    private fun onSortEvent(bean: SortItemBean) {
        if (!isUserVisible()) return
        if (bean.module_type != OrderType.sales.key) {
            return
        }

        if (sortPopup?.isShowing() == true && bean.groupId == "order_client_sort") {
            sortPopup?.dismiss()
            // 1时间升序 2时间降序
            sortOrder = if (bean.sortUpSelect) SORT_ASC else if (bean.sortDownSelect) SORT_DESC else SORT_DESC
            // Up selected gives 1; down selected, or neither, gives 2. A new order restarts paging
            // at offset 0.
            isRefresh = true
            loadStatements()
        }
    }

    /**
     * Refresh loads with isRefresh true and load-more with false. Both use loadStatements, so the
     * offset comes from the adapter size.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        refreshLayout.setupCommonViews()
        recyclerView.apply {
            layoutManager = LinearLayoutManager(BaseApplication.context)
            adapter = statementAdapter
            addItemDecoration(
                RecyclerViewDivider(
                    BaseApplication.context,
                    LinearLayoutManager.VERTICAL,
                    DisplayUtils.getDimensionPixels(BaseApplication.context, R.dimen.dp_1),
                    Color.parseColor("#EFEFEF")
                )
            )
        }
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                isRefresh = true
                loadStatements()
            }

            // For example, with 40 rows shown the request uses offset 40.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                isRefresh = false
                loadStatements()
            }
        })
        // Rows open different screens depending on recordsType; see onStatementItemClick.
        statementAdapter.setOnItemClickListener { adapter, view, position ->
            onStatementItemClick(adapter, view, position)
        }
        //点击排序
        imgViewSort.setOnClickListener(::onSortIconClick)

        //设置空视图
        statementAdapter.showQuickAdapterEmptyView(context!!, R.drawable.defaultpage_image_zwsj_h, "暂无数据") {
            // Retrying from the empty view reloads from the first page.
            isRefresh = true
            loadStatements()
        }
    }

    /**
     * recordsType 1, 2, 3, 7, 9, 11 and 13 open order detail with orderId. 4 and 6 open
     * statement_fund with type 2, and 5 and 10 open it with type 1; both pass transId under the
     * key "clientUserId". Any other type does nothing.
     */
    private fun onStatementItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        statementAdapter.data[position].let {
            when (it.recordsType) {
                1, 2, 3, 7, 9, 11, 13 -> {//订单
                    ARouter.getInstance().build("/orderCenter/activity/order_detail")
                            .withLong("ORDERID", it.orderId)
                            .withInt("ORDERTYPE", 1)
                            .navigation()
                }
                4, 6 -> {
                    ARouter.getInstance().build("/main/home/statement_fund")
                            .withLong("clientUserId", it.transId)
                            .withInt("type", 2)
                            .navigation()
                }
                5, 10 -> {
                    ARouter.getInstance().build("/main/home/statement_fund")
                            .withLong("clientUserId", it.transId)
                            .withInt("type", 1)
                            .navigation()
                }
                else -> {}
            }
        }
    }

    /**
     * The first load relies on isRefresh starting as true, so it fetches from offset 0.
     */
    override fun loadAsyncData() {
        super.loadAsyncData()
        loadStatements()
    }

    /**
     * The request is built from the fields at call time, so callers must set range, order and
     * isRefresh before calling.
     */
    private fun loadStatements() {
        showLoading(true)
        ElriTorRepository.getStatement(GetStatementRequest().apply {
            userId = clientUserId
            offset = if (isRefresh) 0 else statementAdapter.data.size
            startCreateAt = startTime//开始时间
            endCreateAt = endTime//结束时间
            orderBy = sortOrder
        }).subscribeWithLifecycleBinding(object : SimpleObserver<GetStatementResult>() {
            override fun onNext(t: GetStatementResult) {
                hideLoading()

                //显示自定义时间
                if (customTime ==true) {
                    // The range display is updated only after a successful load, so a failed
                    // filter load leaves the previous label on screen.
                    layoutCustomTime.visibility = View.VISIBLE
                    tvTime.visibility = View.GONE
                    tvStartTime.text = startTime
                    tvEndTime.text = endTime
                } else {
                    layoutCustomTime.visibility = View.GONE
                    tvTime.visibility = View.VISIBLE
                    tvTime.text = getQuickTimeLabel()
                }
                if (isRefresh) {
                    // The summary totals come only with a refresh. Appended pages leave them as
                    // they are.
                    statementAdapter.setNewData(t.data)
                    with(t) {
                        tvStartingDebt.text = startTotalDebitAmount.formatCents()//期初借款余额
                        tvEndDebt.text = endTotalDebitAmount.formatCents()//期末借款余额
                        // Current debt is closing minus opening after both are parsed to doubles.
                        // For example, 12.5 closing and 8 opening gives 4.5 through
                        // doubleToCleanString.
                        tvCurrentDebt.text = endTotalDebitAmount.parseCentsAsDouble()
                            .subtractDoubles(startTotalDebitAmount.parseCentsAsDouble())
                            .doubleToCleanString()//当前借款余额
                        tvAllReceivables.text = totalOrderAmount.formatCents()//应收总额
                        tvAllProceeds.text = totalReceiptAmount.formatCents()//实收总额
                    }
                } else {
                    statementAdapter.addData(t.data)
                }
                // For example, with count 45 and 45 rows loaded, load-more is turned off; any
                // other size turns it back on.
                if (statementAdapter.data.size == t.count) {
                    refreshLayout.setEnableLoadmore(false)
                } else {
                    refreshLayout.setEnableLoadmore(true)
                }
                // Both finish calls run whichever gesture started the load, so neither spinner
                // stays active.
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
            }

            // On failure the current rows, totals and isRefresh stay as they were.
            override fun onError(e: Throwable) {
                hideLoading()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                ErrorUtils.showError(e)
            }
        }, this@DebtStatementFragment)
    }

    /**
     * 筛选返回
     */
    private fun onFinanceFilterEvent(event: FinanceFilterEvent) {
        // Every instance listening on Bus receives the event, so only the visible fragment applies
        // it.
        if (!isUserVisible()) return

        // Only events sent from CustomFinanceFilterPopupView change the range; other senders
        // are ignored.
        if (event.from == "CustomFinanceFilterPopupView") {
            // isCustomTime decides whether the next successful load shows the custom start and end
            // or the quick label.
            event.commonFinanceListReq.let {
                startTime = it.startCreateAt
                endTime = it.endCreateAt
                quickTimeTagId = it.quickTimeTagId
                customTime = it.isCustomTime
                isRefresh = true
                loadStatements()
            }
        }
    }

    /**
     * 快捷标签的文字
     */
    protected fun getQuickTimeLabel(): String? {
        // The tag must match these strings exactly as spelled, "yestaday" included. Any other
        // value gives an empty label.
        return when (quickTimeTagId) {// today yestaday week month
            "today" -> "今日"
            "yestaday" -> "昨日"
            "week" -> "本周"
            "month" -> "本月"
            "quarter" -> "本季"
            "year" -> "本年"
            else -> ""
        }
    }

    /**
     * 打开电子对账单页面
     */
    fun openElectronicStatement() {
        // Uses the current range with !!, so it throws if startTime or endTime is null.
        showLoading(true)
        ElriTorRepository.getStatementOrderBill(GetStatementOrderBillRequest(clientUserId, startTime!!, endTime!!))
            .subscribeWithLifecycleBinding(object : SimpleObserver<GetStatementOrderBillResult>() {

                override fun onNext(t: GetStatementOrderBillResult) {
                    hideLoading()
                    val intent =Intent()
                    // The activity is named by a string, so the class must exist in the app at run
                    // time.
                    intent.setClassName(this@DebtStatementFragment.activity!! ,"com.kotlin.ordercenter.ui.ElectronicStatementsActivity")
                    intent.putExtra("startTime",startTime)
                    intent.putExtra("endTime",endTime)
                    intent.putExtra("clientId",clientUserId)
                    // A null image list is sent as an empty list.
                    intent.putStringArrayListExtra("imageUrls",t.images as ArrayList<String>? ?: ArrayList())
                    startActivity(intent)

                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }
            }, this@DebtStatementFragment)
    }

    /**
     * 排序Pop
     */
    fun showSortPopup(view: View) {
        // The first call creates the popup with the current order. Later calls only push sortOrder
        // into the existing popup.
        if (sortPopup == null) {
            sortPopup = StatementSortPopup(context!!, sortOrder)
            sortPopup!!.setAlignBackground(true)
        } else {
            sortPopup?.updateOrderBy(sortOrder)
        }
        sortPopup?.showPopupWindow(view)
    }

    /**
     * Must run before restoreState and any load, since those use the lateinit views assigned here.
     */
    override fun initViews(view: View) {
        tvStartingDebt = view.findViewById(R.id.tvStartingDebt)//期初借款余额
        tvCurrentDebt = view.findViewById(R.id.tvCurrentDebt)//当前借款余额
        tvEndDebt = view.findViewById(R.id.tvEndDebt)//期末借款余额
        imgViewSort = view.findViewById(R.id.imgViewSort)//排序

        tvTime = view.findViewById(R.id.tvTime)
        //自定义时间
        tvStartTime = view.findViewById(R.id.tv_start_time)//开始时间
        tvEndTime = view.findViewById(R.id.tv_end_time)//结束时间
        layoutCustomTime = view.findViewById(R.id.layoutCustomTime)
        layoutTop = view.findViewById(R.id.layoutTop)

        recyclerView = view.findViewById(R.id.rv)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        tvAllReceivables = view.findViewById(R.id.tvAllReceivables)//应收总额
        tvAllProceeds = view.findViewById(R.id.tvAllProceeds)//实收总额

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the filter and sort subscriptions added in initData, so events stop reaching a
        // destroyed fragment.
        Bus.removeSubscriptions(this)
    }

    /**
     * 排序
     */
    private fun onSortIconClick(view: View) {
        // The popup is always anchored to imgViewSort, not to the view that was passed in.
        showSortPopup(imgViewSort)
    }


}
