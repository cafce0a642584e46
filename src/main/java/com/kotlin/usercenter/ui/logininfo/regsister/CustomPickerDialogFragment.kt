/*
 * Shows a bottom-anchored, three-column options picker in a dialog and reports the chosen
 * positions and items to a listener. Callers build it with create() and the chained with...
 * setters, which only store values in fields. initView later reads those fields to style the
 * picker, colour the two buttons, load the three lists from optionsBean and set the title. The OK
 * handler passes every selected position and item to the listener and dismisses, while the cancel
 * button only dismisses. onStart and onConfigurationChanged size the window to full width and a
 * fixed height.
 */
package com.kotlin.usercenter.ui.logininfo.regsister

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.usercenter.R
import com.kotlin.usercenter.widgets.CustomOptionsPickerView

import picker.OnOptionsSelectListener

class CustomPickerDialogFragment<T> : BaseDialogFragment() {
    /**
     * Source of the three column lists. withOptionsBean may replace it with null, in which case
     * setData receives null for every column.
     */
    var optionsBean: OptionsPickerViewModel<T>? = OptionsPickerViewModel()

    var listener: OnOptionsSelectListener<T>? = null

    var title: String? = null

    fun withListener(listener: OnOptionsSelectListener<T>): CustomPickerDialogFragment<T> {
        this.listener = listener
        return this
    }

    /**
     * Applied to both buttons only if it is set before initView runs; while it is null, the
     * layout's own colours stay.
     */
    var textColor: Int? = null
    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }


    fun withTitle(newTitle: String?): CustomPickerDialogFragment<T> {
        // A null argument keeps the current title rather than clearing it.
        newTitle?.let { title = newTitle }
        return this
    }

    private var pickerView: CustomOptionsPickerView<T>? = null
    private lateinit var layoutTop: RelativeLayout
    private lateinit var btnOk: TextView
    private lateinit var titleView: TextView
    private lateinit var btnCancel: TextView

    override fun initView() {
        super.initView()
        pickerView = mRootView?.findViewById(R.id.mOptionsPickerView)
        pickerView?.setLineSpacing(32f, true)
        pickerView?.setTextSize(16f, true)
        pickerView?.setResetSelectedPosition(true)
        pickerView?.setNormalItemTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
        pickerView?.setDividerPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_16), false)
        pickerView?.setSelectedItemTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
        pickerView?.setShowDivider(true)
        pickerView?.setCurved(true)
        pickerView?.setCurvedArcDirectionFactor(0.4f)
        pickerView?.setVisibleItems(5)
        pickerView?.setDividerColor(resources.getColor(R.color.theme_color_bg_up_pda_line))
        pickerView?.setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        val btnConfirm: TextView? = mRootView?.findViewById(R.id.btn_cancel)
        val btnOk: TextView? = mRootView?.findViewById(R.id.btn_ok)
        textColor?.let {
            btnOk?.setTextColor(it)
            btnConfirm?.setTextColor(it)
        }
        btnConfirm?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        btnOk?.setOnClickListener {
            // A null listener makes the tap only dismiss. The picker must exist here, since each
            // selected value is read through a non-null assertion.
            listener?.onOptionsSelect(
                pickerView!!.opt1SelectedPosition,
                pickerView!!.opt1SelectedData,
                pickerView!!.opt2SelectedPosition,
                pickerView!!.opt2SelectedData,
                pickerView!!.opt3SelectedPosition,
                pickerView!!.opt3SelectedData)
            dismissAllowingStateLoss()
        }
        pickerView!!.setOnOptionsSelectedListener { checkedId, checkedData, checkedId2, checkedData2, checkedId3, checkedData3 ->
        }
        // the OK button is only usable while the picker is idle
        pickerView!!.setOnPickerScrollStateChangedListener {
            btnOk?.isEnabled = it == 0
        }
        val options1 = optionsBean?.p3List
        val options2 = optionsBean?.c3List
        val options3 = optionsBean?.d3List
        // The lists go to the picker in column order: p3List, then c3List, then d3List.
        pickerView!!.setData(options1, options2, options3)
        // titleView is lateinit and assigned in initViews, so initViews must have run before this
        // point whenever a title was given.
        title?.let {
            titleView.text = title
        }
    }


    override fun initImmersionBar() {

    }

    override fun initViews(view: View) {
        btnCancel = view.findViewById(R.id.btn_cancel)
        titleView = view.findViewById(R.id.title)
        btnOk = view.findViewById(R.id.btn_ok)
        layoutTop = view.findViewById(R.id.layout_top)
        pickerView = view.findViewById(R.id.mOptionsPickerView)
    }

    override fun setLayoutId(): Int {
        return R.layout.dialog_city_picker
    }

    fun getHeight(): Int {
        // Reads the same dimension resource on every call, so the dialog height does not follow
        // the content or the orientation.
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_282)
    }

    override fun onStart() {
        super.onStart()
        // Pins the dialog to the bottom edge at full width, with the fixed height from getHeight.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getHeight())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Layout is reapplied after a configuration change so the width matches the new screen
        // again.
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getHeight())
    }

    companion object Factory {
        fun <T> create(): CustomPickerDialogFragment<T> {
            // Arguments are an empty Bundle; all configuration comes through the chained setters
            // instead.
            val bundle = Bundle()
            val fragment = CustomPickerDialogFragment<T>()
            fragment.arguments = bundle
            return fragment
        }
    }

    fun withOptionsBean(optionsBean: OptionsPickerViewModel<T>?): CustomPickerDialogFragment<T> {
        this.optionsBean = optionsBean
        return this
    }

}
