/*
 * Shows a paged, pull-to-refresh finance list whose header, bottom bar, adapter, request path and
 * request bookkeeping come from subclasses. fetchList stores a deep copy of the filter request and
 * calls refreshList, which resets paging and calls requestData; requestData picks a presenter load
 * method by matching getRequestPath against four fixed paths. Results come back through the
 * per-path callbacks into handleResultData, which replaces the rows on refresh or appends them on
 * load more. The isRefreshing and isLoadingMore flags are shared by all of these and keep one list
 * request in flight, and the error hook clears both.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.BaseFinanceListAdapter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

/**
 * T is the row type held by the adapter; results are cast to BaseFinanceListInfoBean<T> without a
 * check, so a subclass must pair T with the bean its request path returns.
 */
abstract class BaseFinanceFilterListFragment<T> : BaseFinanceFragment() {

    /**
     * Bound in initViews; restoreState uses them, so initViews must run first or the lateinit
     * access throws.
     */
    private lateinit var layoutHeader: LinearLayout
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var layoutBottomOption: LinearLayout


    /**
     * Set to 1 by a refresh and incremented by loadMore; the request itself pages by offset.
     */
    var pageIndex = 0
    /**
     * Cached by createItemDecoration so only one instance is built.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null
    val pageSize = 10
    protected var adapter: BaseFinanceListAdapter<T>? = null
    /**
     * Guards against overlapping requests: refreshList and loadMore stop early while either flag
     * is set; both are cleared in handleResultData's posted block or in the error hook.
     */
    protected var isLoadingMore = false
    protected var isRefreshing = false

    // The getter reads the adapter's data; the setter only stores the backing field
    protected var mItemList: MutableList<T> = arrayListOf()
        get() = adapter?.data as MutableList<T>

    override fun initData(savedInstanceState: Bundle?) {
        // Reads the filter request from the arguments; without that key, commonFinanceListReq
        // keeps its current value.
        arguments?.apply {
            //拿到传递过来的参数
            getSerializable("COMMONFINANCELISTREQ")?.apply {
                this as CommonFinanceListReq
                commonFinanceListReq = (this)
            }
        }
    }

    /**
     * Builds the header, list and bottom bar from the views bound in initViews.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        setupHeader(layoutHeader)
        initRecycList()
        setupBottomOption(layoutBottomOption)
    }


    /**
     * With fouce true (the default) or no rows, both flags are cleared and both animations
     * stopped, so the refresh goes ahead even while another request is pending; with fouce false
     * and rows shown, a pending request makes this call return early.
     */
    fun refreshList(isShowLoding: Boolean = false, keyWords: String? = null, fouce: Boolean = true) {
        if (fouce || mItemList.isEmpty()) {
            this.isLoadingMore = false
            this.isRefreshing = false
            refreshLayout.finishRefreshing() //恢复没有加载更多时候的状态
            refreshLayout.finishLoadmore()//关闭刷新
        }
        //正在刷新则不能加载更多
        if (this.isLoadingMore || this.isRefreshing) {
            return
        }
        this.isRefreshing = true

        // Paging restarts, and offset 0 asks for the first rows again.
        this.pageIndex = 1
        commonFinanceListReq?.offset = 0
        requestData()
    }

    private fun loadMore() {
        if (!isLoadingMore && !isRefreshing) {
            isLoadingMore = true
            // The offset becomes the current row count, so with 20 rows loaded the next request
            // starts at offset 20.
            pageIndex++
            commonFinanceListReq?.offset = getDataCount()
            requestData()
        }
    }

    /**
     * Null while no adapter exists.
     */
    fun getDataCount(): Int? = adapter?.data?.size

    /**
     * Attaches the empty view only when there are no rows; tapping it runs refreshList with its
     * defaults, which is a forced refresh.
     */
    private fun showEmptyView() {
        //显示无数据
        if (mItemList.isEmpty()) {
            adapter?.apply {
                showQuickAdapterEmptyView(activity!!, R.drawable.defaultpage_image_zwsj_h, "暂无数据") {
                    refreshList()
                }
            }
        }
    }

    /**
     * Built once from a themed color, DisplayUtils.getScreenMetrics()[0] and the dp_1 dimension,
     * then reused.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(
                    ContextCompat.getColor(BaseApplication.context, R.color.theme_color_bg_up_pda_line),
                    DisplayUtils.getScreenMetrics()[0].toInt(),
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return itemDecoration!!
    }

    override fun initViews(view: View) {
        layoutHeader = view.findViewById(R.id.layoutHeader)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        layoutBottomOption = view.findViewById(R.id.layout_bottom_option)
    }

    abstract fun setupHeader(layoutHeader: LinearLayout?)
    abstract fun setupBottomOption(layoutBottomOption: LinearLayout?)

    /**
     * Sets up the refresh header and footer, a vertical list with the shared divider and the
     * subclass adapter; showEmptyView runs at once so an empty adapter shows the empty view before
     * any data arrives.
     */
    private fun initRecycList() {
        refreshLayout.setAutoLoadMore(true)
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(createItemDecoration())
        adapter = createAdapter()
        adapter?.openLoadAnimation(1)
        adapter?.setPreLoadNumber(1)
        recyclerView.adapter = adapter
        showEmptyView()
    }

    abstract fun createAdapter(): BaseFinanceListAdapter<T>?

    override fun getLayoutId(): Int = R.layout.s_fragment_base_finace_list


    /**
     * Starts the first load from the request read in initData.
     */
    override fun loadAsyncData() {
        fetchList(commonFinanceListReq)
    }


    /**
     * Each branch sends a deep copy, so clearing quickTimeTagId and isCustomTime never alters the
     * stored request; the payment path also sets limit to 30 on its copy only. A path matching
     * none of the four sends nothing.
     */
    private fun requestData() {
        when (getRequestPath()) {
            "web/finance-srv/v0/client/suppliersdebit" -> {
                mPresenter.loadDebitList(getRequestPath(), commonFinanceListReq.copyDeep().apply {
                    quickTimeTagId = null
                    isCustomTime = null
                })
            }
            "web/finance-srv/v0/client/balance" -> {
                mPresenter.loadBalanceList(getRequestPath(), commonFinanceListReq.copyDeep().apply {
                    quickTimeTagId = null
                    isCustomTime = null
                })
            }
            "web/finance-srv/v0/client/payment" -> {
                mPresenter.loadReceiptList(getRequestPath(), commonFinanceListReq.copyDeep().apply {
                    quickTimeTagId = null
                    isCustomTime = null
                    limit = 30
                })
            }
            "web/finance-srv/v0/client/supplierstrans" -> {
                mPresenter.loadTransList(getRequestPath(), commonFinanceListReq.copyDeep().apply {
                    quickTimeTagId = null
                    isCustomTime = null
                })
            }
        }
    }

    abstract fun getRequestPath(): String

    override fun setListeners() {
        // The refresh starts 1000 ms and the load more 500 ms after the gesture.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(1000L) {
                    refreshList()
                }
            }


            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500L) {
                    loadMore()
                }
            }

        })
    }

    /**
     * For the four list paths, the subclass gets updateRequest with a null result, both flags are
     * cleared, both animations stopped and the empty view shown if no rows exist; the parent
     * handler still runs for every path and its return value is passed back.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        path?.apply {
            when (this) {
                "web/finance-srv/v0/client/suppliersdebit",
                "web/finance-srv/v0/client/balance",
                "web/finance-srv/v0/client/payment",
                "web/finance-srv/v0/client/supplierstrans" -> {
                    updateRequest(commonFinanceListReq, null)
                    isRefreshing = false
                    isLoadingMore = false
                    //恢复没有加载更多时候的状态
                    refreshLayout.finishRefreshing()
                    //关闭刷新与加载
                    refreshLayout.finishLoadmore()
                    showEmptyView()
                }
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception);
    }

    /**
     * Each callback checks the path, so only a result for its own endpoint reaches
     * handleResultData.
     */
    override fun onDebitListLoaded(path: String, result: DebitListInfo) {
        if (path == "web/finance-srv/v0/client/suppliersdebit") {
            handleResultData(result as BaseFinanceListInfoBean<T>, adapter, mItemList)
        }
    }

    override fun onBalanceListLoaded(path: String, result: BalanceListInfo) {
        if (path == "web/finance-srv/v0/client/balance") {
            handleResultData(result as BaseFinanceListInfoBean<T>, adapter, mItemList)
        }
    }

    override fun onReceiptListLoaded(path: String, result: ReceiptListInfo) {
        if (path == "web/finance-srv/v0/client/payment") {
            handleResultData(result as BaseFinanceListInfoBean<T>, adapter, mItemList)
        }
    }

    /**
     * Deep-copies the request so later changes by the caller do not touch this fragment's paging
     * state, then forces a refresh.
     */
    override fun fetchList(commonFinanceListReq: CommonFinanceListReq) {
        this.commonFinanceListReq = commonFinanceListReq.copyDeep()

        refreshList()
    }

    /**
     * A null dataList turns load more off; any non-null list, even an empty one, keeps it on.
     */
    private fun updateLoadMoreState(result: BaseFinanceListInfoBean<T>) {
        if (result.dataList == null) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        }
    }

    /**
     * updateRequest and onResultLoaded run at once, before the rows change, while the row update
     * is posted. A result arriving when neither flag is set updates the request but leaves the
     * rows untouched.
     */
    fun handleResultData(result: BaseFinanceListInfoBean<T>, mListAdapter: BaseFinanceListAdapter<T>?, mItemList: MutableList<T>) {
        updateRequest(commonFinanceListReq, result)
        onResultLoaded(result)
        if (isRefreshing) {
            // 刷新
            postDelayed {
                // Callers pass mItemList, whose getter returns the adapter's data, so clearing it
                // clears what the adapter shows.
                mItemList.clear()
                result.dataList?.let { mItemList.addAll(it) }
                mListAdapter?.notifyDataSetChanged()
                isRefreshing = false
                updateLoadMoreState(result)
                showEmptyView()
            }
        } else if (isLoadingMore) {
            // 加载
            postDelayed {
                // Appends straight to the adapter's data; a null dataList appends nothing but
                // still clears isLoadingMore and turns load more off.
                result.dataList?.let { mListAdapter?.data?.addAll(it) }
                mListAdapter?.notifyDataSetChanged()
                isLoadingMore = false
                updateLoadMoreState(result)
            }
        }

    }

    abstract fun onResultLoaded(result: BaseFinanceListInfoBean<T>)

    /**
     * Called with null after a failed request, otherwise with each result before its rows are
     * applied.
     */
    abstract fun updateRequest(mCommonFinanceListReq: CommonFinanceListReq, result: BaseFinanceListInfoBean<T>?)
}
