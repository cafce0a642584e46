/*
 * Shows a client's interaction logs in a list that supports pull-to-refresh and paged load-more.
 * refreshList and loadMore both send the same logs path through mPresenter, and set the refreshing
 * or loadingMore flag so that only one request runs at a time. onInteractionLogsLoaded reads the
 * flag to decide whether to replace or append the adapter data, then clears it. The error handler
 * also clears it. Subclasses only choose the interaction mode that is sent with every request.
 */
package com.kotlin.marketing.ui.client.detail.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.RequestKeys
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.ClientPromotionLogListAdapter
import com.kotlin.marketing.data.protocol.client.InteractionLogsReq
import com.kotlin.marketing.data.protocol.client.InteractionLogsRespItem
import com.kotlin.marketing.data.protocol.client.InteractionModeType
import com.kotlin.marketing.ui.base.BasePromotionMvpFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 客户互动日志列表基类
 */
abstract class BaseClientPromotionLogFragment : BasePromotionMvpFragment() {
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private var listAdapter: ClientPromotionLogListAdapter? = null
    private var refreshing = false
    private var loadingMore = false
    /**
     * The value -1 means no client. It stays -1 when the fragment has no arguments or the key is
     * absent, and loadAsyncData then sends nothing.
     */
    private var clientId: Long? = -1
    private var logItems: List<InteractionLogsRespItem>? = ArrayList()
    /**
     * The lastId in this request is the paging cursor, and its limit is the page size that
     * updateLoadMoreState compares against.
     */
    protected var request = InteractionLogsReq()

    override fun restoreState(savedInstanceState: Bundle?) {
        this.arguments?.let { clientId = it.getLong(RequestKeys.clientId, -1) }
    }

    override fun getLayoutId(): Int = R.layout.fragment_client_base_promotion_log

    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.mRecyclerview)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    override fun setListeners() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Both gestures only schedule work. The flag guards in refreshList and loadMore
                // decide whether a request is actually sent.
                postDelayed(1_000, { refreshList() })
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500, { loadMore() })
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        initRecycList()
    }

    private fun initRecycList() {
        // Only the first call sets up the layout and adapter. Later calls just redraw the existing
        // data.
        if (this.listAdapter == null) {
            refreshLayout.setAutoLoadMore(true)
            refreshLayout.setHeaderView(CommonRefreshView(this.context))
            refreshLayout.setBottomView(CommonLoadingView(context))
            val layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            this.listAdapter = createAdapter()
            listAdapter?.setPreLoadNumber(1)
            recyclerView.adapter = this.listAdapter
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }

    override fun loadAsyncData() {
        if (clientId != -1L) {
            this.refreshList()
        }
    }


    override fun onInteractionLogsLoaded(path: String, result: ArrayList<InteractionLogsRespItem>) {
        // The cursor moves to the last item of every non-empty result. For example, if a page ends
        // with logId 31, the next loadMore asks for logs after lastId 31.
        if (result.isNotEmpty()) {
            val lastPromotionItem = result.last()
            request.lastId = lastPromotionItem?.logId
        }
        if (path == "web/promotion-srv/v0/client/interactionLogs") {
            // A refresh replaces the list and a load-more appends to it. If neither flag is set,
            // the result is not shown.
            if (refreshing) {
                this.postDelayed {
                    getMItemList()?.clear()
                    getMItemList()?.addAll(result)
                    this.listAdapter?.setNewData(getMItemList())
                    refreshLayout.finishRefreshing()
                    this.updateLoadMoreState(result)
                    // The flags are cleared only inside the posted block, so no new request can
                    // start before the list is updated.
                    this.refreshing = false
                    this.onDataLoaded()
                }
            } else if (loadingMore) {
                this.postDelayed {
                    getMItemList()?.addAll(result)
                    this.listAdapter?.setNewData(getMItemList())
                    refreshLayout.finishLoadmore()
                    this.updateLoadMoreState(result)
                    loadingMore = false
                    onDataLoaded()
                }
            }
        }
    }

    // 每次加载结束（成功或失败）后调用
    protected fun onDataLoaded() {

    }

    /**
     * Any failure resets both flags and closes both indicators, whichever request failed. The base
     * class still decides how the error is reported.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        this.refreshing = false
        this.loadingMore = false
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        this.onDataLoaded()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * This turns off pull-to-refresh, overscroll and nested scrolling together, and enableRefresh
     * restores all three.
     */
    fun disableRefresh() {
        refreshLayout.setNestedScrollingEnabled(false)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScroll(false)
    }

    fun enableRefresh() {
        refreshLayout.setNestedScrollingEnabled(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableOverScroll(true)
    }


    /**
     * A new request is built each time from the client, the current cursor and the subclass's
     * mode. After refreshList, lastId is null, so the first page is fetched.
     */
    private fun buildLogsRequest(): InteractionLogsReq = InteractionLogsReq(clientId = clientId, lastId = request.lastId, mode = this.getInteractionModeType()?.value)


    abstract fun getInteractionModeType(): InteractionModeType?


    fun refreshList(isShowLoding: Boolean = false, keyWords: String? = null, fouce: Boolean = true) {
        // With fouce true (the default), or when the list is empty, any pending refresh or
        // load-more is abandoned so the new refresh always goes out. Otherwise it is skipped while
        // another request runs.
        if (fouce || getMItemList().isNullOrEmpty()) {
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (!loadingMore && !refreshing) {
            this.refreshing = true
            this.request.lastId = null
            mPresenter.loadInteractionLogs("web/promotion-srv/v0/client/interactionLogs", buildLogsRequest(), isShowLoding)
        }
    }

    private fun loadMore() {
        // This is skipped while a refresh or another load-more is pending, so pages are never
        // requested twice.
        if (!loadingMore && !refreshing) {
            this.loadingMore = true
            mPresenter.loadInteractionLogs("web/promotion-srv/v0/client/interactionLogs", buildLogsRequest())
        }
    }

    private fun updateLoadMoreState(result: ArrayList<InteractionLogsRespItem>?) {
        // Load more stays on only when the page returned at least request.limit items; with a
        // limit of 20, 20 items enable it and 19 disable it.
        if (result != null && result.size >= request.limit) {
            // Either branch closes the load-more indicator. A null result also disables further
            // loading.
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)

        }
    }

    fun createAdapter(): ClientPromotionLogListAdapter? = ClientPromotionLogListAdapter()

    /**
     * This returns null when there is no adapter yet or its data is not a MutableList, and callers
     * then do nothing.
     */
    private fun getMItemList(): MutableList<InteractionLogsRespItem>? = (listAdapter?.data) as? MutableList<InteractionLogsRespItem>
}
