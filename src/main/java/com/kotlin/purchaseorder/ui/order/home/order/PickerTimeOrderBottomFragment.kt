/*
 * Shows a bottom-sheet dialog for picking a start and end date that filter an order list. It is
 * built from an OrderListReqTime and a theme colour. A single DatePickerView edits either the
 * start or the end label, depending on selectingStart. Each picker change writes the formatted
 * date into both the label and timeRequest. Confirm validates timeRequest and dismisses. onDestroy
 * then posts an OrderFilterEvent only when confirmed is true, so closing any other way sends
 * nothing.
 */
package com.kotlin.purchaseorder.ui.order.home.order

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.base.widgets.picker.base.BaseDatePickerView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.event.OrderFilterEvent
import java.util.Date

class PickerTimeOrderBottomFragment : BaseDialogFragment() {

    companion object Factory {
        const val themeColorKey = "THEME_COLOR"

        /**
         * The request travels in the arguments bundle under "ORDERLISTREQTIME", which initData
         * reads back. A themeColor of -1 means no colour override is applied in initView.
         */
        fun newInstance(
            mRequest: OrderListReqTime,
            themeColor: Int = -1
        ): PickerTimeOrderBottomFragment = PickerTimeOrderBottomFragment()
            .apply {
                val bundle = Bundle()
                bundle.putSerializable("ORDERLISTREQTIME", mRequest)
                bundle.putInt(themeColorKey, themeColor)
                arguments = bundle
            }
    }

    private lateinit var cancelButton: TextView

    private lateinit var confirmButton: TextView

    private lateinit var startTime: TextView

    private lateinit var startTimeLine: View

    private lateinit var endTime: TextView

    private lateinit var endTimeLine: View

    private lateinit var pickTime: DatePickerView


    /**
     * Holds the dates the user is editing: onPickerDateSelected writes to it, onConfirmClick
     * checks it and onDestroy sends it.
     */
    private var timeRequest = OrderListReqTime()


    var confirmed: Boolean = false

    /**
     * Decides which label and which timeRequest field a picker change updates. The start/end click
     * handlers flip it.
     */
    var selectingStart = true

    var dateInterval: DateInterval = DateUtils.getTodayDateParts()

    var themeColor: Int = -1

    /**
     * Both dates must already be set. initData fills any missing one with the current time, so a
     * null here would throw on the !! casts.
     */
    private fun onConfirmClick(v: View) {

        val startDay = timeRequest.startedAt!!
        val endDay = timeRequest.endedAt!!

        // Compares the two strings lexicographically. This matches date order only when both use
        // the same fixed-width format that DateUtils.formatDateParts and getNowFormatted produce.
        if (startDay > endDay) {
            confirmed = false
            showFragmentToast("开始时间不能大于结束时间")
            return
        }


        // The range value is parsed as a number and must be at most 1.0 to pass. For example,
        // "0.5" confirms and dismisses, while "1.2" shows a toast and leaves the dialog open.
        val diffYear = DateUtils.getFormattedRange(timeRequest.startedAt, timeRequest.endedAt)!!
        if (diffYear.parseDoubleOrZero() <= 1.0) {
            confirmed = true
            dismiss()
            return
        }
        showFragmentToast("时间间隔不能大于一年")
        confirmed = false
    }

    private fun onCancelClick(v: View) {
        confirmed = false
        dismiss()
    }


    /**
     * The start listener is attached and clicked before the end listener is set. The dialog
     * therefore opens with the start tab highlighted and the picker showing the start date.
     */
    private fun bindDateInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime

        startTime.setOnClickListener(this::onStartTimeClick)
        startTime.performClick()
        endTime.setOnClickListener(this::onEndTimeClick)
    }

    /**
     * Highlights the start tab and moves the picker to the date shown in the start label. The
     * label text must be a String that DateUtils can split into year, month and day.
     */
    private fun onStartTimeClick(v: View) {

        startTime.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
        startTimeLine.visibility = View.VISIBLE

        endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        endTimeLine.visibility = View.INVISIBLE

        selectingStart = true
        val text = startTime.text as String
        showDateInPicker(
            DateInterval(
                year = DateUtils.getYear(text).toString(),
                month = DateUtils.getMonth(text).toString(),
                day = DateUtils.getDay(text).toString()
            )
        )
    }

    /**
     * Mirror of onStartTimeClick for the end label. Afterwards, picker changes go to endedAt.
     */
    private fun onEndTimeClick(v: View) {

        startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        startTimeLine.visibility = View.INVISIBLE

        endTime.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
        endTimeLine.visibility = View.VISIBLE

        selectingStart = false
        val text = endTime.text as String
        showDateInPicker(
            DateInterval(
                year = DateUtils.getYear(text).toString(),
                month = DateUtils.getMonth(text).toString(),
                day = DateUtils.getDay(text).toString()
            )
        )
    }

    /**
     * The year, month and day strings must be non-null integers, or the !! or toInt calls throw.
     */
    private fun showDateInPicker(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        pickTime.setSelectedYear(dateInterval.year!!.toInt())
        pickTime.setSelectedMonth(dateInterval.month!!.toInt())
        pickTime.setSelectedDay(dateInterval.day!!.toInt())
    }

    private fun configurePicker() {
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
        // Every scroll that settles on a date is routed to onPickerDateSelected. The picker
        // therefore never needs to be read at confirm time.
        pickTime.setOnDateSelectedListener { view, year, month, day, date ->
            onPickerDateSelected(
                view,
                year,
                month,
                day,
                date
            )
        }
    }

    private fun onPickerDateSelected(
        view: BaseDatePickerView,
        year: Int,
        month: Int,
        day: Int,
        date: Date?
    ) {
        // Updating timeRequest here, not only the label, is what makes the picked date reach
        // validation and the posted event.
        if (selectingStart) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            timeRequest.startedAt = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            timeRequest.endedAt = endTime.text.toString()
        }
    }

    private fun bindClickListeners() {
        confirmButton.setOnClickListener { onConfirmClick(it) }
        cancelButton.setOnClickListener { onCancelClick(it) }
    }

    /**
     * If either stored date is missing, both are reset to now, giving a one-day range. That way
     * onConfirmClick always sees two non-null values.
     */
    override fun initData() {
        super.initData()
        arguments?.let {
            timeRequest = arguments?.getSerializable("ORDERLISTREQTIME") as OrderListReqTime
            if (timeRequest.startedAt == null || timeRequest.endedAt == null) {
                timeRequest.startedAt = DateUtils.getNowFormatted()
                timeRequest.endedAt = DateUtils.getNowFormatted()
                dateInterval.startTime = timeRequest.startedAt
                dateInterval.endTime = timeRequest.endedAt
            } else {
                dateInterval.startTime = timeRequest.startedAt
                dateInterval.endTime = timeRequest.endedAt
            }
            themeColor = it.getInt(themeColorKey, -1)
        }


    }

    /**
     * Relies on dateInterval having been filled in initData; otherwise the labels show the default
     * from DateUtils.getTodayDateParts.
     */
    override fun initView() {
        super.initView()

        configurePicker()

        bindDateInterval(dateInterval)

        bindClickListeners()

        // The theme colour is applied after bindDateInterval's highlight, so both labels start in
        // the same colour. A later tab tap resets them to the resource colours.
        if (themeColor != -1) {
            cancelButton.setTextColor(themeColor)
            confirmButton.setTextColor(themeColor)
            startTime.setTextColor(themeColor)
            endTime.setTextColor(themeColor)
            startTimeLine.setBackgroundColor(themeColor)
            endTimeLine.setBackgroundColor(themeColor)
        }
    }

    override fun initViews(view: View) {

        cancelButton = view.findViewById(R.id.cencel)

        confirmButton = view.findViewById(R.id.confirm)

        startTime = view.findViewById(R.id.start_time)

        startTimeLine = view.findViewById(R.id.start_time_line)

        endTime = view.findViewById(R.id.end_time)

        endTimeLine = view.findViewById(R.id.end_time_line)

        pickTime = view.findViewById(R.id.pick_time)
    }

    /**
     * Confirm and cancel both end in dismiss, but only a passing confirm sets confirmed. So only a
     * valid range is posted on the Bus, tagged with this fragment's name.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (confirmed) {
            val req = OrderListReq(time = timeRequest)
            Bus.post(
                OrderFilterEvent(
                    req,
                    "PickerTimeOrderBottomFragment"
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Shown as a full-width sheet anchored to the bottom of the screen
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        // The sheet spans the full width, with a fixed height taken from getHeight.
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getHeight())
    }

    fun getHeight(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_264)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
    }

    override fun setLayoutId(): Int = R.layout.p_order_picker_time_bottom_dailog
}
