/*
 * Shows a dialog that lists, page by page, the staff who shared a goods item, with a header giving
 * the share totals. The caller's request arrives through the fragment arguments, and initData
 * copies it into request. requestData starts from page 1 and sets refreshing, while loadMore moves
 * to the next page and sets loadingMore. onShareGoodsStaffsInfo checks which flag is set to decide
 * whether to replace or append the list, and the error handler clears both flags. The summary
 * total then decides whether the pull-up load-more stays enabled.
 */
package com.kotlin.marketing.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.RequestKeys
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.GoodsShareStaffListAdapter
import com.kotlin.marketing.data.protocol.goods.ShareGoodsPromotionReq
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaff
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaffsInfo
import com.kotlin.marketing.data.protocol.goods.Summary
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionDialog
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class ShareGoodsStaffsDialogFrament : BasePromotionDialog() {

    companion object {
        /**
         * Stores the request as a Serializable argument so the fragment can rebuild it later;
         * initData reads it back under the same key.
         */
        fun newInstance(shareGoodsPromotionReq: ShareGoodsPromotionReq): ShareGoodsStaffsDialogFrament =
            ShareGoodsStaffsDialogFrament().apply {
                val bundle = Bundle()
                bundle.putSerializable(RequestKeys.shareGoodsPromotionReq, shareGoodsPromotionReq)
                arguments = bundle
            }

    }

    private var adapter: GoodsShareStaffListAdapter? = null

    private var staffList: MutableList<ShareGoodsStaff>? = arrayListOf()

    /**
     * Starts as an empty request and is replaced in initData; page is the only field changed after
     * that.
     */
    protected var request = ShareGoodsPromotionReq()
    private var summary: Summary? = Summary()
    /**
     * loadingMore and refreshing are never both set by this class, and each one stops a second
     * request of either kind until a response or an error clears it.
     */
    private var loadingMore = false
    private var refreshing = false

    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerview: SwipeRecyclerView
    private lateinit var fragmentTip: FrameLayout
    private lateinit var tvShareStaff: TextView
    private lateinit var line: View
    private lateinit var titleView: TextView
    private lateinit var iamgeClose: ImageView

    // The items currently held by the adapter
    private val mItemList: MutableList<ShareGoodsStaff>?
        get() = adapter?.data as? MutableList<ShareGoodsStaff>

    override fun loadAsyncData() {
        requestData()
    }

    override fun bindComponent(companyComponent: MarketingComponent?) {
        companyComponent?.injectShareGoodsStaffsDialog(this)
    }

    override fun setLayoutId(): Int = R.layout.frament_goods_share_staff_detail

    /**
     * Turns load-more off once every reported staff item is shown, so the layout stops asking for
     * more pages.
     */
    private fun updateLoadState() {
        val hasMore = hasMore(summary)
        refreshLayout.finishLoadmore()
        refreshLayout.setEnableLoadmore(hasMore)
    }

    /**
     * Skips the call while any load is in flight, so one pull cannot skip pages.
     */
    private fun loadMore() {
        if (!loadingMore && !refreshing) {
            loadingMore = true
            // The page goes up before the call; on failure the error handler moves it back down.
            request.page++
            mPresenter.loadShareGoodsStaffs("web/promotion-srv/v0/goods/staffs", createPromotionReq())
        }
    }


    /**
     * Shows the empty placeholder only when the adapter has no items; tapping it reloads from page
     * 1.
     */
    private fun showEmptyView() {
        if (mItemList.isNullOrEmpty()) {
            val listAdapter = adapter
            if (listAdapter != null) {
                listAdapter.showQuickAdapterEmptyView(activity!!, imageDefaultRes = com.kotlin.elritor.R.drawable.defaultpage_image_zwkh_o,
                    tvDesc = "暂无员工") {
                    requestData()
                }
            }
        }
    }

    /**
     * Builds the adapter and the refresh header and footer only the first time; later calls just
     * redraw the rows.
     */
    private fun initRecycList() {
        if (adapter == null) {
            refreshLayout.setAutoLoadMore(true)
            val headerView = CommonRefreshView(context)
            refreshLayout.setHeaderView(headerView)
            val bottomView = CommonLoadingView(context)
            refreshLayout.setBottomView(bottomView)
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            mRecyclerview.setLayoutManager(layoutManager)
            adapter = GoodsShareStaffListAdapter()
            adapter?.setPreLoadNumber(1)
            mRecyclerview.setAdapter(adapter)
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds a fresh request that copies only page, limit and goodsId from the stored one.
     */
    fun createPromotionReq(): ShareGoodsPromotionReq {
        return ShareGoodsPromotionReq(page = request.page, limit = request.limit, goodsId = request.goodsId)
    }

    fun requestData(isShowLoding: Boolean = false, keyWords: String? = null, fouce: Boolean = true) {
        // Reset the paging state unless a non-forced reload finds items already shown
        if (fouce || mItemList.isNullOrEmpty()) {
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        // With the default fouce of true the flags were just cleared, so this always runs; with
        // fouce false and items shown, a load already in progress blocks it.
        if (!loadingMore && !refreshing) {
            refreshing = true
            request.page = 1
            mPresenter.loadShareGoodsStaffs("web/promotion-srv/v0/goods/staffs", createPromotionReq(), isShowLoding)
        }
    }

    /**
     * The delays let the refresh and load-more animations show before the request starts.
     */
    override fun setListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(1000L) {
                    requestData()
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500L) {
                    loadMore()
                }
            }
        })
    }

    override fun initViews(view: View) {
        iamgeClose = view.findViewById(R.id.iamgeClose)
        titleView = view.findViewById(R.id.title_store)
        line = view.findViewById(R.id.line)
        tvShareStaff = view.findViewById(R.id.tvShareStaff)
        fragmentTip = view.findViewById(R.id.fragmentTip)
        mRecyclerview = view.findViewById(R.id.mRecyclerview)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    private  fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Handles responses for the staff path only; anything that arrives when neither flag is set is
     * ignored.
     */
    override fun onShareGoodsStaffsInfo(path: String, result: ShareGoodsStaffsInfo) {
        if (path == "web/promotion-srv/v0/goods/staffs") {
            // A refresh replaces the whole list with page 1 and rewrites the header with the
            // summary total and share count.
            if (refreshing) {
                postDelayed {
                    summary = result.summary
                    tvShareStaff.text = "分享员工：${summary?.total} ，分享次数：${summary?.shares}"
                    mItemList?.clear()
                    result.staffs?.let { mItemList?.addAll(it) }
                    adapter?.setNewData(mItemList)
                    refreshLayout.finishRefreshing()
                    updateLoadState()
                    refreshing = false
                }
            } else if (loadingMore) {
                postDelayed {
                    summary = result.summary
                    result.staffs?.let { mItemList?.addAll(it) }
                    adapter?.setNewData(mItemList)
                    updateLoadState()
                    loadingMore = false
                }
            }
        }
    }

    /**
     * Undoes the page increment from a failed load-more, so page 3 failing drops back to 2 and the
     * next pull asks for 3 again.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (loadingMore) {
            request.page--
        }
        refreshing = false
        loadingMore = false
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }
    /**
     * Uses the lateinit views, so initViews must have run first.
     */
    override fun initView() {
        initRecycList()

        iamgeClose.setOnClickListener {
            onCloseClick(it)
        }
    }

    override fun initData() {
        val arguments = this.arguments
        if (arguments != null) {

            // A missing argument leaves the default empty request in place.
            val request = arguments.getSerializable(RequestKeys.shareGoodsPromotionReq)
            if (request != null) {
                this.request = request as ShareGoodsPromotionReq
            }
        }
    }

    // True while the reported total exceeds the number of items shown
    private fun hasMore(total: Summary?): Boolean {
        // Both counts are turned into strings and parsed as doubles; with a total of 25 and 20
        // rows, 25.0 > 20.0 gives true, and once 25 rows are shown it gives false, as it also does
        // when the summary is null.
        return (total?.total ?: 0).toString().parseDoubleOrZero() > (mItemList?.size ?: 0).toString().parseDoubleOrZero()
    }
}
