/*
 * Lets the user filter a finance list either by a quick time tag (today, yesterday, week, month,
 * quarter, year) or by custom start and end dates on a wheel date picker, inside a partial-shadow
 * popup. The filter request comes in serialized in the Bundle and is copied into financeListReq.
 * Every tag change or picker change writes its start and end strings straight into that request.
 * Confirm checks the range and sets successTime, and onDismiss posts a FinanceFilterEvent on the
 * Bus only while that flag is true, then clears it. All view fields are lateinit and are assigned
 * in bindViews, so any method that touches them needs onAttachedToWindow to have run first.
 */
package com.kotlin.clientcenter.ui.client.detail.finance.base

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
import com.kotlin.base.widgets.picker.base.BaseDatePickerView
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.bus.FinanceFilterEvent
import com.lxj.xpopup.impl.PartShadowPopupView
import java.util.Date

/**
 * 财务列表筛选弹窗：快捷时间与自定义起止日期
 */
class CustomFinanceFilterPopupView(context: Context, arguments: Bundle) : PartShadowPopupView(context) {

    var arguments: Bundle
    /**
     * True while the picker edits the start date and false while it edits the end date;
     * onPickDateSelected reads it to choose which field to write.
     */
    var currentSelectFirst = true
    /**
     * The request being edited and, on a confirmed dismiss, the one posted; loadArguments replaces
     * it with the copy from the Bundle.
     */
    private var financeListReq = CommonFinanceListReq()
    /**
     * Starts as today's date parts; syncDateInterval keeps its start and end text equal to the
     * request's dates.
     */
    var dateInterval: DateInterval = DateUtils.getTodayDateParts()
    /**
     * Arrow and expand state of the custom time area; it flips after each title tap.
     */
    var open = true
    /**
     * Set to true only by a confirm that passes both checks, or by setSuccessTime; onDismiss reads
     * it and resets it.
     */
    private var successTime: Boolean = false

    init {
        this.arguments = arguments
    }

    /**
     * The order matters: loadArguments must fill the request and dateInterval before
     * bindDateInterval shows them, and initPickerView registers the date listener before the
     * wheels are moved.
     */
    override fun onCreate() {
        super.onCreate()
        loadArguments()
        scheduleTimeLayoutSetup()
        initPickerView()
        bindDateInterval(dateInterval)
        updateQuickTimeSelection()
        initButtons()
    }

    override fun onDismiss() {
        super.onDismiss()
        if (successTime) {
            //发送
            Bus.post(FinanceFilterEvent(financeListReq,
                    "CustomFinanceFilterPopupView",
                    OrderType.sales.key))
            // Resetting the flag means a later dismiss without a confirm does not post the same
            // request again.
            successTime=false
        }
    }

    private fun initButtons() {
        // The checks run only when both dates are set; with either one null the popup just closes,
        // and successTime keeps its earlier value.
        confirmButton.setOnClickListener { view ->
            if (financeListReq.startCreateAt != null
                    && financeListReq.endCreateAt != null) {
                //校验开始时间不能大于结束时间
                if (financeListReq.startCreateAt!! > (financeListReq.endCreateAt)!!) {
                    successTime = false
                    context.showContextToast("开始时间不能大于结束时间")
                    return@setOnClickListener
                }

                // The span in years comes back as text and parseDoubleOrZero turns it into a
                // number; a span of 1.5 is above 1 and is rejected, while exactly 1 passes. If the
                // span is null the let block is skipped and successTime is not changed.
                var interval = DateUtils.formatYearsBetween(DateUtils.parseDateWithPattern(financeListReq.startCreateAt), DateUtils.parseDateWithPattern(financeListReq.endCreateAt))

                interval?.let {
                    if (interval.parseDoubleOrZero() <= 1) {
                        successTime = true
                    } else {
                        context.showContextToast("时间间隔不能大于一年")
                        successTime = false
                        return@setOnClickListener
                    }
                }

                // Storing the selected tag id lets updateQuickTimeSelection highlight the same tag
                // the next time the popup opens with this request.
                financeListReq.quickTimeTagId = quickTimeLayout.getSelectId()
            }
            dismiss()
        }
        cancelButton.setOnClickListener {
            // Clearing the flag means onDismiss() posts nothing after a cancel.
            successTime = false
            dismiss()
        }
    }

    private fun initPickerView() {
        datePickerView.setTextSize(24F, true)
        datePickerView.setLabelTextSize(20F)
        datePickerView.setShowLabel(false)
        datePickerView.setSoundEffect(true)
        datePickerView.setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
        datePickerView.setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        datePickerView.setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        datePickerView.setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
        datePickerView.setSelectedTextSize(20F, true)
        datePickerView.setShowDivider(true)
        // Every wheel change goes through onPickDateSelected, so the request follows the picker
        // without needing a confirm.
        datePickerView.setOnDateSelectedListener { view, year, month, day, date -> onPickDateSelected(view, year, month, day, date) }
    }

    /**
     * The date is formatted into whichever TextView currentSelectFirst points to, and the request
     * then reads that text back, so it holds the same string that is shown. customTime marks the
     * dates as picked by hand.
     */
    private fun onPickDateSelected(view: BaseDatePickerView?,
                                   year: Int,
                                   month: Int,
                                   day: Int,
                                   date: Date?) {
        if (currentSelectFirst) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            financeListReq.startCreateAt = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            financeListReq.endCreateAt = endTime.text.toString()
        }
        financeListReq.customTime = true
    }

    private fun scheduleTimeLayoutSetup() {
        //布局测量完成后再记录高度
        layoutTime.post {
            setupTimeLayoutToggle()
        }
    }

    private fun setupTimeLayoutToggle() {
        layoutTime.visibility = View.VISIBLE
        // The height is measured once, after layout and while the area is visible, and serves as
        // the target size for every later animateHeight call.
        val height = layoutTime.measuredHeight

        layoutTimeTitle.setOnClickListener { view ->


            //切换标题箭头图标
            if (open) {
                // The arrow is chosen from the value before the flip below; a tap while open shows
                // the down arrow.
                tvPickTime.setDrawableResources(R.drawable.c_smallarrows_thin_gray_unfold_down)
            } else {
                tvPickTime.setDrawableResources(R.drawable.c_smallarrows_thin_gray_unfold)
            }


            //改变最下方高度
            ViewAnimUtils.animateHeight(layoutTime, height)
            open = !open
        }
    }

    /**
     * Highlights the one tag whose tag value equals quickTimeTagId; a null id or no match leaves
     * every tag as it was.
     */
    private fun updateQuickTimeSelection(select: Boolean = true) {
        if (financeListReq.quickTimeTagId != null) {
            val quickTimeTagId = financeListReq.quickTimeTagId
            when (quickTimeTagId) {
                todayTag.tag -> todayTag.setCurrentSelect(select)
                yesterdayTag.tag -> yesterdayTag.setCurrentSelect(select)
                weekTag.tag -> weekTag.setCurrentSelect(select)
                monthTag.tag -> monthTag.setCurrentSelect(select)
                quarterTag.tag -> quarterTag.setCurrentSelect(select)
                yearTag.tag -> yearTag.setCurrentSelect(select)
            }
        }
    }

    /**
     * 读取传入的筛选条件
     */
    private fun loadArguments() {
        if (arguments != null) {
            // The cast expects the Serializable under this key to be a CommonFinanceListReq. If
            // the key is missing, the default request stays and syncDateInterval gives it dates.
            val serializable = arguments.getSerializable("COMMONFINANCELISTREQ")
            if (serializable != null) {
                financeListReq = serializable as CommonFinanceListReq
            }
            syncDateInterval()
        }
    }

    /**
     * Shows the interval text and wires both date labels. Moving the picker to the start date and
     * then the end date, and finally clicking the start label, leaves the start field highlighted
     * and currentSelectFirst set to true. selectQuickTime calls this again, which only
     * re-registers the same listeners.
     */
    private fun bindDateInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime
        startTime.setOnClickListener { view -> onStartTimeClick(view) }
        endTime.setOnClickListener { view -> onEndTimeClick(view) }
        showStartTimePicker()
        showEndTimePicker()
        startTime.performClick()
    }

    /**
     * Highlights the start label and hides the end underline so that only one field looks active,
     * then moves the wheels to the start date.
     */
    private fun onStartTimeClick(v: View) {


        startTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        startTimeLine.visibility = View.VISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        endTimeLine.visibility = View.INVISIBLE
        showStartTimePicker()
    }

    private fun onEndTimeClick(v: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        startTimeLine.visibility = View.INVISIBLE
        endTime.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        endTimeLine.visibility = View.VISIBLE
        showEndTimePicker()
    }

    private fun showStartTimePicker() {
        // Set before the wheels move, so that any date the picker reports is written to the start
        // field.
        currentSelectFirst = true
        // The text must be a date that DateUtils can split into year, month and day.
        val s = startTime.text as String
        setPickSelectTime(DateInterval(
                year = DateUtils.getYear(s).toString(),
                month = DateUtils.getMonth(s).toString(),
                day = DateUtils.getDay(s).toString()))
    }

    private fun showEndTimePicker() {
        currentSelectFirst = false
        val s = endTime.text as String
        setPickSelectTime(DateInterval(
                year = DateUtils.getYear(s).toString(),
                month = DateUtils.getMonth(s).toString(),
                day = DateUtils.getDay(s).toString()))
    }

    private fun setPickSelectTime(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        // Each part must be non-null and numeric text: the !! or toInt throws otherwise.
        datePickerView.setSelectedYear(dateInterval.year!!.toInt())
        datePickerView.setSelectedMonth(dateInterval.month!!.toInt())
        datePickerView.setSelectedDay(dateInterval.day!!.toInt())
    }

    private fun syncDateInterval() {
        // With both dates present they are copied into dateInterval. Otherwise both request dates
        // get the same dateInterval.getTime() value, which gives a one-point range where start
        // equals end.
        if (financeListReq.startCreateAt != null
                && financeListReq.endCreateAt != null) {
            dateInterval.startTime = financeListReq.startCreateAt
            dateInterval.endTime = financeListReq.endCreateAt
        } else {
            financeListReq.startCreateAt = dateInterval.getTime()
            financeListReq.endCreateAt = dateInterval.getTime()
            dateInterval.startTime = financeListReq.startCreateAt
            dateInterval.endTime = financeListReq.endCreateAt
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The lateinit view fields are only valid after this call; rootView must already exist
        // here.
        bindViews(rootView!!)
        setupQuickTimeListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any Bus subscriptions held for this popup once it leaves the window.
        Bus.removeSubscriptions(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.c_layout_finance_list_filter_popp_view
    }

    private fun bindViews(view: View) {
        todayTag = view.findViewById(R.id.today)
        yesterdayTag = view.findViewById(R.id.yestaday)
        weekTag = view.findViewById(R.id.week)
        monthTag = view.findViewById(R.id.month)
        quarterTag = view.findViewById(R.id.quarter)
        yearTag = view.findViewById(R.id.year)
        quickTimeLayout = view.findViewById(R.id.mQuickTime)
        tvPickTime = view.findViewById(R.id.tv_pick_time)
        layoutTimeTitle = view.findViewById(R.id.layoutTimeTitle)
        startTime = view.findViewById(R.id.start_time)
        startTimeLine = view.findViewById(R.id.start_time_line)
        endTime = view.findViewById(R.id.end_time)
        endTimeLine = view.findViewById(R.id.end_time_line)
        datePickerView = view.findViewById(R.id.pick_time)
        cancelButton = view.findViewById(R.id.cancel)
        confirmButton = view.findViewById(R.id.confirm)
        layoutTime = view.findViewById(R.id.layoutTime)
    }

    private fun setupQuickTimeListener() {
        quickTimeLayout.onSelectChangeListener = (object : OnTagSelectionListener {
            override fun onTagSelectionChanged(view: SelectTagView, isSelected: Boolean, tag: String) {
                selectQuickTime(tag, isSelected)
            }
        })
    }

    /**
     * Deselecting a tag, or an unknown tag, gives a null interval. That sets both request dates to
     * null and updates nothing else, so the next confirm skips validation.
     */
    private fun selectQuickTime(tag: String, select: Boolean) {
        val interval: DateInterval? =
                if (select) {
                    when {
                        tag == todayTag.tag -> DateUtils.getTodayInterval()
                        tag == weekTag.tag -> DateUtils.getThisWeekInterval()
                        tag == yesterdayTag.tag -> DateUtils.getYesterdayInterval()
                        tag == monthTag.tag -> DateUtils.getMonthInterval()
                        tag == quarterTag.tag -> DateUtils.getQuarterInterval()
                        tag == yearTag.tag -> DateUtils.getYearInterval()
                        else -> null
                    }
                } else {
                    null
                }

        var startTime = interval?.startTime
        var endTime = interval?.endTime
        financeListReq.startCreateAt = startTime
        financeListReq.endCreateAt = endTime

        // For a selected tag, the request already holds the interval's dates, so syncDateInterval
        // takes its both-present branch. The labels and wheels then show the interval, and
        // customTime is cleared because the range came from a tag.
        if (interval != null) {
            syncDateInterval()
            bindDateInterval(interval)
            financeListReq.customTime = false
        }
    }

    /**
     * Reading any of these before bindViews throws UninitializedPropertyAccessException.
     */
    private lateinit var quickTimeLayout: AutoLineFeedLinearSelectLayout
    private lateinit var todayTag: SelectTagView
    private lateinit var yesterdayTag: SelectTagView
    private lateinit var weekTag: SelectTagView
    private lateinit var monthTag: SelectTagView
    private lateinit var quarterTag: SelectTagView
    private lateinit var yearTag: SelectTagView
    private lateinit var layoutTime: LinearLayout
    private lateinit var layoutTimeTitle: RelativeLayout
    private lateinit var tvPickTime: TextView
    private lateinit var startTime: TextView
    private lateinit var endTime: TextView
    private lateinit var startTimeLine: View
    private lateinit var endTimeLine: View
    private lateinit var datePickerView: DatePickerView
    private lateinit var cancelButton: Button
    private lateinit var confirmButton: Button

    /**
     * This lets outside code force or suppress the post in onDismiss().
     */
    fun getSuccessTime(): Boolean {
        return successTime
    }

    /**
     * Setting true here makes the next dismiss post the current request without the checks that
     * confirm runs.
     */
    fun setSuccessTime(successTime: Boolean) {
        this.successTime = successTime
    }

}
