/*
 * Hosts the sales order list screen: a horizontal row of filter tabs, a right-side filter menu
 * button and a child OrderListFragment, all driven by one current OrderListReq that each filter
 * path replaces or edits and then passes to OrderListFragment.applyFilter. The tabs are built once
 * from fixed order status, source, stock and pay presets, and each carries its own request with a
 * last-30-days time window. A tab click keeps the current time window, while the callback given to
 * the child fragment applies the first tab's full preset. Filters chosen in OrderFilterRightDialog
 * come back over the event Bus, replace the request and deselect every tab, and search edits
 * keyword fields of the same request in place. The filter menu button only gets a click handler
 * after the authorization elements request succeeds or fails.
 */
package com.kotlin.ordercenter.ui.order.home.order

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.order.PayStatus
import com.kotlin.base.data.protocol.order.SourceType
import com.kotlin.base.data.protocol.order.StockStatus
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OrderListFilterTabAdapter
import com.kotlin.ordercenter.data.protocol.event.OrderFilterEvent
import com.kotlin.ordercenter.data.protocol.order.OrderFilterTabBean
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpFragment
import com.kotlin.ordercenter.ui.order.home.OrderHomeFragment

/**
 * 订单Tab列表 Fragment
 */
class OrderTabFragment : BaseOrderMvpFragment() {
    private lateinit var tabRecycler: RecyclerView// Tab列表
    /**
     * Created in initTabRecycler; stays null until then, so the null-safe calls elsewhere do
     * nothing before the tab row exists.
     */
    var tabAdapter: OrderListFilterTabAdapter? = null
    /**
     * Set inside initOrderListFragment's transaction; every filter path goes through it with a
     * null-safe call, so filters applied before it exists are dropped.
     */
    var orderListFragment: OrderListFragment? = null
    /**
     * Guards subscribeFilterEvent so repeated initData calls do not register a second Bus
     * subscriber.
     */
    var subscribed: Boolean = false
    /**
     * Null until the authorization request succeeds, and reset to null when it fails; it is passed
     * as-is to the filter dialog.
     */
    var authorizationElements: AuthorizationElements? = null
    var rootView: LinearLayout? = null
    private lateinit var orderContainer: FrameLayout// 订单列表容器
    private lateinit var rightFilterMenu: ImageView// 右侧筛选菜单按钮
    /**
     * Keeps the fixed order from initTabs, so index 0 is the "valid" tab with id 8, which the
     * child fragment callback depends on.
     */
    private var tabs: MutableList<OrderFilterTabBean>? = mutableListOf()

    /**
     * 搜索来源
     */
    var sourceMap = mutableMapOf(
        Pair(1, "SEARCH_SOURCE_ORDER"),
        Pair(2, "SEARCH_SOURCE_USER"),
        Pair(0, "SEARCH_SOURCE_GOODS")
    )
    @Volatile
    private var orderListReq: OrderListReq = OrderListReq()
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_tab
    }

    override fun initData(savedInstanceState: Bundle?) {
        initTabs()
        subscribeFilterEvent()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        initTabRecycler()
        initOrderListFragment()
    }

    /**
     * Posting to rootView delays the authorization request until the view has been laid out; if
     * rootView is still null, nothing is posted and the request is not made.
     */
    override fun loadAsyncData() {
        rootView?.post {
            if (isNeedLoad()) {
                mPresenter?.loadAuthorizationElements(
                    "web/ucenter-srv/v0/auth/elements",
                    AuthorizationPages.orderListPage.pageName,
                    false
                )
            }
        }
    }

    /**
     * 初始化订单筛选列表的容器Fragment
     */
    private fun initOrderListFragment() {
        childFragmentManager.beginTransaction()
            .replace(R.id.mOrderContainer, OrderListFragment.newInstance(orderListReq) {
                applyTabFilter(tabs?.get(0))
            }.also { orderListFragment = it }, "mOrderListFragment")
            .setTransition(TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }

    /**
     * 初始化订单筛选Tab列表
     */
    private fun initTabRecycler() {
        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        tabRecycler.layoutManager = linearLayoutManager
        // The adapter is given the same tabs list object, so later changes to each tab's selected
        // flag only need notifyDataSetChanged to redraw.
        tabAdapter = OrderListFilterTabAdapter().apply {
            setPreLoadNumber(1)
        }
        tabRecycler.adapter = tabAdapter
        tabAdapter?.setNewData(tabs)
        // The click position indexes straight into tabs, which relies on the adapter showing that
        // list in the same order.
        tabAdapter?.setOnItemClickListener { _, _, position ->
            applyFilterCondition(tabs?.get(position))
        }
    }

    /**
     * 标签点击后筛选规则(沿用当前的时间条件)
     */
    private fun applyFilterCondition(tabBean: OrderFilterTabBean?) {
        (parentFragment as? OrderHomeFragment)?.clearSearchHeader()
        if (tabBean != null) {
            // A fresh request is built so the previous search keyword, goodsId and searchScope are
            // not carried over; only the tab's status, source, pay and stock fields are copied.
            // Time and quickTimeTagId come from the current request, so a date range already
            // chosen stays in force. For example, after the dialog sets a custom range, tapping
            // the stocked tab (id 3) filters confirmed, stocked orders within that custom range.
            val deepCopy = OrderListReq().apply {
                source = tabBean.orderListReq?.source
                orderStatus = tabBean.orderListReq?.orderStatus
                orderStatusList = tabBean.orderListReq?.orderStatusList
                payStatus = tabBean.orderListReq?.payStatus
                stockStatus = tabBean.orderListReq?.stockStatus
                // The time object is deep-copied so later edits to the new request cannot change
                // the old one.
                time = orderListReq.time?.copyDeep()
                quickTimeTagId = orderListReq.quickTimeTagId
            }
            orderListReq = deepCopy
            updateTabSelection(tabBean)
            orderListFragment?.applyFilter(orderListReq)
        }
    }

    /**
     * tab状态默认只有一个选中的
     */
    private fun updateTabSelection(tabBean: OrderFilterTabBean? = null) {
        // Selection is matched by id, not by position. With the default null argument, every tab
        // whose id is set ends up unselected.
        tabs?.forEach {
            it.selected = it.id == tabBean?.id
        }
        tabAdapter?.notifyDataSetChanged()
    }

    /**
     * These lateinit views must be assigned before initTabRecycler or the filter menu binding
     * touches them; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    override fun initViews(view: View) {
        tabRecycler = view.findViewById(R.id.tabRecyclerView)
        rightFilterMenu = view.findViewById(R.id.right_filter_menu)
        orderContainer = view.findViewById(R.id.mOrderContainer)
        rootView = view.findViewById(R.id.mRootView)
    }

    /**
     * 设置动态标签
     */
    private fun initTabs() {
        // Tab order is fixed: valid (8), confirm (1), finished (6), online (2), unstocked (7),
        // stocked (3), owe (4), canceled (5). The ids are used for selection, so they do not need
        // to match positions.
        OrderStatus.valid.also { valid ->
            tabs?.add(
                OrderFilterTabBean(valid.value, OrderListReq(
                    orderStatusList =
                    arrayListOf(
                        OrderStatus.confirm.key,
                        OrderStatus.finished.key
                    )
                ).apply {
                    // This tab filters on orderStatusList, which holds both the confirm and
                    // finished keys, so the single orderStatus is cleared.
                    orderStatus = null
                    time = OrderListReqTime().apply {
                        DateUtils.getLast30DaysInterval().apply {
                            startedAt = this.startTime
                            endedAt = this.endTime
                        }
                    }
                    // Every tab takes its window from DateUtils.getLast30DaysInterval and is
                    // tagged "nearly30days", which matters to applyTabFilter but not to tab
                    // clicks.
                    quickTimeTagId = "nearly30days"
                    // Inside this apply block, orderListReq is the fragment's field: the starting
                    // request becomes a deep copy of this first tab's request, which matches the
                    // tab that starts out selected.
                    orderListReq = this.copyDeep()
                    orderListReq.quickTimeTagId = "nearly30days"
                }, selected = true,
                    id = 8
                )
            )
        }
        OrderStatus.confirm.also { confirm ->
            tabs?.add(
                OrderFilterTabBean(confirm.value,
                    OrderListReq(orderStatus = confirm.key).apply {
                        time = OrderListReqTime().apply {
                            DateUtils.getLast30DaysInterval().apply {
                                startedAt = this.startTime
                                endedAt = this.endTime
                            }
                        }
                        quickTimeTagId = "nearly30days"
                    }, selected = false,
                    id = 1
                )
            )
            OrderStatus.finished.also { finished ->
                tabs?.add(
                    OrderFilterTabBean(finished.value,
                        OrderListReq(orderStatus = finished.key).apply {
                            time = OrderListReqTime().apply {
                                DateUtils.getLast30DaysInterval().apply {
                                    startedAt = this.startTime
                                    endedAt = this.endTime
                                }
                            }
                            quickTimeTagId = "nearly30days"
                        }, selected = false,
                        id = 6
                    )
                )
            }
            // The online, unstocked, stocked and owe tabs all combine the confirm order status
            // with one extra condition, such as source, stockStatus or payStatus.
            SourceType.online.also { online ->
                tabs?.add(
                    OrderFilterTabBean(
                        online.value, OrderListReq(
                            orderStatus = confirm.key,
                            source = online.key
                        ).apply {
                            time = OrderListReqTime().apply {
                                DateUtils.getLast30DaysInterval().apply {
                                    startedAt = this.startTime
                                    endedAt = this.endTime
                                }
                            }
                            quickTimeTagId = "nearly30days"
                        }, selected = false,
                        id = 2
                    )
                )
            }
            StockStatus.unstocked.also { unstocked ->
                tabs?.add(
                    OrderFilterTabBean(
                        StockStatus.getStockStatusValue(unstocked), OrderListReq(
                            orderStatus = confirm.key,
                            stockStatus = unstocked.key
                        ).apply {
                            time = OrderListReqTime().apply {
                                DateUtils.getLast30DaysInterval().apply {
                                    startedAt = this.startTime
                                    endedAt = this.endTime
                                }
                            }
                            quickTimeTagId = "nearly30days"
                        }, selected = false,
                        id = 7
                    )
                )
            }
            StockStatus.stocked.also { stocked ->
                tabs?.add(
                    OrderFilterTabBean(
                        StockStatus.getStockStatusValue(stocked), OrderListReq(
                            orderStatus = confirm.key,
                            stockStatus = stocked.key
                        ).apply {
                            time = OrderListReqTime().apply {
                                DateUtils.getLast30DaysInterval().apply {
                                    startedAt = this.startTime
                                    endedAt = this.endTime
                                }
                            }
                            quickTimeTagId = "nearly30days"
                        }, selected = false,
                        id = 3
                    )
                )
            }
            // This tab's label is a literal string, while the other tabs take their labels from
            // their enum or from getStockStatusValue.
            PayStatus.owe.also { owe ->
                tabs?.add(
                    OrderFilterTabBean("欠款单", OrderListReq(
                        orderStatus = confirm.key,
                        payStatus = owe.key
                    ).apply {
                        time = OrderListReqTime().apply {
                            DateUtils.getLast30DaysInterval().apply {
                                startedAt = this.startTime
                                endedAt = this.endTime
                            }
                        }
                        quickTimeTagId = "nearly30days"
                    }, selected = false,
                        id = 4
                    )
                )
            }
        }
        OrderStatus.canceled.also { canceled ->
            tabs?.add(OrderFilterTabBean(canceled.value,
                OrderListReq(orderStatus = canceled.key).apply {
                    time = OrderListReqTime().apply {
                        DateUtils.getLast30DaysInterval().apply {
                            startedAt = this.startTime
                            endedAt = this.endTime
                        }
                    }
                    quickTimeTagId = "nearly30days"
                }, selected = false,
                id = 5
            )
            )
        }
    }

    override fun setOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun onAuthorizationElementsResult(
        apiUrl: String,
        authorizationElements: AuthorizationElements
    ) {
        // Only the authorization elements URL is handled here; results for any other URL are
        // ignored.
        when (apiUrl) {
            "web/ucenter-srv/v0/auth/elements" -> {
                this.authorizationElements = authorizationElements
                refreshFilterMenu()
            }
            else -> {
            }
        }
    }

    /**
     * For the authorization URL, a failure still binds the filter menu but with null elements, and
     * returning true keeps the base handler out. Every other URL falls through to the base class.
     */
    override fun onCommonInterceptorHandleError(
        businessErrorMessage: String?,
        apiUrl: String?,
        businessErrorCode: Long?,
        error: Throwable?
    ): Boolean {
        return when (apiUrl) {
            "web/ucenter-srv/v0/auth/elements" -> {
                authorizationElements = null
                refreshFilterMenu()
                true
            }
            else -> super.onCommonInterceptorHandleError(
                businessErrorMessage, apiUrl,
                businessErrorCode, error
            )
        }
    }

    /**
     * 订阅筛选更改的事件
     */
    private fun subscribeFilterEvent() {
        // Returns early on later calls so only one subscriber exists per fragment instance.
        if (subscribed) {
            return
        }
        Bus.bus.ofType<OrderFilterEvent>(OrderFilterEvent::class.java)
            .subscribe { event ->
                if (event.module_type == OrderType.sales.key) {
                    if (event.from == "OrderFilterRightDialog") {
                        // The dialog's request replaces the current one wholesale, including its
                        // time. No tab is reselected because a dialog filter need not match any
                        // preset.
                        orderListReq = event.orderListReq
                        orderListFragment?.applyFilter(orderListReq)
                        updateTabSelection()
                    }
                }
            }.apply {
                // Registering with this fragment as owner lets onDestroy's Bus.removeSubscriptions
                // release the subscriber.
                addToBus(this, this@OrderTabFragment)
            }
        subscribed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    /**
     * 根据access动态刷新筛选菜单
     */
    private fun refreshFilterMenu() {
        bindFilterMenuClick()
    }

    /**
     * 开启右侧选择对话框
     */
    private fun bindFilterMenuClick() {
        // This flag is local to each binding and captured by the listener, so every
        // refreshFilterMenu call starts with a new false flag.
        var hasShowFilterRightDialog = false
        rightFilterMenu.setOnClickListener {
            // The tag lookup blocks a second dialog while one is showing, and the flag blocks
            // re-entry during the show itself.
            if (!hasShowFilterRightDialog && childFragmentManager.findFragmentByTag("OrderFilterRightDialog") == null) {
                hasShowFilterRightDialog = true
                OrderFilterRightDialog.newInstance(
                    orderListReq,
                    authorizationElements
                ).also {
                    it.show(childFragmentManager, "OrderFilterRightDialog")
                    // Running pending transactions makes show complete now, so the tag is
                    // registered before the flag is reset and later clicks find the dialog by tag.
                    childFragmentManager.executePendingTransactions()
                    hasShowFilterRightDialog = false
                }
            }
        }
    }

    /**
     * 搜索
     */
    fun search(
        searchKey: String,
        byWho: Int,
        goodId: Long = 0L,
        searchScopeList: MutableList<String>? = null
    ) {
        // Search edits the current request in place instead of copying it, so it keeps the active
        // tab or dialog conditions. For example, search("  A12 ", 1) sets keyWord to "A12", clears
        // goodsId because the default 0 is not positive, and sets searchScope to the given list.
        orderListReq.keyWord = searchKey.trim()
        if (goodId > 0) {
            orderListReq.goodsId = goodId
        } else {
            orderListReq.goodsId = null
        }
        // An empty or blank key (blank becomes empty after trim) clears searchScope so no scope is
        // sent without a keyword.
        if (orderListReq.keyWord.isNullOrEmpty()) {
            orderListReq.searchScope = null
        } else {
            orderListReq.searchScope = searchScopeList
        }
        orderListFragment?.applyFilter(orderListReq)
    }

    /**
     * 应用标签自带的完整筛选条件(含时间条件)
     */
    private fun applyTabFilter(tabBean: OrderFilterTabBean?) {
        (parentFragment as? OrderHomeFragment)?.clearSearchHeader()
        if (tabBean != null) {
            val deepCopy = OrderListReq().apply {
                source = tabBean.orderListReq?.source
                orderStatus = tabBean.orderListReq?.orderStatus
                orderStatusList = tabBean.orderListReq?.orderStatusList
                payStatus = tabBean.orderListReq?.payStatus
                stockStatus = tabBean.orderListReq?.stockStatus
                time = tabBean.orderListReq?.time?.copyDeep()
                quickTimeTagId = tabBean.orderListReq?.quickTimeTagId
            }
            orderListReq = deepCopy
            updateTabSelection(tabBean)
            orderListFragment?.applyFilter(orderListReq)
        }
    }

    /**
     * Only clears the field; the list is not reloaded until the next applyFilter call sends the
     * request.
     */
    fun clearKeyWord(){
        orderListReq.keyWord = null
    }

    /**
     * Delegates to the child fragment; does nothing if it has not been created yet.
     */
    fun refreshOrderList(){
        orderListFragment?.checkDateChange()
    }
}
