/*
 * Bottom dialog that edits the created-at date range of a ClientListReq passed in through
 * arguments, and posts the edited request on the Bus when it closes. initData copies createAtMin
 * and createAtMax into dateInterval, or fills both with dateInterval.getTime() when either is
 * missing. initView then sets up the wheel picker, shows both dates and selects the start field.
 * startSelected decides which bound a picked date writes to. Confirm sets filterChanged only for
 * an ordered range of at most one year, and onDestroy posts a ClientFilterEvent only when that
 * flag is true.
 */
package com.kotlin.suppliercenter.ui.client.home.dialog

import android.content.res.Configuration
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
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.bus.ClientFilterEvent
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq
import java.util.Date

class PickerTimeBottomDialogFragment : BaseDialogFragment(){
    companion object {
        /**
         * 创建PickerTimeBottomDialogFragment实例
         * @return Fragment
         */
        fun create(mRequest: ClientListReq): PickerTimeBottomDialogFragment {
            // The request is stored as a Serializable argument under "ClientListReq", the same key
            // that initData reads.
            val fragment = PickerTimeBottomDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("ClientListReq", mRequest)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Within this class, only a confirm that passes both checks sets this to true; onDestroy reads
     * it to decide whether to post.
     */
    private var filterChanged = false
    private lateinit var pickTime: DatePickerView
    private lateinit var endTimeLine: View
    private lateinit var endTime: TextView
    private lateinit var startTimeLine: View
    private lateinit var startTime: TextView
    private lateinit var confirm: TextView
    private lateinit var cancel: TextView
    /**
     * True while the start field is active; onDatePicked uses it to choose which bound to write.
     */
    private var startSelected = true
    private var request: ClientListReq = ClientListReq()
    /**
     * Starts as today's date parts; initData overwrites its startTime and endTime from the
     * request.
     */
    private var dateInterval: DateInterval = DateUtils.getTodayDateParts()

    /**
     * Fixed dialog height in pixels, applied in onStart and again after a configuration change.
     */
    val height: Int
        get() = DisplayUtils.getDimensionResPixels(R.dimen.dp_264)


    override fun initImmersionBar() {}

    override fun initViews(view: View) {
        cancel = view.findViewById(R.id.cencel)
        confirm = view.findViewById(R.id.confirm)
        startTime = view.findViewById(R.id.start_time)
        startTimeLine = view.findViewById(R.id.start_time_line)
        endTime = view.findViewById(R.id.end_time)
        endTimeLine = view.findViewById(R.id.end_time_line)
        pickTime = view.findViewById(R.id.pick_time)
    }

    override fun setLayoutId(): Int {
        return R.layout.s_picker_time_bottom_dailog
    }

    override fun initData() {
        super.initData()
        if (arguments != null) {
            request = arguments?.getSerializable("ClientListReq") as ClientListReq
            // Both bounds must be set to be reused. If only one is set, both are replaced, and the
            // request is changed in place so the same dates later reach the Bus.
            if (request.createAtMin != null && request.createAtMax != null) {
                dateInterval.startTime = request.createAtMin
                dateInterval.endTime = request.createAtMax
            } else {
                request.apply {
                    createAtMin = dateInterval.getTime()
                    createAtMax = dateInterval.getTime()
                }
                dateInterval.apply {
                    startTime = request.createAtMin
                    endTime = request.createAtMax
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        setupPicker()
        bindInterval(dateInterval)
        setupButtons()
    }


    override fun onStart() {
        super.onStart()
        // The window is set up in onStart, when it exists: it is pinned to the bottom, fills the
        // width and uses the fixed height.
        mWindow?.setGravity(Gravity.BOTTOM)//位置
        mWindow?.setWindowAnimations(R.style.BottomAnimation)//入场出场动画
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies the same full-width, fixed-height layout again after the configuration change.
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every way of closing the dialog passes through here (confirm, cancel, back), so the flag
        // alone decides whether the request is posted.
        if (getFilterChanged()) {
            Bus.post(ClientFilterEvent(request, "PickerTimeBottomDialogFragment"))
        }
    }

    private fun setupPicker() {
        pickTime.apply {
            setLineSpacing(24f, true)
            setLabelTextSize(20f)
            setShowLabel(false)
            setSoundEffect(true)
            setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
            setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
            setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
            setTextSize(20f, true)
            setShowDivider(true)
            setOnDateSelectedListener { view, year, month, day, date -> onDatePicked(view, year, month, day, date) }
        }
    }

    /**
     * Writes the formatted date to the active field, then copies that text into the matching
     * request bound; dateInterval is not updated.
     */
    private fun onDatePicked(view: BaseDatePickerView, year: Int, month: Int, day: Int, date: Date?) {
        if (startSelected) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            request.createAtMin = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            request.createAtMax = endTime.text.toString()
        }
    }

    private fun setupButtons() {
        confirm.setOnClickListener { onConfirmClick(it) }
        cancel.setOnClickListener { onCancelClick(it) }
    }

    private fun onConfirmClick(view: View) {
        // Compares the date strings as text, so the order is correct only when the dates have the
        // same fixed-width year-month-day form. On failure the dialog stays open.
        if (request.createAtMin!! > request.createAtMax!!) {
            setFilterChanged(false)
            showFragmentToast("开始时间不能大于结束时间")
            return
        }

        val yearsDuration = DateUtils.formatYearsBetween(DateUtils.parseDateWithPattern(request.createAtMin), DateUtils.parseDateWithPattern(request.createAtMax))
        // Text that cannot be parsed becomes 0 and passes. For example, 1.0 is accepted and closes
        // the dialog, while 1.2 shows a toast and keeps it open.
        if (yearsDuration!!.parseDoubleOrZero() <= 1) {
            setFilterChanged(true)
            dismiss()
        } else {
            showFragmentToast("时间间隔不能大于一年")
            setFilterChanged(false)
        }
    }

    private fun onCancelClick(view: View) {
        setFilterChanged(false)
        dismiss()
    }

    /**
     * performClick selects the start field right after its listener is set, so the dialog opens
     * with the start field highlighted and the wheel on the start date.
     */
    private fun bindInterval(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        startTime.text = dateInterval.startTime
        endTime.text = dateInterval.endTime

        startTime.setOnClickListener { onStartTimeClick(it) }
        startTime.performClick()
        endTime.setOnClickListener { onEndTimeClick(it) }

    }

    private fun onStartTimeClick(view: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
        startTimeLine.visibility = View.VISIBLE

        endTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        endTimeLine.visibility = View.INVISIBLE

        startSelected = true
        // Parses the field's text back into year, month and day so the wheel shows the date of the
        // field that was tapped.
        setPickerDate(DateInterval(year = DateUtils.getYear(startTime.text as String).toString(),
                month = DateUtils.getMonth(startTime.text as String).toString(),
                day = DateUtils.getDay(startTime.text as String).toString()))
    }

    private fun onEndTimeClick(view: View) {
        startTime.setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        startTimeLine.visibility = View.INVISIBLE

        endTime.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
        endTimeLine.visibility = View.VISIBLE

        this.startSelected = false
        setPickerDate(DateInterval(year = DateUtils.getYear(endTime.text as String).toString(),
                month = DateUtils.getMonth(endTime.text as String).toString(),
                day = DateUtils.getDay(endTime.text as String).toString()))
    }

    /**
     * The DateInterval parts are strings converted with toInt; a null part throws at the !! check.
     */
    private fun setPickerDate(dateInterval: DateInterval = DateUtils.getTodayDateParts()) {
        pickTime.setSelectedYear(dateInterval.year!!.toInt())
        pickTime.setSelectedMonth(dateInterval.month!!.toInt())
        pickTime.setSelectedDay(dateInterval.day!!.toInt())
    }


    fun getFilterChanged(): Boolean {
        return filterChanged
    }

    fun isStartSelected(): Boolean {
        return startSelected
    }

    fun setStartSelected(startSelected: Boolean) {
        this.startSelected = startSelected
    }

    /**
     * Returns the interval filled by initData; dates picked later on the wheel are not copied into
     * it.
     */
    fun getDateInterval(): DateInterval {
        return dateInterval
    }

    fun setDateInterval(dateInterval: DateInterval) {
        this.dateInterval = dateInterval
    }

    fun setFilterChanged(filterChanged: Boolean) {
        this.filterChanged = filterChanged
    }
}
