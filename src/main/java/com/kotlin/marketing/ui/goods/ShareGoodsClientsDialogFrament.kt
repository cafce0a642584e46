/*
 * Shows a paged, pull-to-refresh list of clients for a shared goods item inside a dialog. The
 * request comes in as a serialized argument from newInstance and is restored in initData. Each
 * load sends a fresh request built from its limit, page and goodsId. refreshData resets to page 1
 * and loadMore moves to the next page, while the refreshing and loadingMore flags allow only one
 * request to run at a time. onShareGoodsClientsInfo replaces or appends the adapter's data
 * depending on which flag is set, and the error handler undoes a failed page step and clears both
 * flags.
 */
package com.kotlin.marketing.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.clientcenter.R as ElriTorR
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.GoodsShareClientListAdapter
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClient
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClientsInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsPromotionReq
import com.kotlin.marketing.data.protocol.goods.Summary
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionDialog
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.constants.RequestKeys

class ShareGoodsClientsDialogFrament : BasePromotionDialog(){
    private lateinit var iamgeClose: ImageView
    private lateinit var tipContainer: FrameLayout
    private lateinit var titleText: TextView
    private lateinit var divider: View
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerview: SwipeRecyclerView
    private lateinit var mTvshareClient: TextView
    private var shareClientAdapter: GoodsShareClientListAdapter? = null
    private var clients: MutableList<ShareGoodsClient>? = mutableListOf()
    protected var promotionReq: ShareGoodsPromotionReq = ShareGoodsPromotionReq()
    /**
     * Holds the last summary from the server; its total decides whether load more stays enabled.
     */
    private var summary: Summary? = Summary()
    /**
     * This flag and refreshing are set while a request is pending and cleared on a handled
     * response or an error, so any new trigger is ignored until then.
     */
    private var loadingMore = false
    private var refreshing = false

    companion object Factory {
        /**
         * The request must be Serializable; initData reads it back under the same key.
         */
        fun newInstance(shareGoodsPromotionReq: ShareGoodsPromotionReq) = ShareGoodsClientsDialogFrament().apply {
            arguments = Bundle().apply {
                putSerializable(RequestKeys.shareGoodsPromotionReq, shareGoodsPromotionReq)
            }
        }
    }

    // Load more stays on while the summary total exceeds the loaded item count
    private fun updateLoadMoreState() {
        // The footer is closed first, so the next load more gesture can fire once load more is
        // enabled again.
        refreshLayout.finishLoadmore()
        refreshLayout.setEnableLoadmore(hasMoreClients(summary))
    }

    private fun loadMore() {
        // Skips while any request is pending, so the page number moves forward at most once per
        // response.
        if (loadingMore||refreshing) {
            return
        }
        loadingMore = true
        // The page goes up before the call; if the call fails, the error handler lowers it again,
        // so page 3 failing goes back to 2.
        promotionReq.page = promotionReq.page + 1
        mPresenter.loadShareGoodsClients("web/promotion-srv/v0/goods/clients", buildRequest())
    }


    private fun setEmptyHolerView() {
        if (mItemList.isNullOrEmpty()){
            shareClientAdapter?.showQuickAdapterEmptyView(
                    activity!!,
                    ElriTorR.drawable.defaultpage_image_zwkh_o,
                    "暂无客户") {
                refreshData()
            }
        }
    }

    private fun initRecycList() {
        // The adapter and layout are set up only once; later calls just redraw the existing
        // adapter.
        if (shareClientAdapter == null) {
            refreshLayout.setAutoLoadMore(true)
            val headerView = CommonRefreshView(context)
            refreshLayout.setHeaderView(headerView)
            val bottomView = CommonLoadingView(context)
            refreshLayout.setBottomView(bottomView)
            val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            mRecyclerview.layoutManager = linearLayoutManager
            shareClientAdapter = GoodsShareClientListAdapter()
            shareClientAdapter?.setPreLoadNumber(1)
            mRecyclerview.adapter = shareClientAdapter
        } else {
            shareClientAdapter?.notifyDataSetChanged()
        }
    }
    fun buildRequest(): ShareGoodsPromotionReq {
        val page = promotionReq.page
        val limit = promotionReq.limit
        val goodsId = promotionReq.goodsId
        // A new object is built on each call, so later page changes to promotionReq do not alter a
        // request already handed over.
        return ShareGoodsPromotionReq(limit,page,goodsId)
    }
    fun refreshData(isShowLoding: Boolean = false, keyWords: String? = null, fouce: Boolean = true) {
        // With fouce true (the default) or an empty list, any pending state is dropped and the
        // indicators are closed, so the refresh always goes ahead; with fouce false and data
        // present, a pending load blocks it.
        if (fouce||mItemList.isNullOrEmpty()){
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        if (loadingMore||refreshing){
            return
        }
        refreshing = true
        // A refresh always restarts from page 1, and its response replaces the list instead of
        // adding to it.
        promotionReq.page = 1

        mPresenter.loadShareGoodsClients("web/promotion-srv/v0/goods/clients", buildRequest(), isShowLoding)
    }

    /**
     * Responses for other paths are ignored, and if neither flag is set, for example after an
     * error cleared them, the result is dropped.
     */
    override fun onShareGoodsClientsInfo(path: String, result: ShareGoodsClientsInfo) {
        if (path == "web/promotion-srv/v0/goods/clients") {
            if (refreshing){
                // The UI update runs deferred; refreshing stays true until it runs, so loads
                // started in the meantime are refused.
                postDelayed {
                    summary = result.summary
                    mTvshareClient.text = "浏览客户：${summary?.total} ，浏览次数：${summary?.views}"
                    mItemList?.clear()
                    result.clients?. let { mItemList?.addAll(it) }
                    shareClientAdapter?.setNewData(mItemList)
                    refreshLayout.finishRefreshing()
                    updateLoadMoreState()
                    refreshing = false
                }
            }else if (loadingMore){
                // Adds to the same list the adapter already shows, then only redraws instead of
                // resetting the adapter's data.
                postDelayed {
                    summary = result.summary
                    result.clients?.let { mItemList?.addAll(it) }
                    shareClientAdapter?.notifyDataSetChanged()
                    updateLoadMoreState()
                    loadingMore = false
                }
            }
        }
    }

    override fun initData() {
        arguments?.let { safeLet ->
            val serStore = safeLet.getSerializable(RequestKeys.shareGoodsPromotionReq)
            serStore?.let {
                // Without arguments or a stored value, the default request built at field setup is
                // kept.
                promotionReq = it as ShareGoodsPromotionReq
            }
        }
    }

    override fun initView() {
        initRecycList()
        iamgeClose.setOnClickListener {
            dismiss()
        }
    }

    override fun initViews(view: View) {
        iamgeClose = view.findViewById(R.id.iamgeClose)
        titleText = view.findViewById(R.id.title_store)
        divider = view.findViewById(R.id.line)
        mTvshareClient = view.findViewById(R.id.mTvshareClient)
        tipContainer = view.findViewById(R.id.fragmentTip)
        mRecyclerview = view.findViewById(R.id.mRecyclerview)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (loadingMore) {
            // Undoes the page step made by loadMore, so a retry asks for the same page again.
            promotionReq.page = promotionReq.page - 1
        }
        refreshing = false
        loadingMore = false
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        // Both flags are cleared before handing on to the base class, so the dialog can refresh or
        // load again after any error.
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun hasMoreClients(total: Summary?): Boolean {
        // Both sides go through the same string-to-double parse, and a missing summary or total
        // counts as 0. For example, a total of 25 with 20 loaded keeps load more on, and 20 with
        // 20 turns it off.
        val parseDoubleOrZero = (total?.total ?: 0).toString().parseDoubleOrZero()
        return parseDoubleOrZero > (mItemList?.size ?: 0).toString().parseDoubleOrZero()
    }

    // The adapter's data, only when it is a mutable list
    private val mItemList
        get() = shareClientAdapter?.data as? MutableList<ShareGoodsClient>

    override fun loadAsyncData() {
        // The first load uses the defaults: no loading indicator and a forced reset of the flags.
        refreshData()
    }

    override fun bindComponent(companyComponent: MarketingComponent?) {
        companyComponent?.injectShareGoodsClientsDialog(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.frament_goods_share_client_detail
    }

    override fun setListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Refresh waits 1000 ms and load more waits 500 ms before the request starts; the
                // flag checks inside each call still stop overlapping loads.
                this@ShareGoodsClientsDialogFrament.postDelayed(1000L) {
                    refreshData()
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                this@ShareGoodsClientsDialogFrament.postDelayed(500L) {
                    loadMore()
                }
            }
        })
    }

}
