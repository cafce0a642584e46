/*
 * Shows a paged list of inventory in/out records grouped under date headers, with pull-to-refresh,
 * automatic load-more, a right-side filter dialog and a summary line of the active filters. Every
 * request starts from the shared inventoryLogListReq, which the intent extra, the filter event bus
 * and resetFilter replace or edit; reloadListData and load-more send a deep copy of it without the
 * UI-only fields to the presenter. Results return through onCommonInventoryLogInfoListResult,
 * which rebuilds the rows and updates the paging cursor. The isRefreshing and isLoadMore flags
 * allow only one request at a time, and both the result and error callbacks clear them.
 */
package com.kotlin.goodscenter.ui.detail.inventory

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.entity.SectionEntity
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.inventory.InventoryLogBean
import com.kotlin.base.data.protocol.inventory.InventoryLogFilterType
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.inventory.InventoryLogListReq
import com.kotlin.base.data.protocol.inventory.copyDeep
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateRangeFormatter
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.InventoryListAdapter
import com.kotlin.goodscenter.data.protocol.InventorySection
import com.kotlin.goodscenter.data.protocol.event.InventoryAdjustFilterEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.create.scan.stock.HttpBusinessConstant
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

/**
 * 出入库记录
 */
class GoodsInventoryLogListActivity : BaseGoodsMvpActivity() {

    /**
     * Set by loadMore and cleared when the page arrives or the request fails; while set, a
     * non-forced refresh and any further load-more are skipped.
     */
    private var isLoadMore = false
    /**
     * Set by refreshData before the request goes out; it tells the result handler to replace the
     * list instead of appending to it.
     */
    private var isRefreshing = false
    /**
     * Paging cursor: the inventoryRecordId of the last log in the last group of the most recent
     * non-empty response, sent as lastId on load-more.
     */
    private var lastInventoryRecordId: Long?= null

    /**
     * Replaced as a whole by the filter dialog event and the intent extra; reloadListData and
     * load-more send only copies of it, so the UI-only fields stay here for the tips and the
     * dialog.
     */
    @Volatile
    var inventoryLogListReq = InventoryLogListReq()
    private val refreshLayout: TwinklingRefreshLayout by lazy { findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) }
    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val filterTipsLayout: CommonFilterTipsView by lazy { findViewById<CommonFilterTipsView>(R.id.filter_tips_layout) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private var itemDecoration: RecyclerView.ItemDecoration?=null


    /**
     * initRecyclerView replaces this instance before it is attached, so the instance created here
     * is never shown.
     */
    private var listAdapter:InventoryListAdapter?= InventoryListAdapter()

    // 读取时返回适配器当前持有的数据
    var sectionList:MutableList<SectionEntity<InventoryLogBean>> = arrayListOf()
        get() = this.listAdapter?.data as MutableList<SectionEntity<InventoryLogBean>>

    /**
     * 根据获取到的列表数据判断是否需要开启加载更多
     */
    private fun updateLoadMoreEnabled(list: List<InventoryLogInfo>?){
        // Both branches end the load-more animation. Paging stays on only while the last page held
        // at least one date group, so an empty page, or a null one as sent by no current caller,
        // turns auto load-more off.
        if ((list==null) || list.isEmpty() ) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        } else
        {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        }
    }

    /**
     * 初始化refreshview
     */
    private fun initRecyclerView(){
        // With auto load-more on, scrolling to the bottom fires onLoadMore without a pull gesture.
        refreshLayout.setAutoLoadMore(true)
        val headerView = CommonRefreshView(this)
        refreshLayout.setHeaderView(headerView)
        val bottomView = CommonLoadingView(this)
        refreshLayout.setBottomView(bottomView)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(getItemDecoration())
        // Replaces the adapter created at field init, so sectionList, which reads the adapter's
        // data, points at this adapter's list from here on.
        listAdapter = InventoryListAdapter()
        listAdapter?.openLoadAnimation(1)
        listAdapter?.setPreLoadNumber(1)
        recyclerView.adapter = listAdapter

        // The adapter has no data yet, so this puts the placeholder and its retry action in place
        // before the first response.
        showEmptyView()
        listAdapter?.setOnItemClickListener { adapter, view, position ->
            //是否需要进入详情页面
            val item = sectionList[position]
            if(!item.isHeader){
                val mItem = item.t as InventoryLogBean
                val ordertype = mItem.orderType
                val type = mItem.type
                // Types from this list open a detail page only for order types 3, 4 and 5; order
                // types 1 and 2 check type 10 or 20 instead.
                val navigation = listOf(
                    10L, 20L, 60L, 70L, 80L, 90L
                ).contains(type)

                // An order type outside 1 to 5 does nothing on click.
                when (ordertype) {
                    1 -> {
                        if(type == 10L || type == 20L){
                            ARouter.getInstance().build("/orderCenter/activity/order_detail")
                                .withLong("ORDERID", mItem.orderId!!)
                                .withInt("ORDERTYPE",1)
                                .navigation()
                        }
                    }
                    2 -> {
                        if(type == 10L || type == 20L){
                            ARouter.getInstance().build("/purchase/orderCenter/activity/order_detail")
                                .withLong("ORDERID", mItem.orderId!!)
                                .withInt("ORDERTYPE",1)
                                .navigation()
                        }
                    }
                    //调拨
                    3 -> {
                        if(navigation){
                            // The stock routes pass orderId narrowed to Int under "num", together
                            // with a billing type constant, while the order routes pass the full
                            // Long under "ORDERID".
                            ARouter.getInstance().build("/stock/orderCenter/activity/order_detail")
                                .withInt("num", mItem.orderId!!.toInt())
                                .withInt("type", HttpBusinessConstant.BILLING_TYPE_TRANSFERRING)
                                .navigation()
                        }
                    }
                    //入库
                    4 ->{
                        if(navigation) {
                            ARouter.getInstance().build("/stock/orderCenter/activity/order_detail")
                                .withInt("num", mItem.orderId!!.toInt())
                                .withInt("type", HttpBusinessConstant.BILLING_TYPE_IN)
                                .navigation()
                        }
                    }
                    //出库
                    5->{
                        if(navigation) {
                            ARouter.getInstance().build("/stock/orderCenter/activity/order_detail")
                                .withInt("num", mItem.orderId!!.toInt())
                                .withInt("type", HttpBusinessConstant.BILLING_TYPE_OUT)
                                .navigation()
                        }
                    }
                }
            }
        }
    }

    private fun initRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Refresh waits 1000 and load-more waits 500 before the request is sent, through
                // the base class's postDelayedTask.
                this@GoodsInventoryLogListActivity.postDelayedTask(1000) {
                    this@GoodsInventoryLogListActivity.reloadListData()
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                this@GoodsInventoryLogListActivity.postDelayedTask(500){
                    this@GoodsInventoryLogListActivity.loadMore{
                        // Load-more sends a copy stripped of the UI-only fields, the same way a
                        // refresh does, with lastId set to the paging cursor.
                        val mInventoryLogListReq = inventoryLogListReq.copyDeep()
                        mInventoryLogListReq.quickTimeTagId = null
                        if(mInventoryLogListReq.stuffName == "全部"){
                            mInventoryLogListReq.staffUserId = null
                        }
                        mInventoryLogListReq.stuffName = null
                        presenter.loadInventoryLogList(
                            "web/stock-srv/v0/inventory/inventoryRecord",
                            mInventoryLogListReq.apply {
                                // Sets the cursor on the copy that is sent; loadMore has already
                                // written the same value into the shared request.
                                lastId = lastInventoryRecordId
                            }
                        )
                    }
                }

            }
        })
    }

    /**
     * The guard stops a second load-more while one is pending and any load-more during a refresh;
     * method runs only after isLoadMore is set, so the response is handled as an append.
     */
    private fun loadMore(method:()->Unit){
        if (!isLoadMore && !isRefreshing) {
            isLoadMore = true
            inventoryLogListReq.lastId = lastInventoryRecordId
            method.invoke()
        }

    }
    /**
     * 添加事件监听
     */
    private fun subscribeFilterEvent(){
        //订阅右侧筛选框的专场事件
        val disposable = Bus.observe<InventoryAdjustFilterEvent>().subscribe {
            // Only events from the right-side filter dialog are taken; other publishers of this
            // event type are ignored.
            if (it.from == "InventoryAdjustFilterRightDialog") {
                val oldWarehouseIds = this.inventoryLogListReq.warehouseIds
                this.inventoryLogListReq = it.inventoryListReq
                // An event request with no warehouse ids keeps the previous ones, so the warehouse
                // scope is never lost while other filters change.
                if(this.inventoryLogListReq.warehouseIds.isNullOrEmpty()){
                    this.inventoryLogListReq.warehouseIds = oldWarehouseIds
                }
                reloadListData()
            }
        }
        // Ties the subscription to this activity so that Bus.removeSubscriptions in onDestroy
        // disposes of it.
        disposable.addToBus(this)
    }

    private fun showEmptyView(){
        val list = this.sectionList
        // Does nothing when rows exist; with no rows it shows the placeholder, whose retry button
        // runs a full reload.
        if(list.isEmpty()){

            this.listAdapter?.showQuickAdapterEmptyView(
                context = this,
                imageDefaultRes = R.drawable.defaultpage_image_zwsj_h,
                tvDesc = "暂无数据",
                reTryCallBack = {
                    this.reloadListData()
                }
            )
        }
    }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsInventoryLogListActivity(this)
    }

    override fun onCommonInventoryLogInfoListResult(
        path: String,
        result: List<InventoryLogInfo>
    ) {
        // buildSectionList runs at once, before the delayed UI update, so lastInventoryRecordId
        // already points at this page's last record.
        val mResult = result
        //根据待处理的分组内容确定分组的唯一id
        val sectionList = buildSectionList(mResult)

        //对显示列表的操作
        if(this.isRefreshing){
            this.postDelayedTask {
                // this.sectionList is the adapter's own data list, so clear and addAll change the
                // shown rows directly; the local sectionList shadows it and holds the new rows, or
                // null when the page is empty.
                this.sectionList.clear()
                sectionList?.let {
                    this.sectionList.addAll(it)
                }
                // An empty refresh result leaves the list empty; showEmptyView then shows the
                // placeholder.
                this.listAdapter?.setNewData(this.sectionList)
                this.refreshLayout.finishRefreshing()
                this.updateLoadMoreEnabled(mResult)
                this.isRefreshing = false
                this.showEmptyView()
            }
        }else if(this.isLoadMore){
            this.postDelayedTask {
                sectionList?.let {
                    val lastHeader = this.sectionList.lastOrNull { s -> s.isHeader }?.header
                    // A date group split across two pages would repeat its header. Example: rows
                    // end under header D and the new page starts with header D, so that header is
                    // dropped and its logs join the existing group.
                    if (it.isNotEmpty() && it[0].isHeader && it[0].header == lastHeader) {
                        it.removeAt(0)
                    }
                    this.sectionList.addAll(it)
                }
                this.listAdapter?.notifyDataSetChanged()
                this.updateLoadMoreEnabled(mResult)
                this.isLoadMore = false
            }
        }
        //对筛选框的操作
        val filterTips = createFilterTips(this.inventoryLogListReq) {
            resetFilter()
            reloadListData()
            Unit
        }
        setFilterTips(filterTipsViewData = filterTips)
    }

    fun createFilterTips(
        inventoryLogListReq: InventoryLogListReq,
        onClear: () -> Unit
    ): CommonFilterTipsBean {
        val tipsStringBuilder = StringBuilder()
        val mInventoryLogListReq = inventoryLogListReq
        //显示时间段

        val startTime = mInventoryLogListReq.startTime
        // The date range shows only when both startTime and endTime are non-empty.
        if((!startTime.isNullOrEmpty()) ){
            val endTime = mInventoryLogListReq.endTime
            if(!endTime.isNullOrEmpty()) {
                tipsStringBuilder.append(DateRangeFormatter.formatRange(startTime,endTime))
                tipsStringBuilder.append("、")
            }
        }
        //类型
        val operateTypeId = mInventoryLogListReq.type
        // The none key means no type filter, so it adds nothing to the tips.
        if (operateTypeId != null && operateTypeId != InventoryLogFilterType.none.key) {
            tipsStringBuilder.append(InventoryLogFilterType.getInventoryNameByKey(operateTypeId))
            tipsStringBuilder.append("、")
        }

        //员工
        mInventoryLogListReq.stuffName?.apply {
            tipsStringBuilder.append(this)
            tipsStringBuilder.append("、")
        }
        // Every part ends with "、", so the trailing separator is removed. Example: a date range
        // plus a staff name becomes "<range>、<name>、" and then "<range>、<name>"; with no parts the
        // text stays empty.
        if(tipsStringBuilder.length>2){
            tipsStringBuilder.deleteCharAt(tipsStringBuilder.lastIndexOf("、"))
        }
        val mDes = tipsStringBuilder.toString()
        return object : CommonFilterTipsBean(filters = mDes) {
            override fun method() {
                onClear()
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_inventory_log

    override fun initListeners() {
        this.initRefreshListener()
        this.subscribeFilterEvent()
        //头部条件筛选
        headerBar.rightIcon.setOnClickListener {
            //弹出右侧筛选框
            GoodsInventoryAdjustFilterRightDialog.newInstance(inventoryLogListReq)
                .show(supportFragmentManager, "RightDialogFragment")
        }
    }

    protected fun getItemDecoration(): RecyclerView.ItemDecoration{
        // Built once on first use and then cached, so later calls return the same decoration.
        if(this.itemDecoration == null) {
            // The first value from getScreenMetrics gives the decoration width, and the dp_1
            // dimension gives its height.
            val screenWidthPx = DisplayUtils.getScreenMetrics()[0].toInt()
            val itemHeightPx =
                DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            val decorationColor = ContextCompat.getColor(
                BaseApplication.context,
                R.color.theme_color_bg_up_pda_line
            )
            itemDecoration = DefaultItemDecoration(
                decorationColor,
                screenWidthPx,
                itemHeightPx
            )

        }
        return itemDecoration!!
    }

    fun buildSectionList(result: List<InventoryLogInfo>): MutableList<InventorySection>? {
        val sectionList:MutableList<InventorySection>?
        if(!result.isEmpty() ) {

            // The cursor comes from the last group as the server sent it, before sorting, and from
            // the last log in that group. A page with no groups returns null and leaves the cursor
            // as it was.
            result.takeLast(1).first()?.let {
                this.lastInventoryRecordId = it.list?.takeLast(1)?.first()?.inventoryRecordId
            }
            sectionList = mutableListOf()
            // Groups are sorted newest date first; each adds one header row with its date and then
            // one row per log, in the server's order.
            result.sortedByDescending { it.date }.forEach {
                sectionList.add(InventorySection(true, it.date))
                it.list?.forEach { log ->
                    sectionList.add(InventorySection(log))
                }
            }
        }else{
            sectionList = null
        }
        return sectionList
    }

    /**
     * fouce defaults to true, and no caller here passes false.
     */
    protected fun refreshData(fouce:Boolean = true,method: (boolean:Boolean) -> Unit ) {
        var isNeedLoadingView = false
        // A forced call or an empty list resets both flags and stops both animations, so a refresh
        // goes ahead even while a load-more is pending; the first matching response is then
        // handled as a refresh.
        if ( (this.sectionList.size == 0) || fouce) {
            isNeedLoadingView = true
            isLoadMore = false
            isRefreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (!isLoadMore && !isRefreshing ) {
            this.isRefreshing = true
            val mInventoryLogListReq = this.inventoryLogListReq
            // Clearing lastId on the shared request makes the reload start from the first page;
            // load-more sets it again later.
            mInventoryLogListReq.lastId = null
            // The argument tells the caller whether a loading view is needed; reloadListData
            // ignores it.
            method.invoke(isNeedLoadingView)
        }
    }

    fun resetFilter() {
        val mDateInterval = DateUtils.getMonthInterval()
        // warehouseIds and the other request fields are left as they are; only the time range,
        // quick tag, staff and type are reset.
        this.inventoryLogListReq.apply{
            startTime = mDateInterval.startTime
            quickTimeTagId = "month"
            endTime = mDateInterval.endTime
            staffUserId = null
            stuffName = null
            type = InventoryLogFilterType.none.key
        }
    }

    private fun reloadListData() {
        this.refreshData { _ ->
            inventoryLogListReq.let {
                // The copy leaves quickTimeTagId and stuffName unchanged on the shared request,
                // where the tips and the filter dialog still read them.
                val mInventoryLogListReq = it.copyDeep()
                mInventoryLogListReq.quickTimeTagId = null
                // A staff name of "全部" makes the copy drop staffUserId, so the request is not
                // limited to one staff member.
                if(mInventoryLogListReq.stuffName == "全部"){
                    mInventoryLogListReq.staffUserId = null
                }
                mInventoryLogListReq.stuffName = null
                presenter.loadInventoryLogList("web/stock-srv/v0/inventory/inventoryRecord", mInventoryLogListReq)
            }
        }
    }

    override fun initDataAfterViews() {
        this.reloadListData()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        this.initRecyclerView()
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        this.intent?.apply {
            // When the extra is present it replaces the request, and resetFilter then overwrites
            // its time range, staff and type, so only its other fields, such as warehouseIds, are
            // kept.
            val inventoryListReq = getSerializableExtra("INVENTORYLISTREQ")
            if (inventoryListReq != null) {
                this@GoodsInventoryLogListActivity.inventoryLogListReq =
                    inventoryListReq as InventoryLogListReq
                this@GoodsInventoryLogListActivity.resetFilter()
            }
        }
    }

    override fun onCommonInterceptorHandleError(errMsg: String?, path: String?, errCode: Long?, errTag: Throwable?): Boolean {
        // Only failures of this list request clear the flags and stop the animations, so the next
        // refresh or load-more is not blocked; other paths pass straight to the base handler.
        if(path == "web/stock-srv/v0/inventory/inventoryRecord"){
            this.isRefreshing = false
            this.isLoadMore = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            showEmptyView()
        }

        // The base handler's return value is passed on as is, including for this path.
        return super.onCommonInterceptorHandleError(errMsg, path, errCode, errTag)
    }

    fun getCachedItemDecoration():RecyclerView.ItemDecoration? = this.itemDecoration
    fun setCachedItemDecoration(decoration: RecyclerView.ItemDecoration?) {
        this.itemDecoration = decoration
    }
    fun getListAdapter():InventoryListAdapter? = this.listAdapter
    fun setListAdapter(adapter: InventoryListAdapter?) {
        this.listAdapter = adapter
    }
    /**
     * Replaces the bean in the tips view; its method() runs the clear action given to
     * createFilterTips.
     */
    fun setFilterTips(filterTipsViewData: CommonFilterTipsBean){
        filterTipsLayout.data = filterTipsViewData
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes of the bus subscriptions registered with addToBus(this), including the filter
        // event listener.
        Bus.removeSubscriptions(this)
    }
}
