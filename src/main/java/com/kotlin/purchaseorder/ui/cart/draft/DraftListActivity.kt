/*
 * Shows a paged list of saved purchase-cart drafts, lets the user delete one from a swipe menu or
 * load one back into the cart, and reacts to the presenter's results. Pull-to-refresh and
 * load-more share the refreshing and loadingMore flags, so only one list request runs at a time. A
 * refresh asked for during load-more is parked in pendingRefresh and runs once that page arrives
 * or fails. Paging is cursor based: a refresh sends an empty cursor, and load-more sends the last
 * endCursor and appends to the adapter's own data list.
 */
package com.kotlin.purchaseorder.ui.cart.draft

import android.graphics.Color
import android.view.ViewGroup
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.DraftListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.DraftListReq
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.order.DraftBean
import com.kotlin.purchaseorder.data.protocol.order.DraftListInfo
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpActivity
import com.kotlin.purchaseorder.util.showCartConfirmDialog
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

class DraftListActivity : BaseCartMvpActivity() {
    private val refreshLayout: TwinklingRefreshLayout by lazy { findViewById<com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout>(
        com.kotlin.purchaseorder.R.id.refreshLayout
    ) }
    private val mRecyclerView: SwipeRecyclerView by lazy { findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(
        com.kotlin.purchaseorder.R.id.mRecyclerView
    ) }
    private val mTabHeaderBar: TextMarketHeaderBar by lazy { findViewById<com.kotlin.base.widgets.toolbar.TextMarketHeaderBar>(
        com.kotlin.purchaseorder.R.id.mTabHeaderBar
    ) }
    /**
     * Last page info from the server. Its endCursor becomes the next load-more cursor. Reload
     * resets it to an empty PageInfo, and a result without pageInfo keeps the old one.
     */
    private var pageInfo: PageInfo? = null
    /**
     * Set while a first-page request is in flight; cleared when its result is applied or the
     * request fails.
     */
    private var refreshing = false
    private var loadingMore = false
    /**
     * Holds at most one parked refresh; a later parked refresh replaces an earlier one.
     */
    private var pendingRefresh: ((Boolean) -> Unit)? = null
    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Replaced by a new instance in initViews; adapterData always reads whichever instance is
     * current.
     */
    var draftListAdapter: DraftListAdapter? = DraftListAdapter()
    var toastHelper: ToastHelper? = null
    private var draftList: MutableList<DraftBean> = mutableListOf()
    @Volatile
    private var draftListReq: DraftListReq = DraftListReq()
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            // The button width comes from a 60dp dimension and the label size from dp_14, and the
            // button fills the row height.
            val width = resources.getDimensionPixelSize(com.kotlin.goodscenter.R.dimen.theme_dimes_form_item_general_height_60dp)
            val height = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)

            // 添加右侧的，如果不添加，则右侧不会出现菜单。
            val deleteItem = SwipeMenuItem(this@DraftListActivity).apply {
                setBackground(com.kotlin.goodscenter.R.drawable.ic_action_delete)
                setText("删除")
                setTextSize(height)
                setTextColor(Color.WHITE)
                setWidth(width)
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // The right menu has only this one item, so menu position 0 on the right side is
            // always delete.
            swipeRightMenu.addMenuItem(deleteItem) // 在Item中增加一个菜单。
        }
    }
    private val mMenuItemClickListener = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // 右侧菜单（方向为 -1）的第一项：删除
        if (direction == -1 && menuPosition == 0) {
            // The row is read before the dialog opens, so the delete targets the draft that was
            // swiped.
            var draft: DraftBean? = adapterData.get(position)
            showCartConfirmDialog("是否确认删除该草稿单？") {
                // On success, onDraftSaveResult receives this same path and reloads the list.
                presenter.deleteDraft("web/order-srv/v1/PurchaseCart/DeleteDraft", DraftReq(draft?.draftId))
            }
        }
    }

    // 列表数据直接取自适配器
    private val adapterData: MutableList<DraftBean?>
        get() = draftListAdapter?.data as MutableList<DraftBean?>

    /**
     * Built on first call and reused, so repeated calls add the same divider object.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if(itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(ContextCompat.getColor(BaseApplication.context , com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line)
                ,DisplayUtils.getScreenMetrics()[0].toInt() , DisplayUtils.getDimensionResPixels(R.dimen.dp_10))
        }
        return itemDecoration!!
    }

    /**
     * Results are told apart only by request path; any other path is ignored.
     */
    override fun onDraftSaveResult(path: String, result: DraftReq) {
        if (path == "web/order-srv/v1/PurchaseCart/DeleteDraft") {
            reloadCartListData()

            // 草稿单重新载入至购物车
        } else if (path == "web/order-srv/v1/PurchaseCart/LoadFromDraft") {
            // 更新购物车
            Bus.post(HomeTabStatusEvent(HomeTabType.CART))
            // Closes the draft list after the cart tab has been told to update.
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.p_activity_draft_list

    override fun setupComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectDraftListActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        // Load-more runs only when the user pulls up, not automatically at the list end.
        refreshLayout.setAutoLoadMore(false)
        // 设置头部和底部
        val headerView = CommonRefreshView(this)
        refreshLayout.setHeaderView(headerView)
        val bottomView = CommonLoadingView(this)
        refreshLayout.setBottomView(bottomView)

        // 设置布局管理器和分割线
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView.setLayoutManager(mLayoutManager)
        mRecyclerView.addItemDecoration(createItemDecoration())

        // 设置菜单
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)

        //设置菜单的点击事件
        mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener)

        // 设置Adapter
        draftListAdapter = DraftListAdapter().apply {
            openLoadAnimation(1)
        }

        draftListAdapter?.setPreLoadNumber(1)

        mRecyclerView.setAdapter(draftListAdapter)
        // The list is still empty here, so the swipe menu is disabled and the empty placeholder is
        // shown.
        setEmptyHolerView(false)

        // Tapping a row's child view loads that draft into the cart; the LoadFromDraft result then
        // closes this screen.
        draftListAdapter?.itemChildClickListener = (
            BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                presenter.loadFromDraft(
                    "web/order-srv/v1/PurchaseCart/LoadFromDraft",
                    DraftReq(adapterData.get(position)?.draftId))
            }
        )
    }

    private fun initRecycViewList() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(layout: TwinklingRefreshLayout?) {
                // Pull-to-refresh goes through reloadCartListData, so the busy-flag checks in
                // refreshDraftList still apply.
                postDelayedTask(1000L) {
                    reloadCartListData()
                }
            }

            override fun onLoadMore(layout: TwinklingRefreshLayout?) {
                postDelayedTask(500L) {
                    // requestLoadMore sets the cursor on draftListReq before this request is sent,
                    // and skips it when another request is running.
                    requestLoadMore {
                        presenter.getDraftList("web/order-srv/v1/PurchaseCart/DraftList", draftListReq)
                    }
                }
            }
        })
    }

    override fun initDataAfterViews() {
        reloadCartListData()
    }

    override fun initListeners() {
        initRecycViewList()

        mTabHeaderBar.rightIcon?.setOnClickListener {
            // Places the retention notice below the header, offset by its y position plus dp_127.
            ToastUtils.showWithOffset(
                "草稿单只保留近 7 天的数据，\n草稿单提交采购单后，将会被删除",
                1,
                mTabHeaderBar.y.toInt() + DisplayUtils.getDimensionResPixels(R.dimen.dp_127)
            )
        }

    }

    /**
     * Runs method only when no request is in flight. If a load-more is running, method is parked
     * for later. If a refresh is already running, the request is dropped.
     */
    protected fun refreshDraftList(method: (Boolean) -> Unit) {
        var isEmpty = adapterData.size == 0
        // 列表为空时重置加载状态
        if (isEmpty) {
            // An empty list means nothing depends on the old flags, so they are cleared and both
            // spinners stopped, letting a stuck state recover.
            loadingMore = false
            refreshing = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
        }
        // Example: idle with 5 rows, so refreshing becomes true, the cursor becomes empty, and
        // method(false) runs.
        if (!loadingMore && !refreshing) {
            refreshing = true
            draftListReq.after = ""
            method(isEmpty)
        } else if (loadingMore) {
            pendingRefresh = method
        }
    }

    override fun onDraftListResult(path: String, result: DraftListInfo) {
            // The local pageInfo shadows the field; the field is overwritten only when the server
            // sent page info.
            val pageInfo = result.pageInfo
            if (pageInfo != null) {
                this.pageInfo = pageInfo
            }
            if (refreshing) {
                // Refresh result: replaces every row with the first page.
                postDelayedTask {
                    adapterData.clear()
                    result.list?.let { adapterData.addAll(it) }
                    draftListAdapter?.setNewData(adapterData)
                    refreshLayout.finishRefreshing()
                    updateLoadMoreState(result)
                    refreshing = false
                    setEmptyHolerView()
                }
            } else if(loadingMore) {
                // Load-more result: appends the page after the existing rows.
                postDelayedTask {
                    result.list?.let { adapterData.addAll(it) }
                    draftListAdapter?.notifyDataSetChanged()
                    updateLoadMoreState(result)
                    loadingMore = false
                    setEmptyHolerView()
                    // Runs only after loadingMore is false, so the parked refresh is not parked
                    // again.
                    runPendingRefresh()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        toastHelper?.release()
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {

            // Only a failed list request resets the paging state; other failures fall straight to
            // the base handler.
            if (path == "web/order-srv/v1/PurchaseCart/DraftList") {
                refreshing = false
                loadingMore = false
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                setEmptyHolerView()
                runPendingRefresh()
            }
        // Whether the error counts as handled is decided by the base class.
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun runPendingRefresh() {
        val method = pendingRefresh ?: return
        // Cleared before the call so refreshDraftList can park the refresh again if needed.
        pendingRefresh = null
        refreshDraftList(method)
    }

    private fun updateLoadMoreState(result: DraftListInfo?) {
        // Example: hasNextPage true keeps pull-up enabled for the next page. A missing pageInfo
        // disables it, just like false does.
        if (result?.pageInfo != null && result?.pageInfo?.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    private fun setEmptyHolerView(controllSwipeItemMenuEnabled: Boolean = true) {
        // Swiping is allowed only when there are rows to delete.
        mRecyclerView?.setSwipeItemMenuEnabled(!adapterData.isNullOrEmpty())

        if (adapterData.isNullOrEmpty()) {
            draftListAdapter?.showQuickAdapterEmptyView(
                this,
                R.drawable.defaultpage_image_zwsj_h,
                "暂无数据"
            ) {
                // The empty view's retry action reloads from the first page.
                reloadCartListData()
            }
        }
    }

    private fun reloadCartListData() {
        refreshDraftList {
            // A fresh request and an empty PageInfo drop the old cursor, so the first page is
            // fetched.
            draftListReq = DraftListReq()
            pageInfo = PageInfo()
            presenter.getDraftList("web/order-srv/v1/PurchaseCart/DraftList", draftListReq)
        }
    }

    private fun requestLoadMore(method: () -> Unit) {
        if(!loadingMore && !refreshing){
            loadingMore = true
            // With no page info yet, the cursor is null.
            draftListReq.after = pageInfo?.endCursor
            method()
        }
    }

}
