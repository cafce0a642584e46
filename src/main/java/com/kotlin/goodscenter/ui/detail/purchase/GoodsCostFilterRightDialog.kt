/*
 * Presents a right-side filter panel that edits a GoodsCostLogListReq passed in through the
 * fragment arguments, and hands the edited request back over the event Bus when the panel is
 * closed. Quick-time tags, the time-picker bottom sheet and the type tags all write into the same
 * request object. A second panel lists staff loaded through the presenter and sets the salesman on
 * that request. The confirm button only sets a flag and dismisses; onDestroy is where the request
 * is posted, and only if that flag is set.
 */
package com.kotlin.goodscenter.ui.detail.purchase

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
import com.kotlin.base.data.protocol.SimpleListItem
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
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.TimeRange
import com.kotlin.goodscenter.data.protocol.event.GoodsCostFilterEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsRightDialogMvpFragment
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

class GoodsCostFilterRightDialog : BaseGoodsRightDialogMvpFragment() {
    companion object {
        /**
         * The "GOODSCOSTLOGLISTREQ" key must match the one read in initData, or the dialog falls
         * back to the default empty request.
         */
        fun createDialog(mRequest: GoodsCostLogListReq): GoodsCostFilterRightDialog {
            val purchaseRightDialog = GoodsCostFilterRightDialog()
            val bundle = Bundle()
            bundle.putSerializable("GOODSCOSTLOGLISTREQ", mRequest)
            purchaseRightDialog.arguments = bundle
            return purchaseRightDialog
        }
    }

    /**
     * Stops setupListeners from subscribing twice while the dialog is alive; onDestroy resets it.
     */
    private var busSubscribed = false
    /**
     * Default used when no request argument arrives: an empty TimeRange, so time updates have an
     * object to write into instead of being skipped by the safe calls.
     */
    private var request: GoodsCostLogListReq = GoodsCostLogListReq(
        timeRange = TimeRange()
    )
    private lateinit var rightFilterMenuHome: View
    private lateinit var layoutFilterStaffList: View
    private lateinit var today: SelectTagView
    private lateinit var yesterday: SelectTagView
    private lateinit var month: SelectTagView
    private lateinit var quarter: SelectTagView
    private lateinit var dateSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var itemTimeSelect: CommonTextItemView
    private lateinit var manualChangeTag: SelectTagView
    private lateinit var storageTag: SelectTagView
    private lateinit var containerLayout: AutoLineFeedLinearSelectLayout
    private lateinit var staffName: CommonTextItemView
    private lateinit var resetButton: Button
    private lateinit var confirmButton: Button

    //职员列表
    private lateinit var staffImgBack: ImageView
    private lateinit var titleBar: LinearLayout
    private lateinit var staffRv: RecyclerView
    private lateinit var rootLayout: FrameLayout
    /**
     * Null until initStaffPanel runs, so the staff-result callback updates nothing before then.
     */
    var staffAdapter: CommonItemChooseAdapter? = null
    override fun setLayoutId(): Int = R.layout.goods_cost_right_dialog_menu_filter

    /**
     * The tag sync calls read the request, so they only reflect the passed-in filter if initData
     * has already copied it from the arguments.
     */
    override fun initView() {
        initStaffPanel()
        syncQuickTimeTags(true)
        bindTimeSelect()
        syncTypeTags(true)
        bindButtons()

        applyNotchPadding()
        updateTimeText()
    }

    //适配刘海
    fun applyNotchPadding() {
        // Pushes the whole layout down by the notch height so the top rows are not hidden under a
        // notch.
        if (ImmersionBar.hasNotchScreen(this)) {
            val notchHeight = ImmersionBar.getNotchHeight(this)
            rootLayout.setPadding(0, notchHeight, 0, 0)
        }
    }

    /**
     * Starts the staff request here, so the list fills in later through onCommonStaffResult.
     */
    fun initStaffPanel() {
        staffAdapter = setupStaffList(staffRv)
        requestStaffNames()
        staffName.setOnClickListener {
            toggleMenuPanels(menu = false, staff = true)
        }
        // Passing null only switches back to the menu panel and leaves the current salesman
        // unchanged.
        staffImgBack.setOnClickListener {
            applyStaff(null)
        }
    }

    override fun initViews(view: View) {
        rightFilterMenuHome = view.findViewById(R.id.right_filter_menu_home)
        layoutFilterStaffList = view.findViewById(R.id.layout_filter_staff_list)
        today = view.findViewById(R.id.today)
        yesterday = view.findViewById(R.id.yestaday)
        month = view.findViewById(R.id.month)
        quarter = view.findViewById(R.id.quarter)
        dateSelectLayout = view.findViewById(R.id.dateSelectLayout)
        itemTimeSelect = view.findViewById(R.id.item_time_select)
        manualChangeTag = view.findViewById(R.id.ManualChange)
        storageTag = view.findViewById(R.id.Storage)
        containerLayout = view.findViewById(R.id.mContanier)
        staffName = view.findViewById(R.id.staffName)
        resetButton = view.findViewById(R.id.btn_reset)
        confirmButton = view.findViewById(R.id.btn_confirm)
        staffImgBack = view.findViewById(R.id.staffimgBack)
        titleBar = view.findViewById(R.id.straff_title_bar)
        staffRv = view.findViewById(R.id.mStaffRv)
        rootLayout = view.findViewById(R.id.root_layout)
    }

    /**
     * setupListeners touches dateSelectLayout, so the views must already be bound by initViews, or
     * the lateinit access throws.
     */
    override fun initData() {
        setupListeners()
        if (this.arguments != null) {
            this.arguments?.getSerializable("GOODSCOSTLOGLISTREQ")?.let {
                request = it as GoodsCostLogListReq
            }
        }
    }

    /**
     * Anchors the window to the top-right corner, slides it in with the right-hand animation, and
     * sizes it to dp_325 wide and full height.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.TOP or Gravity.END)
        mWindow?.setWindowAnimations(R.style.RightAnimation)
        mWindow?.setLayout(getDialogWidth(), WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * Both listeners write into whichever request object is current, so they keep working after
     * reset replaces it.
     */
    private fun setupListeners() {
        if (busSubscribed) {
            return
        }
        Bus.observe<GoodsCostFilterEvent>()
            .subscribe {
                // Only picker results are used; the event this dialog posts itself carries a
                // different source string.
                if (it.from == "PickerTimeGoodsCostBottomFragment") {
                    request.timeRange = it.goodsCostLogListReq.timeRange
                    updateTimeText()
                }
            }.addToBus(this)
        // Each tag change recomputes the time range and then refreshes the label, so a quick tag
        // overrides any range chosen in the picker.
        dateSelectLayout.onSelectChangeListener = object : OnTagSelectionListener {
            override fun onTagSelectionChanged(
                container: SelectTagView,
                tagSelect: Boolean,
                tag: String
            ) {
                updateQuickTimeRange(tag, tagSelect)
                updateTimeText()
            }
        }
        busSubscribed = true
    }

    private fun bindTimeSelect() {
        // Opens the picker with a fresh TimeRange holding the current bounds, so the picker does
        // not edit the request's own object.
        itemTimeSelect.setOnClickListener {
            val start = request.timeRange?.startedAt
            val end = request.timeRange?.endedAt

            val timeRange = TimeRange(startedAt = start, endedAt = end)
            PickerTimeGoodsCostBottomFragment.newInstance(timeRange)
                .show(childFragmentManager, "PickerTimeGoodsCostBottomFragment")
            // Only the today tag is cleared here; the other quick tags keep their selection state.
            today.setCurrentSelect(false)
        }
    }

    private fun bindButtons() {
        // The selected quick-time and type ids are read from the tag layouts here rather than
        // tracked on each change.
        confirmButton.setOnClickListener {
            request.quickTimeTagId = dateSelectLayout.getSelectId()
            request.type = containerLayout.getSelectId()
            filterConfirmed = true
            dismiss()
        }
        resetButton.setOnClickListener {
            // Keeps only goodsId, so the time range, salesman, type and quick tag are all cleared
            // until confirm reads the tag layouts again.
            request = GoodsCostLogListReq(
                goodsId = request.goodsId,
                timeRange = TimeRange()
            )
            month.setCurrentSelect(true)
            manualChangeTag.setCurrentSelect(false)
            itemTimeSelect.setRightText(" ")
            staffName.setRightText("全部")
        }
    }

    /**
     * Returns early when no quick-time id is set; an id matching no tag selects nothing.
     */
    private fun syncQuickTimeTags(isSelect: Boolean) {
        val quickTimeTagId = request.quickTimeTagId ?: return
        when (quickTimeTagId) {
            today.tag -> today.setCurrentSelect(isSelect)
            yesterday.tag -> yesterday.setCurrentSelect(isSelect)
            month.tag -> month.setCurrentSelect(isSelect)
            quarter.tag -> quarter.setCurrentSelect(isSelect)
            else -> {}
        }
    }

    /**
     * Same matching as the quick-time tags, against the two type tags.
     */
    private fun syncTypeTags(isSelect: Boolean) {
        val type = request.type ?: return
        when (type) {
            manualChangeTag.tag -> manualChangeTag.setCurrentSelect(isSelect)
            storageTag.tag -> storageTag.setCurrentSelect(isSelect)
            else -> {}
        }
    }

    /**
     * 初始化职员列表
     */

    private fun setupStaffList(mTagRv: RecyclerView): CommonItemChooseAdapter {
        // Starts with an empty list and a vertical divider (size argument 2, the theme line
        // colour); the real items arrive in onCommonStaffResult.
        mTagRv.layoutManager = LinearLayoutManager(activity)
        return CommonItemChooseAdapter(activity!!.applicationContext)
            .also {
                mTagRv.addItemDecoration(
                    RecyclerViewDivider(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        2,
                        ContextCompat.getColor(
                            activity!!.applicationContext,
                            com.kotlin.usercenter.R.color.theme_color_bg_up_pda_line
                        )
                    )
                )
                mTagRv.adapter = it
                it.setData(arrayListOf())
            }
    }


    /**
     * A deselected tag yields null bounds, which clears the range. For example, selecting the
     * month tag copies the start and end of DateUtils.getMonthInterval() into the request.
     */
    private fun updateQuickTimeRange(tag: String, isSelect: Boolean) {
        val dateInterval = when {
            !isSelect -> null
            tag == today.tag -> DateUtils.getTodayInterval()
            tag == yesterday.tag -> DateUtils.getYesterdayInterval()
            tag == month.tag -> DateUtils.getMonthInterval()
            tag == quarter.tag -> DateUtils.getQuarterInterval()
            else -> null
        }
        // Written in place through safe calls, so nothing changes if the request has no TimeRange.
        request.timeRange?.startedAt = dateInterval?.startTime
        request.timeRange?.endedAt = dateInterval?.endTime
    }

    /**
     * Shows "A~B" when both bounds are set (A and B being the start and end values) and an empty
     * label when either one is missing.
     */
    private fun updateTimeText() {
        if (request.timeRange?.startedAt != null && request.timeRange?.endedAt != null) {
            val timeText = "${request.timeRange?.startedAt}~${request.timeRange?.endedAt}"
            itemTimeSelect.setRightText(timeText)
        } else {
            itemTimeSelect.setRightText("")
        }
    }


    /**
     * Other paths are ignored. Each staff row is marked selected when its numeric id equals the
     * request's salesman.
     */
    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
        when (path) {
            "web/ucenter-srv/v0/staff/names" -> {
                val staffItems = result.map { staff ->
                    val staffIdNum = staff.staffId.parseDoubleOrZero().toLong()
                    SimpleListItem(
                        staff.staffId,
                        2,
                        staff.staffName,
                        request.salesman?.let { current ->
                            staffIdNum == current.toLong()
                        } ?: false
                    )
                }
                    .toMutableList()
                // The "全部" row is placed first, ahead of the staff rows.
                staffItems.add(0, createAllItem())
                staffAdapter?.setData(staffItems)
                // The salesman is compared as a string, so a null salesman becomes "null", matches
                // no row and falls back to a selected "全部" row.
                val selected = findSelectedItem(request.salesman.toString(), staffItems)
                staffAdapter?.updateSelection(selected)
                staffName.setRightText(selected.value)
                staffAdapter?.setClickListenerNonNull(object :
                    BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                    override fun onItemClick(mData: SimpleListItem?, mPosition: Int) {
                        // A row is applied only when its select flag is true after the click.
                        if (mData?.select!!) {
                            applyStaff(mData)
                        }
                    }
                })
            }

            else -> {

            }
        }
    }

    // 职员选项：“全部”，使用固定 id
    private fun createAllItem(): SimpleListItem {
        // Uses a fixed id, so choosing "全部" sets the salesman to 1233211234567 rather than null;
        // the row counts as selected when the salesman holds that value.
        return SimpleListItem(
            "1233211234567",
            2,
            "全部",
            request.salesman?.let {
                1233211234567L == it
            } ?: false
        )
    }

    // 职员选中
    private fun applyStaff(mStaff: SimpleListItem?) {
        // Always returns to the menu panel, even when no staff item is given.
        toggleMenuPanels(menu = true, staff = false)
        mStaff?.let { staff ->
            request.salesman = staff.id?.toLong()
            request.staffName = staff.value
            staffName.setRightText(staff.value)
        }
    }

    // 显示哪个面板 true显示
    private fun toggleMenuPanels(menu: Boolean, staff: Boolean) {
        // The two panels are driven by separate flags; callers here always pass opposite values,
        // so exactly one panel is visible.
        rightFilterMenuHome.setVisibleOrGone(menu)
        layoutFilterStaffList.setVisibleOrGone(staff)
    }

    fun getDialogWidth(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_325)
    }

    fun requestStaffNames() {
        mPresenter.loadStaffList("web/ucenter-srv/v0/staff/names")
    }

    /**
     * Returns the first row whose string id equals current. With no match, it builds a new "全部"
     * item marked selected that is not an instance from the list.
     */
    private fun findSelectedItem(current: String?, listItem: List<SimpleListItem>): SimpleListItem {
        listItem.forEach { item ->
            if (item.id == current) {
                return item
            }
        }
        return createAllItem().apply { this.select = true }
    }

    /**
     * Set only by the confirm button, so closing the dialog any other way posts nothing.
     */
    private var filterConfirmed = false

    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions are removed before the post, so this dialog's own picker observer is gone
        // when the event is sent.
        Bus.removeSubscriptions(this)
        busSubscribed = false
        if (filterConfirmed) {
            Bus.post(GoodsCostFilterEvent(request, "GoodsCostFilterRightDialog"))
        }

    }

    override fun inject(orderCenterComponent: GoodsActivityComponent?) {
        // A null component skips injection.
        orderCenterComponent?.injectGoodsCostFilterRightDialog(this)
    }
}
