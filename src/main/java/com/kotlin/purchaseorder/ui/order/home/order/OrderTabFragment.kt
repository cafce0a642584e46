/*
 * Shows the purchase order list under a row of quick filter tabs and a right-side filter menu. It
 * keeps one current OrderListReq that every filter path rewrites and then passes to the child
 * OrderListFragment through setRequestAndReload. initData fills the tabs, seeds the request from
 * the first tab and subscribes to bus filter events. restoreState binds the tabs to the
 * RecyclerView and adds the list fragment. The filter menu gets its click listener only once the
 * authorization call from loadAsyncData succeeds or fails, and the dialog it opens reports back
 * through the bus.
 */
package com.kotlin.purchaseorder.ui.order.home.order

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.order.PayStatus
import com.kotlin.base.data.protocol.order.StockStatus
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.OrderListFilterTabAdapter
import com.kotlin.purchaseorder.data.protocol.event.OrderFilterEvent
import com.kotlin.purchaseorder.data.protocol.order.OrderFilterTabBean
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpFragment
import com.kotlin.purchaseorder.ui.order.home.OrderHomeFragment

class OrderTabFragment : BaseOrderMvpFragment() {

    /**
     * Filled once by buildFilterTabs with seven tabs. Tab clicks index into it by adapter position
     * and the list callback reads index 0, so its order must match what the adapter shows.
     */
    private var tabList: MutableList<OrderFilterTabBean>? = mutableListOf()//tab列表

    private lateinit var tabRecyclerView: RecyclerView//筛选tabRecyclerView

    private lateinit var rightFilterMenu: ImageView//右侧筛选菜单

    private lateinit var orderContainer: FrameLayout//订单列表容器

    var filterTabAdapter: OrderListFilterTabAdapter? = null//tab适配器

    /**
     * Null until addOrderListFragment runs. It is set as soon as the replace transaction is built,
     * before the commit runs, so calls through it can reach a fragment that is not yet attached.
     */
    var orderListFragment: OrderListFragment? = null

    /**
     * The current filter. Tab clicks, the bus subscriber and buildFilterTabs replace it whole,
     * while search and clearKeyword change it in place. Volatile makes each replacement visible to
     * other threads at once.
     */
    @Volatile
    private var orderListReq = OrderListReq()

    /**
     * Stops initData from adding a second bus subscription if it runs again. Nothing in this class
     * resets it to false.
     */
    var subscribedToBus = false

    /**
     * Maps the type argument of search to searchSource. A type that is not in the map gives null.
     */
    var searchSourceMap = mutableMapOf(
        1 to "SEARCH_SOURCE_ORDER",
        2 to "SEARCH_SOURCE_USER",
        0 to "SEARCH_SOURCE_GOODS"
    )

    /**
     * Null until the authorization call returns, and set back to null if that call fails. It is
     * passed to the filter dialog as it stands.
     */
    var authorizationElements: AuthorizationElements? = null

    override fun getLayoutId() = R.layout.p_fragment_order_tab

    override fun injectOrderCenterComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderTabFragment(this)
    }

    override fun initViews(view: View) {
        tabRecyclerView = view.findViewById(R.id.tabRecyclerView)
        rightFilterMenu = view.findViewById(R.id.right_filter_menu)
        orderContainer = view.findViewById(R.id.mOrderContainer)
    }

    override fun initData(savedInstanceState: Bundle?) {
        buildFilterTabs()
        subscribeFilterEvents()
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        initTabRecyclerView()
        addOrderListFragment()
    }

    override fun loadAsyncData() {
        // Skips the request while the fragment is detached, because the result handlers use views
        // and childFragmentManager.
        if (isAdded && activity != null) {
            mPresenter.loadAuthorizationElements(
                "web/ucenter-srv/v0/auth/elements",
                AuthorizationPages.orderListPage.pageName, false
            )
        }
    }

    override fun onAuthorizationElementsResult(
        path: String,
        data: AuthorizationElements
    ) {
        // This path string must match the one sent in loadAsyncData, or the menu never gets a
        // listener.
        if ("web/ucenter-srv/v0/auth/elements" == path) {
            authorizationElements = data
            setupFilterMenuClick()
        }
    }

    override fun onCommonInterceptorHandleError(
        e: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // A failed authorization call still enables the filter menu, with null elements. It
        // returns true without calling super, so the base error handling is skipped for this path
        // only.
        if ("web/ucenter-srv/v0/auth/elements" == path) {
            authorizationElements = null
            setupFilterMenuClick()
            return true
        }
        return super.onCommonInterceptorHandleError(e, path, code, exception)
    }

    private fun initTabRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        tabRecyclerView.layoutManager = layoutManager
        filterTabAdapter = OrderListFilterTabAdapter()
        filterTabAdapter?.setPreLoadNumber(1)
        tabRecyclerView.adapter = filterTabAdapter
        // The adapter is given tabList itself. refreshTabSelection changes the selected flags on
        // these same items and then notifies the adapter.
        filterTabAdapter?.setNewData(tabList)
        // A tab click swaps the status filters but keeps the current time range and quick time
        // tag.
        filterTabAdapter?.setOnItemClickListener { _, _, position ->
            applyTabFilterKeepingTime(tabList?.get(position))
        }
    }

    private fun addOrderListFragment() {
        childFragmentManager.beginTransaction()
            .replace(R.id.mOrderContainer, OrderListFragment.newInstance(orderListReq) {
                // When OrderListFragment invokes this callback, the filter resets fully to the
                // first tab, including that tab's own time range.
                applyTabFilter(tabList?.get(0))
            }.also {
                orderListFragment = it
            }, "mOrderListFragment")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }

    private fun subscribeFilterEvents() {
        if (subscribedToBus) return
        // addToBus registers the subscription under this fragment, and onDestroy removes it.
        Bus.bus.ofType(OrderFilterEvent::class.java).subscribe {
            // Only events from the right filter dialog are applied, and only while the global
            // order type is purchase. All other events are ignored.
            if (BaseConstant.orderType == OrderType.purchase.key && it.from == "OrderFilterRightDialog") {
                // The dialog's request replaces the current one whole, so keyword fields set by
                // search survive only if the dialog's request carries them.
                orderListReq = it.orderListReq
                orderListFragment?.setRequestAndReload(orderListReq)
                // No tab is passed, so every tab is deselected and none is newly marked. A dialog
                // filter matches no quick tab.
                refreshTabSelection()
            }
        }.addToBus(this)
        subscribedToBus = true
    }

    private fun applyTabFilter(data: OrderFilterTabBean?) {
        (parentFragment as? OrderHomeFragment)?.resetHeader()
        // A null tab changes nothing beyond the header reset.
        data?.let {
            // The new request copies only the tab's source, status and time fields. Search fields
            // such as keyWord, searchSource, goodsId and searchScope therefore go back to the
            // defaults of OrderListReq().
            orderListReq = OrderListReq().apply {
                source = it.orderListReq?.source
                orderStatus = it.orderListReq?.orderStatus
                orderStatusList = it.orderListReq?.orderStatusList
                payStatus = it.orderListReq?.payStatus
                stockStatus = it.orderListReq?.stockStatus
                time = it.orderListReq?.time?.copyDeep()
                quickTimeTagId = it.orderListReq?.quickTimeTagId
            }
            refreshTabSelection(it)
            orderListFragment?.setRequestAndReload(orderListReq)
        }
    }

    private fun applyTabFilterKeepingTime(data: OrderFilterTabBean?) {
        (parentFragment as? OrderHomeFragment)?.resetHeader()
        data?.let {
            orderListReq = OrderListReq().apply {
                source = it.orderListReq?.source
                orderStatus = it.orderListReq?.orderStatus
                orderStatusList = it.orderListReq?.orderStatusList
                payStatus = it.orderListReq?.payStatus
                stockStatus = it.orderListReq?.stockStatus
                // On this right side, orderListReq still names the fragment's old request, because
                // the new one is assigned only after apply returns. That lets the old range and
                // tag carry over. Example: after a range is picked in the dialog, clicking the
                // finished tab keeps that range and sets orderStatus to finished.
                time = orderListReq.time?.copyDeep()
                quickTimeTagId = orderListReq.quickTimeTagId
            }
            refreshTabSelection(it)
            orderListFragment?.setRequestAndReload(orderListReq)
        }
    }

    /**
     * Selection is matched by id. With the default null argument, every tab is deselected.
     */
    private fun refreshTabSelection(selectedTab: OrderFilterTabBean? = null) {
        tabList?.apply {
            forEach {
                // Example: passing the tab with id 6 clears the flag on tabs 8, 1, 3, 4 and 5 and
                // sets it on the passed tab. The true flag is set on the passed object, not on the
                // list item, so this relies on the tab coming from tabList.
                if (selectedTab == null || it.id != selectedTab.id) it.selected = false else selectedTab.selected =
                    true
            }
        }
        // A full refresh, because any number of items may have changed.
        filterTabAdapter?.notifyDataSetChanged()
    }

    private fun setupFilterMenuClick() {
        // A local flag captured by the listener. Each call of this method installs a new listener
        // with a fresh flag.
        var hasShowFilterRightDialog = false
        rightFilterMenu.setOnClickListener {
            // The tag lookup and the flag together keep a fast second tap from opening another
            // dialog. showNow adds the dialog synchronously, so the flag can be cleared right
            // after it.
            if (!hasShowFilterRightDialog && childFragmentManager.findFragmentByTag("OrderFilterRightDialog") == null) {
                hasShowFilterRightDialog = true
                // The dialog gets the current request and elements at click time. Its result comes
                // back through the bus subscriber.
                OrderFilterRightDialog.createInstance(orderListReq, authorizationElements)
                    .showNow(childFragmentManager, "OrderFilterRightDialog")
                hasShowFilterRightDialog = false
            }
        }
    }

    /**
     * 创建筛选tab列表
     */
    private fun buildFilterTabs() {
        // The first tab is the one selected by default. It lists confirmed and finished orders
        // together through orderStatusList, with orderStatus cleared.
        OrderStatus.valid.let {
            tabList?.add(
                OrderFilterTabBean(
                    title = it.value,
                    orderListReq = OrderListReq(
                        orderStatusList = arrayListOf(
                            OrderStatus.confirm.key,
                            OrderStatus.finished.key
                        )
                    ).apply {
                        orderStatus = null
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getYearInterval().startTime
                            endedAt = DateUtils.getYearInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                        // the current request starts as a copy of this tab's request
                        this@OrderTabFragment.orderListReq = copyDeep().apply {
                            quickTimeTagId = "nearly30days"
                        }
                    },
                    selected = true,
                    id = 8
                )
            )
        }

        OrderStatus.confirm.let {
            tabList?.add(
                OrderFilterTabBean(
                    title = it.value,
                    orderListReq = OrderListReq(orderStatus =  it.key).apply {
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getYearInterval().startTime
                            endedAt = DateUtils.getYearInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                    },
                    id = 1
                )
            )
        }

        OrderStatus.finished.let {
            tabList?.add(
                OrderFilterTabBean(
                    title = it.value,
                    orderListReq = OrderListReq(orderStatus =  it.key).apply {
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getYearInterval().startTime
                            endedAt = DateUtils.getYearInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                    },
                    id = 6
                )
            )
        }

        //未入库
        StockStatus.unstocked.let {
            // This tab takes its range from the month interval of DateUtils rather than the year
            // interval. It passes no id, so selection matching uses the bean's default id.
            tabList?.add(
                OrderFilterTabBean(
                    title = StockStatus.getStockStatusValue(it),
                    orderListReq = OrderListReq(
                        orderStatus = OrderStatus.confirm.key,
                        stockStatus = it.key
                    ).apply {
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getMonthInterval().startTime
                            endedAt = DateUtils.getMonthInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                    }
                )
            )
        }

        //已入库
        StockStatus.stocked.let {
            tabList?.add(
                OrderFilterTabBean(
                    title = StockStatus.getStockStatusValue(it),
                    orderListReq = OrderListReq(
                        orderStatus = OrderStatus.confirm.key,
                        stockStatus = it.key
                    ).apply {
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getYearInterval().startTime
                            endedAt = DateUtils.getYearInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                    },
                    id = 3
                )
            )
        }

        //欠款
        PayStatus.owe.let {
            tabList?.add(
                OrderFilterTabBean(
                    title = "欠款单",
                    orderListReq = OrderListReq(
                        orderStatus = OrderStatus.confirm.key,
                        payStatus = it.key
                    ).apply {
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getYearInterval().startTime
                            endedAt = DateUtils.getYearInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                    },
                    id = 4
                )
            )
        }

        //已作废
        OrderStatus.canceled.let {
            tabList?.add(
                OrderFilterTabBean(
                    title = it.value,
                    orderListReq = OrderListReq(orderStatus =  it.key).apply {
                        time = OrderListReqTime().apply {
                            startedAt = DateUtils.getYearInterval().startTime
                            endedAt = DateUtils.getYearInterval().endTime
                        }
                        quickTimeTagId = "nearly30days"
                    },
                    id = 5
                )
            )
        }
    }

    fun reloadOrderList() {
        orderListFragment?.loadAsyncData()
    }

    fun clearKeyword() {
        // Changes only the current request and reloads nothing.
        orderListReq.keyWord = null
    }

    /**
     * Example: search("  ab ", 1, 0, scopes) sets keyWord to "ab", searchSource to
     * SEARCH_SOURCE_ORDER, goodsId to null and searchScope to scopes. A blank key clears
     * searchScope instead. The request is changed in place, so the tab's status fields stay.
     */
    fun search(key: String, type: Int, goodId: Long = 0, searchScopeList:List<String>? = null) {
        orderListReq.keyWord = key.trim()
        orderListReq.searchSource = searchSourceMap[type]
        // A goodId of zero or less, the default, clears any earlier goods filter.
        if(goodId > 0) {
            orderListReq.goodsId = goodId
        } else {
            orderListReq.goodsId = null
        }
        if(orderListReq.keyWord.isNullOrEmpty()) {
            orderListReq.searchScope = null
        } else {
            orderListReq.searchScope = searchScopeList
        }
        orderListFragment?.setRequestAndReload(orderListReq)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the bus subscription added in subscribeFilterEvents. subscribedToBus stays true
        // after this.
        Bus.removeSubscriptions(this)
    }
}
