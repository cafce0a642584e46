/*
 * Shows a paged, pull-to-refresh list of finance records filtered by a CommonFinanceListReq, and
 * leaves the header, bottom options, adapter and endpoint path to subclasses. The filter is read
 * from the arguments, the views are bound in initViews, and restoreState then builds the header,
 * list and bottom area. refreshData or reloadList resets paging and calls loadPageData, which
 * picks a presenter call by requestPath. Results come back through the onXListResult callbacks
 * into handleListResult, which either replaces or appends items. The refreshing and loadingMore
 * flags make sure only one request is in flight, and both are cleared on success or on error.
 */
package com.kotlin.clientcenter.ui.client.detail.finance.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.elritor.ui.client.detail.finance.base.BaseFinanceFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

abstract class BaseFinanceFilterListFragment<T> : BaseFinanceFragment() {

    private lateinit var layoutHeader: LinearLayout
    private lateinit var layout_bottom_option: LinearLayout
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerView: SwipeRecyclerView
    var itemDecoration: RecyclerView.ItemDecoration? = null
    val pageSize = 20
    var pageIndex = 0
    var totalCount = 0
    protected var listAdapter: BaseFinanceListAdapter<T>? = null
    protected var loadingMore = false
    protected var refreshing = false

    /**
     * The getter ignores the backing field and returns the adapter's own data list, so clearing or
     * adding through it changes what the adapter holds; listAdapter must already exist, set by
     * initRecycList.
     */
    protected var mItemList: MutableList<T> = ArrayList()
        get() = listAdapter?.data as MutableList<T>

    /**
     * Null until the adapter has been created; it counts the items currently shown.
     */
    val dataSize: Int?
        get() = listAdapter?.data?.size


    override fun getLayoutId(): Int = R.layout.c_fragment_base_finace_list

    /**
     * Restores the filter passed under the COMMONFINANCELISTREQ key; if the key is missing, the
     * existing request is kept.
     */
    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            val filterReq = it.getSerializable("COMMONFINANCELISTREQ")
            if (filterReq != null) {
                this.commonFinanceListReq = filterReq as CommonFinanceListReq
            }
        }
    }

    abstract fun initHeader(layoutHeader: LinearLayout?)

    abstract fun initBottomOption(layoutBottomOption: LinearLayout?)

    /**
     * Runs after initViews has bound the lateinit views, and builds the header, then the list,
     * then the bottom options.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        initHeader(layoutHeader)
        initRecycList()
        initBottomOption(layout_bottom_option)
    }

    /**
     * Built lazily and kept in itemDecoration, so repeated calls return the same divider: screen
     * width wide and one dp_1 high.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(
                ContextCompat.getColor(BaseApplication.context, R.color.theme_color_bg_up_pda_line),
                DisplayUtils.getScreenMetrics()[0].toInt(), DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return itemDecoration!!
    }

    abstract fun createListAdapter(): BaseFinanceListAdapter<T>?


    private fun loadNextPage() {
        // Skips the call while any request is running, so a second load-more cannot start
        // alongside a refresh.
        if (loadingMore || refreshing) return
        loadingMore = true
        pageIndex = (++pageIndex)
        // Offset equals the number of items already shown; for example, with 20 items loaded the
        // next request starts at offset 20.
        commonFinanceListReq?.offset = (dataSize)
        loadPageData()
    }

    abstract val requestPath: String

    private fun loadPageData() {
        // A requestPath outside these four values sends no request, and the flag set by the caller
        // stays set.
        when (requestPath) {
            "web/finance-srv/v0/client/balance" -> {
                // Each branch sends a deep copy with quickTimeTagId and customTime cleared, so the
                // stored filter keeps those values while the request goes out without them.
                mPresenter.loadBalanceList(
                    requestPath,
                    commonFinanceListReq.copyDeep().apply {
                        this.quickTimeTagId = null
                        this.customTime = null
                    }
                )
            }
            "web/finance-srv/v0/client/debit" -> {
                mPresenter.loadDebitList(
                    requestPath,
                    commonFinanceListReq.copyDeep().apply {
                        this.quickTimeTagId = null
                        this.customTime = null
                    }
                )
            }
            "web/finance-srv/v0/client/trans" -> {
                mPresenter.loadTransList(
                    requestPath,
                    commonFinanceListReq.copyDeep().apply {
                        this.quickTimeTagId = null
                        this.customTime = null
                    }
                )
            }
            "web/finance-srv/v0/client/receipt" -> {
                mPresenter.loadReceiptList(
                    requestPath,
                    commonFinanceListReq.copyDeep().apply {
                        this.quickTimeTagId = null
                        this.customTime = null
                        // Receipt requests ask for 30 rows per call, not the pageSize of 20.
                        this.limit = 30
                    }
                )
            }
        }
    }

    private fun initRecycList() {
        //加载更多
        refreshLayout.setAutoLoadMore(true)
        //刷新头部
        refreshLayout.setHeaderView(CommonRefreshView(context))
        //刷新尾部
        refreshLayout.setBottomView(CommonLoadingView(context))
        //列表样式
        val layoutManager = LinearLayoutManager(activity, OrientationHelper.VERTICAL, false)
        mRecyclerView.layoutManager = (layoutManager)
        mRecyclerView.addItemDecoration(createItemDecoration())
        // 分割线
        listAdapter = (createListAdapter())
        listAdapter?.openLoadAnimation(1)
        listAdapter?.setPreLoadNumber(1)
        //设置适配器
        mRecyclerView.adapter = listAdapter
        // The adapter starts empty, so the empty placeholder shows until the first result arrives.
        showEmptyView()
    }

    abstract fun onListResultReceived(result: BaseFinanceListInfoBean<T>)

    override fun initViews(view: View) {
        layoutHeader = view.findViewById(R.id.layoutHeader)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        layout_bottom_option = view.findViewById(R.id.layout_bottom_option)

    }

    abstract fun updatePageInfo(mCommonFinanceListReq: CommonFinanceListReq, result: BaseFinanceListInfoBean<T>?)

    /**
     * Load more stays enabled until the shown count reaches the server total. For example, total
     * 45 with 40 shown keeps it on; 45 with 45 turns it off.
     */
    private fun updateRefreshState(result: BaseFinanceListInfoBean<T>) {
        if (totalCount == dataSize) {
            //数据刷新完毕
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        } else {
            //数据下载完毕(不代表刷新完毕)
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        }
    }


    /**
     * Only acts on an empty list; tapping the placeholder calls reloadList with its defaults,
     * which forces a reload.
     */
    private fun showEmptyView() {
        if (mItemList.isEmpty()) {
            listAdapter?.let {
                it.showQuickAdapterEmptyView(
                    activity!!, R.drawable.defaultpage_image_zwsj_h, "暂无数据"
                ) { reloadList() }
            }

        }
    }

    /**
     * When fouce is true (the default), or the list is empty, both flags are cleared and the
     * spinners stopped, so the reload overrides any request in flight. Otherwise a running request
     * makes this call return early.
     */
    fun reloadList(isShowLoding: Boolean = false, keyWords: String? = null, fouce: Boolean = true) {
        if (fouce || mItemList.isEmpty()) {
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (loadingMore || refreshing)
            return
        refreshing = true
        // A reload always restarts from the first page at offset 0.
        pageIndex = 1
        commonFinanceListReq?.offset = 0
        loadPageData()
    }

    /**
     * The path check drops results meant for other lists that share this presenter callback.
     */
    override fun onDebitListResult(path: String, result: DebitListInfo) {
        if ("web/finance-srv/v0/client/debit" == path)
            handleListResult(result as BaseFinanceListInfoBean<T>, listAdapter, mItemList)
    }

    override fun onBalanceListResult(path: String, result: BalanceListInfo) {
        if ("web/finance-srv/v0/client/balance" == path)
            handleListResult(result as BaseFinanceListInfoBean<T>, listAdapter, mItemList)
    }

    override fun onReceiptListResult(path: String, result: ReceiptListInfo) {
        if ("web/finance-srv/v0/client/receipt" == path)
            handleListResult(result as BaseFinanceListInfoBean<T>, listAdapter, mItemList)
    }


    /**
     * For the four list paths, clears both flags, stops the refresh and load-more animations and
     * shows the empty placeholder if nothing is listed; the base class still decides the return
     * value.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        when (path) {
            "web/finance-srv/v0/client/balance",
            "web/finance-srv/v0/client/debit",
            "web/finance-srv/v0/client/trans",
            "web/finance-srv/v0/client/receipt"
            -> {
                //刷新状态数据整理
                updatePageInfo(commonFinanceListReq, null)
                refreshing = false
                loadingMore = false
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                showEmptyView()
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    fun handleListResult(result: BaseFinanceListInfoBean<T>, mListAdapter: BaseFinanceListAdapter<T>?, mItemList: MutableList<T>) {
        // Both subclass hooks run before the list changes, and they run even if neither flag is
        // set, in which case the items stay untouched.
        updatePageInfo(commonFinanceListReq, result)
        onListResultReceived(result)
        //刷新
        if (refreshing) {
            // The total is taken only on refresh; a missing dataCount becomes 0, which disables
            // further loading.
            totalCount = result.dataCount?.toInt() ?: 0
            mItemList.clear()
            if (result.dataList != null) {
                mItemList.addAll(result.dataList!!)
            }
            // setNewData hands the adapter the list that was just cleared and refilled, so the
            // shown items become exactly the new page.
            mListAdapter?.setNewData((mItemList))
            refreshLayout.finishRefreshing()
            refreshing = (false)
            updateRefreshState(result)
            showEmptyView()
        }
        //分页加载只去请求一次 如果 结束条件==总条数，停止请求
        else if (loadingMore) {
            val dataList = result.dataList
            if (dataList != null) {
                // On load-more the page is appended and totalCount is kept from the last refresh.
                mListAdapter?.addData(dataList)
            }
            loadingMore = false
            updateRefreshState(result)
            showEmptyView()
        }
    }

    /**
     * 刷新监听器
     */
    override fun setListeners() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            //还有未加载的数据时加载下一页
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // A null dataSize counts as 0; a next page is requested only while the server
                // total exceeds what is shown.
                if (totalCount > dataSize ?: 0) loadNextPage()
            }

            //重新加载列表
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                refreshData(commonFinanceListReq)
            }
        })
    }

    override fun refreshData(commonFinanceListReq: CommonFinanceListReq) {
        // Stores a deep copy, so later changes the caller makes to its own request do not leak
        // into paging.
        this.commonFinanceListReq = commonFinanceListReq.copyDeep()
        reloadList()
    }


    override fun loadAsyncData() {
        // The first load reuses the filter already held, whether it came from the arguments or an
        // earlier refresh.
        refreshData(commonFinanceListReq)
    }


}
