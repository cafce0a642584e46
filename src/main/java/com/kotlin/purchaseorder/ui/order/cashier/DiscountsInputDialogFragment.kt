/*
 * A bottom-anchored dialog that edits one discount in two linked forms: an amount, and a
 * percentage of the goods amount. The discount and goods values arrive in the argument bundle, and
 * initData copies them into the fields. initView then fills both inputs and installs the two text
 * watchers. Each watcher detaches the other field's watcher before rewriting that field, then
 * attaches a fresh one, so an edit never loops back. Submitting parses both fields and hands them
 * to the callback.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.ext.divideDoubles
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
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
import com.kotlin.purchaseorder.R
import java.math.BigDecimal

class DiscountsInputDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         *
         * @param discountsInputCallBack DiscountsInputCallBack?
         * @return DiscountsInputDialogFragment
         */
        fun newInstance(
            goodsAmount: Double,
            discountsMount: Double,
            discountsPrecentage: Double,
            discountsInputCallBack: DiscountsInputCallBack?
        ): DiscountsInputDialogFragment {
            // The callback is a plain field, not part of the bundle, so it is lost if the system
            // recreates the fragment; the three doubles survive in the arguments.
            return DiscountsInputDialogFragment().also {
                it.discountsInputCallBack = discountsInputCallBack
                val bundle = Bundle()
                bundle.putDouble("GOODSAMOUNT", goodsAmount)
                bundle.putDouble("DISCOUNTSMOUNT", discountsMount)
                bundle.putDouble("DISCOUNTSPRECENTAGE", discountsPrecentage)
                it.arguments = bundle
            }
        }
    }

    var discountsMount: Double = 0.0//折扣金额
    /**
     * Defaults to 100, meaning nothing is taken off, until initData overwrites it from the
     * arguments.
     */
    var discountsPrecentage: Double = 100.0//折扣百分比
    var goodsAmount: Double = 0.0//商品金额
    /**
     * Written only by updateDiscountFromPrecentage, where it holds the goods share kept at the
     * entered percentage.
     */
    var discountRate = 0.0
    var discountsInputCallBack: DiscountsInputCallBack? = null
    var securityKeyboard: SecurityKeyboard? = null
    var mountWatcher: TextWatcher? = null
    var precentageWatcher: TextWatcher? = null

    private lateinit var mSelectText: TextView
    private lateinit var discountsMountEd: SecurityEditText
    private lateinit var discountText: TextView
    private lateinit var discountsPrecentageEd: SecurityEditText
    private lateinit var precentageText: TextView
    private lateinit var mLayoutInput: LinearLayout
    private lateinit var mSubmit: Button
    private lateinit var mContanier: LinearLayout
    /**
     * The 365dp base height, plus the navigation bar height when KeyboardUtils reports that bar as
     * shown and a context is attached.
     */
    val height: Int
        get() {
            val mHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_365)
            val context = context
            return if (null != context && KeyboardUtils.isNavigationBarShown(context)) {
                mHeight + ImmersionBar.getNavigationBarHeight(
                    this
                )
            } else {
                mHeight
            }

        }

    /**
     * A key missing from the bundle reads as 0.0, so a missing percentage replaces the 100.0
     * default with 0.
     */
    override fun initData() {
        arguments?.let { discountsMount = it.getDouble("DISCOUNTSMOUNT") }
        arguments?.let { discountsPrecentage = it.getDouble("DISCOUNTSPRECENTAGE") }
        arguments?.let { goodsAmount = it.getDouble("GOODSAMOUNT") }
    }

    /**
     * Relies on the views bound in initViews. The text is set before the watchers are added, so
     * filling the fields does not trigger any recalculation.
     */
    override fun initView() {
        discountsMountEd.setEditDigitsFilter(true)
        // The percentage field gets the extra argument 3 in its digit filter; the amount field
        // uses the filter's default.
        discountsPrecentageEd.setEditDigitsFilter(true, 3)
        discountsMountEd.setSelectAllOnFocus(true)
        discountsPrecentageEd.setSelectAllOnFocus(true)
        discountsPrecentageEd.setText(discountsPrecentage.formatDouble())
        discountsMountEd.setText(discountsMount.formatDouble().toString())
        discountsMountEd.addTextChangedListener(createDiscountWatcher())
        discountsPrecentageEd.addTextChangedListener(createPrecentageWatcher())
        mSubmit.setOnClickListener { onSubmit(it) }
        updateKeyBoardView()
    }

    /**
     * With no callback nothing happens and the dialog stays open; blank or unparsable text is sent
     * as 0.
     */
    private fun onSubmit(view: View) {
        if (discountsInputCallBack != null) {
            discountsInputCallBack?.apply {
                onDiscountsConfirmed(
                    (discountsMountEd.text?.toString() ?: "0").parseDoubleOrZero(),
                    discountsPrecentageEd.text.toString().parseDoubleOrZero()
                )
            }
            dismiss()
        }
    }

    override fun initViews(view: View) {
        mSelectText = view.findViewById(R.id.selectText)
        discountsMountEd = view.findViewById(R.id.discountsMountEd)
        discountText = view.findViewById(R.id.discountText)
        discountsPrecentageEd = view.findViewById(R.id.discountsPrecentageEd)
        precentageText = view.findViewById(R.id.precentage)
        mLayoutInput = view.findViewById(R.id.layoutInput)
        mSubmit = view.findViewById(R.id.mSubmit)
        mContanier = view.findViewById(R.id.mContanier)
    }

    override fun onStart() {
        super.onStart()
        // mWindow is null-checked, so on a dialog without a window these layout settings are
        // skipped.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Waits for the container's first layout before building the keyboard, then removes its
     * listener so the keyboard is bound only once. Only the amount field is bound to it.
     */
    private fun updateKeyBoardView() {
        mContanier.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val companion = SecurityKeyboard.Companion
                    val keyboardConfig = KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
                    val securityKeyboard = SecurityKeyboard(mContanier, keyboardConfig)
                    securityKeyboard.bindEditText(discountsMountEd,
                        object : KeyPressListener {
                            override fun onKeyPress(
                                key: Int,
                                value: String?,
                                editText: SecurityEditText?
                            ) {
                                DateUtils.handleSecurityKeyPress(editText)
                            }
                        })
                    mContanier.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                }
            })
    }

    override fun setLayoutId(): Int {
        return R.layout.p_fragment_discounts_input_dialog
    }

    interface DiscountsInputCallBack {
        fun onDiscountsConfirmed(discountsMount: Double, discountsPrecentage: Double)
    }

    /**
     * Derives the percentage left to pay from the amount. With goods 300 and amount 100, (300 −
     * 100) / 300 is cut to 0.66, then times 100 gives 66.0. A goods amount of 0 gives 0 and avoids
     * the division.
     */
    private fun updateDiscountFromMount(s: Editable?) {
        val amountStr = s.toString()
        val formattedAmount = amountStr.formatDecimal(2)
        discountsMount = formattedAmount.parseDoubleOrZero()
        if (goodsAmount == 0.0) {
            discountsPrecentage = 0.0
        } else {
            val numerator = BigDecimal(goodsAmount.toString()).subtract(BigDecimal(discountsMount.toString()))
            // ROUND_DOWN at scale 2 truncates, so the percentage always lands on a whole number
            // and never rounds up.
            val rate = numerator.divide(BigDecimal(goodsAmount.toString()), 2, BigDecimal.ROUND_DOWN)
            discountsPrecentage = rate.multiply(BigDecimal(100)).toDouble()
        }
        // This setText would fire the percentage watcher, but the mount watcher detaches it just
        // before calling here.
        discountsPrecentageEd.setText(discountsPrecentage.formatDouble())
    }

    /**
     * The reverse path: the percentage times the goods amount, divided by 100 at two decimals, is
     * stored in discountRate. That value is subtracted from goodsAmount to give the amount. With
     * goods 200 and 85 percent, that is 170, leaving 30.
     */
    private fun updateDiscountFromPrecentage(s: Editable?) {
        val precentageStr = s.toString()
        val goodsAmountStr = goodsAmount.toString()
        val discountAmountStr = precentageStr.multiplyStrings(goodsAmountStr)
        // Falls back to 0.0 when the division yields null, which makes the amount equal the whole
        // goods amount.
        discountRate = discountAmountStr.divideDoubles("100", 2) ?: 0.0
        val discountAmount = goodsAmount.subtractDoubles(discountRate)
        val formattedDiscountAmount = discountAmount.toString().formatDecimal(2)
        discountsMount = formattedDiscountAmount.parseDoubleOrZero()
        // Keeps the percentage exactly as typed, not a recomputed value, so the field is not
        // rewritten while the user types.
        discountsPrecentage = s.toString().parseDoubleOrZero()
        discountsMountEd.setText(discountsMount.formatDouble())
    }

    private fun requestEditFocus(view: SecurityEditText?) {
        view?.isFocusable = true
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
    }

    /**
     * The condition lambda always returns true, so every change passes through. Each call replaces
     * mountWatcher, and the precentage watcher later uses that field to remove the current
     * instance.
     */
    private fun createDiscountWatcher(): TextWatcher {
        mountWatcher = object : ConditionTextWatcher(discountsMountEd, { _, _, _ -> true }) {
            override fun afterTextChanged(s: Editable?) {
                // Detaches the partner watcher before writing to its field; without this, the
                // write would trigger the partner, which would write back here endlessly.
                discountsPrecentageEd.removeTextChangedListener(precentageWatcher)
                updateDiscountFromMount(s)
                // Attaching a freshly created watcher also updates precentageWatcher, so the next
                // removal targets this new instance.
                discountsPrecentageEd.addTextChangedListener(createPrecentageWatcher())
                super.afterTextChanged(s)
            }
        }
        return mountWatcher!!
    }

    /**
     * The mirror of createDiscountWatcher, with the roles of the two fields swapped.
     */
    private fun createPrecentageWatcher(): TextWatcher {
        precentageWatcher = object : ConditionTextWatcher(discountsPrecentageEd, { _, _, _ -> true }) {
            override fun afterTextChanged(s: Editable?) {
                // Uses the latest mountWatcher reference, which every call to
                // createDiscountWatcher refreshes.
                discountsMountEd.removeTextChangedListener(mountWatcher)
                updateDiscountFromPrecentage(s)
                discountsMountEd.addTextChangedListener(createDiscountWatcher())
                super.afterTextChanged(s)
            }
        }
        return precentageWatcher!!
    }
}
