/*
 * Runs a paged client list. The refresh layout's pull-down and load-more callbacks call
 * mPresenter.loadClientList with a request built from the shared clientListReq. onClientListResult
 * then replaces or appends the adapter's data, using the isRefreshing and isLoadingMore flags to
 * tell which call a result answers. Filter and sort choices for the sales module arrive as Bus
 * events; each one rewrites clientListReq and forces a refresh. Authorization results re-flag or
 * build the adapter and reload the list. restoreState binds the lateinit views, so it has to run
 * before setListeners or any refresh touches them.
 */
package com.kotlin.clientcenter.ui.client.base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateRangeFormatter
import com.kotlin.base.utils.isClickAllowed
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.BaseClientListAdapter
import com.kotlin.elritor.data.protocol.bus.ClientFilterEvent
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.elritor.data.protocol.client.ClientListReq
import com.kotlin.elritor.data.protocol.client.copyDeep
import com.kotlin.clientcenter.ui.client.home.dialog.ClientFilterRightDialogFragment
import com.kotlin.clientcenter.ui.client.home.dialog.SortPopupWindow
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * 客户列表基类
 */
abstract class BaseClientListFragment : BaseClientFragment() {
    /**
     * Created once by initRecycList; its data list is the list that getMItemList clears and fills,
     * so it holds the loaded clients.
     */
    private var adapter: BaseClientListAdapter? = null
    /**
     * Set while a next-page request is in flight; it also tells onClientListResult to append
     * rather than replace.
     */
    private var isLoadingMore = false
    private var isRefreshing = false
    private lateinit var mRecyclerview: RecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    /**
     * Stops registerBusEvents from subscribing twice; onDestroy resets it after removing the
     * subscriptions.
     */
    private var isBusRegistered = false
    var sortPopupWindow: SortPopupWindow? = null
    var clientFragmentCallback: BaseClientFragment.ClientAuthorizationListener? = null
    private var clients: MutableList<Client>? = mutableListOf()
    /**
     * Shared request state: page changes here on refresh and load-more, Bus events and resetFilter
     * replace it, and buildRequest copies it for each call.
     */
    protected var clientListReq = ClientListReq.buldClientListReq()
    /**
     * Set from result.total on each refresh result; updateLoadMoreState compares it with the
     * number of loaded rows.
     */
    var totalCount: Int? = 0
    @Volatile
    var authorizationElements: AuthorizationElements? = AuthorizationElements()

    /**
     * A selected up-arrow maps to "asc" and anything else to "desc", the two values
     * buildFilterTips checks when it labels the sort.
     */
    private fun sortOrderOf(sortItemBean: SortItemBean): String {
        return (if (sortItemBean.sortUpSelect) "asc" else "desc")
    }


    /**
     * 根据总数与已加载数量更新是否可以加载更多
     */
    private fun updateLoadMoreState(result: ClientListInfo) {
        // Example: total 50 with 20 rows loaded keeps load-more on, and 50 of 50 turns it off; a
        // null total leaves it enabled.
        val totalClients = totalCount
        refreshLayout.finishLoadmore()
        totalClients?.let { all ->
            val currentSize = adapter?.data?.size ?: 0
            refreshLayout.setEnableLoadmore(all > currentSize)
            return
        }
        refreshLayout.setEnableLoadmore(true)
    }

    /**
     *初始化刷新刷新列表控件
     */
    private fun initRecycList(authorizationElements: AuthorizationElements? = null) {
        // The first call builds the layout, views and adapter; later calls only refresh the
        // authorization flag and redraw the existing rows.
        if (adapter == null) {
            refreshLayout.setAutoLoadMore(true)
            // Returning before the adapter is assigned leaves it null, so the next call tries the
            // whole setup again.
            if (null == context) {
                showFragmentToast("初始化失败，请退出重试")
                return
            }
            //下拉刷新头布局
            val refreshHeaderView = CommonRefreshView(context)
            refreshLayout.setHeaderView(refreshHeaderView)
            //加载更多
            val loadingView = CommonLoadingView(context)
            refreshLayout.setBottomView(loadingView)
            val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            mRecyclerview.layoutManager = linearLayoutManager
            adapter =  createAdapter()
            adapter?.hasAuthorization = hasAuthorization(authorizationElements)
            adapter?.setPreLoadNumber(1)
            mRecyclerview.adapter = adapter
            adapter?.setClickListener(object : BaseClientListAdapter.ClientClickListener {
                override fun onClientClick(mView: View, mClient: Client, type: String) {
                    // isClickAllowed filters out rapid repeat taps before the subclass handler
                    // sees them.
                    if (!mView.isClickAllowed()) return
                    onClientClickItem(mView, mClient, type)
                }
            })
        } else {
            adapter?.hasAuthorization = hasAuthorization(authorizationElements)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     *加载更多
     */
    private fun loadMore() {
        // This guard keeps a page request from overlapping a refresh or another page request.
        if (isLoadingMore || isRefreshing) return
        // Calling finishLoadmore here stops the footer spinner even though no request is sent.
        if (!isLoadMoreEnabled()) return refreshLayout.finishLoadmore()
        isLoadingMore = true
        // The page is advanced before the request; onCommonInterceptorHandleError steps it back if
        // this path fails during load-more.
        clientListReq.page += 1
        mPresenter.loadClientList(getRequestPath(), buildRequest())
    }

    private fun registerBusEvents() {
        if (isBusRegistered) return
        // Only sales-module events sent by the filter dialog are handled; the event's request
        // replaces clientListReq whole, and the refresh shows a loading indicator.
        Bus.observe<ClientFilterEvent>().subscribe { event ->
            if (event.module_type != OrderType.sales.key) return@subscribe
            when (event.from) {
                "ClientFilterRightDialogFragment" -> {
                    clientListReq = event.clientListReq
                    refreshList(true)
                }
            }
        }.addToBus(this)
        Bus.observe<SortItemBean>().subscribe { event: SortItemBean ->
            if (event.module_type != OrderType.sales.key) return@subscribe
            sortPopupWindow?.let {
                // Only events from the order_client_sort group change the sort, and only while
                // isShowing() returns true.
                if (it.isShowing() && event.groupId == "order_client_sort") {
                    sortPopupWindow?.dismiss()
                    // A tag that is not a String leaves orderBy null, which buildFilterTips then
                    // omits from the tips.
                    clientListReq.orderBy = event.curerntTag as? String
                    clientListReq.sort = sortOrderOf(event)
                    refreshList(true)
                }
            }
        }.addToBus(this)
        isBusRegistered = true
    }

    override fun setListeners() {
        registerBusEvents()
        //刷新列表
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) { //refresh
                // The refresh is delayed by one second and the page load by half a second after
                // the gesture, each posted via postDelayed.
                postDelayed(1000) { refreshList() }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) { //load more
                postDelayed(500) { loadMore() }
            }
        })
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // view!! requires the fragment's view to exist already, so this must run after the view is
        // created.
        mRecyclerview = view!!.findViewById(R.id.mRecyclerview)
        refreshLayout = view!!.findViewById(R.id.refreshLayout)
    }

    /**
     * With fouce true (the default), both flags are cleared and the indicators stop, so a new
     * refresh always starts, even over a pending load-more. With fouce false and a non-empty list,
     * an in-flight request makes the call return.
     */
    fun refreshList(
        isShowLoding: Boolean = false,
        keyWords: String? = null,
        fouce: Boolean = true
    ) {
        if (fouce || getMItemList().isNullOrEmpty()) {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (isLoadingMore || isRefreshing) return
        isRefreshing = true
        // The keyword is overwritten on every call, so calling refreshList() with no keyword drops
        // any earlier search text.
        clientListReq.page = 1
        clientListReq.keyword = keyWords
        if (mPresenter.checkNetwork()) {
            mPresenter.loadClientList(getRequestPath(), buildRequest(), isShowLoding)
        } else {
            // With no network, the refresh flag and spinner are reset at once and no request is
            // sent.
            isRefreshing = false
            refreshLayout.finishRefreshing()
        }
    }

    abstract fun getRequestPath(): String

    override fun onClientListResult(path: String, result: ClientListInfo) {
        // Results for any other path are ignored, so their tips and list updates never reach this
        // list.
        if (path == getRequestPath()) {
            if (isRefreshing) {
                // totalCount is assigned before posting, so updateLoadMoreState inside the posted
                // block already sees the new total.
                totalCount = result.total ?: 0
                postDelayed {
                    // The adapter's own list is cleared and refilled, and then passed back through
                    // setNewData.
                    getMItemList()?.clear()
                    result?.clients?.let{   getMItemList()?.addAll(it)}
                    adapter?.setNewData(getMItemList())
                    refreshLayout.finishRefreshing()
                    updateLoadMoreState(result)
                    isRefreshing = false
                    setEmptyHolderView()
                    onClientsLoaded(result?.clients)
                }
            } else if (isLoadingMore) {
                postDelayed {
                    result.clients?.let { getMItemList()?.addAll(it) }
                    adapter?.notifyDataSetChanged()
                    updateLoadMoreState(result)
                    isLoadingMore = false
                }
            }
            // Filter tips are rebuilt after every matching result, whether from a refresh or a
            // next-page load.
            postDelayed(200) {
                if (shouldShowFilterTips()) {
                    showFilterTips(buildFilterTips())
                }
            }
        }
    }

    open fun setEmptyHolderView() {
        val activity = activity
        if (getMItemList().isNullOrEmpty() && activity != null) {
            // The empty view's retry action runs a forced refresh with default arguments.
            adapter?.let {
                it.showQuickAdapterEmptyView(
                    activity,
                    R.drawable.defaultpage_image_zwkh_o,
                    "暂无客户"
                ) {
                    refreshList()
                }
            }
        }
    }


    protected fun showSortPopup(searchFilterBar: View?) {
        // The popup is built once with the current request, and later shows only receive the
        // latest clientListReq.
        if (sortPopupWindow == null) {
            sortPopupWindow = SortPopupWindow(activity!!, clientListReq)
            sortPopupWindow?.setAlignBackground(true)
        } else {
            sortPopupWindow?.updateRequest(clientListReq)
        }
        sortPopupWindow?.showPopupWindow(searchFilterBar)
    }

    protected fun showFilterDialog(authorizationElements: AuthorizationElements?) {
        ClientFilterRightDialogFragment.newInstance(clientListReq, authorizationElements)
            .show(childFragmentManager, "RightDialogFragment")
    }

    override fun onAuthorizationElementsResult(path: String, authorizationElements: AuthorizationElements) {
        // On success the elements are stored, passed to the parent callback, applied to the
        // adapter through updateAuthrizationView, and the list reloads.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.authorizationElements = authorizationElements
            clientFragmentCallback?.onUpdateClientListAuthorization(authorizationElements)
            updateAuthrizationView(authorizationElements)
            reloadList()
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // When the authorization request fails, the elements are cleared, the list reloads, and
        // true is returned without calling the superclass handler.
        val authrizationError = path == "web/ucenter-srv/v0/auth/elements"
        if (authrizationError) {
            this.authorizationElements = null
            clientFragmentCallback?.onUpdateClientListAuthorization()
            updateAuthrizationView(null)
            reloadList()
            return true
        }
        // This undoes the page increment made by loadMore, so the next load-more asks for the same
        // page again.
        if (path == getRequestPath() && isLoadingMore) clientListReq.page -= 1
        isRefreshing = false
        isLoadingMore = false
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        setEmptyHolderView()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    abstract fun hasAuthorization(authorizationElements: AuthorizationElements?): Boolean

    abstract fun createAdapter(): BaseClientListAdapter?

    abstract fun loadData()


    abstract fun onClientClickItem(
        view: View?,
        item: Client,
        type: String?
    )

    abstract fun showFilterTips(filter: CommonFilterTipsBean)

    open fun shouldShowFilterTips(): Boolean = true

    open fun isLoadMoreEnabled(): Boolean = true

    open fun onClientsLoaded(clients: MutableList<Client>?) {}

    /**
     * A fresh default request replaces all filters, sort and keyword, and the sort popup is synced
     * so it does not show the old choice.
     */
    open fun resetFilter() {
        clientListReq = ClientListReq.buldClientListReq()
        refreshList()
        sortPopupWindow?.updateRequest(clientListReq)
    }

    /**
     * Joins the non-empty filter parts with "、" in a fixed order: date range, status, source, sort
     * field, sort direction and keyword. Example: status "F", orderBy "name" and sort "asc" give
     * "停用、客户名称、升序".
     */
    fun buildFilterTips(): CommonFilterTipsBean {

        var mFilterTip: CommonFilterTipsBean? = CommonFilterTipsBean()
        try {
            var name: String
            var totalCount: String
            val builder = StringBuilder()
            if (!clientListReq.createAtMin.isNullOrEmpty() && !clientListReq.createAtMax.isNullOrEmpty()) {
                builder.append(
                    DateRangeFormatter.formatRange(
                        clientListReq.createAtMin!!,
                        clientListReq.createAtMax!!
                    )
                )
                builder.append("、")
            }
            var status: String = "启用"
            // Any status other than "F" is shown as 启用, but only when status is non-empty.
            if (clientListReq.status == "F") {
                status = "停用"
            }
            if (!clientListReq.status.isNullOrEmpty()) {
                builder.append(status)
                builder.append("、")
            }
            var source: String = "管理员添加"
            if (clientListReq.source == "register") {
                source = "自主注册"
            }
            if (!clientListReq.source.isNullOrEmpty()) {
                builder.append(source)
                builder.append("、")
            }
            var sortName: String = "创建时间"
            // An orderBy value that is not in this list is shown as 创建时间.
            when (clientListReq.orderBy) {
                "name" -> {
                    sortName = "客户名称"
                }

                "debit" -> {
                    sortName = "客户欠款"
                }

                "balance" -> {
                    sortName = "客户余额"
                }

                "orderTimes" -> {
                    sortName = "下单次数"
                }

                "lastOrderAt" -> {
                    sortName = "交易时间"
                }

                else -> {
                    sortName = "创建时间"
                }
            }
            if (!clientListReq.orderBy.isNullOrEmpty()) {
                builder.append(sortName)
                builder.append("、")
            }
            var sort: String = "降序"
            if (clientListReq.sort == "asc") {
                sort = "升序"
            }
            if (!clientListReq.sort.isNullOrEmpty()) {
                builder.append(sort)
                builder.append("、")
            }
            if (!clientListReq.keyword.isNullOrEmpty()) {
                builder.append(clientListReq.keyword)
                builder.append("、")
            }
            // 去掉末尾多余的分隔符
            if (builder.isNotEmpty()) {
                // Only the final separator is removed, because each part appends one after itself.
                builder.deleteCharAt(builder.lastIndexOf("、"))
            }
            totalCount = ""+ (this.totalCount ?: 0)
            name = "客户数："
            // Overriding method() makes the tip's reset action call resetFilter.
            mFilterTip = object : CommonFilterTipsBean(name, totalCount, builder.toString()) {
                override fun method() {
                    resetFilter()
                }
            }
        } catch (e: Exception) {
            // After an exception the default bean created at the top is returned unchanged.
            e.printStackTrace()
        }
        return mFilterTip!!
    }
    open fun updateAuthrizationView(authorizationElements: AuthorizationElements? = null) {
        initRecycList(authorizationElements)
    }

    override fun loadAsyncData() {
        loadData()
    }

    protected fun reloadList() {
        this.refreshList()
    }


    open fun buildRequest():ClientListReq {
          // The guests path sends only the page and limit, with no filters. Other paths send a
          // deep copy, so clearing fields here never changes clientListReq.
          return  if(isGuestsPath()){
                    ClientListReq(page = clientListReq.page, limit = clientListReq.limit)
                 }else{
                    val mClientListReq = clientListReq.copyDeep()
                    // A staffId or tagId equal to these fixed values is sent as null, and
                    // quickTimeTagId is never sent.
                    if (mClientListReq.staffId != null && mClientListReq.staffId == 9876543210L) mClientListReq.staffId =null
                    if (mClientListReq.tagId != null && (mClientListReq.tagId == 1234567890L)) mClientListReq.tagId =null
                    mClientListReq.quickTimeTagId =null
                    return mClientListReq
            }
      }


     fun isGuestsPath(): Boolean {
        return ("web/ucenter-srv/v0/client/guests" == getRequestPath())
    }


    private fun getMItemList(): MutableList<Client>? {
        // Returns null while no adapter exists, so callers' safe calls then do nothing.
        return adapter?.data as? MutableList<Client>
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing the subscriptions and resetting the flag lets a later setListeners register the
        // Bus events again.
        Bus.removeSubscriptions(this)
        isBusRegistered = false
    }

}
