/*
 * Right-side filter dialog for the inventory adjust log. It edits an InventoryLogListReq taken
 * from its arguments and returns the edited request over the Bus once the user confirms. The
 * request lives in mRequest. The time picker child fragment and the quick-time tags write its
 * start and end times as they change, and the staff list writes its staff fields. The confirm
 * button copies the selected quick-time and type tag ids in before dismissing. The result is
 * posted from onDestroy as an InventoryAdjustFilterEvent, and only if confirm was pressed;
 * switchPanel swaps between the filter menu and the staff list, which share the dialog.
 */
package com.kotlin.goodscenter.ui.detail.inventory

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
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.inventory.InventoryLogListReq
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
import com.kotlin.goodscenter.data.protocol.TimeRange
import com.kotlin.goodscenter.data.protocol.event.InventoryAdjustFilterEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsRightDialogMvpFragment
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

@Suppress("NAME_SHADOWING")
class GoodsInventoryAdjustFilterRightDialog : BaseGoodsRightDialogMvpFragment() {

    private lateinit var todayTag: SelectTagView
    private lateinit var yesterdayTag: SelectTagView
    private lateinit var monthTag: SelectTagView
    private lateinit var quarterTag: SelectTagView
    private lateinit var dateSelectLayout: AutoLineFeedLinearSelectLayout
    private lateinit var itemTimeSelect: CommonTextItemView
    private lateinit var storageTag: SelectTagView
    private lateinit var outStockTag: SelectTagView
    private lateinit var rightFilterMenuHome: View
    private lateinit var layoutFilterStaffList: View
    private lateinit var manualChangeTag: SelectTagView
    private lateinit var tagViewTransferIn: SelectTagView
    private lateinit var tagViewTransferOut: SelectTagView
    private lateinit var tagViewOtherOut: SelectTagView
    private lateinit var tagViewOtherIn: SelectTagView
    private lateinit var mContanier: AutoLineFeedLinearSelectLayout
    private lateinit var staffName: CommonTextItemView
    private lateinit var btnReset: Button
    private lateinit var btnConfirm: Button
    /**
     * Working copy of the filter. It is replaced by the request from the arguments in initData and
     * rebuilt by reset, so view code must read it at use time rather than caching fields.
     */
    private var mRequest: InventoryLogListReq = InventoryLogListReq()
    private lateinit var staffimgBack: ImageView
    private lateinit var straffTitleBar: LinearLayout
    private lateinit var mStaffRv: RecyclerView
    /**
     * Guards subscribeFilterEvent so the Bus observer and tag listener are registered once;
     * onDestroy clears it after removing the subscriptions.
     */
    private var isSubscribe = false
    /**
     * Set only by the confirm button. A dismissal any other way leaves it false, so onDestroy
     * posts nothing and the caller's filter stays as it was.
     */
    private var isConfirm = false
    private lateinit var rootLayout: FrameLayout

    /**
     * With no item, as from the staff panel's back arrow, it just returns to the menu panel. With
     * an item, it stores the id and name. Picking the "all" entry stores its id, 321123456, as
     * staffUserId.
     */
    private fun selectStaff(item: SimpleListItem? = null) {
        switchPanel(true, false)
        if (item != null) {
            mRequest.staffUserId = item.id?.toLong()
            staffName.setRightText(item.value)
            mRequest.stuffName = item.value
        }
    }

    /**
     * Staff list adapter. It is null until initStaffPanel runs, hence the safe calls in
     * onCommonStaffResult.
     */
    private var adapter: CommonItemChooseAdapter? = null

    /**
     * Matches by string id. If staffUserId is null, the lookup key is "null", nothing matches, and
     * a fresh "all" item marked selected is returned instead of a list element.
     */
    private fun findItemById(id: String, listItem: List<SimpleListItem>): SimpleListItem {
        for (item in listItem) {
            if (item.id == id) return item
        }
        return createAllStaffItem().apply { select = true }
    }

    /**
     * Opens the picker seeded with the current start and end times; the picked range comes back
     * through the Bus observer in subscribeFilterEvent.
     */
    private fun bindTimeSelectClick() {
        itemTimeSelect.setOnClickListener {
            val pickerTimeGoodsCostBottomFragment = PickerTimeInventoryBottomFragment.newInstance(
                TimeRange(
                    endedAt = mRequest.endTime,
                    startedAt = mRequest.startTime
                )
            )
            pickerTimeGoodsCostBottomFragment.show(childFragmentManager, "PickerTimeGoodsCostBottomFragment")
            todayTag.setCurrentSelect(false)
        }
    }

    /**
     * Confirm pulls the quick-time and type choices straight from the tag layouts, so those two
     * fields reflect the UI at that moment. The selected type id must parse as a whole number for
     * toLong.
     */
    private fun bindButtonListeners() {
        btnConfirm.setOnClickListener {
            mRequest.quickTimeTagId = dateSelectLayout.getSelectId()
            mRequest.type=mContanier.getSelectId()?.toLong()
            isConfirm = true
            dismiss()
        }
        btnReset.setOnClickListener {
            // Reset keeps only skuId and goodsId; every other filter field goes back to the
            // InventoryLogListReq defaults.
            mRequest = InventoryLogListReq(skuId = mRequest.skuId, goodsId = mRequest.goodsId)
            monthTag.setCurrentSelect(true)
            manualChangeTag.setCurrentSelect(false)
            itemTimeSelect.setRightText(" ")
            staffName.setRightText("全部")
        }
    }

    /**
     * Restores the quick-time tag from the request by matching quickTimeTagId against each tag's
     * tag value; a null or unmatched id selects nothing.
     */
    private fun selectQuickTimeTag(isSelect: Boolean = true) {
        if (null != mRequest.quickTimeTagId) {
            when (mRequest.quickTimeTagId) {
                todayTag.tag ->  todayTag.setCurrentSelect(isSelect)
                yesterdayTag.tag  ->  yesterdayTag.setCurrentSelect(isSelect)
                monthTag.tag  ->   monthTag.setCurrentSelect(isSelect)
                quarterTag.tag  ->   quarterTag.setCurrentSelect(isSelect)
            }
        }
    }

    /**
     * The type is a Long but the tags hold strings, so it is compared through toString: a type of
     * 3 becomes "3" and selects the tag whose tag is "3".
     */
    private fun selectTypeTag(isSelect: Boolean = true) {
        if (mRequest.type!=null) {
            when (mRequest.type?.toString()) {
                manualChangeTag.tag ->
                    manualChangeTag.setCurrentSelect(isSelect)
                storageTag.tag  ->
                    storageTag.setCurrentSelect(isSelect)
                outStockTag.tag  ->
                    outStockTag.setCurrentSelect(isSelect)
                tagViewTransferIn.tag ->
                    tagViewTransferIn.setCurrentSelect(isSelect)
                tagViewTransferOut.tag  ->
                    tagViewTransferOut.setCurrentSelect(isSelect)
                tagViewOtherIn.tag  ->
                    tagViewOtherIn.setCurrentSelect(isSelect)
                tagViewOtherOut.tag  ->
                    tagViewOtherOut.setCurrentSelect(isSelect)
            }
        }
    }

    // "All staff" entry; 321123456 is the id reserved for it
    private fun createAllStaffItem(): SimpleListItem {
        // The entry is marked selected only when staffUserId equals the reserved id; a null
        // staffUserId leaves it unselected.
        return SimpleListItem(
            "321123456",  2, "全部",
            mRequest.staffUserId != null && (321123456L == mRequest.staffUserId )
        )
    }

    override fun setLayoutId(): Int {
        return R.layout.inventory_adjust_right_dialog_menu_filter
    }

    /**
     * Binds every lateinit view field; none of the other methods may run before this or they throw
     * on an uninitialised property.
     */
    override fun initViews(view: View) {
        rightFilterMenuHome = view.findViewById(R.id.right_filter_menu_home)
        layoutFilterStaffList = view.findViewById(R.id.layout_filter_staff_list)
        todayTag = view.findViewById(R.id.today)
        yesterdayTag = view.findViewById(R.id.yestaday)
        monthTag = view.findViewById(R.id.month)
        quarterTag = view.findViewById(R.id.quarter)
        dateSelectLayout = view.findViewById(R.id.dateSelectLayout)
        itemTimeSelect = view.findViewById(R.id.item_time_select)

        storageTag = view.findViewById(R.id.Storage)
        outStockTag = view.findViewById(R.id.OutStock)
        manualChangeTag = view.findViewById(R.id.ManualChange)
        tagViewTransferIn = view.findViewById(R.id.tagViewTransferIn)
        tagViewTransferOut = view.findViewById(R.id.tagViewTransferOut)
        tagViewOtherIn = view.findViewById(R.id.tagViewOtherIn)
        tagViewOtherOut = view.findViewById(R.id.tagViewOtherOut)

        mContanier = view.findViewById(R.id.mContanier)
        staffName = view.findViewById(R.id.staffName)
        btnReset = view.findViewById(R.id.btn_reset)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        staffimgBack = view.findViewById(R.id.staffimgBack)
        straffTitleBar = view.findViewById(R.id.straff_title_bar)
        mStaffRv = view.findViewById(R.id.mStaffRv)
        rootLayout = view.findViewById(R.id.root_layout)
    }

    /**
     * Sets up a vertical list with a divider in the theme line colour. It starts with an empty
     * list that onCommonStaffResult fills later.
     */
    private fun initStaffRecycler(mTagRv: RecyclerView): CommonItemChooseAdapter {
        mTagRv.layoutManager = LinearLayoutManager(activity)
        val adapter = CommonItemChooseAdapter(activity!!.applicationContext)
        val dividerLineColor = ContextCompat.getColor(activity!!.applicationContext, com.kotlin.usercenter.R.color.theme_color_bg_up_pda_line)
        mTagRv.addItemDecoration(RecyclerViewDivider(activity, LinearLayoutManager.VERTICAL, 2, dividerLineColor))
        mTagRv.adapter = adapter
        adapter.setData(ArrayList())
        return adapter
    }

    private fun subscribeFilterEvent() {
        if (isSubscribe) return
        // Only events tagged as coming from the picker are applied. The event this dialog posts
        // carries a different tag, and its subscription is removed before that post anyway.
        Bus.observe<InventoryAdjustFilterEvent>().subscribe { itSub ->
            if (itSub.from == "PickerTimeInventoryBottomFragment") {
                mRequest.startTime = itSub.inventoryListReq?.startTime
                mRequest.endTime = itSub.inventoryListReq?.endTime
                refreshTimeText()
            }
        }.addToBus(this)
        // Tapping a quick-time tag overwrites the start and end times immediately, so a tag choice
        // replaces any range picked earlier in the picker.
        dateSelectLayout.onSelectChangeListener = object : OnTagSelectionListener {
            override fun onTagSelectionChanged(tagView: SelectTagView, isSelect: Boolean, id: String) {
                updateTimeRangeFromTag(id, isSelect)
                refreshTimeText()
            }
        }
        isSubscribe = true
    }

    /**
     * Deselecting a tag, or an id outside the four quick-time tags, gives a null range, which
     * clears both times and blanks the time text.
     */
    private fun updateTimeRangeFromTag(tagId: String, isSelect: Boolean) {
        val range = if (isSelect) {
            when (tagId) {
                todayTag.tag -> DateUtils.getTodayInterval()
                yesterdayTag.tag ->  DateUtils.getYesterdayInterval()
                monthTag.tag ->  DateUtils.getMonthInterval()
                quarterTag.tag -> DateUtils.getQuarterInterval()
                else -> null
            }
        } else null
        mRequest.startTime = range?.startTime
        mRequest.endTime = range?.endTime
    }

    /**
     * Shows "start~end" only when both ends are set; one missing end shows empty text.
     */
    private fun refreshTimeText() {
        if (null != mRequest.startTime && null != mRequest.endTime) {
            itemTimeSelect.setRightText("${mRequest.startTime}~${mRequest.endTime}")
        } else {
            itemTimeSelect.setRightText("")
        }
    }

    /**
     * Uses setVisibleOrGone, so the hidden panel takes no space.
     */
    private fun switchPanel(showMenu: Boolean, showStaff: Boolean) {
        rightFilterMenuHome.setVisibleOrGone(showMenu)
        layoutFilterStaffList.setVisibleOrGone(showStaff)
    }

    override fun inject(component: GoodsActivityComponent?) {
        component?.injectGoodsInventoryAdjustFilterRightDialog(this)
    }

    /**
     * Subscribes before reading the arguments. The cast assumes newInstance stored the request
     * under the same key.
     */
    @Suppress("NAME_SHADOWING")
    override fun initData() {
        subscribeFilterEvent()
        arguments?.let { itA ->
            mRequest = itA.getSerializable("INVENTORYLISTREQ") as InventoryLogListReq
        }
    }

    /**
     * Requests the staff names as the panel is built; tapping the staff row hides the menu and
     * shows the list.
     */
    fun initStaffPanel() {
        adapter = initStaffRecycler(mStaffRv)
        requestStaffNames()
        staffName.setOnClickListener {
            switchPanel(false, true)
        }
        staffimgBack.setOnClickListener {
            selectStaff()
        }
    }

    /**
     * Pads the root by the notch height so the top of the filter is not drawn under the cutout.
     */
    fun adjustNotchPadding() {
        if (ImmersionBar.hasNotchScreen(this)) {
            val notchHeight = ImmersionBar.getNotchHeight(this)
            rootLayout.setPadding(0, notchHeight, 0, 0)
        }
    }

    /**
     * Tag selection and the time text read mRequest, so they show whatever request is current when
     * this runs.
     */
    override fun initView() {
        initStaffPanel()
        selectQuickTimeTag()
        bindTimeSelectClick()
        selectTypeTag()
        bindButtonListeners()
        adjustNotchPadding()
        refreshTimeText()
    }

    /**
     * Handles only the path used by requestStaffNames. Two staff returned give a three-item list,
     * with the "all" entry inserted at index 0.
     */
    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
        if (path == "web/ucenter-srv/v0/staff/names") {
            val newData = ArrayList<SimpleListItem>().apply {
                for (staffInfo in result) {
                    // Staff ids go through parseDoubleOrZero and toLong so they compare as numbers
                    // with staffUserId.
                    val staffId = staffInfo.staffId.parseDoubleOrZero().toLong()
                    val isSelect = mRequest.staffUserId!=null&&staffId == mRequest.staffUserId
                    val staffDialogBean = SimpleListItem(
                            id = staffInfo.staffId, type = 2, value = staffInfo.staffName,
                            select = isSelect
                    )
                    add(staffDialogBean)
                }
                add(0, createAllStaffItem())
            }
            adapter?.setData(newData)
            val selected = findItemById(mRequest.staffUserId.toString(), newData)
            adapter?.updateSelection(selected)
            staffName.setRightText(selected.value)
            // The click listener is set again on each result. It commits a staff choice only when
            // the clicked item's select flag is true.
            adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(data: SimpleListItem?, position: Int) {
                    if (data?.select!!) {
                        selectStaff(data)
                    }
                }
            })
        }
    }

    /**
     * The same path string must match the check in onCommonStaffResult or the result is ignored.
     */
    fun requestStaffNames() {
        mPresenter.loadStaffList("web/ucenter-srv/v0/staff/names")
    }

    /**
     * Subscriptions are removed before posting, so this dialog never receives its own result
     * event.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
        isSubscribe = false
        if (isConfirm) {
           Bus.post(
                InventoryAdjustFilterEvent(
                    mRequest,
                    "InventoryAdjustFilterRightDialog"
                )
            )
        }
    }

    /**
     * Anchors the window top-end at full height and the fixed dialog width, with the
     * RightAnimation window animation.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.let { itWindow ->
            itWindow.setGravity(Gravity.TOP or Gravity.END)
            itWindow.setWindowAnimations(R.style.RightAnimation)
            itWindow.setLayout(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun getAdapter(): CommonItemChooseAdapter? {
        return adapter
    }

    fun setAdapter(adapter: CommonItemChooseAdapter?) {
        this.adapter = adapter
    }

    /**
     * Width in pixels of the dp_325 dimension resource, used by onStart for the window layout.
     */
    fun getDialogWidth(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_325)
    }

    companion object {
        /**
         * Stores the request in the arguments under "INVENTORYLISTREQ", the key initData reads
         * back. Fragment arguments are kept across re-creation, so the request survives it.
         */
        fun newInstance(mRequest: InventoryLogListReq): GoodsInventoryAdjustFilterRightDialog {
            val fragment = GoodsInventoryAdjustFilterRightDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("INVENTORYLISTREQ", mRequest)
                }
            }
            return fragment
        }
    }
}
