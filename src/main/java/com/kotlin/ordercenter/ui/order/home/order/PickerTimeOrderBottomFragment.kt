/*
 * A bottom-sheet dialog lets the user pick a start date and an end date for filtering orders, and
 * posts the range on the bus once a valid confirm has closed it. initData fills requestTime and
 * dateInterval from the serialized argument, or from today's parts when the argument lacks either
 * date. initView then sets up the picker, shows both dates and simulates a tap on the start date.
 * The startSelected flag routes each picker change into one text view and its requestTime field.
 * The confirmed flag, set only by passing checks, decides whether onDestroy publishes.
 */
package com.kotlin.ordercenter.ui.order.home.order

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.event.OrderFilterEvent
import java.util.Date


class PickerTimeOrderBottomFragment : BaseDialogFragment() {


    private lateinit var cancelView:TextView
    private lateinit var confirmView:TextView
    private lateinit var startTime:TextView
    private lateinit var startTimeLine: View
    private lateinit var endTime:TextView
    private lateinit var endTimeLine: View
    private lateinit var pickTime: DatePickerView

    /**
     * True while the picker edits the start date, false while it edits the end date; only the two
     * time click handlers change it.
     */
    var startSelected = true
    /**
     * Holds the date strings that end up in the posted event; initData replaces it with the
     * deserialized argument.
     */
    private var requestTime:OrderListReqTime = OrderListReqTime()
    var dateInterval:DateInterval = DateUtils.getTodayDateParts()

    var confirmed = false

    companion object{
        /**
         * The key used here must match the one initData reads back.
         */
        fun newInstance(mRequest:OrderListReqTime): PickerTimeOrderBottomFragment {
            val args = Bundle()
            val fragment = PickerTimeOrderBottomFragment()
            args.putSerializable("ORDERLISTREQTIME",mRequest)
            fragment.arguments = args
            return fragment
        }
    }


    override fun setLayoutId(): Int = R.layout.order_picker_time_bottom_dailog

    override fun initData() {
        super.initData()
        arguments?.let {
            requestTime = it.getSerializable("ORDERLISTREQTIME") as OrderListReqTime
                // Both ends are needed to reuse the request. If either is missing, both ends are
                // overwritten with the same dateInterval.getTime() value, giving a single-day
                // range.
                if (requestTime.startedAt != null && requestTime.endedAt!=null) {
                    dateInterval.startTime = requestTime.startedAt
                    dateInterval.endTime = requestTime.endedAt
                }else{
                    requestTime.startedAt = dateInterval.getTime()
                    requestTime.endedAt = dateInterval.getTime()
                    dateInterval.startTime = requestTime.startedAt
                    dateInterval.endTime = requestTime.endedAt
                }
        }
    }

    override fun initView() {
        super.initView()
        setupPicker()
        // setupPicker runs first because bindDateInterval ends with a simulated click, and that
        // click moves the picker through applyPickerDate.
        bindDateInterval(dateInterval)
        setupButtons()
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

    override fun initImmersionBar() {

    }

    /**
     * 绑定数据
     */
    private fun bindDateInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime

        startTime.setOnClickListener { onStartTimeClick(it) }
        // Opens the dialog with the start field active and the picker moved to the start date.
        startTime.performClick()
        endTime.setOnClickListener { onEndTimeClick(it) }
    }

    /**
     * 选择开始时间
     */
    private fun onStartTimeClick(view: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        startTimeLine.visibility = View.VISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        endTimeLine.visibility = View.INVISIBLE
        startSelected = true
        val dateStr = startTime.text as String
        // The shown date string is split into year, month and day strings, and applyPickerDate
        // converts them back to Int.
        val dateInterval = DateInterval(year = DateUtils.getYear(dateStr).toString(),
                month = DateUtils.getMonth(dateStr).toString(),day = DateUtils.getDay(dateStr).toString())
        applyPickerDate(dateInterval)
    }

    /**
     * 选择结束时间
     */
    private fun onEndTimeClick(view: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        startTimeLine.visibility = View.INVISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        endTimeLine.visibility = View.VISIBLE
        startSelected = false
        val dateStr = endTime.text as String
        val dateInterval = DateInterval(year = DateUtils.getYear(dateStr).toString(),
                month = DateUtils.getMonth(dateStr).toString(),day = DateUtils.getDay(dateStr).toString())
        applyPickerDate(dateInterval)
    }

    /**
     * 更新选择日期
     */
    private fun applyPickerDate(date: DateInterval = DateUtils.getTodayDateParts()) {
        // All three parts must be non-null numeric strings, which both click handlers supply.
        pickTime.setSelectedYear(date.year!!.toInt())
        pickTime.setSelectedMonth(date.month!!.toInt())
        pickTime.setSelectedDay(date.day!!.toInt())
    }





    /**
     * 初始化日期选择器
     */
    private fun setupPicker() {
        pickTime.setTextSize(24F,true)
        pickTime.setLabelTextSize(20F)
        pickTime.setShowLabel(false)

        pickTime.setSoundEffect(true)
        pickTime.setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
        pickTime.setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        pickTime.setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        pickTime.setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
        pickTime.setSelectedTextSize(20F,true)
        pickTime.setShowDivider(true)

        pickTime.setOnDateSelectedListener { view, year, month, day, date ->
            onDateSelected(view, year, month, day, date)
        }
    }

    /**
     * 日期选择改变
     */
    private fun onDateSelected(view: BaseDatePickerView, year: Int, month: Int, day: Int, date: Date?) {
        // Only the active end is rewritten, so switching fields never disturbs the other date.
        if (startSelected) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            requestTime.startedAt = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            requestTime.endedAt = endTime.text.toString()
        }
    }

    private fun setupButtons() {
        confirmView.setOnClickListener { onConfirmClick(it) }
        cancelView.setOnClickListener { onCancel(it) }
    }

    private fun onConfirmClick(view: View) {
        // The dates are compared as strings, so the order is correct only when both use the same
        // zero-padded layout. A start date after the end date keeps the dialog open.
        if (requestTime.startedAt!!.compareTo(requestTime.endedAt!!) > 0) {
            confirmed = false
            showFragmentToast("开始时间不能大于结束时间")
            return
        }
        // Both dates are parsed, the years between them are formatted and read back as a double,
        // and a value of at most 1 passes. An exactly one-year span is therefore accepted.
        val withinOneYear = parseDoubleOrZero(DateUtils.formatYearsBetween(DateUtils.parseDate(requestTime.startedAt), DateUtils.parseDate(requestTime.endedAt))!!) <= 1
        if (withinOneYear) {
            confirmed = true
            dismiss()
        }else{
            showFragmentToast("时间间隔不能大于一年")
            confirmed = false
        }
    }

    private fun onCancel(view: View) {
        // Clearing the flag before dismissing ensures onDestroy posts nothing.
        confirmed = false
        dismiss()
    }

    /**
     * Fixed sheet height in pixels, used by onStart for the window layout.
     */
    fun getHeight(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_264)
    }

   override fun onDestroy() {
        super.onDestroy()
       // The event is sent on destruction rather than on the click. Any destruction after a
       // passing confirm publishes requestTime, tagged with this class name as its source.
       if (confirmed){
           val orderFilterEvent = OrderFilterEvent(OrderListReq(time = requestTime),"PickerTimeOrderBottomFragment")
           Bus.post(orderFilterEvent)
       }
    }

    override fun onStart() {
        super.onStart()
        // The window is anchored to the bottom, spans the full width and uses getHeight; each call
        // is skipped when mWindow is null.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())

    }
}
