/*
 * Bottom-anchored dialog that lets the user pick one date and returns it as a formatted string.
 * newInstance stores the starting date in the arguments; initData copies it into date, and
 * initView presets the picker from it, styles the picker and wires the two buttons. initView reads
 * lateinit views, so initViews must have run first or access throws. Confirm reads the picker as
 * "yyyy-M-d", reformats it with DateUtils.DATE_PATTERN, reports it to dateChosenListener and
 * dismisses, while cancel only dismisses. onStart fixes the window to the bottom at full width and
 * getHeight's height.
 */
package com.kotlin.business.widget

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.business.R

class SingleTimePickerBottomFragment: BaseDialogFragment() {

    /**
     * When null, confirm still dismisses but reports nothing.
     */
    var dateChosenListener: DateChosenListener? = null
    private lateinit var cancelView: TextView
    private lateinit var confirmView: TextView
    private lateinit var pickTimeView: DatePickerView

    /**
     * Empty means no preset, so the picker keeps its own default selection.
     */
    var date: String = ""

    companion object {

        fun  newInstance(date: String): SingleTimePickerBottomFragment{
            val args = Bundle()
            args.putString("date", date)
            val fragment = SingleTimePickerBottomFragment()
            fragment.arguments = args
            return  fragment
        }
    }


    override fun setLayoutId(): Int =  R.layout.single_time_pick_bottom_dailog

    //解析参数
    override fun initData() {
        super.initData()
        val bundle = arguments
        bundle?.let {
            // A null bundle or missing key leaves date empty, which skips the preset in initView.
            date = it.getString("date") ?: ""
        }
    }

    override fun initImmersionBar() {

    }

    override fun initViews(view: View) {
        cancelView = view.findViewById(R.id.cencel)
        confirmView = view.findViewById(R.id.confirm)
        pickTimeView = view.findViewById(R.id.pick_time)
    }

    //初始化视图
    override fun initView() {
        super.initView()
        // Only a non-empty string is split into year, month and day, which become the picker's
        // initial selection.
        if (date.length > 0) {
            val dateInterval = DateInterval(
                year = DateUtils.getYear(date).toString(),
                month = DateUtils.getMonth(date).toString(),
                day = DateUtils.getDay(date).toString()
            )
            // The fields were just set from Int.toString(), so these non-null assertions and
            // conversions cannot fail here.
            pickTimeView.selectedYear = dateInterval.year!!.toInt()
            pickTimeView.selectedMonth = dateInterval.month!!.toInt()
            pickTimeView.selectedDay = dateInterval.day!!.toInt()
        }
        pickTimeView.apply {
            setTextSize(24f, true)
            labelTextSize = 20f
            setShowLabel(false)
            setSoundEffect(true)
            dividerColor = resources.getColor(R.color.theme_color_bg_up_pda_line)
            dividerHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_1)//设置分割线的高度
            normalItemTextColor = resources.getColor(R.color.theme_color_text_level_3_66)//非选中
            selectedItemTextColor = resources.getColor(R.color.theme_color_text_level_1_19)
            setLineSpacing(20f, true)
            isShowDivider = true
            // No-op listener; the selection is read only when confirm is tapped.
            setOnDateSelectedListener { _, _, _, _, _ -> }

        }
        cancelView.setOnClickListener {
            dismiss()
        }
        confirmView.setOnClickListener {
            // This local date shadows the property; the "yyyy-M-d" pattern accepts months and days
            // without zero padding.
            val date = DateUtils.parseDateWithPattern(pickTimeView.getSelectedDate(), "yyyy-M-d")
            dateChosenListener?.onDateChosen(DateUtils.formatDateStrict(date,DateUtils.DATE_PATTERN))
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each window setting is skipped when mWindow is null.
        mWindow.run {
            this?.setGravity(Gravity.BOTTOM)
        }
        mWindow.run {
            this?.setWindowAnimations(R.style.BottomAnimation)
        }
        mWindow.run {
            this?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,getHeight())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Height comes from the dp_264 dimension and is applied in onStart.
     */
    fun getHeight(): Int {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_264)
    }

    /**
     * Receives the confirmed date already formatted with DateUtils.DATE_PATTERN.
     */
    interface DateChosenListener {

        fun onDateChosen(dateStr: String)
    }
}
