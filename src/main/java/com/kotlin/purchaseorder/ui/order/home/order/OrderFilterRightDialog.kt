/*
 * Right-side filter drawer for the purchase order list. It takes an OrderListReq from its
 * arguments and shows its quick-time, order, stock and pay status, warehouse and staff values as
 * selectable tags and rows. It then edits that request as the user makes choices. A time range
 * comes either from a quick tag, turned into an interval by DateUtils, or from a bottom picker
 * that reports back over the Bus as an OrderFilterEvent. Confirm copies the tag selections into
 * the request and dismisses. onDestroy posts the request on the Bus only if confirm ran, so reset
 * or a plain close publishes nothing.
 */
package com.kotlin.purchaseorder.ui.order.home.order

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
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
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AutoLineFeedLinearSelectLayout
import com.kotlin.base.widgets.LinearSelectLayout
import com.kotlin.base.widgets.OnSelectChangeListener
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.event.OrderFilterEvent
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderDialogMvpFragment
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

class OrderFilterRightDialog() : BaseOrderDialogMvpFragment() {
    private lateinit var nearly30days: SelectTagView
    private lateinit var rightFilterMenuHome: View
    private lateinit var layoutFilterStaffList: View
    private lateinit var valid: SelectTagView
    private lateinit var itemTimeSelect: CommonTextItemView
    private lateinit var quarter: SelectTagView
    private lateinit var month: SelectTagView
    private lateinit var today: SelectTagView
    private lateinit var year: SelectTagView
    private lateinit var statusContainer: AutoLineFeedLinearSelectLayout
    private lateinit var timeSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var stocked: SelectTagView
    private lateinit var confirm: SelectTagView
    private lateinit var finished: SelectTagView
    private lateinit var canceled: SelectTagView
    private lateinit var unstocked: SelectTagView
    /**
     * Guards subscribeFilterEvent so the Bus subscription and the time-tag listener are registered
     * once; onDestroy clears it.
     */
    private var isSubscribed = false
    /**
     * Set only by confirmFilters, and read in onDestroy to decide whether the edited request is
     * posted.
     */
    private var isConfirmed = false
    private lateinit var staffTitleBar: LinearLayout
    private lateinit var staffRecyclerView: RecyclerView
    private lateinit var staffBackImage: ImageView
    private lateinit var confirmButton: Button
    private lateinit var resetButton: Button
    private lateinit var stockNameItem: CommonTextItemView
    private lateinit var staffNameItem: CommonTextItemView
    private lateinit var rootLayout: FrameLayout
    private lateinit var stockSelectLayout: LinearSelectLayout
    private lateinit var paySelectLayout: LinearSelectLayout
    private lateinit var yesterday: SelectTagView
    private lateinit var owe: SelectTagView
    private lateinit var paid: SelectTagView


    /**
     * Working copy of the filter. initData replaces it with the argument request, and the staff,
     * warehouse and time handlers change it in place until onDestroy posts it.
     */
    private var request: OrderListReq = OrderListReq(time = OrderListReqTime())

    override fun setLayoutId(): Int {
        return R.layout.p_order_right_dialog_menu_filter
    }

    /**
     * Used by onStart as the window width, so the drawer is 325dp wide whatever the screen size.
     */
    fun getDialogWidth(): Int = DisplayUtils.getDimensionResPixels(R.dimen.dp_325)
    companion object {
        // The bundle keys written here must match the ones initData reads back.
        fun createInstance(
            mRequest: OrderListReq,
            mAuthorizationElements: AuthorizationElements?
        ): OrderFilterRightDialog {
            val orderFilterRightDialog = OrderFilterRightDialog()
            val args = Bundle()
            args.putSerializable("ORDERLISTREQ", mRequest)
            args.putSerializable("AuthorizationElements", mAuthorizationElements)
            orderFilterRightDialog.arguments = args
            return orderFilterRightDialog
        }
    }

    var staffAdapter: CommonItemChooseAdapter? = null
    var authorizationElements: AuthorizationElements? = null
    /**
     * Zero means no warehouse is chosen and the row shows "全部"; initStockName sets it from the
     * first id in the request.
     */
    var selectedWarehouseId = 0

    override fun initData() {
        subscribeFilterEvent()
        arguments?.run {
            // The non-null cast throws if the request argument is missing, so the dialog must be
            // built through createInstance.
            request = getSerializable("ORDERLISTREQ") as OrderListReq
            this.getSerializable("AuthorizationElements")?.apply {
                authorizationElements = this as AuthorizationElements
            }
        }
    }

    /**
     * Order matters: the staff adapter and list request come first, the tag selections are
     * restored from the request, listeners are attached, and updateTimeText runs last so the row
     * shows the request's starting interval.
     */
    override fun initView() {
        initStaffPanel()
        updateQuickTimeSelection(isSelect = true)
        initTimeSelectClick()
        updateOrderStatusSelection(isSelect = true)
        updateStockStatusSelection(isSelect = true)
        updatePayStatusSelection(isSelect = true)
        bindButtonListeners()
        applyNotchPadding()
        initStockName()
        // 初始化默认时间区间展示
        updateTimeText()
    }



    override fun initViews(view: View) {
        rightFilterMenuHome = view.findViewById(R.id.right_filter_menu_home)
        layoutFilterStaffList = view.findViewById(R.id.layout_filter_staff_list)

        nearly30days = view.findViewById(R.id.nearly30days)
        today = view.findViewById(R.id.today)
        yesterday = view.findViewById(R.id.yestaday)
        month = view.findViewById(R.id.month)
        quarter = view.findViewById(R.id.quarter)
        year = view.findViewById(R.id.year)
        timeSelectLayout = view.findViewById(R.id.timeSelectLayout)
        itemTimeSelect = view.findViewById(R.id.item_time_select)
        valid = view.findViewById(R.id.valid)
        confirm = view.findViewById(R.id.confirm)
        finished = view.findViewById(R.id.finished)
        canceled = view.findViewById(R.id.canceled)
        statusContainer = view.findViewById(R.id.mContanier)
        unstocked = view.findViewById(R.id.unstocked)
        stocked = view.findViewById(R.id.stocked)
        stockSelectLayout = view.findViewById(R.id.stockSelectLayout)
        paid = view.findViewById(R.id.paid)
        owe = view.findViewById(R.id.owe)
        paySelectLayout = view.findViewById(R.id.paySelectLayout)
        staffNameItem = view.findViewById(R.id.staffName)
        stockNameItem = view.findViewById(R.id.stockName)
        resetButton = view.findViewById(R.id.btn_reset)
        confirmButton = view.findViewById(R.id.btn_confirm)
        staffBackImage = view.findViewById(R.id.staffimgBack)
        staffTitleBar = view.findViewById(R.id.straff_title_bar)
        staffRecyclerView = view.findViewById(R.id.mStaffRv)
        rootLayout = view.findViewById(R.id.root_layout)
    }

    /**
     * Turns the current tag selections into request fields, then dismisses; the result leaves
     * through onDestroy, not from here.
     */
    private fun confirmFilters(dialog: OrderFilterRightDialog, view: View) {
        // 快速时间
        dialog.request.quickTimeTagId = dialog.timeSelectLayout.getSelectId()

        // 订单状态（收敛到 status 与 statusList 二选一）
        val selectedStatus = dialog.statusContainer.getSelectId()
        // "valid" is expanded into a status list of confirm and finished keys with orderStatus
        // null. Any other tag id, including null when nothing is selected, goes into orderStatus
        // and the list is cleared, so only one of the two fields is ever set.
        if (selectedStatus == "valid") {
            dialog.request.orderStatus = null
            dialog.request.orderStatusList = arrayListOf(OrderStatus.confirm.key, OrderStatus.finished.key)
        } else {
            dialog.request.orderStatus = selectedStatus
            dialog.request.orderStatusList = null
        }

        // 库存/支付状态
        dialog.request.stockStatus = dialog.stockSelectLayout.getSelectId()
        dialog.request.payStatus = dialog.paySelectLayout.getSelectId()

        // Must be set before dismiss so that onDestroy sees it and posts the request.
        dialog.isConfirmed = true
        dialog.dismiss()
    }

    /**
     * Replaces the whole request and resets the tags and row texts, but leaves isConfirmed alone,
     * so a reset only takes effect if confirm follows.
     */
    private fun resetFilters(dialog: OrderFilterRightDialog, view: View) {
        // 重置请求
        dialog.request = OrderListReq()
        // 快速日期 -> 近30天
        dialog.nearly30days.setCurrentSelect(true)
        // 订单状态 -> 有效
        dialog.valid.setCurrentSelect(true)
        // 库存状态 -> 全部
        dialog.unstocked.setCurrentSelect(false)
        dialog.paid.setCurrentSelect(false)
        // 时间区间文案清空，员工/仓库文案重置
        dialog.itemTimeSelect.setRightText(" ")
        dialog.staffNameItem.setRightText("全部")
        dialog.stockNameItem.setRightText("全部")
    }

    private fun bindButtonListeners() {
        confirmButton.setOnClickListener { view -> confirmFilters(this, view) }
        resetButton.setOnClickListener { view -> resetFilters(this, view) }
    }

    private fun initTimeSelectClick() {
        itemTimeSelect.setOnClickListener { view -> showTimePicker(this, view) }
    }

    private fun showTimePicker(dialog: OrderFilterRightDialog, view: View) {
        // The picker is given the request's own time object, and the non-null assertion throws if
        // time is null.
        val timeReq = dialog.request.time!!
        PickerTimeOrderBottomFragment
            .newInstance(timeReq)
            .show(dialog.childFragmentManager, "PickerTimeOrderBottomFragment")

        // Only the today tag is cleared when the picker opens; the other quick tags keep their
        // state.
        dialog.today.setCurrentSelect(false)
    }

    /**
     * On notched screens, padding the root by the notch height keeps the drawer content below the
     * cutout.
     */
    fun applyNotchPadding() {
        if (ImmersionBar.hasNotchScreen(this)) {
            val notchHeight: Int = ImmersionBar.getNotchHeight(this)
            rootLayout.setPadding(0, notchHeight, 0, 0)
        }
    }
    /**
     * Selects the tag whose tag value equals orderStatus; a status matching no tag selects
     * nothing. For example, with orderStatusList [confirm, finished] and orderStatus null, only
     * "valid" is selected. Any non-empty list selects "valid", whatever it contains.
     */
    private fun updateOrderStatusSelection(isSelect: Boolean){
        if (request.orderStatus != null) {
            when (request.orderStatus) {
                confirm.getTag() -> confirm.setCurrentSelect(isSelect)
                finished.getTag() -> finished.setCurrentSelect(isSelect)
                canceled.getTag() -> canceled.setCurrentSelect(isSelect)
            }
        }
        // 有效订单状态（statusList）
        val list = request.orderStatusList
        if (!list.isNullOrEmpty()) {
            valid.setCurrentSelect(isSelect)
        }
    }

    /**
     * Same matching as the order status: a stockStatus equal to neither tag leaves both
     * unselected.
     */
    private fun updateStockStatusSelection(isSelect: Boolean){
        if (request.stockStatus != null) {
            when (request.stockStatus) {
                unstocked.getTag() -> unstocked.setCurrentSelect(isSelect)
                stocked.getTag() -> stocked.setCurrentSelect(isSelect)
            }
        }
    }

    private fun updatePayStatusSelection(isSelect: Boolean){
        if (request.payStatus != null) {
            when (request.payStatus) {
                paid.getTag() -> paid.setCurrentSelect(isSelect)
                owe.getTag() -> owe.setCurrentSelect(isSelect)
            }
        }
    }

    /**
     * Restores at most one quick-time tag from quickTimeTagId; the matching interval comes from
     * the request's stored time, not from recomputation.
     */
    private fun updateQuickTimeSelection(isSelect: Boolean){
        if(request.quickTimeTagId != null){
            when(request.quickTimeTagId){
                today.getTag() -> today.setCurrentSelect(isSelect)
                yesterday.getTag() -> yesterday.setCurrentSelect(isSelect)
                month.getTag() -> month.setCurrentSelect(isSelect)
                quarter.getTag() -> quarter.setCurrentSelect(isSelect)
                nearly30days.getTag() -> nearly30days.setCurrentSelect(isSelect)
                year.getTag() -> year.setCurrentSelect(isSelect)
            }
        }
    }

    /**
     * Only the first warehouse id is reflected in the row and passed to the chooser.
     */
    private fun initStockName(){
        if (request.warehouseIds.size > 0) {
            selectedWarehouseId = request.warehouseIds[0]
        }

        if (selectedWarehouseId != 0) {
            val stocks: List<StockBean>? = AppSettings.stocks
            val hint = stocks?.firstOrNull { it.warehouseId == selectedWarehouseId }
            // If the id matches no stock in AppSettings.stocks, or stocks is null, null is passed
            // as the row text.
            stockNameItem.setRightText(hint?.name)
        } else {
            stockNameItem.setRightText("全部")
        }
        // The stock row is shown only once BaseConstant.initialized is true.
        stockNameItem.setVisibleOrGone(BaseConstant.initialized)
        stockNameItem.setClickAction {
            val chooseStockDialog = OrderChooseStockDialog.newInstance(selectedWarehouseId)
            // The callback clears the id list and then adds the chosen id, so after a choice the
            // list holds exactly one entry. An "all" choice stores 0, which onDestroy later
            // strips.
            chooseStockDialog.callback = {
                request.warehouseIds.clear()
                if (it.warehouseId == 0){
                    stockNameItem.setRightText("全部")
                    selectedWarehouseId = it.warehouseId
                    returnTransition
                }else{
                    stockNameItem.setRightText(it.name)
                }
                selectedWarehouseId = it.warehouseId
                request.warehouseIds.add(selectedWarehouseId)
            }
            chooseStockDialog.show(childFragmentManager, "OrderChooseStockDialog")
        }

    }

    /**
     * The staff row is shown only with the OrderViewAll authorization, but the adapter is built
     * and the names are requested either way.
     */
    fun initStaffPanel(){
        val visible = hasAuthorization(
            authorizationElements,
            AuthorizationPages.orderListPage.Elements.OrderViewAll
        )
        staffNameItem.setVisibleOrGone(visible)
        // 初始化员工列表
        staffAdapter = initStaffAdapter(staffRecyclerView)
        requestStaffNames()
        staffNameItem.setOnClickListener { v -> onStaffPanelClick(this, v) }
        staffBackImage.setOnClickListener { v -> onStaffBackClick(this, v) }
    }

    /**
     * The Bus subscription is tied to this fragment and removed in onDestroy. The tag listener
     * recomputes the interval and its label on every quick-time toggle, both on select and on
     * deselect.
     */
    private fun subscribeFilterEvent() {
        if (isSubscribed) {
            return
        }
        val subscribe = Bus.bus.ofType(OrderFilterEvent::class.java).subscribe { event ->
            onFilterEvent(this, event)
        }
        subscribe.addToBus(this)

        timeSelectLayout.onSelectChangeListener = (object : OnSelectChangeListener {
            override fun onTagSelectionChanged(
                layout: SelectTagView,
                select: Boolean,
                tagId: String
            ) {
                updateTimeInterval(tagId, select)
                updateTimeText()
            }
        })

        isSubscribed = true
    }

    /**
     * Ignores events of other module types and from any sender other than the time picker,
     * including this dialog's own "OrderFilterRightDialog" posts. From the picker it takes only
     * the time object.
     */
    private fun onFilterEvent(dialog: OrderFilterRightDialog, event: OrderFilterEvent) {
        if (event.module_type != OrderType.purchase.key) {
            return
        }
        when {
            event.from == "PickerTimeOrderBottomFragment" -> {
                val rs = event.orderListReq
                dialog.request.time = rs.time
                dialog.updateTimeText()
            }
            else -> Unit
        }
    }

    /**
     * 展示员工
     */
    override fun onCommonStaffResult(path: String, mStaffList: List<StaffUserBean>) {
        // The path must equal the one requestStaffNames passes; results for other paths are
        // ignored.
        when {
            path == "web/ucenter-srv/v0/staff/names" -> {
                val staffItemList: MutableList<SimpleListItem> = ArrayList(mStaffList.size)
                for (staff in mStaffList) {
                    staffItemList.add(
                        SimpleListItem(
                            staff.staffId,
                            2,
                            staff.staffName
                        )
                    )
                }
                // The "all" entry is inserted after the loop, so position 0 is always "全部",
                // followed by the staff in the order received.
                staffItemList.add(0, createAllStaffItem())
                staffAdapter?.setData(
                    staffItemList
                )
                // staffId is nullable, so when it is unset toString gives "null". That matches no
                // id, and the helper falls back to a fresh "all" item.
                val selected = selectStaffItemById(request.staffId.toString(), staffItemList)
                staffAdapter?.updateSelection(selected)
                staffNameItem.setRightText(selected.value)
                staffAdapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem>{
                    override fun onItemClick(item: SimpleListItem?, position: Int) {
                        // 关闭右侧子面板，返回展示选择菜单
                        if (item?.select!!) {
                            applyStaffItem(this@OrderFilterRightDialog, item)
                        }
                    }
                })
            }
        }
    }

    /**
     * Sets up the layout manager, divider and an empty data set, so the list exists before the
     * names arrive; it needs an attached activity.
     */
    private fun initStaffAdapter(mTagRv: RecyclerView): CommonItemChooseAdapter {
        mTagRv.layoutManager = LinearLayoutManager(activity)
        val listAdapter = CommonItemChooseAdapter(
            activity!!.applicationContext,
            R.layout.s_layout_common_choose_layout
        )
        mTagRv.addItemDecoration(
            RecyclerViewDivider(
                this.activity,
                LinearLayoutManager.VERTICAL,
                2,
                ContextCompat.getColor(
                    activity!!.applicationContext,
                    com.kotlin.usercenter.R.color.theme_color_bg_up_pda_line
                )
            )
        )
        mTagRv.adapter = listAdapter
        listAdapter.setData(ArrayList())
        return listAdapter
    }

    private fun createAllStaffItem(): SimpleListItem = SimpleListItem(
        "9876543210",
        2,
        "全部"
    )

    /**
     * Marks and returns the first item whose id matches. Otherwise it returns a new selected "all"
     * item that is not in the list, so the adapter's selection may point outside its data.
     */
    private fun selectStaffItemById(
        staffId: String,
        staffItemList: MutableList<SimpleListItem>
    ): SimpleListItem {
        for (item in staffItemList) {
            if (item.id == staffId) {
                item.select = true
                return item
            }
        }
        return createAllStaffItem().apply { select = true }
    }

    /**
     * Unsubscribes first so this dialog does not react to its own post, then publishes the request
     * only after a confirm.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
        isSubscribed = false
        if (isConfirmed) {
            val warehouseIds = request.warehouseIds
            // A lone 0 id means "all" and is sent as an empty list. For example, [0] becomes [],
            // while [5] or [0, 3] are sent unchanged.
            if (warehouseIds.size == 1 && warehouseIds[0] == 0) {
                request.warehouseIds = ArrayList()
            }
            Bus.post(OrderFilterEvent(request, "OrderFilterRightDialog"))
        }
    }

    override fun onStart() {
        super.onStart()
        // Anchors the window at the top-end edge with the right-slide animation, sized to
        // getDialogWidth and full screen height.
        mWindow?.setGravity(Gravity.TOP or Gravity.END)
        mWindow?.setWindowAnimations(R.style.RightAnimation)
        mWindow?.setLayout(getDialogWidth(), WindowManager.LayoutParams.MATCH_PARENT)
    }

    private fun onStaffPanelClick(dialog: OrderFilterRightDialog, view: View) {
        dialog.setFilterMenuVisibility(menuVisible = false, staffVisible = true)
    }

    private fun onStaffBackClick(dialog: OrderFilterRightDialog, view: View) {
        dialog.setStaffItem(null)
    }

    /**
     * Selecting a quick tag maps it to its DateUtils interval; for example, nearly30days gives the
     * last 30 days. Deselecting any tag, or an unknown tag, writes null to both ends and clears
     * the range.
     */
    private fun updateTimeInterval(tag: String, select: Boolean) {
        var interval: DateInterval? = null
        if (select) {
            interval = when (tag) {
                nearly30days.getTag() -> DateUtils.getLast30DaysInterval()
                today.getTag() -> DateUtils.getTodayInterval()
                yesterday.getTag() -> DateUtils.getYesterdayInterval()
                month.getTag() -> DateUtils.getMonthInterval()
                quarter.getTag() -> DateUtils.getQuarterInterval()
                year.getTag() -> DateUtils.getYearInterval()
                else -> null
            }
        }
        // If the request has no time object, both writes are skipped and the range stays unset.
        request.time?.startedAt = interval?.startTime
        request.time?.endedAt = interval?.endTime
    }

    /**
     * The range is shown as "start~end" only when both ends are set; otherwise the row is blanked.
     */
    private fun updateTimeText() {
        val startedAt = request.time?.startedAt
        val endedAt = request.time?.endedAt
        if (startedAt != null && endedAt != null) {
            itemTimeSelect.setRightText(startedAt + "~" + endedAt)
            return
        }
        itemTimeSelect.setRightText("")
    }

    /**
     * The staff list is shown only when requested and when OrderViewAll is granted; the menu
     * visibility is set separately.
     */
    private fun setFilterMenuVisibility(menuVisible: Boolean, staffVisible: Boolean) {
        rightFilterMenuHome.setVisibleOrGone(menuVisible)
        val orderElements = authorizationElements
        val staffAllowed = staffVisible && hasAuthorization(
            orderElements,
            AuthorizationPages.orderListPage.Elements.OrderViewAll
        )
        layoutFilterStaffList.setVisibleOrGone(staffAllowed)
    }

    private fun applyStaffItem(dialog: OrderFilterRightDialog, item: SimpleListItem?) {
        dialog.setStaffItem(item)
    }

    /**
     * Always returns to the menu. A null item, as from the back arrow, leaves the staff filter
     * unchanged. The id string is parsed to Long, and a null id sets staffId to null.
     */
    private fun setStaffItem(item: SimpleListItem?) {
        setFilterMenuVisibility(menuVisible = true, staffVisible = false)
        if (item != null) {
            request.staffId = item.id?.toLong()
            staffNameItem.setRightText(item.value)
        }
    }

    fun requestStaffNames() {
        // The answer arrives in onCommonStaffResult keyed by this same path.
        mPresenter.loadStaffList("web/ucenter-srv/v0/staff/names")
    }

    /**
     * Injection supplies mPresenter, which requestStaffNames needs before it runs.
     */
    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderFilterRightDialog(this)
    }
}
