/*
 * Shows a paged list of saved drafts with pull-to-refresh, manual load-more, a right swipe menu
 * for transfer and delete, and a tap that loads the draft back into the cart. Two flags gate every
 * list request. requestDraftList and loadMore set them, while onDraftListResult and the DraftList
 * error handler clear them. A reload asked for during a load-more is parked in pendingRefresh and
 * replayed once that load ends. Presenter results come back through onDraftListResult and
 * onDraftReqResult: a delete triggers a reload, and loading a draft posts a cart-tab event and
 * closes the screen.
 */
package com.kotlin.ordercenter.ui.cart.draft

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.DraftListAdapter
import com.kotlin.ordercenter.data.protocol.cart.DraftListReq
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.order.DraftBean
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpActivity
import com.kotlin.ordercenter.util.showCartConfirmDialog
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import razerdp.basepopup.BasePopupWindow

class DraftListActivity : BaseCartMvpActivity() {

    /**
     * Cursor state from the last list response. Each reload resets it to a fresh PageInfo, and its
     * endCursor becomes the next page's after value.
     */
    private var pageInfo:PageInfo? = null

    var assignDraftPop:NewFeatureAssignDraftPop? = null

    var itemDecoration:RecyclerView.ItemDecoration? = null
    /**
     * This instance is replaced in setupRecyclerView. All row reads and writes go through its data
     * list via getDraftList.
     */
    var draftAdapter:DraftListAdapter? = DraftListAdapter()
    private var draftList: MutableList<DraftBean> = mutableListOf()

    /**
     * Each reload swaps in a fresh request object. Load-more reuses the current one after setting
     * its after cursor.
     */
    @Volatile
    private var draftListReq:DraftListReq = DraftListReq()

    override fun getLayoutResId(): Int {
        return R.layout.activity_draft_list
    }

    private val refreshLayout:TwinklingRefreshLayout by lazy {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
    }

    private val mRecyclerView: SwipeRecyclerView by lazy {
        findViewById<SwipeRecyclerView>(R.id.mRecyclerView)
    }

    private val tvHint: TextView by lazy {
        findViewById<TextView>(R.id.tvHint)
    }

    private val mTabHeaderBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar)
    }

    /**上拉加载标记位*/
    private var loadingMore:Boolean = false
    /**是否是刷新*/
    private var refreshing:Boolean = false
    /**
     * Holds at most one reload callback. A later call made during the same load-more overwrites
     * it, and it is cleared before it is replayed.
     */
    private var pendingRefresh: ((Boolean) -> Unit)? = null

    /**
     * Runs the request only when neither a refresh nor a load-more is in flight, and flags it as a
     * refresh. When the list is empty both flags are cleared first, so a stale flag cannot block
     * the first load. The callback gets true in that case. A reload asked for during a load-more
     * runs after it.
     */
    protected fun requestDraftList(method:((Boolean)-> Unit)){
        var firstRequest = false
        if (getDraftList() == null || getDraftList().size == 0) {
            loadingMore = false
            refreshing = false

            // Stops both indicators so the UI matches the flags that were just cleared.
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()

            firstRequest = true
        }

        if (!loadingMore && !refreshing) {
            refreshing = true
            draftListReq?.after = ""
            method.invoke(firstRequest)
        } else if (loadingMore) {
            pendingRefresh = method
        }
    }


    /**
     * Swipe menus are turned off while the list is empty. The placeholder shown then reloads when
     * tapped.
     */
    private fun setEmptyHolerView(controllSwipeItemMenuEnabled:Boolean = true) {
        var isEmpty = getDraftList() == null || getDraftList().isEmpty()
        mRecyclerView.setSwipeItemMenuEnabled(!isEmpty)
        if (getDraftList() == null || getDraftList().isEmpty()) {
            draftAdapter?.let {
                it.showQuickAdapterEmptyView(this,R.drawable.defaultpage_image_zwsj_h,"暂无数据") {
                    reloadCartListData()
                }
            }
        }
    }

    /**
     * Returns the adapter's data list. The result handlers clear and append to it in place, then
     * notify the adapter.
     */
    private fun getDraftList(): MutableList<DraftBean> {
        return draftAdapter?.data as MutableList<DraftBean>
    }

    /**
     * Ignored while either flag is set. Otherwise it continues from the last page's endCursor, so
     * a missing pageInfo leaves after null.
     */
    private fun loadMore(method:() -> Unit) {
        if(!loadingMore && !refreshing) {
            loadingMore = true
            draftListReq?.after = pageInfo?.endCursor
            method.invoke()
        }
    }

    /**
     * Shared reload path, used for the first load, the empty-view tap, a finished delete and
     * onRestart.
     */
    private fun reloadCartListData() {
        requestDraftList {
            //重置请求实体类
            draftListReq = DraftListReq()
            pageInfo = PageInfo()
            presenter.loadDraftList("web/order-srv/v1/Cart/DraftList",draftListReq)
        }
    }

    private fun initRecycViewList() {
        refreshLayout.setOnRefreshListener(object: RefreshListenerAdapter(){

            override fun onRefresh(layout: TwinklingRefreshLayout?) {
                // The reload runs 1000 ms after the pull.
                postDelayedTask(1000) {
                    // Clears a pending load-more flag so requestDraftList runs this refresh now
                    // instead of parking it in pendingRefresh.
                    if (loadingMore) {
                        loadingMore = false
                        refreshLayout.finishLoadmore()
                    }

                    requestDraftList {
                        //重置请求实体类
                        draftListReq = DraftListReq()
                        pageInfo = PageInfo()
                        presenter.loadDraftList("web/order-srv/v1/Cart/DraftList",draftListReq)
                    }
                }
            }

            /**上拉加载*/
            override fun onLoadMore(layout: TwinklingRefreshLayout?) {
                // After a 500 ms delay it sends the current request object, whose after field
                // loadMore has just set.
                postDelayedTask(500) {
                    loadMore {
                        presenter.loadDraftList("web/order-srv/v1/Cart/DraftList",draftListReq)
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        // Load-more fires only on an explicit pull-up, not when scrolling reaches the end.
        refreshLayout.setAutoLoadMore(false)

        val header = CommonRefreshView(this)
        refreshLayout.setHeaderView(header)
        val bottomView = CommonLoadingView(this)
        refreshLayout.setBottomView(bottomView)
        val layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(obtainItemDecoration())

        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
        mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener)

        // A new adapter is created here, so anything set on the field's earlier instance is
        // dropped.
        draftAdapter = DraftListAdapter()
        draftAdapter!!.openLoadAnimation(1)
        draftAdapter?.setPreLoadNumber(1)
        mRecyclerView.adapter = draftAdapter
        setEmptyHolerView(false)
        draftAdapter?.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The tapped position indexes straight into the adapter's list. The cart-tab
                // switch happens in onDraftReqResult once the presenter reports success.
                val draftBean = getDraftList().get(position)
                presenter.loadFromDraft("web/order-srv/v1/Cart/LoadFromDraft",DraftReq(draftBean?.draftId))

            }
        })
        draftAdapter?.clickListener = draftAdapter?.onItemClickListener
    }

    /**菜单创建器*/
    private val swipeMenuCreator:SwipeMenuCreator = SwipeMenuCreator{
            swipeLeftMenu,swipeRightMenu,viewType ->
        val width = resources.getDimensionPixelSize(com.kotlin.goodscenter.R.dimen.theme_dimes_form_item_general_height_60dp)
        val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        val delete = SwipeMenuItem(this).setBackground(com.kotlin.goodscenter.R.drawable.ic_action_delete).setText("删除").setTextSize(textSize)
                .setTextColor(Color.WHITE).setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)

        val transfer = SwipeMenuItem(this).setBackground(com.kotlin.goodscenter.R.drawable.ic_action_origin).setText("转交").setTextSize(textSize)
                .setTextColor(Color.WHITE).setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        //添加右侧的
        swipeRightMenu.addMenuItem(transfer)
        // The order of these calls fixes the menu indices used by the click listener: transfer is
        // 0 and delete is 1.
        swipeRightMenu.addMenuItem(delete)
    }

    private val mMenuItemClickListener: OnItemMenuClickListener = OnItemMenuClickListener{
            menuBridge, position ->
        menuBridge.closeMenu()
        //获取菜单方向
        val direction = menuBridge.getDirection()
        //获取菜单项的索引
        val menuPosition = menuBridge.getPosition()

        // Only the right menu gets items, so only that direction is handled.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            when(menuPosition) {
            // 点击转交
                0 -> {
                    var draftBean = getDraftList().get(position)
                    val intent = Intent(this, AssignDraftActivity::class.java)
                    intent.putExtra("draftId", draftBean?.draftId)
                    startActivity(intent)
                }
            // 点击删除
                1 -> {
                    var draftBean = getDraftList().get(position)
                    // The delete is sent only after the user confirms. Its success reloads the
                    // list through onDraftReqResult.
                    showCartConfirmDialog("是否确认删除该草稿单？") {
                        presenter.deleteDraft("web/order-srv/v1/Cart/DeleteDraft",DraftReq(draftBean.draftId))
                    }
                }
            }
        }
    }


    /**
     * Built once and cached, so repeated calls hand back the same decoration.
     */
    protected fun obtainItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(ContextCompat.getColor(BaseApplication.Companion.instance!!
                    , com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line), DisplayUtils.getScreenMetrics()[0].toInt(), DisplayUtils.getDimensionResPixels(R.dimen.dp_10))
        }
        return itemDecoration!!
    }


    override fun initPreViews(savedInstanceState: Bundle?) {
        setupRecyclerView()
    }

    override fun initListeners() {
        initRecycViewList()
    }

    /**
     * The first list load.
     */
    override fun initDataAfterViews() {
        reloadCartListData()
    }

    override fun onDraftListResult(path: String, result: DraftListInfo) {

        // When a response has no pageInfo, the previous cursor is kept.
        result.pageInfo?.let { pageInfo = it }

        // The flags decide how a response is used. Refresh wins over load-more, and a response
        // that arrives with neither flag set is ignored.
        if(refreshing) {
            postDelayedTask {
                getDraftList().clear()
                // The previous rows are cleared first, so a refresh shows only the first page.
                result?.list?.let { getDraftList().addAll(it) }
                draftAdapter?.setNewData(getDraftList())
                refreshLayout.finishRefreshing()
                handlePageInfo(result)
                refreshing = false
                setEmptyHolerView()
                // The guide is filled from the first row, so it is shown only when rows exist.
                if (getDraftList().size > 0) {
                    showFeatureGuide()
                }
            }

        } else if (loadingMore) {
            postDelayedTask {
                result.list?.let { getDraftList().addAll(it) }
                draftAdapter?.notifyDataSetChanged()
                handlePageInfo(result)
                loadingMore = false
                setEmptyHolerView()
                // The parked reload runs after loadingMore has been cleared, so it passes the gate
                // in requestDraftList.
                pendingRefresh?.let { pendingRefresh = null; requestDraftList(it) }
            }
        }
    }

    var toastHelper:ToastHelper? = null

    private fun handlePageInfo(result: DraftListInfo?) {
        // Load-more stays enabled only when the page reports a next page. Both branches stop the
        // footer indicator.
        if(result?.pageInfo != null && result?.pageInfo?.hasNextPage!!) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    /**
     * Routes by request path. A delete reloads the list, while loading a draft switches the home
     * screen to the cart tab and closes this screen.
     */
    override fun onDraftReqResult(path:String,result:DraftReq) {
        if ("web/order-srv/v1/Cart/DeleteDraft" == path) {
            reloadCartListData()
        } else if ("web/order-srv/v1/Cart/LoadFromDraft" == path) {
            //跳转到车单列表，加载新数据
            Bus.post(HomeTabStatusEvent(HomeTabType.CART))
            finish()
        }
    }

    override fun injectOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        toastHelper?.release()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads whenever the screen comes back, for example after the transfer screen opened
        // from the swipe menu.
        reloadCartListData()
    }

    override fun onCartItemResult(path:String,result:CartInfo, itemId:String){}

    /**
     * On a failed list request, both flags are cleared so later requests are not blocked forever,
     * and any parked reload is replayed. The return value still comes from the base class.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if ("web/order-srv/v1/Cart/DraftList" == path) {
            refreshing = false
            loadingMore = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            setEmptyHolerView()
            pendingRefresh?.let { pendingRefresh = null; requestDraftList(it) }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    class NewFeatureDismissListener : BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
        }
    }

    /**
     * Skipped if the preference says the guide was already shown, or if this activity has already
     * created the popup.
     */
    private fun showFeatureGuide() {

        val showed = AppPrefsUtils.getBoolean("showFeatureDraftAssign",false)
        if (!showed && assignDraftPop == null) {
            assignDraftPop = NewFeatureAssignDraftPop(this)
            assignDraftPop?.setOnDismissListener(NewFeatureDismissListener())
            assignDraftPop?.fillData(getDraftList()[0])
            assignDraftPop?.showPopupWindow(tvHint)
        }
    }
}
