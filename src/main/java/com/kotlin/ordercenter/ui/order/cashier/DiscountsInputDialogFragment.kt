/*
 * Shows a bottom dialog with two linked fields for a goods discount, one for the amount taken off
 * and one for the percentage of the goods amount kept, and reports both through a callback on
 * submit. newInstance stores the inputs in the arguments Bundle and initData reads them back, so
 * the keys must match in both places. initView fills the fields and then attaches watchers. Each
 * watcher recalculates the other field and detaches that field's watcher while writing to it, so
 * the two never trigger each other in a loop.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.ext.divideDoubles
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.ConditionTextWatcher
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.KeyboardUtils
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.ordercenter.R
import java.math.BigDecimal

/**
 * 商品折扣输入
 */
class DiscountsInputDialogFragment : BaseDialogFragment() {

    /**
     * 折扣金额
     */
    var discountsMount: Double = 0.0

    /**
     * 折扣百分比
     */
    var discountsPrecentage: Double = 100.0//百分比默认100 即无折扣

    /**
     * 商品金额
     */
    var goodsAmount: Double = 0.0

    /**
     * 商品折扣后金额
     */
    var goodsDiscount: Double = 0.0

    /**
     * Set directly by newInstance rather than through the Bundle; while null, submit does nothing
     * and the dialog stays open.
     */
    var callback: OnDiscountsInputListener? = null

    /**
     * Hold the most recently created watcher of each field, so the other watcher can remove
     * exactly that instance before writing into its field.
     */
    var mountWatcher: TextWatcher? = null
    var precentageWatcher: TextWatcher? = null

    interface OnDiscountsInputListener {
        fun onDiscountsInput(discountsMount: Double, discountsPrecentage: Double)
    }

    private lateinit var selectText: TextView

    private lateinit var discountsMountEd: SecurityEditText

    private lateinit var discountLabel: TextView

    private lateinit var discountsPrecentageEd: SecurityEditText

    private lateinit var precentageLabel: TextView

    private lateinit var inputLayout: LinearLayout

    private lateinit var mSubmit: Button

    private lateinit var mContanier: LinearLayout


    override fun setLayoutId(): Int {
        return R.layout.fragment_discounts_input_dialog
    }

    /**
     * Reads both fields again instead of using the cached fields. It only reports values and
     * dismisses when a callback is present.
     */
    private fun onSubmitClick(view: View) {
        callback?.run {
            val mount = (discountsMountEd.text?.toString() ?: "0").parseDoubleOrZero()
            val precentage = discountsPrecentageEd.text.toString().parseDoubleOrZero()
            onDiscountsInput(mount, precentage)

            dismiss()
        }
    }

    /**
     * Bundle.getDouble gives 0.0 for a missing key. If arguments is null, the defaults remain,
     * including a percentage of 100.
     */
    override fun initData() {
        arguments?.apply {
            discountsMount = getDouble("DISCOUNTSMOUNT")
        }
        arguments?.apply {
            discountsPrecentage = getDouble("DISCOUNTSPRECENTAGE")
        }
        arguments?.apply {
            goodsAmount = getDouble("GOODSAMOUNT")
        }

    }

    /**
     * Both texts are set before any watcher is attached, so the initial values are shown without
     * triggering a recalculation.
     */
    override fun initView() {

        discountsMountEd.setEditDigitsFilter(true)

        discountsPrecentageEd.setEditDigitsFilter(true, 3)

        //全选

        discountsMountEd.setSelectAllOnFocus(true)
        discountsPrecentageEd.setSelectAllOnFocus(true)
        discountsPrecentageEd.setText(discountsPrecentage.formatDouble())
        discountsMountEd.setText(discountsMount.formatDouble().toString())

        // Each create call records its watcher in mountWatcher or precentageWatcher, which the
        // opposite watcher later removes.
        discountsMountEd.addTextChangedListener(createDiscountWatcher())

        discountsPrecentageEd.addTextChangedListener(createPrecentageWatcher())
        mSubmit.setOnClickListener(this::onSubmitClick)

        updateKeyBoardView()

    }

    /**
     * Takes the amount typed and derives the kept percentage as (goods - discount) / goods,
     * rounded down to two places and then times 100. For goods 80 and discount 15: 65 / 80 =
     * 0.8125, which rounds down to 0.81 and gives 81. If formatDecimal returns null, the previous
     * discountsMount is used.
     */
    private fun updatePrecentage(s: Editable?) {

        val formatMounted = s.toString().formatDecimal(2)

        (formatMounted)?.run {

            //更新折扣
            discountsMount = formatMounted.parseDoubleOrZero()

        }

        // A zero goods amount would make the division fail, so the percentage is set to 0 instead.
        if (goodsAmount == 0.0) {
            discountsPrecentage = 0.0
        } else {
            val goods = BigDecimal(goodsAmount.toString())
            val discount = BigDecimal(discountsMount.toString())
            //折后金额
            val result = goods.subtract(discount)
            //百分比
            val percent = result.divide(BigDecimal(goodsAmount.toString()), 2, BigDecimal.ROUND_DOWN)
            // Because the rounding happens before this multiplication, the percentage only ever
            // takes whole-number steps.
            val finalValue = percent.multiply(BigDecimal(100))

            discountsPrecentage = finalValue.toDouble()
        }

        // Runs while the percentage watcher is detached by the caller, so this write does not call
        // updateMount.
        discountsPrecentageEd.setText(discountsPrecentage.formatDouble())

    }

    /**
     * Reverses updatePrecentage: the kept value is percentage × goods / 100, and the discount is
     * goods minus that. For goods 80 and 81%: 64.8 kept, giving a discount of 15.2.
     */
    private fun updateMount(s: Editable?) {

        // A null result from divideDoubles falls back to 0.0.
        goodsDiscount = s.toString().multiplyStrings(goodsAmount.toString()).divideDoubles("100", 2) ?: 0.0

        val formatMounted = goodsAmount.subtractDoubles(goodsDiscount).toString().formatDecimal(2)

        formatMounted?.run {
            //更新折扣
            discountsMount = formatMounted.parseDoubleOrZero()

        }

        // Stores the typed percentage as entered; it is not re-rounded the way updatePrecentage
        // rounds it.
        discountsPrecentage = s.toString().parseDoubleOrZero()

        discountsMountEd.setText(discountsMount.formatDouble())

    }

    /**
     * The condition lambda always returns true, so the base ConditionTextWatcher is given an
     * always-true condition for this field.
     */
    private fun createDiscountWatcher(): TextWatcher {

        val watcher = object : ConditionTextWatcher(discountsMountEd, ({ condition, msg, content -> true })) {
            // Detaches the percentage watcher, rewrites the percentage, then attaches a fresh one,
            // which replaces precentageWatcher.
            override fun afterTextChanged(s: Editable?) {
                //先取消折扣输入监听
                discountsPrecentageEd.removeTextChangedListener(precentageWatcher)

                updatePrecentage(s)
                //重新添加百分比输入监听
                discountsPrecentageEd.addTextChangedListener(createPrecentageWatcher())
                super.afterTextChanged(s)
            }
        }
        mountWatcher = watcher
        return watcher

    }

    private fun createPrecentageWatcher(): TextWatcher {

        val watcher = object : ConditionTextWatcher(
            discountsPrecentageEd,
            ({ condition, msg, content ->
                true
            })
        ) {

            // Mirrors the amount watcher: the amount field is rewritten while mountWatcher is
            // detached, then a new amount watcher is attached.
            override fun afterTextChanged(s: Editable?) {
                discountsMountEd.removeTextChangedListener(mountWatcher)
                updateMount(s)
                discountsMountEd.addTextChangedListener(createDiscountWatcher())
                super.afterTextChanged(s)
            }
        }

        precentageWatcher = watcher
        return watcher

    }

    /**
     * Must run before initView, since every lateinit view used there is assigned here.
     */
    override fun initViews(view: View) {
        selectText = view.findViewById(R.id.selectText)

        discountsMountEd = view.findViewById(R.id.discountsMountEd)

        discountLabel = view.findViewById(R.id.discountText)

        discountsPrecentageEd = view.findViewById(R.id.discountsPrecentageEd)

        precentageLabel = view.findViewById(R.id.precentage)

        inputLayout = view.findViewById(R.id.layoutInput)

        mSubmit = view.findViewById(R.id.mSubmit)

        mContanier = view.findViewById(R.id.mContanier)
    }


    /**
     * Window settings are applied in onStart, after super.onStart, and only when mWindow is
     * non-null.
     */
    override fun onStart() {
        super.onStart()

        mWindow?.apply {

            setGravity(Gravity.BOTTOM)
            //设置弹出动画
            setWindowAnimations(R.style.BottomAnimation)
            //设置对话框大小
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        }

    }

    /**
     * Waits for the first layout of mContanier before building the keyboard there. The keyboard is
     * bound only to the amount field.
     */
    private fun updateKeyBoardView() {

        val viewTreeObserver = mContanier.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //根据选中的键盘操作
                val tag = SecurityKeyboard.Companion
                SecurityKeyboard(
                    mContanier, KeyboardConfig().setDefaultKeyboardType(
                        KeyboardType.NUMBER
                    )
                ).bindEditText(discountsMountEd, object : KeyPressListener {
                    override fun onKeyPress(keyCode: Int, mountEdit: String?, editText: SecurityEditText?) {
                        DateUtils.handleSecurityKeyPress(editText)
                    }
                })

                // Removing the listener inside the callback makes the keyboard get created once,
                // not on every later layout pass.
                mContanier.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }

        })

    }

    /**
     * Uses the dp_380 dimension, adding the navigation bar height when the bar is shown; without a
     * context, only the dimension is returned.
     */
    val height: Int
        get() {
            var dp_340 = DisplayUtils.getDimensionResPixels(R.dimen.dp_380)
            context?.run {
                if (KeyboardUtils.isNavigationBarShown(this)) {
                    dp_340 += ImmersionBar.getNavigationBarHeight(this@DiscountsInputDialogFragment)
                }
            }
            return dp_340
        }

    companion object {

        /**
         * Argument order here is goods amount, discount amount, then percentage; the Bundle keys
         * must match those read in initData.
         */
        fun newInstance(
            goodsAmount: Double,
            discountsMount: Double,
            discountsPrecentage: Double,
            discountsInputCallBack: OnDiscountsInputListener?
        ): DiscountsInputDialogFragment {

            val business = Bundle()

            //商品金额
            business.putDouble("GOODSAMOUNT", goodsAmount)

            //原折扣金额
            business.putDouble("DISCOUNTSMOUNT",discountsMount)

            //百分比
            business.putDouble("DISCOUNTSPRECENTAGE", discountsPrecentage)

            val discountsInputDialogFragment = DiscountsInputDialogFragment()

            discountsInputDialogFragment.callback = discountsInputCallBack

            discountsInputDialogFragment.arguments = business

            return discountsInputDialogFragment
        }
    }

}
