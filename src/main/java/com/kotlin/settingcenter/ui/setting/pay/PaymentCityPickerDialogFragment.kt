/*
 * Shows a bottom-sheet dialog with one wheel of options of type `T`. It is built with `create()`
 * and then set up through the chained `withListener`, `withViewModel` and `setTitle` calls.
 * `initView` styles the wheel, fills it from `viewModel?.p3List` and wires the buttons. OK reports
 * the first-column selection to `listener`, and both buttons dismiss the dialog. `onStart` and
 * `onConfigurationChanged` keep the window at full width and a fixed height at the bottom.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.widget.SingleOptionsPickerView
import picker.OnOptionsSelectListener

class PaymentCityPickerDialogFragment<T>() : BaseDialogFragment()
{
    companion object
    {

        // Sets an empty argument bundle; all options arrive later through the chained setters.
        fun <T> create(): PaymentCityPickerDialogFragment<T>
        {
            val args = Bundle();
            val fragment = PaymentCityPickerDialogFragment<T>()
            fragment.arguments = args;
            return fragment;
        }
    }

    /**
     * Assigned in both `initViews` and `initView`; the copy from `mRootView` in `initView` is the
     * one that gets styled and filled.
     */
    private var pickerView: SingleOptionsPickerView<T>? = null
    private lateinit var btnCancel: TextView
    private lateinit var title: TextView
    private lateinit var btnOk: TextView
    private lateinit var topLayout: RelativeLayout
    var listener: OnOptionsSelectListener<T>? = null

    /**
     * Starts as an empty model. It is read only once, by `initView`, so `withViewModel` has to run
     * before then for its data to appear.
     */
    var viewModel: OptionsPickerViewModel<T>? = OptionsPickerViewModel<T>()

    override fun setLayoutId(): Int
    {
        return R.layout.dialog_payment_city_picker;
    }

    fun withListener(listener: OnOptionsSelectListener<T>): PaymentCityPickerDialogFragment<T>
    {
        this.listener = listener;
        return this;
    }

    override fun initViews(view: View)
    {
        btnCancel = view.findViewById(R.id.btn_cancel);
        title = view.findViewById(R.id.title)
        btnOk = view.findViewById(R.id.btn_ok)
        topLayout = view.findViewById(R.id.layout_top)
        pickerView = view.findViewById(R.id.mOptionsPickerView);
    }

    override fun initImmersionBar()
    {
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    override fun onConfigurationChanged(newConfig: Configuration)
    {
        super.onConfigurationChanged(newConfig)
        // Full width; the fixed dp_282 height is applied again so the sheet keeps
        // its size after a configuration change.
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                           getHeight())
    }

    override fun onStart()
    {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                           getHeight())
    }

    /**
     * Fixed sheet height read from the `dp_282` dimension; used by both `onStart` and
     * `onConfigurationChanged`.
     */
    fun getHeight(): Int
    {
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_282)
    }

    fun withViewModel(optionBean: OptionsPickerViewModel<T>?): PaymentCityPickerDialogFragment<T>
    {
        this.viewModel=optionBean
        return this
    }


    /**
     * A null title leaves the current text. `title` is `lateinit` and set in `initViews`, so
     * calling this before the views exist throws.
     */
    fun setTitle(newTitle: String?): PaymentCityPickerDialogFragment<T>
    {
        newTitle?.let {
            title.text = it
        }
        return this
    }



    /**
     * Styles the wheel, then wires Cancel and OK, and loads the data last. OK is enabled or
     * disabled by the wheel's scroll state.
     */
    override fun initView()
    {
        super.initView()

        pickerView = mRootView?.findViewById(R.id.mOptionsPickerView);
        pickerView?.apply {
            setCenterTextSize(32f,
                              true)
            setItemTextSize(16f,
                            true)
            setNormalItemTextColor(this@PaymentCityPickerDialogFragment.resources.getColor(R.color.theme_color_text_level_3_66))
            setItemSpacing(DisplayUtils.getDimensionResPixels(R.dimen.dp_16),
                           false)
            setSelectedItemTextColor(this@PaymentCityPickerDialogFragment.resources.getColor(R.color.theme_color_text_level_1_19))
            setShowDivider(true)
            setCurved(true)
            setCurvedArcDirectionFactor(0.4f)
            // Five rows are visible at once, with the selected row in the middle.
            setVisibleItems(5)
            setDividerColor(this@PaymentCityPickerDialogFragment.resources.getColor(R.color.theme_color_bg_up_pda_line))
            setDividerHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_1))
        }

        val btnCancel=mRootView?.findViewById<TextView>(R.id.btn_cancel)
        val btnOk=mRootView?.findViewById<TextView>(R.id.btn_ok)

        btnCancel?.setOnClickListener{
            dismissAllowingStateLoss()
        }
        btnOk?.setOnClickListener{
            // Only the first column is reported. The second and third slots get position 0 and
            // null data.
            listener?.onOptionsSelect(pickerView!!.opt1SelectedPosition, pickerView!!.opt1SelectedData,0,null,0,null)
            dismissAllowingStateLoss()
        }

        val btnOk2=btnOk
        // Selection changes are not acted on; only the OK button reports a choice.
        pickerView!!.setOnOptionsSelectedListener { _, _, _, _, _, _ -> }
        // OK is only enabled while the picker is idle
        pickerView!!.setOnPickerScrollStateChangedListener{state: Int -> btnOk2?.isEnabled = state == 0 }
        // A null view model passes null here, so the wheel gets no data.
        pickerView!!.setData(viewModel?.p3List)
    }

}
