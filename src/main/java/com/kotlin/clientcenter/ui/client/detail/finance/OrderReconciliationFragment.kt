/*
 * Shows one client's order reconciliation statement as a paged list with totals, and lets the user
 * filter it by time, sort it and export it to a file. initData reads the client id, starts with
 * the current month, wires the time filter popup and listens on the bus for filter and sort
 * changes; each change sets isFirstPage and calls requestList. requestList builds its request from
 * the shared fields startTime, endTime, sortType and currentPage, then replaces or appends rows
 * and refreshes the label and totals. An export starts a server task, polls the task list until a
 * file URL appears, downloads the file and offers to open or share it.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.graphics.Color
import com.kotlin.base.ext.showFragmentToast
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.ResultCallback
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.fragment.BaseLoadingFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileOpenUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.OrderReconciliationRvAdapter
import com.kotlin.elritor.data.protocol.bus.FinanceFilterEvent
import com.kotlin.elritor.data.protocol.request.ExportOrderReconciliationRequest
import com.kotlin.elritor.data.protocol.request.GetOrderReconciliationRequest
import com.kotlin.elritor.data.protocol.request.SearchTime
import com.kotlin.elritor.data.protocol.request.SorterBean
import com.kotlin.elritor.data.protocol.response.ExportOrderReconciliationResult
import com.kotlin.elritor.data.protocol.response.OrderReconciliationItem
import com.kotlin.elritor.data.protocol.response.OrderReconciliationResult
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.kotlin.clientcenter.ui.client.detail.finance.base.CustomFinanceFilterPopupView
import com.kotlin.clientcenter.ui.client.home.dialog.StatementSortPopup
import com.kotlin.goodscenter.ui.home.ReconciliationDownloadDialogFragment
import com.kotlin.altaria.data.protocol.TaskListResultItem
import com.kotlin.altaria.data.respository.PrintExportRepository
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.interfaces.SimpleCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import sharing.WxShareManager

/**
 *@描述 客户详情-订单对账单
 */
class OrderReconciliationFragment: BaseLoadingFragment(){

    /**
     * Stays -1 until initData reads it from the arguments. It is sent as clientId in list requests
     * and, as a string, in export requests.
     */
    var clientUserId:Long = -1

    companion object{
        @JvmStatic
        fun newInstance(clientUserId: Long): OrderReconciliationFragment {
            val args = Bundle()
            args.putLong("CLIENT_USER_ID",clientUserId)
            val fragment =
                OrderReconciliationFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * rv
     */
    private lateinit var rv:RecyclerView

    /**
     * 时间筛选按钮
     */
    private lateinit var tvTime:TextView
    /**
     * 自定义时间筛选布局
     */
    private lateinit var layoutCustomTime: LinearLayout
    /**
     * 自定义开始时间
     */
    private lateinit var tv_start_time:TextView
    /**
     * 自定义结束时间
     */
    private lateinit var tv_end_time: TextView
    /**
     * 顶部布局
     */
    private lateinit var layoutTop: RelativeLayout

    /**
     * 排序
     */
    private lateinit var imgViewSort:ImageView

    /**
     * 应收账款
     */
    private lateinit var tvAllReceivables:AppCompatTextView
    /**
     * 累计收款
     */
    private lateinit var tvAllProceeds:AppCompatTextView
    /**
     * 累计欠款
     */
    private lateinit var tvAllDebt:AppCompatTextView
    /**
     * 当前欠款
     */
    private lateinit var tvCurrentDebt:AppCompatTextView
    private lateinit var layoutBottomRight:LinearLayout
    private lateinit var refreshLayout: TwinklingRefreshLayout
    //是否第一页
    var isFirstPage = true
    //单据筛选开始时间
    var startTime: String? = null
    //单据筛选结束时间
    var endTime: String? = null
//yestaday week year month today quarter
    var timeTag: String? = null
    var customTime: Boolean? = false//是否使用了自定义时间


    /**
     * Created on the first showSortPopup call and then reused. The SortItemBean handler acts only
     * while this popup is showing.
     */
    var sortPopup: StatementSortPopup? = null
    //排序方式(1：升序，2：降序)
    var sortType = 1

    /**
     * 当前页码
     */
    var currentPage = 1


    /**
     * adapter
     */
    var adapter: OrderReconciliationRvAdapter = OrderReconciliationRvAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_reconciliation
    }


    /**
     * Reads the arguments before building the request, because userId is taken from clientUserId.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        arguments?.let {
            clientUserId = it.getLong("CLIENT_USER_ID", -1)
        }

        // The first load covers this month with tag "month". The same range is passed to
        // bindTimeViews, so the popup opens already showing what the list shows.
        var monthInterval = DateUtils.getMonthInterval()
        val commonFinanceListReq = CommonFinanceListReq()
        commonFinanceListReq.userId = clientUserId
        commonFinanceListReq.isCustomTime = false
        commonFinanceListReq.quickTimeTagId = "month"
        commonFinanceListReq.startCreateAt = monthInterval.startTime
        commonFinanceListReq.endCreateAt = monthInterval.endTime
        bindTimeViews(commonFinanceListReq)
        startTime = monthInterval.startTime
        endTime = monthInterval.endTime
        timeTag = "month"
        // Both subscriptions are registered under this fragment and removed in onDestroy. The
        // isUserVisible check lets only the visible fragment react to a broadcast event.
        Bus.observe<FinanceFilterEvent>()
            .subscribe {
                if(isUserVisible()){
                    // Only filter events sent by CustomFinanceFilterPopupView are handled. The
                    // event replaces the range, tag and custom flag, then reloads from page 1.
                    if(it.from == "CustomFinanceFilterPopupView"){
                        //对账单
                        val commonFinanceListReq = it.commonFinanceListReq
                        startTime = commonFinanceListReq.startCreateAt
                        endTime = commonFinanceListReq.endCreateAt
                        timeTag = commonFinanceListReq.quickTimeTagId
                        customTime = commonFinanceListReq.isCustomTime
                        isFirstPage = true
                        requestList()
                    }
                }
            }.addToBus(this)
        // A sort event is used only if all of these hold: the module type is sales, the group id
        // is "order_client_sort", and this fragment's popup is showing.
        Bus.observe<SortItemBean>()
            .subscribe{
                if(it.module_type == OrderType.sales.key ){
                    if(isUserVisible()){
                        if (sortPopup != null) {
                            if (sortPopup!!.isShowing() && it.groupId == "order_client_sort") {
                                sortPopup!!.dismiss()
                                // Up selected gives 1 (ascending). Down selected, or neither flag
                                // set, gives 2. For example, both flags false gives sortType 2.
                                sortType = if (it!!.sortUpSelect) {
                                    1
                                } else if (it!!.sortDownSelect) {
                                    2
                                } else {
                                    2
                                }
                                // Reloads from page 1, because the new order changes which rows
                                // belong on each page.
                                isFirstPage = true
                                requestList()
                            }
                        }
                    }
                }
            }.addToBus(this)
    }
    /**
     * Uses rv, refreshLayout and imgViewSort, so initViews must already have assigned these
     * lateinit fields.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        //刷新加载控件通用设置
        refreshLayout.setupCommonViews()
        rv.layoutManager = LinearLayoutManager(BaseApplication.context)
        rv.adapter = adapter
        // Each row is separated by a 1dp line in a light grey.
        rv.addItemDecoration(
            RecyclerViewDivider(
                BaseApplication.context, LinearLayoutManager.VERTICAL,
                DisplayUtils.getDimensionPixels(BaseApplication.context, R.dimen.dp_1),
                Color.parseColor("#EFEFEF")
            )
        )

        // Pull to refresh restarts at page 1. Load more asks for the page after currentPage.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                isFirstPage = true
                requestList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                isFirstPage = false
                requestList()
            }
        })
        imgViewSort.setOnClickListener {
            showSortPopup(imgViewSort)
        }
        // The empty view has a retry action that reloads the first page.
        adapter!!.showQuickAdapterEmptyView(
           context!!,
            R.drawable.defaultpage_image_zwsj_h, "暂无数据"
        ) {
            isFirstPage = true
            requestList()
        }
        // A tap opens the order detail route. The string orderId is parsed to Long, and -1 is sent
        // when it is null or not numeric. The order type is fixed at 1.
        adapter.setOnItemClickListener { _, _, position ->
            val item: OrderReconciliationItem? = adapter.getItem(position)
            ARouter.getInstance().build("/orderCenter/activity/order_detail")
                .withLong("ORDERID", item?.orderId?.toLongOrNull() ?: -1L)
                .withInt(
                    "ORDERTYPE",
                    1

                ).navigation()
        }
    }
    /**
     * Must run before initData and restoreState, since both touch these lateinit views. Reading
     * one too early throws UninitializedPropertyAccessException.
     */
    override fun initViews(view: View) {
        tvCurrentDebt = view.findViewById(R.id.tvCurrentDebt)
        imgViewSort = view.findViewById(R.id.imgViewSort)
        tvTime = view.findViewById(R.id.tvTime)
        tv_start_time = view.findViewById(R.id.tv_start_time)
        tv_end_time = view.findViewById(R.id.tv_end_time)
        layoutCustomTime = view.findViewById(R.id.layoutCustomTime)
        layoutTop = view.findViewById(R.id.layoutTop)
        rv = view.findViewById(R.id.rv)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        tvAllReceivables = view.findViewById(R.id.tvAllReceivables)
        tvAllProceeds = view.findViewById(R.id.tvAllProceeds)
        tvAllDebt = view.findViewById(R.id.tvAllDebt)
        layoutBottomRight = view.findViewById(R.id.layoutBottomRight)

    }
    /**
     * The first call builds the popup with the current sortType. Later calls push sortType through
     * updateOrderBy, so the popup shows the order that is in effect.
     */
    fun showSortPopup(view: View){
        if (sortPopup == null) {
            sortPopup = StatementSortPopup(
                context!!, sortType
            )
            sortPopup!!.setAlignBackground(true)
        } else {
            sortPopup!!.updateOrderBy(sortType)
        }

        sortPopup!!.showPopupWindow(view)

    }
    /**
     * The first load uses the state set up in initData: isFirstPage true, this month and ascending
     * order.
     */
    override fun loadAsyncData() {
        super.loadAsyncData()

        requestList()

    }

    /**
     * Removes the subscriptions added with addToBus(this), so bus handlers no longer touch this
     * fragment's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    /**
     * Offers two export choices in a dialog. It needs fragmentManager, so the fragment must be
     * attached when this is called.
     */
    fun showDownloadDialog(){
        val fragment = ReconciliationDownloadDialogFragment()
        fragment.callback = (object : ReconciliationDownloadDialogFragment.DownloadListener2 {
            // onDownloadWithoutDetail runs exportReconciliationFile, and onDownloadWithDetail runs
            // exportReconciliation. Each dismisses the dialog first.
            override fun onDownloadWithoutDetail() {
                fragment.dismiss()
                exportReconciliationFile()
            }

            override fun onDownloadWithDetail() {
                fragment.dismiss()
                exportReconciliation()
            }
        })
        fragment.show(fragmentManager!!, "ReconciliationDownloadDialogFragment")

    }


    /**
     * Registers WxShareManager with the application context. It runs after a successful download,
     * before the dialog offers sharing.
     */
    private fun clearDownloadCache(){
        WxShareManager.register(BaseApplication.context)
    }
    /**
     * 绑定时间筛选
     */
    private fun bindTimeViews(commonFinanceListReq: CommonFinanceListReq?) {
        // Builds one filter popup, anchored below layoutTop with a shadow background, and passes
        // it the request under "COMMONFINANCELISTREQ". The popup reports its choice through a
        // FinanceFilterEvent that initData handles.
        var popupView: CustomFinanceFilterPopupView? = null
        if (popupView == null) {
            popupView = XPopup.Builder(context!!)
                .atView(layoutTop)
                .hasShadowBg(true)
                .setPopupCallback(OrderReconciliationPopupListener())
                .asCustom(
                    CustomFinanceFilterPopupView(
                        context!!,
                        Bundle().apply {
                            // Passes a deep copy, so edits made inside the popup do not change the
                            // caller's request. A null request is passed on as null.
                            putSerializable(
                                "COMMONFINANCELISTREQ",
                                if (commonFinanceListReq == null) null else commonFinanceListReq.copyDeep()
                            )

                        })
                ) as CustomFinanceFilterPopupView
        }
        // requestList shows either tvTime or layoutCustomTime, depending on customTime. Both open
        // the same popup.
        tvTime.setOnClickListener {
            popupView?.show()

        }
        layoutCustomTime.setOnClickListener {
            popupView?.show()
        }
    }


    /**
     * 列表接口
     */
    private fun requestList() {
        // Works out the page to request. For a first page, currentPage resets to 1 and 1 is
        // requested. Otherwise it asks for currentPage + 1, so with currentPage 3 it requests page
        // 4.
        var page = 1
        if (isFirstPage) {
            currentPage = 1
            page = currentPage
        } else {
            page = currentPage + 1
        }
        showLoading(true)
        ElriTorRepository.getOrderReconciliation(
                GetOrderReconciliationRequest().apply {
                    clientId = clientUserId
                    time = SearchTime().apply {
                        startedAt = startTime
                        endedAt = endTime
                    }
                    // The sort value is 1 or 2, as set by the sort event handler.
                    sorter = SorterBean(sortType)
                    this.page = page
                }
            ).subscribeWithLifecycleBinding(object : SimpleObserver<OrderReconciliationResult>() {
                override fun onNext(result: OrderReconciliationResult) {
                    hideLoading()
                    // currentPage changes only on success. A failed load-more leaves it at 3, so
                    // the next attempt asks for page 4 again.
                    currentPage = page
                    // Custom ranges show their raw start and end strings. Quick ranges show the
                    // label from getTimeTagLabel.
                    if(customTime == true){
                        layoutCustomTime.visibility = View.VISIBLE
                        tvTime.visibility = View.GONE
                        tv_start_time.text = startTime
                        tv_end_time.text = endTime
                    }else{
                        layoutCustomTime.visibility = View.GONE
                        tvTime.visibility = View.VISIBLE
                        tvTime.text = getTimeTagLabel()
                    }
                    if (isFirstPage) {
                        // Each row is the dataMap of an entry. A null dataMapList becomes an empty
                        // list, which brings up the empty view.
                        adapter.setNewData(result.dataMapList?.map { it.dataMap } ?: arrayListOf())
                        // Totals are refreshed only with the first page. Both debt fields show
                        // totalDebitAmount.
                        tvCurrentDebt.text = result.totalDebitAmount
                        tvAllDebt.text = result.totalDebitAmount
                        tvAllReceivables.text = result.totalOrderAmount
                        tvAllProceeds.text = result.totalReceiptAmount
                    } else {
                        adapter.addData(result.dataMapList?.map { it.dataMap } ?: arrayListOf())
                    }
                    // A hasNextPage of 0 turns load-more off. Any other value turns it on.
                    if (result.hasNextPage == 0) {
                        refreshLayout.setEnableLoadmore(false)
                    } else {
                        refreshLayout.setEnableLoadmore(true)
                    }
                    // Both indicators are finished whichever gesture started the request, so the
                    // active one always stops.
                    refreshLayout.finishRefreshing()
                    refreshLayout.finishLoadmore()
                }

                // On error, currentPage and the shown rows are left unchanged. The error is
                // reported through ErrorUtils.
                override fun onError(e: Throwable) {
                    hideLoading()
                    refreshLayout.finishRefreshing()
                    refreshLayout.finishLoadmore()
                    ErrorUtils.showError(e)
                }
            },this
        )
    }



    /**
     * The loading view stays up through polling and download. It is hidden on each end path: no
     * file, error, download success or download failure.
     */
    private fun handleExportTask(observable: Observable<ExportOrderReconciliationResult>){
        showLoading(true)
        val pollingObservable = observable
            .flatMap { result -> pollExportTask(result) }
        pollingObservable.subscribeWithLifecycleBinding(
            object : SimpleObserver<TaskListResultItem>() {
                override fun onNext(result: TaskListResultItem) {
                    // Polling already required a non-empty first file, so this branch guards
                    // against an item whose files list is null or empty.
                    if (result.files.isNullOrEmpty()) {
                        hideLoading()
                        this@OrderReconciliationFragment.showFragmentToast("下载不成功\n请重试")
                    } else {
                        downloadExportFile(result)
                    }
                }

                override fun onError(throwable: Throwable) {
                    hideLoading()
                    // A TimeoutException means no finished file appeared within the 15 polls, and
                    // it shows the retry toast. Other errors go through ErrorUtils.
                    if (throwable is TimeoutException) {
                        this@OrderReconciliationFragment.showFragmentToast("下载不成功\n请重试")
                    } else {
                        ErrorUtils.showError(throwable)
                    }
                }
            },
            this
        )
    }

    // 轮询任务列表，直到该导出任务完成并生成文件
    private fun pollExportTask(result:ExportOrderReconciliationResult):ObservableSource<TaskListResultItem> = Observable.interval(
        500L,
        2000L,
        TimeUnit.MILLISECONDS
    ).take(15L)
        .flatMap { fetchTaskList(it) }
        .filter { list -> hasDownloadFile(result, list) }
        .take(1L)
        .map { list -> findTaskItem(result, list) }
        .switchIfEmpty(Observable.error(TimeoutException()))

    /**
     * The tick value is not used. Each tick fetches the whole task list.
     */
    private fun fetchTaskList(
        tick: Long
    ): ObservableSource<List<TaskListResultItem>?> = PrintExportRepository.getTaskList()

    /**
     * Finds the task whose taskId, parsed to Long, equals the export's taskId. That task must have
     * status TASK_STATUS_COMPLETE and a non-empty first file URL. A null list or no match gives
     * false. A non-numeric taskId makes toLong throw, which ends the stream through onError.
     */
    private fun hasDownloadFile(
        result: ExportOrderReconciliationResult,
        list: List<TaskListResultItem>?
    ): Boolean = list
        ?.firstOrNull { it.taskId?.toLong() == result.taskId }
        ?.takeIf { it.status == HttpBusinessConstant.TASK_STATUS_COMPLETE }
        ?.files?.firstOrNull().orEmpty().isNotEmpty()

    /**
     * Runs only on a list that has just passed hasDownloadFile for the same task, so the match
     * exists when !! is applied.
     */
    private fun findTaskItem(
        result: ExportOrderReconciliationResult,
        list: List<TaskListResultItem>?
    ): TaskListResultItem = list?.firstOrNull { it.taskId?.toLong() == result.taskId }!!


    /**
     * Downloads the first file URL of the task. Every failure path hides the loading view and
     * shows the same retry toast.
     */
    private fun downloadExportFile(task: TaskListResultItem){
        val downloadUrl = task.files?.firstOrNull().orEmpty()
        if (downloadUrl.isEmpty()) {
            hideLoading()
            this@OrderReconciliationFragment.showFragmentToast("下载不成功\n请重试")
            return
        }

        // Only a URL containing "http" is downloaded. Anything else goes to the retry toast in the
        // else branch.
        if (downloadUrl.contains("http")){
            // The suffix is the text after the last dot, with any query cut off. A URL ending in
            // report.xlsx?sig=1 gives "xlsx". A URL ending in a dot gives "" and falls back to
            // "xlsx". A URL with no dot keeps the whole string, because substringAfterLast returns
            // it unchanged.
            var suffix: String = downloadUrl.substringAfterLast(".")
            suffix = if (suffix.isEmpty()) "xlsx" else suffix.let { if (it.contains("?")) it.substringBefore("?") else it }
            // Takes the date part of createdAt, before the first space, and turns dashes into
            // underscores, so "YYYY-MM-DD hh:mm" becomes "YYYY_MM_DD". A null createdAt puts
            // "null" into the file name.
            val date = task.createdAt?.substringBefore(" ")?.replace("-", "_")


            // This relative path starts with "/" and is appended to localPath, here and when the
            // file is opened or shared.
            val downLoadLocalPath = "/" + task.name + "_" + date + "_" + task.taskId + "." + suffix
            // A null or empty result from findFile stops the download before anything is written.
            val localPath = FileUtils.findFile(downLoadLocalPath)
            if (localPath.isNullOrEmpty()) {
                hideLoading()
                this@OrderReconciliationFragment.showFragmentToast("下载不成功\n请重试")
                return
            }
            FileUtils.download(context!!, downloadUrl, localPath, downLoadLocalPath,object:ResultCallback{
                override fun onSuccess() {
                    hideLoading()
                    clearDownloadCache()
                    // In the success dialog, the cancel button (cancelString) opens the file and
                    // the confirm button (confirmString) shares it. Tapping outside closes it.
                    val dialog = RedTipDialog.create(context!!,
                        "下载成功",
                        "文件已下载到本地目录：$localPath$downLoadLocalPath",
                        callBack = object : RedTipDialog.ConfirmCallback {
                            override fun onCancel(dailog: RedTipDialog) {
                                try{
                                    FileOpenUtils.openFile(context!!, File(localPath + downLoadLocalPath))
                                }catch (e:Exception){
                                    Log.e("TAG","openFile",e)
                                    try {
                                        FileOpenUtils.openFileWithType(
                                            context!!,
                                            File(localPath + downLoadLocalPath),
                                            "*/*"
                                        )

                                    }catch (e:Exception){
                                        Log.e("TAG","openFile1",e)
                                        ToastUtils.showMessage("文件打开失败，您可以手动打开手机的文件管理应用查看文件")
                                    }

                                }

                            }

                            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                                // Shares the downloaded file through WxShareManager. This needs
                                // the fragment to still have an activity.
                                WxShareManager.shareLocalFile(activity!!,File(localPath + downLoadLocalPath))                            }

                        }, isTipType = true, confirmString = "微信分享", cancelString = "查看")
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setCancelable(true)
                    dialog.show()

                }

                override fun onFailure() {
                    hideLoading()
                    this@OrderReconciliationFragment.showFragmentToast("下载不成功\n请重试")
                }
            })

        } else {
            hideLoading()
            this@OrderReconciliationFragment.showFragmentToast("下载不成功\n请重试")
        }

    }

    /**
     * The detailed export uses the same client, sort and time range as the list, so the file
     * matches what is displayed, apart from paging.
     */
    private fun exportReconciliation(){
        handleExportTask(
            ElriTorRepository.exportOrderReconciliationDetails(
                ExportOrderReconciliationRequest().apply {
                    clientId = clientUserId.toString()
                    sorter = sortType
                    time = SearchTime().apply {
                        startedAt = startTime
                        endedAt = endTime
                    }
                }
            )
        )
    }

    /**
     * 导出对账单
     *
     */
    private fun exportReconciliationFile() {
        // Sends the same request fields as exportReconciliation, but to the summary export
        // endpoint. Polling and download are the same.
        handleExportTask(
            ElriTorRepository.exportOrderReconciliation(
                ExportOrderReconciliationRequest().apply {
                    clientId = clientUserId.toString()
                    sorter = sortType
                    time = SearchTime().apply {
                        startedAt = startTime
                        endedAt = endTime
                    }
                }
            )
        )
    }

    /**
     * Maps the quick-time tag to its label, using the tag spellings as they stand. A null or
     * unknown tag gives an empty string.
     */
    protected fun getTimeTagLabel(): String? {
        when (timeTag) {
            "yestaday" -> return "昨日"
            "week"-> return "本周"
            "year" -> return "本年"
            "month" -> return "本月"
            "today" -> return "今日"
            "quarter" -> return "本季"
            else -> {}
        }
        return ""
    }

    /**
     * Passed to the filter popup as its callback. It keeps SimpleCallback's defaults, and its
     * onSelect does nothing.
     */
    private class OrderReconciliationPopupListener: SimpleCallback(), OnSelectListener {
        override fun onSelect(
            position: Int,
            text: String?
        ) {
        }

    }
}
