/*
 * A bottom-sheet dialog lets the user pick a start date and an end date for filtering inventory
 * adjustment logs. newInstance passes a TimeRange through the arguments. initData copies that
 * range into dateInterval, or uses today's date when either end is missing. initView sets up the
 * wheel picker, shows the interval and wires the buttons. Tapping a date label sets startSelected,
 * and each wheel change writes the formatted date into both that label and timeRange. Confirm
 * checks the order and a one-year span, and only a passing confirm makes onDestroy post an
 * InventoryAdjustFilterEvent on Bus.
 */
package com.kotlin.goodscenter.ui.detail.inventory

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.data.protocol.inventory.InventoryLogListReq
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.base.widgets.picker.base.BaseDatePickerView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.TimeRange
import com.kotlin.goodscenter.data.protocol.event.InventoryAdjustFilterEvent
import java.util.Date

class PickerTimeInventoryBottomFragment : BaseDialogFragment() {

    private lateinit var pickTime: DatePickerView
    private lateinit var startTimeLine: View
    private lateinit var endTimeLine: View

    /**
     * True while the start label is active; onDateSelected reads it to decide which label and
     * which timeRange field receive the new date.
     */
    var startSelected = true
    /**
     * Set true only by a confirm that passes both checks; onDestroy reads it, so cancelling or
     * dismissing any other way posts nothing.
     */
    var confirmed = false
    private lateinit var cancelButton: TextView
    private lateinit var confirmButton: TextView
    private lateinit var startTime: TextView
    private lateinit var endTime: TextView
    /**
     * Holds the dates that are validated on confirm and posted on destroy; initData replaces it
     * when the arguments carry one.
     */
    private var timeRange: TimeRange = TimeRange()
    companion object {

        /**
         * 创建时间选择弹窗
         */
        fun newInstance(mRequest:TimeRange): PickerTimeInventoryBottomFragment {
            val fragment = PickerTimeInventoryBottomFragment()
            val bundle = Bundle().apply {
                // This key must match the one initData reads back.
                putSerializable("TIMERANGE", mRequest)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Starts as today's parts; initData overwrites its startTime and endTime, and bindInterval
     * reads them to fill the two labels.
     */
    var dateInterval: DateInterval = DateUtils.getTodayDateParts()


    private fun onCancelClick(view: View) {
        confirmed = false
        dismiss()
    }


    /**
     * 显示时间区间
     */
    private fun bindInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime

        startTime.setOnClickListener {
            onStartTimeClick(it)
        }
        // Clicking programmatically selects the start label on open, so startSelected is true and
        // the wheel shows the start date before any user input.
        startTime.performClick()

        endTime.setOnClickListener {
            onEndTimeClick(it)
        }
    }

    private fun onStartTimeClick(view: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        startTimeLine.visibility = View.VISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        endTimeLine.visibility = View.INVISIBLE

        startSelected = true
        // Parses the label text back into year, month and day, so the wheel jumps to the date the
        // label already shows.
        val startTimeText = startTime.text as String
        val interval = DateInterval(
            year = DateUtils.getYear(startTimeText).toString(),
            month = DateUtils.getMonth(startTimeText).toString(),
            day = DateUtils.getDay(startTimeText).toString()
        )
        showInterval(interval)
    }

    private fun onEndTimeClick(view: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        startTimeLine.visibility = View.INVISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        endTimeLine.visibility = View.VISIBLE

        startSelected = false
        val endTimeText = endTime.text as String
        val interval = DateInterval(
            year = DateUtils.getYear(endTimeText).toString(),
            month = DateUtils.getMonth(endTimeText).toString(),
            day = DateUtils.getDay(endTimeText).toString()
        )
        showInterval(interval)
    }


    /**
     * The non-null assertions need year, month and day all set; both label click handlers fill all
     * three before calling this.
     */
    private fun showInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        pickTime.setSelectedYear(dateInterval.year!!.toInt())
        pickTime.setSelectedMonth(dateInterval.month!!.toInt())
        pickTime.setSelectedDay(dateInterval.day!!.toInt())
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
        // With the end label active, a wheel move changes only endTime and timeRange.endedAt, and
        // the start stays as it was.
        if (startSelected) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            timeRange.startedAt = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            timeRange.endedAt = endTime.text.toString()
        }
    }

    private fun bindButtons() {
        confirmButton.setOnClickListener { onConfirmClick(it) }
        cancelButton.setOnClickListener { onCancelClick(it) }
    }

    private fun onConfirmClick(view: View) {
        //检查时间范围
        val startedAt = timeRange.startedAt!!
        val endedAt = timeRange.endedAt!!

        // String compareTo works character by character, so this matches date order only when both
        // strings share a zero-padded, year-first format.
        if (startedAt.compareTo(endedAt) > 0) {
            confirmed = false
            showFragmentToast("开始时间不能大于结束时间")
            return
        }

        // The span comes back as a string and goes through parseDoubleOrZero, so a blank or
        // non-numeric result counts as zero and passes. A span of exactly 1 also passes, because
        // the test is <= 1; anything larger shows the toast and keeps the dialog open.
        val yearsBetween = DateUtils.formatYearsBetween(DateUtils.parseDateWithPattern(timeRange.startedAt), DateUtils.parseDateWithPattern(timeRange.endedAt))!!
        if (yearsBetween.parseDoubleOrZero() <= 1) {

            confirmed = true
            dismiss()
        } else {
            showFragmentToast("时间间隔不能大于一年")
            confirmed = false
        }
    }

    override fun setLayoutId(): Int = R.layout.goods_cost_picker_time_bottom_dailog

    /**
     * Assigns every lateinit view field; the picker setup, label binding and click handlers all
     * need this to have run first.
     */
    override fun initViews(view: View) {
        cancelButton = view.findViewById<View>(R.id.cencel) as TextView
        confirmButton = view.findViewById<View>(R.id.confirm) as TextView
        startTime = view.findViewById<View>(R.id.start_time) as TextView
        startTimeLine = view.findViewById<View>(R.id.start_time_line)
        endTime = view.findViewById<View>(R.id.end_time) as TextView
        endTimeLine = view.findViewById<View>(R.id.end_time_line)
        pickTime = view.findViewById<View>(R.id.pick_time) as DatePickerView
    }

    override fun initData() {
        super.initData()
        if (arguments != null) {
            arguments?.let {
                val serializable = it.getSerializable("TIMERANGE")
                if (serializable != null) {
                    timeRange = serializable as TimeRange
                }
            }
            // Both ends from the arguments are shown as given. If either is null, both are reset
            // to dateInterval.getTime(), so a range with only one end is discarded.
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
        setupPicker()
        bindInterval(dateInterval)
        bindButtons()

    }

    override fun onDestroy() {
        super.onDestroy()

        // The filter request is built here from the final timeRange; the second event argument
        // names this dialog as the sender.
        if (confirmed) {

            val req = InventoryLogListReq(
                startTime = timeRange.startedAt,
                endTime = timeRange.endedAt
            )

            Bus.post(InventoryAdjustFilterEvent(req, "PickerTimeInventoryBottomFragment"))
        }

    }

    override fun onStart() {
        super.onStart()

        // Anchors the window at the bottom, applies the bottom animation style, and sizes it to
        // full width with the height from getHeight.
        mWindow?.run {
            setGravity(Gravity.BOTTOM)
        }

        mWindow?.run {
            setWindowAnimations(R.style.BottomAnimation)
        }
        mWindow?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
        }
    }

    /**
     * Fixed dialog height, taken from the dp_264 dimension resource in pixels.
     */
    fun getHeight() = DisplayUtils.getDimensionResPixels(R.dimen.dp_264)

    override fun initImmersionBar() {

    }
}
