/*
 * A bottom-sheet dialog for picking a start and end date that filter a client list, kept as
 * createAtMin and createAtMax on a ClientListReq. initData reads the request from the arguments
 * and syncs it with dateInterval, so it must run before initView shows that interval. initView
 * then simulates a tap on the start label, so the picker opens on the start date. The
 * startSelected flag decides which end of the range each picker change writes. Confirm checks
 * order and a span of at most one year, then sets filterChanged; onDestroy posts a
 * ClientFilterEvent on the Bus only when that flag is true.
 */
package com.kotlin.clientcenter.ui.client.home.dialog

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
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.bus.ClientFilterEvent
import com.kotlin.elritor.data.protocol.client.ClientListReq
import java.util.Date

class PickerTimeBottomDialogFragment : BaseDialogFragment() {

    override fun initImmersionBar() {}

    override fun setLayoutId(): Int {
        return R.layout.c_picker_time_bottom_dailog
    }

    private lateinit var cancel: TextView
    private lateinit var confirm: TextView
    private lateinit var startTime: TextView
    private lateinit var startTimeLine: View
    private lateinit var endTime: TextView
    private lateinit var endTimeLine: View
    private lateinit var datePicker: DatePickerView
    /**
     * Read by onDestroy to decide whether to publish the request; cancel and any failed confirm
     * check reset it to false, so only a passing confirm leaves it true.
     */
    var filterChanged: Boolean = false
    /**
     * True while the start label is active; onDateSelected reads it to choose between createAtMin
     * and createAtMax.
     */
    var startSelected: Boolean = true
    private var clientRequest = ClientListReq()
    /**
     * Starts as today's date parts; initData overwrites its start and end strings, and the picker
     * never writes back to it.
     */
    var dateInterval = DateUtils.getTodayDateParts()

    override fun initViews(view: View) {
        cancel = view.findViewById(R.id.cencel)
        confirm = view.findViewById(R.id.confirm)
        startTime = view.findViewById(R.id.start_time)
        startTimeLine = view.findViewById(R.id.start_time_line)
        endTime = view.findViewById(R.id.end_time)
        endTimeLine = view.findViewById(R.id.end_time_line)
        datePicker = view.findViewById(R.id.pick_time)
    }

    override fun initData() {
        super.initData()
        arguments?.let {
            // If arguments is null this block is skipped, so the request stays a fresh
            // ClientListReq and dateInterval keeps today's values.
            clientRequest = it.getSerializable("ClientListReq") as ClientListReq
            // Both bounds must be set to be reused. If either is null, both are overwritten with
            // the same dateInterval.getTime() value, so the range opens as a single day.
            if (clientRequest.createAtMin != null && clientRequest.createAtMax != null) {
                dateInterval.startTime = clientRequest.createAtMin
                dateInterval.endTime = clientRequest.createAtMax
            } else {
                clientRequest.createAtMin = dateInterval.getTime()
                clientRequest.createAtMax = dateInterval.getTime()
                dateInterval.startTime = clientRequest.createAtMin
                dateInterval.endTime = clientRequest.createAtMax
            }
        }
    }

    companion object {
        fun newInstance(mRequest: ClientListReq): PickerTimeBottomDialogFragment {
            val args = Bundle()
            val fragment = PickerTimeBottomDialogFragment()
            args.putSerializable("ClientListReq", mRequest)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        super.initView()
        setupPicker()
        showDateInterval(dateInterval)
        setupButtons()
    }

    private fun onCancelClick(view: View) {
        filterChanged = false
        dismiss()
    }

    private fun showDateInterval(dateInterval: DateInterval) {
        with(startTime) {
            text = dateInterval.startTime
            setOnClickListener {
                onStartTimeClick(it)
            }
            // Must follow setOnClickListener: the synthetic click runs onStartTimeClick, which
            // highlights the start label and moves the picker to the start date as the dialog
            // opens.
            performClick()
        }
        with(endTime) {
            text = dateInterval.endTime
            setOnClickListener {
                onEndTimeClick(it)
            }
        }
    }

    private fun onStartTimeClick(view: View) {
        with(startTime) {
            setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        }
        with(startTimeLine) {
            visibility = View.VISIBLE
        }
        with(endTime) {
            setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        }
        with(endTimeLine) {
            visibility = View.INVISIBLE
        }
        // Routes later picker changes into createAtMin until the end label is tapped.
        startSelected = true
        // The shown text is split by DateUtils into year, month and day for the picker.
        val text = startTime.text as String
        applyIntervalToPicker(DateInterval(year = DateUtils.getYear(text).toString(), month = DateUtils.getMonth(text).toString(), day = DateUtils.getDay(text).toString()))
    }


    private fun onEndTimeClick(view: View) {
        with(startTime) {
            setTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        }
        with(startTimeLine) {
            visibility = View.INVISIBLE
        }
        with(endTime) {
            setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        }
        with(endTimeLine) {
            visibility = View.VISIBLE
        }
        // Routes later picker changes into createAtMax.
        startSelected = false
        val text = endTime.text as String
        applyIntervalToPicker(DateInterval(year = DateUtils.getYear(text).toString(), month = DateUtils.getMonth(text).toString(), day = DateUtils.getDay(text).toString()))
    }

    /**
     * Needs non-null numeric year, month and day. Both callers build them from DateUtils
     * integers.
     */
    private fun applyIntervalToPicker(dateInterval: DateInterval) {
        datePicker.setSelectedYear(dateInterval.year!!.toInt())
        datePicker.setSelectedMonth(dateInterval.month!!.toInt())
        datePicker.setSelectedDay(dateInterval.day!!.toInt())
    }

    private fun setupPicker() {
        with(datePicker) {
            setTextSize(24f, true)
            setLabelTextSize(20f)
            setShowLabel(false)
            setSoundEffect(true)
            setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
            setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
            setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
            setSelectedTextSize(20f, true)
            setShowDivider(true)

            // Each picker selection goes through onDateSelected, which keeps the active label and
            // the request in step.
            setOnDateSelectedListener { view, year, month, day, date ->
                onDateSelected(view, year, month, day, date)
            }
        }
    }

    /**
     * The label and the request field get the same formatted string, so confirm validates exactly
     * what the user sees.
     */
    private fun onDateSelected(view: BaseDatePickerView?, year: Int, month: Int, day: Int, date: Date?) {
        if (startSelected) {
            startTime.text = DateUtils.formatDateParts(year, month, day)
            clientRequest.createAtMin = startTime.text.toString()
        } else {
            endTime.text = DateUtils.formatDateParts(year, month, day)
            clientRequest.createAtMax = endTime.text.toString()
        }
    }

    private fun setupButtons() {
        confirm.setOnClickListener { onConfirmClick(it) }
        cancel.setOnClickListener { onCancelClick(it) }
    }

    private fun onConfirmClick(view: View) {
        val startTime = clientRequest.createAtMin!!
        val endTime = clientRequest.createAtMax!!
        // Compares the two date strings as text, not as dates. A start after the end shows a toast
        // and returns with the dialog still open.
        if (startTime.compareTo(endTime) > 0) {
            filterChanged = false
            showFragmentToast("开始时间不能大于结束时间")
            return
        }

        // The span in years is returned as a string; parseDoubleOrZero turns unreadable text into
        // 0, which passes the check below.
        val years = DateUtils.formatYearsBetween(DateUtils.parseDateWithPattern(clientRequest.createAtMin), DateUtils.parseDateWithPattern(clientRequest.createAtMax))!!
        // Accepts spans up to one year: "0.5" or "1" dismisses with filterChanged true, while
        // "1.2" shows a toast and keeps the dialog open.
        if (years.parseDoubleOrZero() <= 1) {
            filterChanged = true
            dismiss()
        } else {
            showFragmentToast("时间间隔不能大于一年")
            filterChanged = false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //屏幕横竖屏改变时，需要重新设置 Dialog 的布局宽高
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
    }

    /**
     * Any dismissal path reaches here, including back or an outside tap. Those leave filterChanged
     * at its last value, so publishing depends only on the last button result.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (filterChanged) {
            Bus.post(ClientFilterEvent(clientRequest, "PickerTimeBottomDialogFragment"))
        }
    }

    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)             //设置对话框在底部
        mWindow?.setWindowAnimations(R.style.BottomAnimation)    //设置动画
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())     //设置宽高
    }

    /**
     * A fixed height from R.dimen.dp_264, applied both in onStart and after configuration changes.
     */
    fun getHeight(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_264)
    }
}
