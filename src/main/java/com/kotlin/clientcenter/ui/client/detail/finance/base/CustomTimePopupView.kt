/*
 * Lets the user choose a date range for a finance list filter, either with quick tags for recent
 * periods or by picking start and end days on a wheel picker, and broadcasts the result when the
 * popup closes. onCreate binds the views, loads the request from the arguments Bundle, sets up the
 * picker and shows the current range. Tag taps arrive as SwitchTagEvent on the Bus, which is
 * subscribed only while the popup is attached to the window. Picker changes and tag selections
 * write straight into financeRequest, and the confirm button checks its bounds before setting
 * successTime. onDismiss posts a FinanceFilterEvent with that request only when successTime is
 * true.
 */
package com.kotlin.clientcenter.ui.client.detail.finance.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.bus.switchtag.SwitchTagEvent
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ViewAnimUtils
import com.kotlin.base.widgets.AutoLineFeedLinearLayout
import com.kotlin.base.widgets.SwitchTagView
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.base.widgets.picker.base.BaseDatePickerView
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.bus.FinanceFilterEvent
import com.lxj.xpopup.impl.PartShadowPopupView
import java.util.Date

class CustomTimePopupView(context: Context, var arguments: Bundle) : PartShadowPopupView(context) {
    /**
     * Set to true only by a confirm that passes the range checks; onDismiss reads it to decide
     * whether to post, then clears it.
     */
    var successTime = false
    /**
     * True while the picker edits the start date and false while it edits the end date;
     * onDateSelected uses it to choose which bound to write.
     */
    var currentSelectFirst = true
    private var financeRequest = CommonFinanceListReq()
    /**
     * Holds the range shown on screen; it starts as today and is overwritten from the request by
     * syncIntervalWithRequest.
     */
    var dateInterval: DateInterval = DateUtils.getTodayDateParts()
    private lateinit var quickTimeLayout: AutoLineFeedLinearLayout
    private lateinit var tvPickTime: TextView
    private lateinit var layoutTimeTitle: RelativeLayout
    private lateinit var startTimeView: TextView
    private lateinit var startTimeLine: View
    private lateinit var endTimeView: TextView
    private lateinit var endTimeLine: View
    private lateinit var pickTime: DatePickerView
    private lateinit var cancelButton: Button
    private lateinit var confirmButton: Button
    private lateinit var nearly30Days: SwitchTagView
    private lateinit var nearly60Days: SwitchTagView
    private lateinit var nearly90Days: SwitchTagView
    private lateinit var nearly180Days: SwitchTagView
    private lateinit var nearly360Days: SwitchTagView
    private lateinit var layoutTime: LinearLayout

    /**
     * Tracks whether the picker area is expanded; toggleTimeLayout picks the arrow icon from it
     * before flipping it.
     */
    var open = true

    override fun getImplLayoutId(): Int = R.layout.c_layout_custom_time_popp_view

    /**
     * The order matters here: views must be bound before any lateinit field is read, the request
     * must be loaded before applyDateInterval shows dateInterval, and quick tags are reselected
     * from the loaded quickTimeTagId last.
     */
    override fun onCreate() {
        super.onCreate()
        val view = rootView
        bindViews(view)
        //快速选择时间
        SwitchTagView.clearGroupTags()
        loadRequestFromArguments()
        postTimeLayoutSetup()
        configurePicker()
        applyDateInterval(dateInterval)
        applyQuickTimeSelection(true)
        setupButtons()
    }


    /**
     * Posts the filter only after a confirmed range, so cancelling leaves the caller's filter
     * unchanged; the flag is reset so a later dismiss does not post again.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (successTime) {
            Bus.post(FinanceFilterEvent(financeRequest, "CustomTimePopupView"))
            successTime = false
        }
    }

    /**
     * rx 订阅
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerBus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the subscriptions added through addToBus(this), so tag events are only handled
        // while the popup is in the window.
        Bus.removeSubscriptions(this)
    }

    private fun registerBus() {
        Bus.bus.ofType(SwitchTagEvent::class.java).subscribe {
            handleSwitchTagEvent(it)
        }.addToBus(this)

    }

    private fun handleSwitchTagEvent(it: SwitchTagEvent) {
        // Only events from the quick-time group are handled; the group is read from nearly30Days,
        // so all five tags are expected to share it.
        if (it.groupId == nearly30Days.groupId) {
            this.onQuickTimeSelected(it)
        }
    }


    private fun bindViews(view: View) {
        nearly30Days = view.findViewById(R.id.nearly30Days)
        nearly60Days = view.findViewById(R.id.nearly60Days)
        nearly90Days = view.findViewById(R.id.nearly90Days)
        nearly180Days = view.findViewById(R.id.nearly180Days)
        nearly360Days = view.findViewById(R.id.nearly360Days)
        quickTimeLayout = view.findViewById(R.id.mQuickTime)
        tvPickTime = view.findViewById(R.id.tv_pick_time)
        layoutTimeTitle = view.findViewById(R.id.layoutTimeTitle)
        startTimeView = view.findViewById(R.id.start_time)
        startTimeLine = view.findViewById(R.id.start_time_line)
        endTimeView = view.findViewById(R.id.end_time)
        endTimeLine = view.findViewById(R.id.end_time_line)
        pickTime = view.findViewById(R.id.pick_time)
        cancelButton = view.findViewById(R.id.cancel)
        confirmButton = view.findViewById(R.id.confirm)
        layoutTime = view.findViewById(R.id.layoutTime)
    }

    private fun onQuickTimeSelected(event: SwitchTagEvent) {
        var dateParts: DateInterval? = null
        if (event.select) {
            val curerntTag = event.curerntTag
            // Each tag maps to a fixed look-back interval; a selected tag that matches none of
            // them also leaves dateParts null.
            if (curerntTag == nearly30Days.tag) {
                dateParts = DateUtils.getLast30DaysInterval()
            } else if (curerntTag == nearly60Days.tag) {
                dateParts = DateUtils.getLast60DaysInterval()
            } else if (curerntTag == nearly90Days.tag) {
                dateParts = DateUtils.getLast90DaysInterval()
            } else if (curerntTag == nearly180Days.tag) {
                dateParts = DateUtils.getLast180DaysInterval()
            } else if (curerntTag == nearly360Days.tag) {
                dateParts = DateUtils.getLast360DaysInterval()
            }
        }

        // Deselecting a tag leaves dateParts null, so both bounds keep matching the shown dates,
        // now a custom range, and confirm still runs the range checks.
        if (dateParts == null) financeRequest.customTime = true
        dateParts?.let {
            financeRequest.startCreateAt = it.startTime
            financeRequest.endCreateAt = it.endTime
            // 设置当前值
            syncIntervalWithRequest()
            applyDateInterval(it)
            financeRequest.customTime = false
        }
    }

    /**
     * When both request bounds exist they take priority over dateInterval; otherwise both are set
     * to the single value from dateInterval.getTime(), which gives a range whose start equals its
     * end.
     */
    private fun syncIntervalWithRequest() {
        if (financeRequest.startCreateAt != null && financeRequest.endCreateAt != null) {
            dateInterval.startTime = financeRequest.startCreateAt
            dateInterval.endTime = financeRequest.endCreateAt
        } else {
            financeRequest.startCreateAt = dateInterval.getTime()
            financeRequest.endCreateAt = dateInterval.getTime()

            dateInterval.startTime = financeRequest.startCreateAt
            dateInterval.endTime = financeRequest.endCreateAt
        }
    }


    private fun setPickSelectTime(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        //当前选中
        pickTime.setSelectedYear((dateInterval.year)!!.toInt())
        pickTime.setSelectedMonth((dateInterval.month)!!.toInt())
        pickTime.setSelectedDay((dateInterval.day)!!.toInt())
    }

    private fun postTimeLayoutSetup() {
        // Deferred with post so the layout has been measured before its height is read; reading
        // measuredHeight earlier could give 0.
        layoutTime.post {
            setupTitleToggle()
        }
    }

    private fun setupTitleToggle() {
        layoutTime.visibility = View.VISIBLE
        // The height is captured once here and reused by every toggle as the expanded size.
        val height = layoutTime.measuredHeight
        layoutTimeTitle.setOnClickListener {
            toggleTimeLayout(height, it)
        }
    }

    /**
     * 更换时间选择状态
     */
    private fun toggleTimeLayout(height: Int, view: View) {
        if (open) {
            // The icon reflects the state being entered: open being true means the area is about
            // to collapse.
            tvPickTime.setDrawableResources(R.drawable.c_smallarrows_thin_gray_unfold_down)
        } else {
            tvPickTime.setDrawableResources(R.drawable.c_smallarrows_thin_gray_unfold)
        }
        //收起展开
        ViewAnimUtils.animateHeight(layoutTime, height)
        open = !open
    }

    private fun configurePicker() {
        pickTime.setTextSize(24f, true)
        pickTime.labelTextSize = 20f
        pickTime.setShowLabel(false)
        pickTime.isSoundEffect = true
        pickTime.dividerColor =
            resources.getColor(R.color.theme_color_bg_up_pda_line)
        pickTime.dividerHeight =
            DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
        pickTime.normalItemTextColor =
            resources.getColor(R.color.theme_color_text_level_3_66)
        pickTime.selectedItemTextColor =
            resources.getColor(R.color.theme_color_text_level_1_19)
        pickTime.setLineSpacing(20f, true)
        pickTime.setShowDivider(true)

        // Each wheel change goes to onDateSelected, which writes the chosen day into whichever
        // bound is active.
        pickTime.setOnDateSelectedListener { view, year, month, day, date ->
            onDateSelected(view, year, month, day, date)
        }
    }

    private fun onDateSelected(
        view: BaseDatePickerView,
        year: Int,
        month: Int,
        day: Int,
        date: Date?
    ) {
        // The text view is updated first and the request bound is read back from its text, so both
        // hold the same DateUtils.formatDateParts format.
        if (currentSelectFirst) {
            startTimeView.text = DateUtils.formatDateParts(year, month, day)
            financeRequest.startCreateAt = startTimeView.text.toString()
        } else {
            endTimeView.text = DateUtils.formatDateParts(year, month, day)
            financeRequest?.endCreateAt = endTimeView.text.toString()
        }
        // Any manual pick marks the range as custom, even if it lands on a tag's dates.
        financeRequest?.customTime = true
    }

    private fun applyQuickTimeSelection(isSelect: Boolean = true) {
        // Reselects the tag whose tag value equals the stored quickTimeTagId; with no stored id or
        // no match, no tag changes.
        if (financeRequest?.quickTimeTagId != null) {
            val id = financeRequest?.quickTimeTagId
            if (id == nearly30Days.tag) {
                nearly30Days.setCurrentSelect(isSelect)
            } else if (id == nearly60Days.tag) {
                nearly60Days.setCurrentSelect(isSelect)
            } else if (id == nearly90Days.tag) {
                nearly90Days.setCurrentSelect(isSelect)
            } else if (id == nearly180Days.tag) {
                nearly180Days.setCurrentSelect(isSelect)
            } else if (id == nearly360Days.tag) {
                nearly360Days.setCurrentSelect(isSelect)
            }
        }
    }

    /**
     * The parameter shadows the dateInterval field, so the field itself is not changed here.
     */
    private fun applyDateInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTimeView.text = dateInterval.startTime
        endTimeView.text = dateInterval.endTime
        startTimeView.setOnClickListener {
            startTimeView.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
            startTimeLine.visibility = View.VISIBLE
            endTimeView.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            endTimeLine.visibility = View.INVISIBLE
            pickStartTime()
        }
        endTimeView.setOnClickListener {
            startTimeView.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            startTimeLine.visibility = View.INVISIBLE
            endTimeView.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
            endTimeLine.visibility = View.VISIBLE
            pickEndTime()
        }
        // Calling both loads each date into the picker in turn; the final performClick runs the
        // start listener, which leaves currentSelectFirst true, the start bound highlighted and
        // the picker on the start day.
        pickStartTime()
        pickEndTime()
        startTimeView.performClick()
    }

    private fun setupButtons() {
        confirmButton.setOnClickListener {
            if (financeRequest.startCreateAt != null && financeRequest.endCreateAt != null) {
                // The bounds are compared as strings, so their order depends on their text format;
                // a start after the end is rejected with a toast and the popup stays open.
                if (financeRequest.startCreateAt!!.compareTo(financeRequest.endCreateAt!!) > 0) {
                    successTime = false
                    context.showContextToast("开始时间不能大于结束时间")
                    return@setOnClickListener
                }

                val timeBetweenDay = DateUtils.formatYearsBetween(
                    DateUtils.parseDateWithPattern(financeRequest.startCreateAt),
                    DateUtils.parseDateWithPattern(financeRequest.endCreateAt)
                )
                timeBetweenDay?.let {
                    // The year gap is parsed as a number, and text that cannot be parsed counts as
                    // 0; for example a gap of 1.5 is rejected while exactly 1 passes. A null gap
                    // skips this block and leaves successTime as it was.
                    if (timeBetweenDay.parseDoubleOrZero() > 1) {
                        context.showContextToast("时间间隔不能大于一年")
                        successTime = false
                        return@setOnClickListener
                    } else {
                        successTime = true
                    }
                }

                // Stores the tag currently selected in the quick-time group, so reopening with
                // this request reselects it through applyQuickTimeSelection.
                financeRequest?.quickTimeTagId = SwitchTagView.getTagByGroupId(getQickTimeGroupId())
            }
            // If either bound is null the checks are skipped and the popup closes without changing
            // successTime.
            dismiss()
        }
        cancelButton.setOnClickListener {
            // Clearing the flag stops onDismiss from posting.
            successTime = false
            dismiss()
        }
    }

    /**
     * Switches the picker to the start bound and moves its wheels to the date parsed from the
     * start text; the text must be a String instance for the cast to succeed.
     */
    private fun pickStartTime() {
        currentSelectFirst = true
        (startTimeView.text as String).also {
            setPickSelectTime(
                DateInterval(
                    year = DateUtils.getYear(it).toString(),
                    month = DateUtils.getMonth(it).toString(),
                    day = DateUtils.getDay(it).toString()
                )
            )
        }
    }

    /**
     * Works like pickStartTime but for the end bound, and sets currentSelectFirst to false.
     */
    private fun pickEndTime() {
        currentSelectFirst = false
        (endTimeView.text as String).also {
            setPickSelectTime(
                DateInterval(
                    year = DateUtils.getYear(it).toString(),
                    month = DateUtils.getMonth(it).toString(),
                    day = DateUtils.getDay(it).toString()
                )
            )
        }
    }

    private fun getQickTimeGroupId(): String {
        // The quick-time group id is taken from nearly30Days and must be a String.
        return nearly30Days.groupId as String
    }


    private fun loadRequestFromArguments() {
        if (arguments != null) {
            // A serialized request under this key replaces the default one; without it the default
            // request is kept and syncIntervalWithRequest fills its bounds from dateInterval.
            arguments?.getSerializable("COMMONFINANCELISTREQ")?.let {
                financeRequest = it as CommonFinanceListReq
            }
            syncIntervalWithRequest()
        }
    }

}
