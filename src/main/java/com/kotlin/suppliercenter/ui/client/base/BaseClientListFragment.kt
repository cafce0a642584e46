/*
 * Drives a paged, filterable client list: subclasses supply the request path, the adapter, item
 * click handling and the edit-permission check, and this class runs refresh, load-more and
 * filtering around them. Requests go out through mPresenter.loadClientList with a copy built by
 * buildRequestParams. Results come back in onClientListLoaded, which replaces or appends the
 * adapter's data depending on the refreshing and loadingMore flags. Those flags, together with
 * listReq.page, are the shared state that keeps refreshes and page loads from overlapping. Bus
 * events from the right-hand filter dialog and the sort popup rewrite listReq and trigger a
 * refresh. initViews must run before setListeners or any list call, because the lateinit views are
 * bound there.
 */
package com.kotlin.suppliercenter.ui.client.base

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.isClickAllowed
import com.kotlin.base.utils.DateRangeFormatter
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.BaseClientListAdapter
import com.kotlin.suppliercenter.data.protocol.bus.ClientFilterEvent
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq
import com.kotlin.suppliercenter.data.protocol.client.copyDeep
import com.kotlin.suppliercenter.ui.client.home.dialog.ClientFilterRightDialogFragment
import com.kotlin.suppliercenter.ui.client.home.dialog.ClientSortPopup
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

abstract class BaseClientListFragment : BaseClientFragment() {

    /**
     * Bound in initViews; touching any of these three views earlier throws an
     * uninitialized-property exception.
     */
    private lateinit var mSearchFilterBar: SearchFilterSubHeaderBar
    private lateinit var mRecyclerview: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    /**
     * Created lazily by the first initRecyclerList call; until then getMItemList returns null and
     * the list counts as empty.
     */
    private var adapter: BaseClientListAdapter? = null
    /**
     * Set only by a refresh result; updateLoadMoreEnabled and buildFilterTips treat null as 0 or
     * as an empty count.
     */
    var total: Int? = null
    /**
     * True from the moment a load-more request is sent until its result or error is handled; it
     * blocks new refreshes and load-mores.
     */
    private var loadingMore: Boolean = false
    private var refreshing: Boolean = false
    /**
     * Keeps subscribeBus from registering a second set of subscriptions; onDestroy clears it after
     * removing them.
     */
    private var busSubscribed: Boolean = false

    /**
     * Built on the first showFilterWindow call and reused afterwards, with its request updated
     * each time it opens.
     */
    var filterWindow: ClientSortPopup? = null
    var authorizationListener: BaseClientFragment.AuthorizationListener? = null
    private var clientList: MutableList<Client>? = ArrayList()
    /**
     * Current filter, keyword and page. Filter events and resetFilter replace it, while paging and
     * sort choices change it in place.
     */
    protected var listReq = ClientListReq.buldClientListReq()
    /**
     * Set to the fetched elements on success and to null when the elements request fails.
     */
    @Volatile
    var authorizationElements: AuthorizationElements? = AuthorizationElements()

    abstract fun requestData()

    abstract val listPath: String

    /**
     * When true, buildRequestParams sends only page and limit, so the filter fields in listReq
     * have no effect on this list.
     */
    val isGuestsList: Boolean
        get() = "web/ucenter-srv/v0/client/guests" == listPath

    abstract fun createAdapter(): BaseClientListAdapter?

    abstract fun onItemClick(view: View?, item: Client, type: String?)

    abstract fun canEditClients(authorizationElements: AuthorizationElements?): Boolean

    abstract fun showFilterTips(filterModel: CommonFilterTipsBean)

    /**
     * Runs only after a refresh, with that page's suppliers; a load-more does not call it.
     */
    open fun onClientsLoaded(clients: List<Client>?) {

    }

    /**
     * By default it only re-applies the edit permission to the adapter, building the list first if
     * needed.
     */
    open fun updateAuthorizationView(authorizationElements: AuthorizationElements? = null) {
        initRecyclerList(authorizationElements)
    }

    open fun shouldShowFilterTips(): Boolean {
        return true
    }

    /**
     * Neither flag being selected also yields "desc", so a missing direction sorts the same as a
     * downward choice.
     */
    private fun sortOrderOf(event: SortItemBean): String {
        return if (event.sortUpSelect) "asc" else if (event.sortDownSelect) "desc" else "desc"
    }

    private fun onClientFilterEvent(event: ClientFilterEvent) {
        // Events for other module types and from other senders are ignored. A matching event's
        // request replaces listReq, and the list refreshes with the loading indicator shown.
        if (event.module_type != OrderType.purchase.key) {
            return
        }
        if (event.from == "ClientFilterRightDialogFragment") {
            listReq = event.clientListReq
            refreshList(true)
        }
    }

    private fun updateLoadMoreEnabled(clientListInfo: ClientListInfo) {
        // With a total of 45, 20 loaded items keep load-more on, while 45 turn it off. A null
        // total counts as 0, which turns it off.
        if ((getMItemList()?.size ?: 0) >= (total ?: 0)) {
            this.refreshLayout.finishLoadmore()
            this.refreshLayout.setEnableLoadmore(false)
        } else {
            this.refreshLayout.finishLoadmore()
            this.refreshLayout.setEnableLoadmore(true)
        }
    }

    /**
     * The first call builds the refresh views, layout manager, adapter and click listener. Later
     * calls only update isAuthorized and redraw the rows.
     */
    private fun initRecyclerList(authorizationElements: AuthorizationElements? = null) {
        val adapter = this.adapter
        if (adapter == null) {
            this.refreshLayout.setAutoLoadMore(true)
            this.refreshLayout.setHeaderView(CommonRefreshView(context))
            this.refreshLayout.setBottomView(CommonLoadingView(context))
            mRecyclerview.setLayoutManager(
                LinearLayoutManager(
                    getActivity(),
                    RecyclerView.VERTICAL,
                    false
                )
            )
            val adapter = createAdapter()
            this.adapter = adapter
            adapter?.isAuthorized = canEditClients(authorizationElements)

            this.adapter?.setPreLoadNumber(1)
            mRecyclerview.setAdapter(this.adapter)
            this.adapter?.setClickListener(object :
                BaseClientListAdapter.OnClientActionListener {
                override fun onClientAction(view: View, client: Client, action: String) {
                    // Actions are forwarded to onItemClick only when isClickAllowed returns true
                    // for the tapped view.
                    if (view.isClickAllowed()) {
                        onItemClick(view, client, action)
                    }
                }
            })
        } else {
            adapter.isAuthorized = canEditClients(authorizationElements)
            this.adapter?.notifyDataSetChanged()
        }
    }

    private fun reloadList() {
        refreshList()
    }

    private fun loadMoreData() {
        // Skipped while any request is in progress. The page is advanced before sending, and the
        // error handler steps it back if the request fails.
        if (!loadingMore) {
            if (!refreshing) {
                loadingMore = true
                listReq.page += 1
                mPresenter.loadClientList(listPath, buildRequestParams())
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getMItemList(): MutableList<Client>? {
        // The safe cast yields null instead of throwing when the adapter's data is not a
        // MutableList.
        return adapter?.data as? MutableList<Client>
    }

    override fun initViews(mRootView: View) {
        mSearchFilterBar = mRootView.findViewById(R.id.mSearchFilterBar)
        mRecyclerview = mRootView.findViewById(R.id.mRecyclerview)
        refreshLayout = mRootView.findViewById(R.id.refreshLayout)
    }

    override fun loadAsyncData() {
        requestData()
    }

    override fun setListeners() {
        subscribeBus()
        // Pull-down re-runs requestData after 1000 ms, and reaching the bottom calls loadMoreData
        // after 500 ms.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(1000L) { requestData() }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500L) { loadMoreData() }
            }
        })
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Only the authorization-elements path counts here. The result is passed to the listener,
        // applied to the adapter, and followed by a forced refresh.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
            authorizationListener?.onUpdateClientListAuthorization(result)
            updateAuthorizationView(result)
            reloadList()
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // A failed authorization request clears the elements, reloads the list and returns true
        // early, so the list flag cleanup below does not run for it.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            authorizationListener?.onUpdateClientListAuthorization()
            updateAuthorizationView()
            reloadList()
            return true
        }
        if (path == listPath && loadingMore) {
            // Undoes the increment made in loadMoreData. For example, a failed request for page 3
            // sets page back to 2, so the next load-more asks for page 3 again.
            listReq.page -= 1
        }
        // Both flags are cleared and both animations stopped so that a later pull or scroll can
        // start a new request.
        refreshing = false
        loadingMore = false
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        showEmptyHolder()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }


    override fun onClientListLoaded(path: String, result: ClientListInfo) {
        // Results for other paths are ignored, so a subclass sharing the presenter does not
        // disturb this list.
        if (path == this.listPath) {
            if (refreshing) {
                postDelayed {
                    // The list is the adapter's own data, so it is cleared and refilled in place
                    // before being handed back to setNewData.
                    getMItemList()?.clear()
                    result.suppliers?.let { getMItemList()?.addAll(it) }
                    total = result.total
                    adapter?.setNewData(getMItemList())
                    refreshLayout.finishRefreshing()
                    updateLoadMoreEnabled(result)
                    refreshing = false
                    showEmptyHolder()
                    onClientsLoaded(result.suppliers)
                }
            } else if (loadingMore) {
                postDelayed {
                    // Appends the new page without touching total, so load-more stays tied to the
                    // total from the last refresh.
                    result.suppliers?.let { getMItemList()?.addAll(it) }
                    adapter?.notifyDataSetChanged()
                    updateLoadMoreEnabled(result)
                    this.loadingMore = false
                }
            }
            // The filter tips are rebuilt after every result for this path, even one that arrives
            // with neither flag set.
            postDelayed(200L) {
                if (shouldShowFilterTips()) {
                    showFilterTips(buildFilterTips())
                }
            }
        }
    }

    protected fun showFilterWindow() {
        if (filterWindow == null) {
            // Throws if the fragment is no longer attached to an activity.
            var clientSortPopup = ClientSortPopup(activity!!, listReq)
            clientSortPopup.setAlignBackground(true)
            this.filterWindow = clientSortPopup
        } else {
            filterWindow?.updateRequest(listReq)
        }
        this.filterWindow?.showPopupWindow(mSearchFilterBar)
    }

    protected fun showRightFilterDialog(authorizationElements: AuthorizationElements?) {
        val rightDialogFragment =
            ClientFilterRightDialogFragment.newInstance(listReq, authorizationElements)
        rightDialogFragment.show(childFragmentManager, "RightDialogFragment")
    }

    fun resetFilter() {
        listReq = ClientListReq.buldClientListReq()
        refreshList()
    }

    /**
     * With fouce left true, both flags are cleared first, so an in-flight refresh or load-more
     * cannot block this one. With fouce false, the flags are cleared only when the list is empty.
     * Any value passed as keyWords replaces listReq.keyword, and omitting it clears the keyword.
     */
    fun refreshList(
        isShowLoding: Boolean = false,
        keyWords: String? = null,
        fouce: Boolean = true
    ) {
        var states = false
        var isForceRefresh = fouce || getMItemList().isNullOrEmpty()
        if (isForceRefresh) {
            refreshing = states
            loadingMore = states
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (loadingMore) {
            return
        }

        if (refreshing) {
            return
        }
        refreshing = true
        // A refresh always starts again from page 1.
        listReq.page = 1
        listReq.keyword = keyWords
        // When the fragment is detached, no request is sent but refreshing stays true, so
        // refreshes that pass fouce as false are blocked until a forced one.
        if (isAdded) {
            mPresenter
                .loadClientList(listPath, buildRequestParams(), isShowLoding)
        }
    }


    private fun showEmptyHolder() {
        // Tapping the empty view runs a forced refresh.
        if (getMItemList().isNullOrEmpty()) {
            adapter?.showQuickAdapterEmptyView(
                activity!!,
                R.drawable.defaultpage_image_zwgys_b,
                "暂无供应商"
            ) { refreshList() }
        }
    }

    private fun subscribeBus() {
        if (busSubscribed) {
            return
        }
        Bus.observe<ClientFilterEvent>()
            .subscribe { event ->
                this@BaseClientListFragment.onClientFilterEvent(
                    event
                )
            }
            .addToBus(this)
        // Sort choices apply the popup's tag as orderBy and its direction as sort, then refresh
        // with the loading indicator.
        Bus.observe<SortItemBean>()
            .subscribe { event ->
                if (event.module_type == OrderType.purchase.key) {
                    // A sort choice applies only if the popup exists, isShowing() returns true, and the
                    // event belongs to the client sort group.
                    if (filterWindow != null) {
                        if (filterWindow!!.isShowing()) {
                            if ("order_client_sort" == event.groupId) {
                                filterWindow?.dismiss()
                                // A tag that is not a String leaves orderBy null, which makes
                                // buildFilterTips leave out the sort-field label.
                                listReq.orderBy = event.curerntTag as? String
                                listReq.sort = sortOrderOf(event)
                                refreshList(true)
                            }
                        }
                    }
                }
            }
            .addToBus(this)
        busSubscribed = true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing the subscriptions and clearing the flag lets a later setListeners call
        // subscribe again.
        Bus.removeSubscriptions(this)
        busSubscribed = false
    }


    /**
     * Each non-empty filter field adds a label followed by "、". When the text is not empty, the
     * last separator is removed. For example, status "F" with sort "asc" gives
     * "停用、升序". Any exception is swallowed and a plain empty bean is returned.
     */
    fun buildFilterTips(): CommonFilterTipsBean {
        var filter = CommonFilterTipsBean()
        try {
            var timeStr = StringBuilder()
            // The date range is shown only when both bounds are present.
            if (!listReq.createAtMin.isNullOrEmpty() && !listReq.createAtMax.isNullOrEmpty()) {
                timeStr.append(
                    DateRangeFormatter.formatRange(
                        listReq.createAtMin!!,
                        listReq.createAtMax!!
                    )
                )
                timeStr.append("、")
            }
            // Any non-empty status other than "F" shows the first label.
            var status = "启用"
            if (listReq.status == "F") {
                status = "停用"
            }
            if (!listReq.status.isNullOrEmpty()) {
                timeStr.append(status)
                timeStr.append("、")
            }
            var importWay = "管理员添加"
            if (listReq.source == "register") {
                importWay = "自主注册"
            }
            if (!listReq.source.isNullOrEmpty()) {
                timeStr.append(importWay)
                timeStr.append("、")
            }
            // An orderBy key outside the five listed keeps this default label.
            var orderBy = "创建时间"
            when (listReq.orderBy) {
                "name" -> {
                    orderBy = "供应商名称"
                }
                "balance" -> {
                    orderBy = "供应商余额"
                }
                "debit" -> {
                    orderBy = "供应商欠款"
                }
                "orderTimes" -> {
                    orderBy = "下单次数"
                }
                "lastOrderAt" -> {
                    orderBy = "交易时间"
                }
            }
            if (!listReq.orderBy.isNullOrEmpty()) {
                timeStr.append(orderBy)
                timeStr.append("、")
            }
            var sort = "降序"
            if (listReq.sort == "asc") {
                sort = "升序"
            }
            if (!listReq.sort.isNullOrEmpty()) {
                timeStr.append(sort)
                timeStr.append("、")
            }
            if (!listReq.keyword.isNullOrEmpty()) {
                timeStr.append(listReq.keyword)
                timeStr.append("、")
            }
            if (timeStr.isNotEmpty()) {
                // Only the trailing separator is removed; the separators between labels stay.
                timeStr.deleteCharAt(timeStr.lastIndexOf("、"))
            }
            val clientsCount = total?.toString() ?: ""
            val description = timeStr.toString()
            // The resulting bean's method clears every filter and refreshes the list.
            filter = object : CommonFilterTipsBean("供应商数：", clientsCount, description) {
                override fun method() {
                    resetFilter()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return filter
    }

    fun buildRequestParams(): ClientListReq {
        // Guest requests carry only paging, so keyword, sort and filters are dropped.
        if (isGuestsList) {
            return ClientListReq(page = listReq.page, limit = listReq.limit)
        } else {
            // Works on a deep copy, so the fields cleared below stay set in listReq and remain
            // visible in the filter tips.
            val deepCopyReq = listReq.copyDeep()
            // These two fixed id values are sent as null instead of as ids.
            if (deepCopyReq.staffId == 9876543210L) {
                deepCopyReq.staffId = null
            }
            if (deepCopyReq.tagId == 1234567890L) {
                deepCopyReq.tagId = null
            }
            // quickTimeTagId is never sent in a list request.
            deepCopyReq.quickTimeTagId = null
            return deepCopyReq
        }
    }


}
