/*
 * Shows a right-docked filter panel for the client list and edits one ClientListReq held in
 * listRequest, which is filled from the fragment arguments. Tag and staff rows open sub-lists
 * loaded through the presenter, and their results come back through onTagsResult and
 * onStaffListResult, matched by request path. Picking a tag, a staff member, a quick time range or
 * a custom time writes to listRequest at once. Confirm copies the source, status and quick-time
 * selections into the request, marks it changed and dismisses. onDestroy then posts the request on
 * the bus, but only if Confirm was pressed.
 */
package com.kotlin.clientcenter.ui.client.home.dialog

import android.content.res.Configuration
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
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AutoLineFeedLinearSelectLayout
import com.kotlin.base.widgets.LinearSelectLayout
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.OnTagSelectionListener
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.bus.ClientFilterEvent
import com.kotlin.elritor.data.protocol.client.ClientListReq
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientDialogFragment
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

open class ClientFilterRightDialogFragment : BaseClientDialogFragment() {

    private lateinit var filterMenuHome: View
    private lateinit var tagListLayout: View
    private lateinit var staffListLayout: View
    /**
     * Guards subscribeBus against registering the bus observer twice; onDestroy resets it along
     * with the subscriptions.
     */
    private var subscribed = false
    /**
     * Only the Confirm button sets this, so closing the dialog any other way posts no
     * ClientFilterEvent from onDestroy.
     */
    var filterChanged = false
    /**
     * Created by createAdapter during setupLists; the `?.` calls in the result callbacks do
     * nothing while it is still null.
     */
    var staffAdapter: CommonItemChooseAdapter? = null
    var tagAdapter: CommonItemChooseAdapter? = null

    /**
     * Read from the arguments in initData; setupButtons uses it to show or hide the staff row.
     */
    private var authorization: AuthorizationElements? =
        null //传递过来的权限数组，权限控制

    companion object {

        /**
         * Puts both values in the arguments under the same keys that initData reads back.
         */
        fun newInstance(mRequest: ClientListReq,
                        clientListAuthorization: AuthorizationElements?): ClientFilterRightDialogFragment {
            val fragment = ClientFilterRightDialogFragment()
            val params = Bundle()
            params.putSerializable("ClientListReq", mRequest)
            params.putSerializable("clientListAuthorization", clientListAuthorization)
            fragment.arguments = params
            return fragment
        }
    }

    private lateinit var rootLayout: FrameLayout
    private lateinit var mStaffRv: RecyclerView
    private lateinit var staffTitleBar: LinearLayout
    private lateinit var staffImgBack: ImageView
    private lateinit var mTagRv: RecyclerView
    private lateinit var tagTitleBar: LinearLayout
    private lateinit var tagImgBack: ImageView
    private lateinit var btnReset: Button
    private lateinit var btnConfirm: Button
    private lateinit var register: SelectTagView
    private lateinit var add: SelectTagView
    private lateinit var sourceSelectLayout: LinearSelectLayout

    private lateinit var statusClose: SelectTagView
    private lateinit var statusOpen: SelectTagView
    private lateinit var statusSelectLayout: LinearSelectLayout
    private lateinit var quarter: SelectTagView
    private lateinit var month: SelectTagView
    private lateinit var yesterday: SelectTagView
    private lateinit var today: SelectTagView
    private lateinit var quickTimeContainer: AutoLineFeedLinearSelectLayout
    private lateinit var timeSelect: CommonTextItemView
    private lateinit var clientTag: CommonTextItemView
    private lateinit var staff: CommonTextItemView


    /**
     * Only the staff-names path is handled. The list gets a "全部" entry at index 0, and the entry
     * whose id equals the request's staffId as a string (e.g. staffId 42 matches id "42") is
     * marked selected and shown on the staff row.
     */
    override fun onStaffListResult(path: String, result: MutableList<StaffUserBean>) {
        if ("web/ucenter-srv/v0/staff/names" == path) {
            val staffAllItems = mutableListOf<SimpleListItem>()
            result.forEach {
                val staffAllItem = SimpleListItem(it.staffId, 2, it.staffName)
                staffAllItems.add(staffAllItem)
            }
            staffAllItems.add(0, allStaffItem())
            staffAdapter?.setData(staffAllItems)
            val selectedItem = findStaffItem(listRequest?.staffId.toString(), staffAllItems)
            staffAdapter?.updateSelection(selectedItem)
            staff.setRightText(selectedItem.value)
            // Replaces any earlier listener. A tap applies the item only when it is selected after
            // the tap.
            staffAdapter?.setClickListenerNonNull(object :
                BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    if (item?.select!!) applyStaffUI(item)
                }
            })
        }
    }

    /**
     * Always returns to the main filter panel; with null, as from the back arrow, listRequest and
     * the row text stay unchanged. Otherwise the item's id is parsed as the new staffId, so
     * choosing the "全部" entry stores its own id as well.
     */
    private fun applyStaffUI(baseBean: SimpleListItem?) {
        showFilterPanel(false, true, false)

        baseBean?.let {
            listRequest?.staffId = it.id?.toLong()
            staff.setRightText(baseBean.value)
        }
    }

    /**
     * Works like onStaffListResult for client tags: builds the list, prepends the "全部" entry, and
     * preselects the entry matching the request's tagId.
     */
    override fun onTagsResult(path: String, tagItems: List<TagBean>) {
        if ("web/tag-srv/v0/tag/tag" == path) {
            val tagAllItems = mutableListOf<SimpleListItem>()
            tagItems.forEach {
                val tagAllItem = SimpleListItem(it.tagId, 1, it.tagName)
                tagAllItems.add(tagAllItem)
            }
            tagAllItems.add(0, allTagItem())
            tagAdapter?.setData(tagAllItems)
            val selectedItem = findTagItem(listRequest?.tagId?.toString(), tagAllItems)
            tagAdapter?.updateSelection(selectedItem)
            clientTag.setRightText(selectedItem.value)
            tagAdapter?.setClickListenerNonNull(object :
                BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    if (item?.select!!) applyTagUI(item)
                }
            })
        }
    }

    private fun applyTagUI(baseBean: SimpleListItem?) {
        showFilterPanel(false, true, false)

        baseBean?.let {
            listRequest?.tagId = it.id?.toLong()
            clientTag.setRightText(baseBean.value)
        }
    }

    /**
     * The three panels are siblings in one layout; every caller passes exactly one true, so only
     * one panel is visible at a time.
     */
    private fun showFilterPanel(
            isShowTagList: Boolean, isShowFilterMenuHome: Boolean, isShowStaffList: Boolean,
    ) {
        tagListLayout.setVisibleOrGone(isShowTagList)
        filterMenuHome.setVisibleOrGone(isShowFilterMenuHome)
        staffListLayout.setVisibleOrGone(isShowStaffList)
    }


    /**
     * Returns a new instance on each call, with the same type code 1 as the tag items built in
     * onTagsResult.
     */
    private fun allTagItem(): SimpleListItem {
        return SimpleListItem("1234567890", 1, "全部")
    }

    /**
     * Marks the first item with a matching id as selected and returns it. If none matches, it
     * returns a new, selected "全部" item that is not part of the list.
     */
    private fun findTagItem(id: String?, staffAllItems: MutableList<SimpleListItem>): SimpleListItem {
        for (it in staffAllItems) {
            if (it.id == id) {
                it.select = true
                return it
            }
        }
        return allTagItem().apply {
            select = true
        }
    }

    private fun allStaffItem(): SimpleListItem {
        return SimpleListItem("9876543210", 2, "全部")
    }

    private fun findStaffItem(
            id: String?, staffAllItems: MutableList<SimpleListItem>,
    ): SimpleListItem {
        for (it in staffAllItems) {
            if (it.id == id) {
                it.select = true
                return it
            }
        }
        return allStaffItem().apply {
            select = true
        }
    }


    /**
     * Tag, staff and time ranges are already written to listRequest as they are picked, so Confirm
     * only has to collect the three select layouts.
     */
    private fun setupButtons() {
        btnConfirm.setOnClickListener {
            listRequest.source = sourceSelectLayout.getSelectId()
            listRequest.quickTimeTagId = quickTimeContainer.getSelectId()
            listRequest.status = statusSelectLayout.getSelectId()
            filterChanged = true
            dismiss()
        }
        // Shown only when the passed authorization grants selectStaff on the client list page.
        staff.setVisibleOrGone(hasAuthorization(authorization,
            AuthorizationPages.ClientListPage.Elements.selectStaff))
        // Reset replaces the whole request with a fresh one whose status is "T", clearing tag,
        // staff and time ranges. The views are reset by hand to match it, and filterChanged is
        // left as it is.
        btnReset.setOnClickListener {
            today.setCurrentSelect(false)
            statusOpen.setCurrentSelect(true)
            add.setCurrentSelect(false)
            timeSelect.setRightText(" ")
            staff.setRightText("全部")
            clientTag.setRightText("全部")
            listRequest = ClientListReq(status = "T")
        }
    }

    private fun setupLists() {
        setupTagList()
        setupStaffList()
    }

    /**
     * When no quick-time tag is set, the time row shows the custom createAt range, if the request
     * already holds one.
     */
    private fun checkQuickTimeTag() {
        if (listRequest.quickTimeTagId.isNullOrEmpty()) {
            refreshTimeText()
        }
    }

    /**
     * Compares the stored tag id with each quick-time view's tag. A null or unmatched id leaves
     * every view as it is.
     */
    private fun updateQuickTimeSelection(isInited: Boolean) {
        if (null != listRequest.quickTimeTagId) {
            when (listRequest.quickTimeTagId) {
                today.tag -> today.setCurrentSelect(isInited)
                yesterday.tag -> yesterday.setCurrentSelect(isInited)
                month.tag -> month.setCurrentSelect(isInited)
                quarter.tag -> quarter.setCurrentSelect(isInited)
            }
        }
    }

    private fun updateSourceSelection(isInited: Boolean) {
        if (null != listRequest.source) {
            when (listRequest.source) {
                add.tag -> add.setCurrentSelect(isInited)
                register.tag -> register.setCurrentSelect(isInited)
            }
        }
    }

    private fun updateStatusSelection(isInited: Boolean) {
        if (null != listRequest.status) {
            when (listRequest.status) {
                statusOpen.tag -> statusOpen.setCurrentSelect(isInited)
                statusClose.tag -> statusClose.setCurrentSelect(isInited)
            }
        }
    }

    /**
     * Used for both the tag list and the staff list. It starts the adapter with an empty list, so
     * the RecyclerView is empty until the presenter result arrives.
     */
    private fun createAdapter(mTagRv: RecyclerView): CommonItemChooseAdapter {
        mTagRv.layoutManager = LinearLayoutManager(activity)
        val aAdapter = CommonItemChooseAdapter(activity!!.applicationContext)
        mTagRv.addItemDecoration(RecyclerViewDivider(activity, LinearLayoutManager.VERTICAL,
            2, ContextCompat.getColor(activity!!.applicationContext,
                R.color.theme_color_bg_up_pda_line)))
        mTagRv.adapter = aAdapter
        aAdapter.setData(mutableListOf())
        return aAdapter
    }

    /**
     * Listens for ClientFilterEvent posts and quick-time changes. The bus subscription is tied to
     * this fragment and removed in onDestroy.
     */
    private fun subscribeBus() {
        if (subscribed) {
            return
        }

        Bus.observe<ClientFilterEvent>()
            .subscribe {
                eventFilter(it)
            }.addToBus(this)

        // Selecting or deselecting a quick-time tag recomputes the createAt bounds and the row
        // text right away.
        quickTimeContainer.onSelectChangeListener = (object :
            OnTagSelectionListener {
            override fun onTagSelectionChanged(
                currentSelectView: SelectTagView, isSelect: Boolean, currentSelectTag: String,
            ) {
                updateCreateTimeRange(currentSelectTag, isSelect)
                refreshTimeText()
            }
        })

        subscribed = true
    }

    /**
     * Selecting the month tag sets createAtMin and createAtMax to the start and end of DateUtils'
     * month interval. Deselecting it, or an unknown tag, yields null and clears both bounds.
     */
    private fun updateCreateTimeRange(currentSelectTag: String?, isSelect: Boolean) {
        val timeInterval = if (isSelect) when (currentSelectTag) {
            today.tag -> DateUtils.getTodayInterval()
            yesterday.tag -> DateUtils.getYesterdayInterval()
            month.tag -> DateUtils.getMonthInterval()
            quarter.tag -> DateUtils.getQuarterInterval()
            else -> null
        } else null
        listRequest.createAtMin = timeInterval?.startTime
        listRequest.createAtMax = timeInterval?.endTime
    }

    /**
     * The text appears only when both bounds are set, as "min~max". If either bound is missing,
     * the row is blank.
     */
    private fun refreshTimeText() {
        if (listRequest.createAtMin != null && listRequest.createAtMax != null) {
            timeSelect.setRightText("${listRequest.createAtMin}~${listRequest.createAtMax}")
        } else {
            timeSelect.setRightText("")
        }
    }

    /**
     * Only events from the time picker are taken. The picker's request replaces listRequest whole,
     * so it also carries any fields set before the picker opened.
     */
    private fun eventFilter(it: ClientFilterEvent) {
        if (it.from == "PickerTimeBottomDialogFragment") {
            listRequest = it.clientListReq
            refreshTimeText()
        }
    }


    /**
     * Opens the picker with the current request and deselects the today tag, since a custom range
     * takes its place.
     */
    private fun setupQuickTime() {
        timeSelect.setOnClickListener {
            PickerTimeBottomDialogFragment.newInstance(listRequest).show(
                childFragmentManager, "PickerTimeBottomDialogFragment")
            today.setCurrentSelect(false)
        }
    }

    /**
     * The single filter state shared by all handlers; Reset and the picker event replace it rather
     * than editing it.
     */
    protected var listRequest: ClientListReq = ClientListReq()

    /**
     * Pushes the content below the notch by adding top padding equal to the notch height.
     */
    fun applyNotchPadding() {
        if (ImmersionBar.hasNotchScreen(this)) {
            val notchHeight = ImmersionBar.getNotchHeight(this)
            rootLayout.setPadding(0, notchHeight, 0, 0)
        }
    }

    /**
     * Creates the staff adapter, starts the staff request, and wires the staff row to open the
     * list and the back arrow to close it.
     */
    fun setupStaffList() {
        mStaffRv.let {
            staffAdapter = createAdapter(it)
        }
        loadStaff()
        staff.setOnClickListener {
            showFilterPanel(false, false, true)
        }
        staffImgBack.setOnClickListener {
            applyStaffUI(null)
        }
    }

    /**
     * This first click listener only closes the panel. onTagsResult replaces it with one that
     * applies the tapped tag.
     */
    fun setupTagList() {
        mTagRv.let {
            tagAdapter = createAdapter(it)
            tagAdapter?.setClickListenerNonNull(object :
                BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    if (item?.select!!) applyTagUI(null)
                }
            })
        }
        loadTags()

        clientTag.setOnClickListener {
            showFilterPanel(true, false, false)
        }
        tagImgBack.setOnClickListener {
            applyTagUI(null)
        }

    }

    /**
     * subscribeBus uses quickTimeContainer, so initViews must already have run. The arguments are
     * read into listRequest and authorization here, before initView reads them.
     */
    override fun initData() {
        subscribeBus()
        arguments?.let {
            val o = it.getSerializable("ClientListReq")
            if (o != null) {
                listRequest = o as ClientListReq
            }
        }
        arguments?.let {
            val o = it.getSerializable("clientListAuthorization")
            if (o != null) {
                authorization = o as AuthorizationElements
            }
        }
    }


    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    /**
     * The selection updates read listRequest, so initData must have filled it first.
     * checkQuickTimeTag runs last so the time row text reflects the loaded request.
     */
    override fun initView() {
        setupLists()
        setupQuickTime()
        updateQuickTimeSelection(true)
        updateStatusSelection(true)
        updateSourceSelection(true)
        setupButtons()
        applyNotchPadding()
        checkQuickTimeTag()
    }


    override fun initViews(root: View) {
        filterMenuHome = root.findViewById(R.id.right_filter_menu_home)
        tagListLayout = root.findViewById(R.id.layout_filter_tag_list)
        staffListLayout = root.findViewById(R.id.layout_filter_staff_list)

        today = root.findViewById(R.id.today)
        yesterday = root.findViewById(R.id.yestaday)
        month = root.findViewById(R.id.month)
        quarter = root.findViewById(R.id.quarter)
        quickTimeContainer = root.findViewById(R.id.mContanier)
        timeSelect = root.findViewById(R.id.item_time_select)

        clientTag = root.findViewById(R.id.client_tag)
        staff = root.findViewById(R.id.staff)

        statusOpen = root.findViewById(R.id.status_open)
        statusClose = root.findViewById(R.id.status_close)
        statusSelectLayout = root.findViewById(R.id.statusSelectLayout)

        add = root.findViewById(R.id.add)
        register = root.findViewById(R.id.register)
        sourceSelectLayout = root.findViewById(R.id.sourceSelectLayout)

        btnReset = root.findViewById(R.id.btn_reset)
        btnConfirm = root.findViewById(R.id.btn_confirm)

        tagImgBack = root.findViewById(R.id.tagImgBack)
        tagTitleBar = root.findViewById(R.id.tag_title_bar)
        mTagRv = root.findViewById(R.id.mTagRv)

        staffImgBack = root.findViewById(R.id.staffimgBack)
        staffTitleBar = root.findViewById(R.id.straff_title_bar)
        mStaffRv = root.findViewById(R.id.mStaffRv)
        rootLayout = root.findViewById(R.id.root_layout)
    }

    /**
     * Loads up to 100 client tags. The path must equal the one checked in onTagsResult, or the
     * result is ignored.
     */
    open fun loadTags() {
        mPresenter.loadTags("web/tag-srv/v0/tag/tag",
            TagReqBean(TagType.Client.type, limit = 100))
    }


    /**
     * Re-applies the fixed width after a configuration change so the panel keeps its size on
     * rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mWindow?.setLayout(dialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Subscriptions are removed before posting, so this fragment does not receive its own event.
     * The "from" value lets listeners tell this event apart from the picker's.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
        subscribed = false
        if (filterChanged) {
            Bus.post(ClientFilterEvent(listRequest, "ClientFilterRightDialogFragment"))
        }
    }

    /**
     * Docks the window at the top end with full height, a fixed width and a right-side animation.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.TOP or Gravity.END)
        mWindow?.setWindowAnimations(R.style.RightAnimation)
        mWindow?.setLayout(dialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The path string is the key onStaffListResult checks to pick out this result.
     */
    fun loadStaff() {
        mPresenter.loadStaffUsers("web/ucenter-srv/v0/staff/names")
    }

    /**
     * Fixed panel width from the dp_325 dimension resource, in pixels.
     */
    fun dialogWidth(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_325)
    }

    override fun setClientComponent(clientComponent: ClientComponent?) {
        clientComponent?.inject(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.c_client_right_dialog_menu_filter
    }


}
