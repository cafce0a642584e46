/*
 * Shows a cursor-paged list of goods cost log entries, grouped under one header per day, with
 * pull-to-refresh, automatic load-more and a filter panel. The request comes from the intent extra
 * and is reset to the current month and any type. Filter events posted on the bus by the filter
 * dialog later replace it. reloadData and requestLoadMore both send a copyDeep of the request with
 * quickTimeTagId and staffName cleared. The single result callback then uses the refreshing and
 * loadingMore flags to decide whether to replace or append sections, and staleResponses lets a
 * forced reload discard a load-more reply still in flight.
 */
package com.kotlin.goodscenter.ui.detail.purchase

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.SectionEntity
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.PageInfo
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
import com.kotlin.goodscenter.adapter.GoodsCostLogListAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsCostLog
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.copyDeep
import com.kotlin.goodscenter.data.protocol.GoodsCostLogSection
import com.kotlin.goodscenter.data.protocol.GoodsCostType
import com.kotlin.goodscenter.data.protocol.TimeRange
import com.kotlin.goodscenter.data.protocol.event.GoodsCostFilterEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

class GoodsCostLogListActivity : BaseGoodsMvpActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_goodscost_log_list
    }

    override fun injectComponent(component: GoodsActivityComponent?) {
        component?.injectGoodsCostLogListActivity(this)
    }

    /**
     * requestLoadMore or fetchData sets one of these two flags, and each blocks a second request
     * from starting. They are cleared when the posted result task runs or when an error arrives
     * for the cost log path.
     */
    private var loadingMore = false
    private var refreshing = false
    // Load-more responses still owed when a forced reload superseded them; they are skipped.
    private var staleResponses = 0

    /**
     * Cursor source for load-more: requestLoadMore sends its endCursor as request.after,
     * reloadData resets it to an empty PageInfo, and each result that carries a pageInfo replaces
     * it.
     */
    private var pageInfo: PageInfo? = null

    var adapter :GoodsCostLogListAdapter? = null

    var subscribed :Boolean = false

    var itemDecoration: RecyclerView.ItemDecoration? = null

    var sections = mutableListOf<SectionEntity<GoodsCostLog>>()

    /**
     * Current filter request, replaced wholesale by the intent extra and by filter events; network
     * calls send a copyDeep of it rather than this instance.
     */
    @Volatile
    var request = GoodsCostLogListReq()

    /**
     * Closes the load-more footer and keeps load-more enabled only while the response reports
     * hasNextPage, so the last page switches it off; a null result or pageInfo also disables it.
     */
    private fun updateLoadMoreState(
        result:GoodsCostListInfo?
    ) {
        if (result?.pageInfo != null && result.pageInfo?.hasNextPage!!) {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    private fun initRefreshListener() {
        refreshLayout?.setOnRefreshListener(object :RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Pull-to-refresh waits 1000 ms and then runs a forced reload, which abandons any
                // pending load-more through fetchData.
                postDelayedTask(1000) {
                    reloadData()
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayedTask(500) {
                    // requestLoadMore sets request.after before this lambda runs, so the copy sent
                    // carries the next cursor.
                    requestLoadMore {
                        presenter.loadGoodsCostLog("web/goods-srv/v1/Goods/CostLog", request.copyDeep().apply {
                            quickTimeTagId = null
                            // When "全部" is selected the salesman filter is dropped; staffName is
                            // shown in the filter tips but is cleared on the copy that is sent.
                            if (staffName == "全部") {
                                salesman = null
                            }
                            staffName = null
                        })
                    }
                }
            }
        })
    }


    private fun initRecyclerView() {
        //设置是否自动加载
        refreshLayout?.setAutoLoadMore(true)
        val headerView = CommonRefreshView(this)
        refreshLayout.setHeaderView(headerView)
        val loadingView = CommonLoadingView(this)
        refreshLayout.setBottomView(loadingView)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // The divider comes from getOrCreateItemDecoration, which builds it only once.
        recyclerView.addItemDecoration(getOrCreateItemDecoration())
        adapter = GoodsCostLogListAdapter()
        adapter?.openLoadAnimation(1)
        adapter?.setPreLoadNumber(1)
        recyclerView.adapter = adapter
        // Shows the empty view up front, since the data is still empty before the first result.
        updateEmptyView()
        adapter?.setOnItemClickListener { _, _, position ->
            val item = getAdapterData()[position]
            if (!item.isHeader){
                adapter?.setOnItemChildClickListener { _, _, _ ->
                }
            }
            recyclerView?.adapter = adapter
        }
    }
    /**
     * Starts a load-more unless either request is in flight. The loadingMore flag is cleared only
     * when the posted result task runs, the error handler resets it, or a forced fetchData
     * abandons it.
     */
    private fun requestLoadMore(method: () -> Unit) {
        if (loadingMore || refreshing) return
        loadingMore = true
        request.after = pageInfo?.endCursor

        method()
    }

    /**
     * Builds the divider on the first call and returns the same instance on every later call.
     */
    protected fun getOrCreateItemDecoration() :RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(
                ContextCompat.getColor(BaseApplication.instance,R.color.theme_color_bg_up_pda_line),
                DisplayUtils.getScreenMetrics()[0].toInt(), DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )

        }
        return itemDecoration!!
    }

    /**
     * Turns one page of logs into header and entry sections, grouping logs by the date part of
     * createdAt in order of first appearance (mutableMapOf keeps insertion order). A group gets a
     * header unless the adapter's last header has the same key, so a day spanning two pages
     * continues under one header. Example: with existing last header D and a new page holding days
     * D and E, D's entries are added without a header, then header E and its entries.
     */
    fun buildSections(
        result: GoodsCostListInfo
    ) :MutableList<GoodsCostLogSection> {

        val sections = mutableListOf<GoodsCostLogSection>()
        val logs = result.logs
        logs?.let {
            val distinct = mutableMapOf<String, MutableList<GoodsCostLog>>()
            it.forEach { goods ->
                goods.let { item ->
                    val pathDate = goods?.createdAt?:""

                    val convert = DateUtils.convertDatePattern(
                        pathDate,
                        DateUtils.dateTimePattern,
                        DateUtils.datePattern
                    ).toString()

                    distinct.getOrPut(convert) {
                        mutableListOf<GoodsCostLog>()
                    }.add(item)
                }
            }
            distinct.forEach { entry ->
                val lists = getAdapterData().filter { it.isHeader }
                // The check looks at the adapter's current data, not the sections built here, so
                // within one page at most the group matching that last header is merged.
                if (lists.isEmpty()||lists.last().header!=entry.key){
                    sections.add(GoodsCostLogSection(true,entry.key))
                }
                entry.value?.forEach {
                    sections.add(GoodsCostLogSection(it))
                }
            }
        }
        return sections
    }

    /**
     * Starts a first-page request. When forced (the default) or the list is empty, any running
     * refresh or load-more is abandoned first: an owed load-more reply is counted in
     * staleResponses, both flags are cleared, both indicators are closed, and the request then
     * goes out. Otherwise it returns while another request runs. method receives whether that
     * reset happened.
     */
    protected fun fetchData(fouce: Boolean = true, method: (force :Boolean?) -> Unit) {
        var reloaded = false
        if (getAdapterData().isNullOrEmpty()||fouce) {
            reloaded = true
            if (loadingMore) staleResponses++
            loadingMore = false
            refreshing = false
            refreshLayout?.finishRefreshing()
            refreshLayout?.finishLoadmore()
        }
        if (loadingMore || refreshing) return
        refreshing = true
        // Clearing the cursor makes the request fetch the first page.
        request.after = null

        method(reloaded)
    }

    /**
     * Used after the intent request is read and by the filter tips' reset action, so both start
     * from the current-month range, the "month" tag, no staff or salesman, and type Any.
     */
    fun resetRequestDefaults() {
        val interval = DateUtils.getMonthInterval()
        val timeRange = TimeRange()
        timeRange.startedAt = interval.startTime
        timeRange.endedAt = interval.endTime
        request.timeRange = timeRange

        request.quickTimeTagId = "month"

        request.staffName = null
        request.salesman = null
        request.type = GoodsCostType.Any.key
    }

    /**
     * Single callback for both refresh and load-more replies, chosen by which flag is set; when
     * neither flag is set, only the filter tips update.
     */
    override fun onCommonGoodsCostListInfoResult(
        path: String,
        result:GoodsCostListInfo
    ) {
        // Drops one reply per superseded load-more counted in fetchData, so an old page is not
        // appended to the reloaded list.
        if (staleResponses > 0) {
            staleResponses--
            return
        }
        // A reply without pageInfo keeps the previous cursor.
        result?.pageInfo?.let {
            pageInfo = it
        }
        // 下拉刷新
        if (refreshing) {
            postDelayedTask {
                // The data is cleared before buildSections runs, so no old header is matched and
                // every day group gets its own header.
                getAdapterData().clear()
                val sections = buildSections(result)
                getAdapterData().addAll(sections)
                adapter?.setNewData(getAdapterData())
                refreshLayout?.let {
                    it.finishRefreshing()
                }
                updateLoadMoreState(result)
                // refreshing stays set until this posted task runs, which keeps requestLoadMore
                // blocked until the new list is in place.
                refreshing = false
                updateEmptyView()
            }

        }
        // 加载更多
        else if (loadingMore) {
            postDelayedTask {
                var sections = buildSections(result)
                adapter?.addData(sections)
                updateLoadMoreState(result)
                loadingMore = false
                updateEmptyView()
            }
        }
        // The tips' reset action restores the defaults and forces a reload.
        showFilterTips(buildFilterTips(request) {
            resetRequestDefaults()
            reloadData()
        })
    }

    /**
     * Joins the active filters with "、": the time range, then the type label when the type is not
     * Any, then the staff name. Any type key other than Storage gets the ManualChange label. The
     * trailing separator is removed once the text is longer than two characters; for example,
     * range "R" and staff "S" give "R、S、", trimmed to "R、S".
     */
    fun buildFilterTips(
        request: GoodsCostLogListReq,
        method: () -> Unit
    ) : CommonFilterTipsBean{
        val filter =  StringBuilder()
        if (!request.timeRange?.startedAt.isNullOrEmpty() && !request.timeRange?.endedAt.isNullOrEmpty()) {
            filter.append(
                DateRangeFormatter.formatRange(
                    request.timeRange?.startedAt!!,
                    request.timeRange?.endedAt!!
                )
            ).append("、")
        }

        if (request.type != null && request.type != GoodsCostType.Any.key) {
            val type = when(request.type) {
                GoodsCostType.ManualChange.key -> GoodsCostType.ManualChange.value
                GoodsCostType.Storage.key -> GoodsCostType.Storage.value
                else -> GoodsCostType.ManualChange.value
            }
            filter.append(type).append("、")
        }

        if (request.staffName != null){
            filter.append(request.staffName).append("、")
        }

        if (filter.length > 2) {
            filter.deleteCharAt(filter.lastIndexOf("、"))
        }

        val filterTips = filter.toString()
        return FilterTipsBean(method,filterTips)
    }



    /**
     * For the cost log path, an error that answers a superseded load-more only consumes the stale
     * count. Any other error clears both flags and indicators so a retry can start, and shows the
     * empty view when the list has no data. The return value always comes from the base handler.
     */
    override fun onCommonInterceptorHandleError(
        errorCode: String?,
        path: String?,
        requestId: Long?,
        exception: Throwable?
    ): Boolean {
        path?.let {
            when (it) {
                "web/goods-srv/v1/Goods/CostLog" -> {
                    if (staleResponses > 0) {
                        staleResponses--
                        return super.onCommonInterceptorHandleError(errorCode, path, requestId, exception)
                    }
                    refreshing = false
                    loadingMore = false
                    refreshLayout?.finishRefreshing()
                    refreshLayout?.finishLoadmore()
                    updateEmptyView()
                }
            }
        }

        return super.onCommonInterceptorHandleError(errorCode, path, requestId, exception)
    }

    /**
     * Acts only when the list is empty; the empty view's retry forces a reload.
     */
    private fun updateEmptyView() {
        getAdapterData()?.takeIf { it.isEmpty() }?.let {
            adapter?.showQuickAdapterEmptyView(
                this,
                R.drawable.defaultpage_image_zwsj_h,
                "暂无数据",
                reTryCallBack = {
                    reloadData()
                }
            )
        }
    }

    private fun reloadData() {
        fetchData { force ->
            request.after = null
            // An empty PageInfo drops the old endCursor, so a later load-more cannot reuse a
            // cursor from before the reload.
            pageInfo = PageInfo()
            presenter.loadGoodsCostLog("web/goods-srv/v1/Goods/CostLog", request.copyDeep().apply {
                quickTimeTagId = null
                if (staffName == "全部") {
                    salesman = null
                }
                staffName = null
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the filter-event subscription registered with addToBus(this).
        Bus.removeSubscriptions(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            val serializableExtra = getSerializableExtra("GOODSCOSTLOGLISTREQ")
            if (serializableExtra != null) {
                request = serializableExtra as GoodsCostLogListReq
                // Defaults are applied over the passed request, so its time range, quick tag,
                // staff, salesman and type are replaced and only its other fields are kept.
                resetRequestDefaults()
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        initRecyclerView()
    }

    override fun initDataAfterViews() {
        reloadData()
    }

    override fun initListeners() {
        initRefreshListener()
        registerBusEvents()
        headerBar?.rightIcon?.setOnClickListener {
            // The dialog is built from the current request, and its choices come back as a
            // GoodsCostFilterEvent.
            GoodsCostFilterRightDialog.createDialog(request).show(supportFragmentManager,"RightDialogFragment")
        }
    }

    private fun registerBusEvents() {
         // The subscribed flag stops repeated calls from registering a second subscriber.
         if (subscribed) return
         subscribed = true
         Bus.bus.ofType(GoodsCostFilterEvent::class.java).subscribe { event ->
             if (event.from == "GoodsCostFilterRightDialog") {
                 request = event.goodsCostLogListReq
                 reloadData()
             }
         }.addToBus(this)
    }

    fun getAdapterData() :MutableList<SectionEntity<GoodsCostLog>> {
        // Relies on the adapter created in initRecyclerView; the cast exposes its list so callers
        // can clear and fill it in place.
        return adapter?.data as MutableList<SectionEntity<GoodsCostLog>>
    }

    fun showFilterTips(filter: CommonFilterTipsBean) {
        filterTipsLayout.data = filter
    }

    /**
     * Each view is found on first access and cached for the activity's lifetime.
     */
    private val refreshLayout: TwinklingRefreshLayout by lazy { findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) }
    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val filterTipsLayout: CommonFilterTipsView by lazy { findViewById<CommonFilterTipsView>(R.id.filter_tips_layout) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }

    // Filter tips text whose reset action runs [method].
    private class FilterTipsBean(
        private val reset: () -> Unit,
        filterTips: String
    ) : CommonFilterTipsBean(filters = filterTips) {
        /**
         * Called by the filter tips view's reset and runs the lambda passed to buildFilterTips.
         */
        override fun method() {
            reset()
        }
    }
}
