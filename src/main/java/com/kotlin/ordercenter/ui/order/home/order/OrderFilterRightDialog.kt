/*
 * A right-side sales-order filter dialog that edits an OrderListReq passed in through its
 * arguments and sends it back over the Bus as an OrderFilterEvent. initData subscribes to Bus
 * events and loads the request and authorization elements. initView then copies the request's
 * quick time, status, stock, payment, source, staff and warehouse values onto the tags and rows.
 * Tag changes, the time picker, the staff list and the warehouse chooser each write into the
 * shared orderListReq. Confirm copies the tag groups into it and sets filterChanged, and onDestroy
 * posts the request only when that flag is set. subscribeFilterEvents touches dateSelectLayout, so
 * initViews must have bound the views before initData runs.
 */
package com.kotlin.ordercenter.ui.order.home.order

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AutoLineFeedLinearSelectLayout
import com.kotlin.base.widgets.OnTagSelectionListener
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.event.OrderFilterEvent
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderDialogMvpFragment
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import java.util.ArrayList

class OrderFilterRightDialog : BaseOrderDialogMvpFragment() {
    private lateinit var validTag: SelectTagView
    private lateinit var finishedTag: SelectTagView
    private lateinit var unstockedTag: SelectTagView
    private lateinit var stockSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var paidTag: SelectTagView
    private lateinit var paySelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var offlineTag: SelectTagView
    private lateinit var onlineSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var staffNameView: CommonTextItemView
    private lateinit var stockNameView: CommonTextItemView

    private lateinit var rootLayout: FrameLayout

    private lateinit var itemTimeSelect: CommonTextItemView
    private lateinit var dateSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var nearly30DaysTag: SelectTagView
    private lateinit var todayTag: SelectTagView
    private lateinit var yesterdayTag: SelectTagView
    private lateinit var monthTag: SelectTagView
    private lateinit var quarterTag: SelectTagView
    private lateinit var yearTag: SelectTagView
    private lateinit var staffRecyclerView: RecyclerView
    private lateinit var statusSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var oweTag: SelectTagView
    private lateinit var onlineTag: SelectTagView
    private lateinit var stockedTag: SelectTagView
    private lateinit var confirmTag: SelectTagView
    private lateinit var canceledTag: SelectTagView
    private lateinit var resetButton: Button
    private lateinit var confirmButton: Button
    private lateinit var rightFilterMenuHome: View
    private lateinit var staffListLayout: View
    private lateinit var staffTitleBar: LinearLayout
    private lateinit var staffBackImage: ImageView

    /**
     * Switches between the main filter panel and the staff list. The staff list is shown only if
     * it is asked for and the user has OrderViewAll, so a call with (false, true) without that
     * permission hides both panels.
     */
    private fun setFilterPanelVisible(rightFilterMenuHomeVisible: Boolean, staffVisible: Boolean) {
        rightFilterMenuHome.setVisibleOrGone(rightFilterMenuHomeVisible)
        staffListLayout.setVisibleOrGone(
            staffVisible && hasAuthorization(
                authorizationElements,
                AuthorizationPages.orderListPage.Elements.OrderViewAll
            )
        )
    }

    /**
     * Finds the staff row whose id equals the given string and marks it selected in place. If no
     * row matches, a new selected all-staff item is returned instead; this is a separate instance,
     * not the one at index 0 of the list.
     */
    private fun findStaffItem(id: String, staffs: List<SimpleListItem>): SimpleListItem {
        return staffs.find { it.id == id }?.apply { select = true }
            ?: createAllStaffItem().apply { select = true }
    }

    /**
     * Builds the entry that stands for no staff filter. It uses a fixed id and the same type value
     * 2 as every staff row built in onCommonStaffResult.
     */
    private fun createAllStaffItem() = SimpleListItem(
        "9876543210",
        2,
        "全部"
    )

    private fun bindButtons() {
        confirmButton.setOnClickListener { onConfirmClick(it) }
        resetButton.setOnClickListener { onResetClick(it) }
    }

    /**
     * The working filter state shared by every method here. initData replaces it with the request
     * from the arguments, the update*Selection methods read it, and onDestroy posts it.
     */
    private var orderListReq: OrderListReq = OrderListReq(
        time = OrderListReqTime()
    )

    /**
     * Copies the selected id of each tag group into the request. Staff, warehouse and time were
     * already written when the user changed them.
     */
    private fun onConfirmClick(view: View) {
        orderListReq.quickTimeTagId = dateSelectLayout.getSelectId()


        orderListReq.source = onlineSelectLayout.getSelectId()


        // "valid" is not a single status: it becomes a status list of the confirm and finished
        // keys with orderStatus cleared. Any other id goes into orderStatus and clears the list,
        // so after confirm only one of the two fields is set.
        val orderStatusId = statusSelectLayout.getSelectId()
        if (orderStatusId == "valid") {
            orderListReq.orderStatus = null
            orderListReq.orderStatusList =
                arrayListOf(OrderStatus.confirm.key, OrderStatus.finished.key)
        } else {
            orderListReq.orderStatus = orderStatusId
            orderListReq.orderStatusList = null
        }

        orderListReq.stockStatus = stockSelectLayout.getSelectId()

        orderListReq.payStatus = paySelectLayout.getSelectId()

        // This flag is the only thing that makes onDestroy post the request; the post itself
        // happens there, not here.
        filterChanged = true

        dismiss()
    }

    /**
     * Replaces the whole request, which drops staff, warehouse, time and every status. Only the
     * listed tags and row texts are reset, and filterChanged is not set, so a reset posts nothing
     * unless confirm follows.
     */
    private fun onResetClick(view: View) {
        orderListReq = OrderListReq(
        )

        nearly30DaysTag.setCurrentSelect(true)
        validTag.setCurrentSelect(true)
        unstockedTag.setCurrentSelect(false)
        offlineTag.setCurrentSelect(false)
        paidTag.setCurrentSelect(false)
        itemTimeSelect.setRightText(" ")
        staffNameView.setRightText("全部")
        stockNameView.setRightText("全部")
    }

    /**
     * Mirrors the request back onto the status tags by comparing each tag's tag value with
     * orderStatus. A value that matches none of the three tags selects nothing. A non-empty
     * orderStatusList selects the valid tag, which restores the "valid" choice that onConfirmClick
     * expanded into a list.
     */
    private fun updateOrderStatusSelection(isSelect: Boolean = true) {
        //已完成 已确认
        if (orderListReq.orderStatus != null) {
            if (orderListReq.orderStatus == confirmTag.tag)
                confirmTag.setCurrentSelect(isSelect)
            else if (orderListReq.orderStatus == finishedTag.tag)
                finishedTag.setCurrentSelect(isSelect)
            else if (orderListReq.orderStatus == canceledTag.tag)
                canceledTag.setCurrentSelect(isSelect)
        }

        //订单有效性
        if (orderListReq.orderStatusList != null && orderListReq.orderStatusList!!.isNotEmpty()) {
            validTag.setCurrentSelect(isSelect)
        }
    }

    /**
     * Same matching as the status tags, for the paid and owe tags against payStatus.
     */
    private fun updatePayStatusSelection(isSelect: Boolean = true) {
        // 是否欠款
        if (orderListReq.payStatus != null) {
            if (orderListReq.payStatus == paidTag.tag)
                paidTag.setCurrentSelect(isSelect)
            else if (orderListReq.payStatus == oweTag.tag)
                oweTag.setCurrentSelect(isSelect)
        }
    }

    /**
     * Opens the time picker with the request's current time object. onFilterEvent takes the result
     * when an event arrives whose from is "PickerTimeOrderBottomFragment".
     */
    private fun onTimePickClick(view: View) {
        PickerTimeOrderBottomFragment.newInstance(
            orderListReq.time!!
        ).show(childFragmentManager, "PickerTimeOrderBottomFragment")
        // A custom time range replaces the today quick tag, so that tag is cleared as soon as the
        // picker opens.
        todayTag.setCurrentSelect(false)
    }

    /**
     * Selects the quick-time tag whose tag value equals quickTimeTagId. A null or unmatched id
     * leaves every time tag unchanged.
     */
    private fun updateQuickTimeSelection(isSelect: Boolean = true) {
        if (orderListReq.quickTimeTagId != null) {
            if (orderListReq.quickTimeTagId == nearly30DaysTag.tag)
                nearly30DaysTag.setCurrentSelect(isSelect)
            else if (orderListReq.quickTimeTagId == todayTag.tag)
                todayTag.setCurrentSelect(isSelect)
            else if (orderListReq.quickTimeTagId == yesterdayTag.tag)
                yesterdayTag.setCurrentSelect(isSelect)
            else if (orderListReq.quickTimeTagId == monthTag.tag)
                monthTag.setCurrentSelect(isSelect)
            else if (orderListReq.quickTimeTagId == quarterTag.tag)
                quarterTag.setCurrentSelect(isSelect)
            else if (orderListReq.quickTimeTagId == yearTag.tag)
                yearTag.setCurrentSelect(isSelect)
        }
    }

    /**
     * Selects offline or online by matching source against each tag's tag value.
     */
    private fun updateSourceSelection(isSelect: Boolean = true) {
        // 是否线上
        if (orderListReq.source != null) {
            if (orderListReq.source == offlineTag.tag)
                offlineTag.setCurrentSelect(isSelect)
            else if (orderListReq.source == onlineTag.tag)
                onlineTag.setCurrentSelect(isSelect)
        }
    }

    /**
     * Selected warehouse id; 0 means all warehouses here, shown as "全部" and stripped from the
     * request in onDestroy.
     */
    private var warehouseId: Int = 0
    var warehouseId4: Int
        get() = warehouseId
        set(value) {
            warehouseId = value
        }

    /**
     * Takes the first warehouse id from the request and shows its name from AppSettings.stocks, or
     * "全部" for 0. If the id is not found in the stocks, the name passed on is null.
     */
    private fun initStockName() {
        if (orderListReq.warehouseIds.size > 0) warehouseId4 = orderListReq.warehouseIds[0]
        if (warehouseId4 != 0) {
            val warehouseName =
                AppSettings.stocks?.find { it.warehouseId == warehouseId4 }?.name
            stockNameView.setRightText(warehouseName)
        } else {
            stockNameView.setRightText("全部")
        }

        // The warehouse row is shown only when BaseConstant.initialized is true.
        stockNameView.setVisibleOrGone(BaseConstant.initialized)

        // The chooser callback empties warehouseIds and then adds the chosen id. For example,
        // choosing id 7 gives [7] and the name as text. Choosing id 0 gives [0] and "全部", which
        // onDestroy turns into an empty list.
        stockNameView.setClickAction {
            OrderChooseStockDialog.newInstance(warehouseId4).apply {
                callback =
                    callback@{ it: StockBean ->
                        orderListReq.warehouseIds.clear()
                        if (it.warehouseId == 0) {
                            stockNameView.setRightText("全部")
                            warehouseId4 = it.warehouseId
                            this@OrderFilterRightDialog.returnTransition
                        } else
                            stockNameView.setRightText(it.name)
                        warehouseId4 = it.warehouseId
                        orderListReq.warehouseIds.add(warehouseId4)
                    }
            }.show(childFragmentManager, "OrderChooseStockDialog")
        }
    }

    /**
     * Matches stockStatus against the unstocked and stocked tags.
     */
    private fun updateStockStatusSelection(isSelect: Boolean = true) {
        if (orderListReq.stockStatus != null) {
            if (orderListReq.stockStatus == unstockedTag.tag)
                unstockedTag.setCurrentSelect(isSelect)
            else if (orderListReq.stockStatus == stockedTag.tag)
                stockedTag.setCurrentSelect(isSelect)
        }
    }
    /**
     * Staff list adapter, set by initStaffView. It stays null until then, so onCommonStaffResult
     * reaches it only through safe calls.
     */
    private var mAdapter: CommonItemChooseAdapter? = null
    var mAdapter2: CommonItemChooseAdapter?
        get() = mAdapter
        set(value) {
            mAdapter = value
        }

    /**
     * Sets up a vertical staff list with a themed divider and an empty data set, filled later by
     * onCommonStaffResult. It needs the fragment to be attached, because activity is read with !!.
     */
    private fun initStaffRecycler(mTagRv: RecyclerView): CommonItemChooseAdapter {
        mTagRv.layoutManager = LinearLayoutManager(activity)
        val adapter = CommonItemChooseAdapter(activity!!.applicationContext)
        mTagRv.addItemDecoration(
            RecyclerViewDivider(
                activity, LinearLayoutManager.VERTICAL, 2,
                ContextCompat.getColor(
                    activity!!.applicationContext,
                    com.kotlin.usercenter.R.color.theme_color_bg_up_pda_line
                )
            )
        )
        mTagRv.adapter = adapter
        adapter.setData(ArrayList())
        return adapter
    }

    /**
     * Stops a second subscription and a second date listener if initData runs again. onDestroy
     * resets it together with removing the subscriptions.
     */
    private var subscribed = false
    private fun subscribeFilterEvents() {
        if (subscribed) return
        Bus.bus
            .ofType(OrderFilterEvent::class.java)
            .subscribe { onFilterEvent(it) }
            .addToBus(this)

        // Each quick-time tag change recomputes the request's time range and the shown text.
        // Deselecting a tag clears both ends, so the text becomes empty.
        dateSelectLayout.onSelectChangeListener = (object : OnTagSelectionListener {
            override fun onTagSelectionChanged(view: SelectTagView, isSelected: Boolean, tag: String) {
                updateTimeInterval(
                    tag,
                    isSelected
                )
                refreshTimeText()
            }
        })
        subscribed = true
    }

    /**
     * Ignores events for other modules, and events from any sender other than the time picker. For
     * picker events, only the time object is copied into the request.
     */
    private fun onFilterEvent(event: OrderFilterEvent) {
        if (event.module_type != OrderType.sales.key) return
        if (event.from == "PickerTimeOrderBottomFragment") {
            orderListReq.time = event.orderListReq.time
            refreshTimeText()
        }
    }

    /**
     * Returns to the main panel. With a staff item, it stores the item's id converted to Long and
     * shows its name; a non-numeric id makes toLong throw NumberFormatException. With null, which
     * the back button passes, the earlier staff choice is kept.
     */
    private fun setSelectedStaff(staff: SimpleListItem? = null) {
        setFilterPanelVisible(true, false)
        staff?.let {
            orderListReq.staffId = it.id?.toLong()
            staffNameView.setRightText(it.value)
        }
    }


    private var filterChanged = false
    /**
     * Maps a selected quick tag to its DateUtils interval. Deselection or an unknown tag gives
     * null, and both ends are then cleared. If the request has no time object, the safe calls
     * write nothing.
     */
    private fun updateTimeInterval(tag: String, select: Boolean) {
        var interval: DateInterval? = null
        if (select) {
            interval = when (tag) {
                nearly30DaysTag.tag -> {
                    DateUtils.getLast30DaysInterval()
                }
                todayTag.tag -> {
                    DateUtils.getTodayInterval()
                }
                yesterdayTag.tag -> {
                    DateUtils.getYesterdayInterval()
                }
                monthTag.tag -> {
                    DateUtils.getMonthInterval()
                }
                quarterTag.tag -> {
                    DateUtils.getQuarterInterval()
                }
                yearTag.tag -> {
                    DateUtils.getYearInterval()
                }
                else -> null
            }
        }
        orderListReq.time?.startedAt = interval?.startTime
        orderListReq.time?.endedAt = interval?.endTime
    }

    /**
     * Shows "start~end" only when both ends are set; otherwise the time row text is emptied.
     */
    private fun refreshTimeText() {
        if (orderListReq.time?.startedAt != null && orderListReq.time?.endedAt != null) {
            itemTimeSelect.setRightText("${orderListReq.time?.startedAt}~${orderListReq.time?.endedAt}")
        } else {
            itemTimeSelect.setRightText("")
        }
    }

    /**
     * Pads the root layout's top by the notch height so content sits below the cutout. On screens
     * without a notch the padding is left as it is.
     */
    fun adjustForNotch() {
        // 检测是否有刘海屏
        if (ImmersionBar.hasNotchScreen(this)) {
            // 获取刘海屏高度
            val notchHeight = ImmersionBar.getNotchHeight(this)
            rootLayout.setPadding(0, notchHeight, 0, 0)
        }
    }

    /**
     * Shows the staff row only with OrderViewAll, creates the adapter, and asks for staff names.
     * The row opens the staff panel and the back image returns to the filter panel.
     */
    fun initStaffView() {
        staffNameView.setVisibleOrGone(
            hasAuthorization(
                authorizationElements,
                AuthorizationPages.orderListPage.Elements.OrderViewAll
            )
        )
        mAdapter2 = initStaffRecycler(staffRecyclerView)
        requestStaffNames()
        staffNameView.setOnClickListener { onStaffNameClick(it) }
        staffBackImage.setOnClickListener { onStaffBackClick(it) }
    }

    private fun onStaffNameClick(view: View) {
        setFilterPanelVisible(false, true)
    }

    private fun onStaffBackClick(view: View) {
        setSelectedStaff()
    }

    /**
     * Permission set read from the arguments. It stays null when none was passed and is checked by
     * setFilterPanelVisible and initStaffView.
     */
    private var authorizationElements: AuthorizationElements? = null
    var authorizationElements2: AuthorizationElements?
        get() = authorizationElements
        set(value) {
            authorizationElements = value
        }

    /**
     * Subscribes first, then loads the request. The cast throws if the "ORDERLISTREQ" key is
     * missing, so newInstance is the way to create this dialog.
     */
    override fun initData() {
        subscribeFilterEvents()
        arguments?.let {
            orderListReq = it.getSerializable("ORDERLISTREQ") as OrderListReq
            arguments?.getSerializable("AuthorizationElements")?.let { elements ->
                authorizationElements2 = elements as AuthorizationElements
            }
        }
    }

    /**
     * Runs after initData has loaded orderListReq, because every step here reads it.
     * refreshTimeText comes last and shows the loaded time range.
     */
    override fun initView() {
        initStaffView()
        updateQuickTimeSelection()
        bindTimeClick()

        updateOrderStatusSelection()
        updateStockStatusSelection()
        updatePayStatusSelection()
        updateSourceSelection()
        bindButtons()
        adjustForNotch()
        initStockName()
        refreshTimeText()
    }

    /**
     * Binds every view field. All later methods use these lateinit fields and would throw if run
     * before this.
     */
    override fun initViews(view: View) {
        rightFilterMenuHome = view.findViewById(R.id.right_filter_menu_home)
        staffListLayout = view.findViewById(R.id.layout_filter_staff_list)

        nearly30DaysTag = view.findViewById(R.id.nearly30days)
        todayTag = view.findViewById(R.id.today)
        yesterdayTag = view.findViewById(R.id.yestaday)
        monthTag = view.findViewById(R.id.month)
        quarterTag = view.findViewById(R.id.quarter)
        yearTag = view.findViewById(R.id.year)
        dateSelectLayout = view.findViewById(R.id.dateSelectLayout)

        itemTimeSelect = view.findViewById(R.id.item_time_select)

        validTag = view.findViewById(R.id.valid)
        confirmTag = view.findViewById(R.id.confirm)
        finishedTag = view.findViewById(R.id.finished)
        canceledTag = view.findViewById(R.id.canceled)
        statusSelectLayout = view.findViewById(R.id.mContanier)


        unstockedTag = view.findViewById(R.id.unstocked)
        stockedTag = view.findViewById(R.id.stocked)
        stockSelectLayout = view.findViewById(R.id.stockSelectLayout)


        paidTag = view.findViewById(R.id.paid)
        oweTag = view.findViewById(R.id.owe)
        paySelectLayout = view.findViewById(R.id.paySelectLayout)

        offlineTag = view.findViewById(R.id.offline)
        onlineTag = view.findViewById(R.id.online)
        onlineSelectLayout = view.findViewById(R.id.onlineSelectLayout)

        staffNameView = view.findViewById(R.id.staffName)
        stockNameView = view.findViewById(R.id.stockName)
        resetButton = view.findViewById(R.id.btn_reset)
        confirmButton = view.findViewById(R.id.btn_confirm)

        staffBackImage = view.findViewById(R.id.staffimgBack)
        staffTitleBar = view.findViewById(R.id.straff_title_bar)
        staffRecyclerView = view.findViewById(R.id.mStaffRv)
        rootLayout = view.findViewById(R.id.root_layout)
    }

    /**
     * Asks the presenter for the staff names. The answer arrives in onCommonStaffResult, keyed by
     * this same path string.
     */
    fun requestStaffNames() {
        mPresenter.loadStaffList("web/ucenter-srv/v0/staff/names")
    }

    //实现common staff result
    override fun onCommonStaffResult(
        path: String,
        result: List<StaffUserBean>
    ) {
        // Only the staff-names path is handled; results for other paths are ignored.
        if (path == "web/ucenter-srv/v0/staff/names") {
            val staffLists = ArrayList<SimpleListItem>()
            for (item in result) {
                staffLists.add(
                    SimpleListItem(
                        item.staffId,
                        2,
                        item.staffName
                    )
                )
            }
            // 添加全部
            staffLists.add(0, createAllStaffItem())
            // The all-staff item is first because it was inserted at index 0.
            mAdapter?.setData(staffLists)
            // Example: staffId 12 becomes "12" and selects the row with id "12". A null staffId
            // becomes "null", matches no row, and falls back to the all-staff item.
            val staff = findStaffItem(orderListReq.staffId.toString(), staffLists)
            mAdapter?.updateSelection(staff)
            staffNameView.setRightText(staff.value)
            mAdapter?.setClickListenerNonNull(object :
                BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(
                    item: SimpleListItem?,
                    position: Int
                ) {
                    // Only a click that leaves the item selected applies it and returns to the
                    // filter panel.
                    if (item?.select!!) {
                        setSelectedStaff(item)
                    }
                }
            })
        }
    }

    /**
     * Drops the Bus subscriptions before posting, so this dialog never receives its own event. A
     * lone warehouse id 0, which means all, is cleared before the request is sent with from
     * "OrderFilterRightDialog".
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
        subscribed = false

        if (filterChanged) {
            if (orderListReq.warehouseIds.size == 1 && orderListReq.warehouseIds[0] == 0) {
                orderListReq.warehouseIds.clear()
            }
            Bus.post(
                OrderFilterEvent(
                    orderListReq,
                    "OrderFilterRightDialog"
                )
            )
        }
    }

    /**
     * Places the dialog window at the top end with the right-slide animation, at a fixed width and
     * full height.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.TOP or Gravity.END)
        mWindow?.setWindowAnimations(R.style.RightAnimation)
        mWindow?.setLayout(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT)

    }

    private fun bindTimeClick() {
        itemTimeSelect.setOnClickListener { onTimePickClick(it) }
    }

    /**
     * Fixed dialog width taken from the dp_325 dimension resource.
     */
    fun getDialogWidth() =
        DisplayUtils.getDimensionResPixels(R.dimen.dp_325)

    companion object {
        // Packs the request and the permissions under the same keys initData reads; changing a key
        // on one side breaks the other.
        fun newInstance(
            mRequest: OrderListReq,
            mAuthorizationElements: AuthorizationElements?
        ): OrderFilterRightDialog =
            OrderFilterRightDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("ORDERLISTREQ", mRequest)
                    putSerializable("AuthorizationElements", mAuthorizationElements)
                }
            }
    }

    /**
     * Injects dependencies from the order component, and does nothing when the component is null.
     */
    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    /**
     * Layout that initViews looks up all its view ids in.
     */
    override fun setLayoutId(): Int = R.layout.order_right_dialog_menu_filter

}
