/*
 * Shows a drop-down filter popup that edits the date range of a CommonFinanceListReq and, after a
 * valid confirm, publishes it on the Bus as a FinanceFilterEvent. The range comes from a quick tag
 * that maps to a preset DateInterval, or from a DatePickerView that writes into whichever of the
 * start or end field was last tapped, as tracked by currentSelectFirst. financeListReq,
 * dateInterval and the two date TextViews share the range, and syncDateInterval and
 * showDateInterval keep them in step. View fields are bound in onAttachedToWindow, and every step
 * in onCreate reads them. Confirm checks the order and span of the dates and sets successTime, and
 * onDismiss posts the event only when that flag is set.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ViewAnimUtils
import com.kotlin.base.widgets.AutoLineFeedLinearSelectLayout
import com.kotlin.base.widgets.OnTagSelectionListener
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.bus.FinanceFilterEvent
import com.lxj.xpopup.impl.PartShadowPopupView

/**
 * arguments may carry a serialized CommonFinanceListReq under "COMMONFINANCELISTREQ"; without one,
 * the fresh request below is used.
 */
class CustomFinanceFilterPopupView(context: Context, var arguments: Bundle) : PartShadowPopupView(context) {

    /**
     * restoreRequest replaces this with the restored request. The quick tags, the picker and
     * confirm all edit this same instance, and it is the one that gets posted.
     */
    private var financeListReq: CommonFinanceListReq = CommonFinanceListReq()
    /**
     * Set true only after a confirm passes both checks. onDismiss posts the event only while it is
     * true and then clears it, so a cancel or a failed confirm closes the popup without posting.
     */
    var successTime = false
    /**
     * Fold state of the time section. It starts true and flips after each tap on the title.
     */
    var open = true
    /**
     * Chooses where picker changes go: true writes the start field, false writes the end field.
     */
    var currentSelectFirst = true

    override fun getImplLayoutId() = R.layout.s_layout_finance_list_filter_popp_view

    private fun restoreRequest() {
        //查询请求对象
        if (arguments != null) {
            val serializable = arguments.getSerializable("COMMONFINANCELISTREQ")
            if (serializable != null) {
                financeListReq = serializable as CommonFinanceListReq
            }
            // Runs even when no request was stored, so a request without dates gets both start and
            // end filled in from dateInterval.
            syncDateInterval()
        }
    }

    private fun pickEndTime() {
        currentSelectFirst = false
        // The field's current text is parsed back into year, month and day, so the wheel opens on
        // the date already shown.
        val text = endTime.text as String
        setPickSelectTime(
            DateInterval(
                year = DateUtils.getYear(text)
                    .toString(),
                month = DateUtils.getMonth(text)
                    .toString(),
                day = DateUtils.getDay(text).toString()
            )
        )
    }


    private lateinit var datePicker: DatePickerView
    private fun initPickTimeView() {
        datePicker.setTextSize(24f, true)
        datePicker.setLabelTextSize(20f)
        datePicker.setShowLabel(false)
        datePicker.setSoundEffect(true)
        datePicker.setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
        datePicker.setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        datePicker.setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        datePicker.setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
        datePicker.setSelectedTextSize(20f, true)
        datePicker.setShowDivider(true)
        // Each wheel change writes the field text and the request together, so the request holds
        // exactly the formatted string on screen. Any manual pick marks the range as custom.
        datePicker.setOnDateSelectedListener { view, year, month, day, date ->
            if (currentSelectFirst) {
                startTime.text = DateUtils.formatDateParts(year, month, day)
                financeListReq.startCreateAt = startTime.text.toString()
            } else {
                endTime.text = DateUtils.formatDateParts(year, month, day)
                financeListReq.endCreateAt = endTime.text.toString()
            }
            financeListReq.isCustomTime = true
        }
    }

    private lateinit var layoutTime: LinearLayout

    private fun initTimeFold() {
        layoutTime.visibility = View.VISIBLE
        // This is read inside a post callback, so the view has been laid out. The expanded height
        // is captured once and reused for every toggle.
        val measuredHeight = layoutTime.measuredHeight
        layoutTimeTitle.setOnClickListener {
            if (open) {
                tvPickTime.setDrawableResources(R.drawable.s_smallarrows_thin_gray_unfold_down)
            } else {
                tvPickTime.setDrawableResources(R.drawable.s_smallarrows_thin_gray_unfold)
            }
            ViewAnimUtils.animateHeight(layoutTime, measuredHeight)
            open = !open
        }
    }

    private fun selectQuickTag(ok: Boolean = true) {
        // Restores the highlight of the tag saved at the last successful confirm. An id that
        // matches no tag view leaves every tag unchanged. ok defaults to true, so onCreate marks
        // the tag as selected.
        if (financeListReq.quickTimeTagId != null) {
            when (financeListReq.quickTimeTagId) {
                todayTag.tag -> {
                    todayTag.setCurrentSelect(ok)
                }
                yesterdayTag.tag -> {
                    yesterdayTag.setCurrentSelect(ok)
                }
                weekTag.tag -> {
                    weekTag.setCurrentSelect(ok)
                }
                monthTag.tag -> {
                    monthTag.setCurrentSelect(ok)
                }
                quarterTag.tag -> {
                    quarterTag.setCurrentSelect(ok)
                }
                yearTag.tag -> {
                    yearTag.setCurrentSelect(ok)
                }
            }
        }
    }

    private fun pickStartTime() {
        currentSelectFirst = true
        val text = startTime.text as String
        setPickSelectTime(
            DateInterval(
                year = DateUtils.getYear(text)
                    .toString(),
                month = DateUtils.getMonth(text)
                    .toString(),
                day = DateUtils.getDay(text).toString()
            )
        )

    }

    private fun bindButtons() {
        confirmButton.setOnClickListener {
            // With no dates (a quick tag deselected) the checks are skipped and the popup just closes.
            if (financeListReq.startCreateAt == null || financeListReq.endCreateAt == null) {
                // successTime is not set here, so onDismiss posts nothing unless the flag was
                // already true.
                dismiss()
                return@setOnClickListener
            }
            //获取时间
            if (financeListReq!!.startCreateAt!!
                    .compareTo(financeListReq!!.endCreateAt!!) > 0
            ) {
                successTime = false
                context.showContextToast("开始时间不能大于结束时间")
                return@setOnClickListener
            }
            // The span in years comes back as a String and is parsed to a Double. The !! throws if
            // formatYearsBetween returns null.
            val yearsBetween: String = DateUtils.formatYearsBetween(
                DateUtils.parseDateWithPattern(financeListReq.startCreateAt), DateUtils.parseDateWithPattern(financeListReq.endCreateAt)
            )!!
            val years = yearsBetween.parseDoubleOrZero()

            // A span of exactly one year passes. For example, 1.0 is accepted, while 1.2 shows the
            // toast and keeps the popup open.
            if (years <= 1) {
                successTime = true
                // Saves the selected quick tag id in the request, so selectQuickTag can highlight
                // that tag when the request is passed back in.
                financeListReq.quickTimeTagId = quickTimeLayout.getSelectId()
                dismiss()
            } else {
                context.showContextToast("时间间隔不能大于一年")
                successTime = false
            }
        }

        // Clears successTime, so the request is not posted even if it was already edited.
        cancelButton.setOnClickListener {
            successTime = false
            dismiss()
        }
    }

    /**
     * Refreshes both date texts and rebinds the field tap handlers. Each tap highlights its own
     * field with blue text and an underline, greys the other field and points the picker at that
     * field's date.
     */
    private fun showDateInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime
        startTime.setOnClickListener {
            startTime.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
            startTimeLine.visibility = View.VISIBLE
            endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            endTimeLine.visibility = View.INVISIBLE
            pickStartTime()
        }
        endTime.setOnClickListener {
            startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            startTimeLine.visibility = View.INVISIBLE
            endTime.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
            endTimeLine.visibility = View.VISIBLE
            pickEndTime()
        }
        // The final performClick leaves the start field active: currentSelectFirst ends as true
        // and the wheel shows the start date, whatever the two calls before it set.
        pickStartTime()
        pickEndTime()
        startTime.performClick()
    }

    private fun onQuickTagSelected(tag: String, quickTabSelect: Boolean) {
        // Stays null when the tag is deselected or matches no tag view.
        var dateInterval: DateInterval? = null
        if (quickTabSelect) {
            when (tag) {
                todayTag.tag -> {
                    dateInterval = DateUtils.getTodayInterval()
                }
                weekTag.tag -> {
                    dateInterval = DateUtils.getThisWeekInterval()
                }
                yesterdayTag.tag -> {
                    dateInterval = DateUtils.getYesterdayInterval()
                }
                monthTag.tag -> {
                    dateInterval = DateUtils.getMonthInterval()
                }
                quarterTag.tag -> {
                    // The quarter tag uses a rolling 90-day span and the year tag a rolling 360
                    // days, not calendar periods.
                    dateInterval = DateUtils.getLast90DaysInterval()
                }
                yearTag.tag -> {
                    dateInterval = DateUtils.getLast360DaysInterval()
                }
            }
        }

        // A null interval clears both request dates, which makes confirm close the popup without
        // running its checks.
        financeListReq.startCreateAt = dateInterval?.startTime
        financeListReq.endCreateAt = dateInterval?.endTime
        if (dateInterval != null) {
            // Both dates are set at this point, so syncDateInterval copies them into dateInterval.
            // showDateInterval then moves the texts and the wheel to the new range.
            syncDateInterval()
            showDateInterval(dateInterval)
            // Cleared last, after the fields and the wheel are updated, so the request records a
            // preset range and not a hand-picked one.
            financeListReq.isCustomTime = false
        }
    }

    //今天
    private lateinit var todayTag: SelectTagView
    //昨天
    private lateinit var yesterdayTag: SelectTagView
    //本周
    private lateinit var weekTag: SelectTagView
    //本月
    private lateinit var monthTag: SelectTagView
    private lateinit var quarterTag: SelectTagView
    private lateinit var yearTag: SelectTagView
    private lateinit var quickTimeLayout: AutoLineFeedLinearSelectLayout
    private lateinit var tvPickTime: TextView
    private lateinit var layoutTimeTitle: RelativeLayout
    private lateinit var startTime: TextView
    private lateinit var startTimeLine: View
    private lateinit var endTime: TextView
    private lateinit var endTimeLine: View
    private lateinit var cancelButton: Button
    private lateinit var confirmButton: Button
    /**
     * Looks up every lateinit view field from the inflated layout. Reading any of them before this
     * runs throws UninitializedPropertyAccessException.
     */
    private fun bindViews(rootView: View) {
        todayTag = rootView.findViewById(R.id.today)
        yesterdayTag = rootView.findViewById(R.id.yestaday)
        weekTag = rootView.findViewById(R.id.week)
        monthTag = rootView.findViewById(R.id.month)
        quarterTag = rootView.findViewById(R.id.quarter)
        yearTag = rootView.findViewById(R.id.year)
        quickTimeLayout = rootView.findViewById(R.id.mQuickTime)
        tvPickTime = rootView.findViewById(R.id.tv_pick_time)
        layoutTimeTitle = rootView.findViewById(R.id.layoutTimeTitle)
        startTime = rootView.findViewById(R.id.start_time)
        startTimeLine = rootView.findViewById(R.id.start_time_line)
        endTime = rootView.findViewById(R.id.end_time)
        endTimeLine = rootView.findViewById(R.id.end_time_line)
        datePicker = rootView.findViewById(R.id.pick_time)
        cancelButton = rootView.findViewById(R.id.cancel)
        confirmButton = rootView.findViewById(R.id.confirm)
        layoutTime = rootView.findViewById(R.id.layoutTime)
    }

    /**
     * Mirror of the request's date range, used to fill the date fields. It starts from today's
     * date parts.
     */
    var dateInterval: DateInterval = DateUtils.getTodayDateParts()

    /**
     * When either request date is missing, both are set to the single value from
     * dateInterval.getTime(), so start and end become equal. The two values are then mirrored back
     * into dateInterval.
     */
    private fun syncDateInterval() {
        if (financeListReq.startCreateAt != null && financeListReq.endCreateAt != null) {
            dateInterval.startTime = financeListReq.startCreateAt
            dateInterval.endTime = financeListReq.endCreateAt
        } else {
            financeListReq.startCreateAt = dateInterval.getTime()
            financeListReq.endCreateAt = dateInterval.getTime()
            dateInterval.startTime = financeListReq.startCreateAt
            dateInterval.endTime = financeListReq.endCreateAt
        }
    }

    /**
     * Moves the wheel to the given date. year, month and day must be non-null numeric strings, or
     * the !! or toInt throws.
     */
    private fun setPickSelectTime(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        datePicker.selectedYear = dateInterval.year!!.toInt()
        datePicker.selectedMonth = dateInterval.month!!.toInt()
        datePicker.selectedDay = dateInterval.day!!.toInt()
    }

    private fun initQuickTimeListener() {
        quickTimeLayout.onSelectChangeListener = (object :
            OnTagSelectionListener {
            override fun onTagSelectionChanged(
                view: SelectTagView,
                isTagAllSelected: Boolean,
                tag: String
            ) {
                // isTagAllSelected is passed on as whether the tag is now selected. A value of
                // false clears the request dates.
                onQuickTagSelected(tag, isTagAllSelected)
            }
        })
    }

    /**
     * Deferred with post, so initTimeFold reads measuredHeight after layout and not before it.
     */
    private fun postTimeFoldInit() {
        layoutTime.post {
            initTimeFold()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        if (successTime) {
            // The event carries the edited request, a source name and the purchase order type key
            // for subscribers.
            Bus.post(
                FinanceFilterEvent(
                    financeListReq,
                    "CustomFinancePartShadowPopupView",
                    OrderType.purchase.key
                )
            )
            // Cleared so that a later dismiss does not post the same request again.
            successTime = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val rootView = rootView
        // Binds the views and wires the quick tag listener each time the popup attaches.
        bindViews(rootView)
        initQuickTimeListener()
    }

    override fun onCreate() {
        super.onCreate()
        // Restores the request first, so showDateInterval and selectQuickTag see its dates and
        // tag. bindButtons is wired last.
        restoreRequest()
        postTimeFoldInit()
        initPickTimeView()
        showDateInterval(dateInterval)
        selectQuickTag()
        bindButtons()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any Bus subscriptions registered for this popup when it leaves the window.
        Bus.removeSubscriptions(this)
    }
}
