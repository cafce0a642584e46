package com.kotlin.goodscenter.ui.detail.purchase

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.base.widgets.picker.base.BaseDatePickerView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.TimeRange
import com.kotlin.goodscenter.data.protocol.event.GoodsCostFilterEvent
import java.util.Date

/**
 * Bottom sheet dialog for choosing a start and an end date. initData seeds the range from the
 * arguments, initView wires the picker and the two date tabs, confirm validates the range, and
 * onDestroy posts a filter event only when confirmed is true.
 */
class PickerTimeGoodsCostBottomFragment : BaseDialogFragment() {

    private lateinit var cancelView: TextView
    private lateinit var confirmView: TextView
    /**
     * Read in onDestroy to decide whether the edited range is broadcast; only a successful confirm
     * sets it to true.
     */
    var confirmed: Boolean = false
    /**
     * The range being edited; it is replaced by the argument's TimeRange when one is present and
     * updated on every picker change.
     */
    private var timeRange = TimeRange()
    private lateinit var startTime: TextView
    private lateinit var startTimeLine: View
    private lateinit var endTime: TextView
    private lateinit var endTimeLine: View
    /**
     * Decides which field onDateSelected writes; it is true after initTimeViews because that
     * method performs a click on the start field.
     */
    var startSelected: Boolean = true
    lateinit private var pickTime: DatePickerView
    /**
     * Starts as today's date parts and is overwritten in initData with the range's ends, which
     * initTimeViews then shows.
     */
    var dateInterval: DateInterval = DateUtils.getTodayDateParts()
    override fun initImmersionBar() {
    }

    override fun setLayoutId(): Int {
        return R.layout.goods_cost_picker_time_bottom_dailog
    }

    override fun initData() {
        super.initData()
        // newInstance always supplies arguments, so this block normally runs and fills both ends
        // that onConfirmClick later reads with !!.
        arguments?.let {
            (it.getSerializable("TIMERANGE") as TimeRange?)?.apply {
                timeRange = this
            }
            // Both ends must be present to be reused; if either is null, both are reset to the
            // same dateInterval.getTime() value, so the dialog opens with equal start and end.
            if (timeRange.startedAt != null && timeRange.endedAt != null) {
                dateInterval.startTime = timeRange.startedAt
                dateInterval.endTime = timeRange.endedAt
            } else {
                timeRange.startedAt = dateInterval.getTime()
                timeRange.endedAt = dateInterval.getTime()
                dateInterval.startTime = timeRange.startedAt
                dateInterval.endTime = timeRange.endedAt
            }
        }
    }

    override fun initView() {
        super.initView()
        // The picker is set up before initTimeViews, because the click performed there pushes the
        // start date into the picker.
        setupPicker()
        initTimeViews(dateInterval)
        initClickListeners()
    }

    override fun initViews(view: View) {
        cancelView = view.findViewById(R.id.cencel)
        confirmView = view.findViewById(R.id.confirm)
        startTime = view.findViewById(R.id.start_time)
        startTimeLine = view.findViewById(R.id.start_time_line)
        endTime = view.findViewById(R.id.end_time)
        endTimeLine = view.findViewById(R.id.end_time_line)
        pickTime = view.findViewById(R.id.pick_time)
    }


    private fun onCancelClick(v: View) {
        confirmed = false
        dismiss()
    }

    private fun initTimeViews(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime
        startTime.setOnClickListener(this::onStartTimeClick)
        // Selecting the start tab here also loads its date into the picker, so the dialog opens
        // with the start field active.
        startTime.performClick()
        endTime.setOnClickListener(this::onEndTimeClick)
    }

    private fun onStartTimeClick(v: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        startTimeLine.visibility = View.VISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        endTimeLine.visibility = View.INVISIBLE
        startSelected = true
        val startTimeStr = startTime.text as String
        // The shown date text is split by DateUtils into year, month and day strings, so the
        // picker wheels jump to that date.
        setPickerDate(
                DateInterval(
                        year = DateUtils.getYear(startTimeStr).toString(),
                        month = DateUtils.getMonth(startTimeStr).toString(),
                        day = DateUtils.getDay(startTimeStr).toString()
                )
        )
    }

    private fun onEndTimeClick(v: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        startTimeLine.visibility = View.INVISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        endTimeLine.visibility = View.VISIBLE
        startSelected = false
        val endTimeStr = endTime.text as String
        setPickerDate(
                DateInterval(
                        year = DateUtils.getYear(endTimeStr).toString(),
                        month = DateUtils.getMonth(endTimeStr).toString(),
                        day = DateUtils.getDay(endTimeStr).toString()
                )
        )
    }

    private fun setPickerDate(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        // The !! requires every part to be set, and toInt throws on non-numeric text.
        dateInterval.year!!.toInt().let { pickTime.setSelectedYear(it) }
        dateInterval.month!!.toInt().let { pickTime.setSelectedMonth(it) }
        dateInterval.day!!.toInt().let { pickTime.setSelectedDay(it) }
    }


    private fun setupPicker() {
        pickTime.setTextSize(24f, true)
        pickTime.setLabelTextSize(20f)
        pickTime.setShowLabel(false)
        pickTime.setSoundEffect(true)
        pickTime.setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
        pickTime.setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        pickTime.setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        pickTime.setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
        pickTime.setLineSpacing(20f, true)
        pickTime.setShowDivider(true)
        // Each wheel change is routed to onDateSelected, which writes into whichever field
        // startSelected names.
        pickTime.setOnDateSelectedListener { view, year, month, day, date ->
            this.onDateSelected(view, year, month, day, date)
        }
    }

    /**
     * Writes the picked date into the start or end field, whichever is selected.
     *
     * @param view  date picker
     * @param year  year
     * @param month month
     * @param day   day
     * @param date  picked date
     */
    private fun onDateSelected(
            view: BaseDatePickerView, year: Int, month: Int, day: Int, date: Date?) {
        // The displayed text and timeRange are updated together, so confirm checks exactly the
        // dates the user sees.
        if (startSelected) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            timeRange.startedAt = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            timeRange.endedAt = endTime.text.toString()
        }
    }

    private fun initClickListeners() {
        confirmView.setOnClickListener { onConfirmClick(it) }
        cancelView.setOnClickListener { onCancelClick(it) }
    }

    private fun onConfirmClick(v: View) {
        // Both ends must be non-null here; initData fills them whenever arguments exist.
        val startTime: String = timeRange.startedAt!!
        val endTime: String = timeRange.endedAt!!
        // This compares the strings lexicographically, which matches date order only when both
        // ends share one fixed-width format, as produced by DateUtils.formatDateParts or passed
        // in.
        if (startTime > endTime) {
            confirmed = false
            // The dialog stays open so the user can adjust the range.
            showFragmentToast("开始时间不能大于结束时间")
        } else {
            // The gap between the two ends comes back as a year count string; parseDoubleOrZero
            // turns unparseable text into 0, which passes the check below.
            val yearBetween: String = DateUtils.formatYearsBetween(
                    DateUtils.parseDateWithPattern(timeRange.startedAt), DateUtils.parseDateWithPattern(timeRange.endedAt))!!
            // A gap of exactly one year is allowed; a result of "1.5", for example, fails and
            // keeps the dialog open with a toast.
            if (yearBetween.parseDoubleOrZero() <= 1.0) {
                confirmed = true
                dismiss()
            } else {
                showFragmentToast("时间间隔不能大于一年")
                confirmed = false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        // Full width and a fixed height from the dp_264 dimension, anchored to the bottom with the
        // BottomAnimation style.
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    val height: Int get() = DisplayUtils.getDimensionResPixels(R.dimen.dp_264)

    override fun onDestroy() {
        super.onDestroy()
        // Posting in onDestroy means the event fires after the dialog is gone, whatever path
        // dismissed it, but only if confirmed is true; the request carries only the chosen
        // timeRange.
        if (confirmed) {
            Bus.post(GoodsCostFilterEvent(goodsCostLogListReq = GoodsCostLogListReq(timeRange = timeRange),
                    from = "PickerTimeGoodsCostBottomFragment"))
        }
    }

    companion object {

        /**
         * Passes the range through the arguments under the "TIMERANGE" key that initData reads
         * back.
         */
        fun newInstance(mRequest: TimeRange): PickerTimeGoodsCostBottomFragment {
            val args = Bundle()
            val fragment = PickerTimeGoodsCostBottomFragment()
            args.putSerializable("TIMERANGE", mRequest)
            fragment.arguments = args
            return fragment
        }
    }
}
