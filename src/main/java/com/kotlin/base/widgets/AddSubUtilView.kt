/*
 * A quantity stepper with minus and plus icons around a numeric field, which is an editable
 * EditText or a clickable TextView depending on contentIsEdit. Icon presses in onClick move
 * currentValue by step, keeping it between buyMin and the smaller of buyMax and inventory. The new
 * value goes to the field through setDisplayText, and either OnChangeValueListener or, at a bound,
 * OnWarnListener is told. Typed text goes through the watcher from createTextWatcher, whose
 * onTextChanged runs updateButtonState to adopt the number. Views sharing an addSubViewGroupId
 * record each position's sign in the companion's static groupMap, so their signs can be compared.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.removeDecimalWatcher
import com.kotlin.base.ext.setQuantityInput
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.subtractDoubles
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.ext.stringToPlainString

/**
 * The view is its own click listener for both icons and, in display mode, for tv_input. Children
 * are inflated only when attrs is non-null, so a view built in code without attributes has no
 * icons or inputs.
 */
class AddSubUtilView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var etEditInput: EditText? = null
    private var tvInput: TextView? = null
    private var minusIcon: ImageView? = null
    private var plusIcon: ImageView? = null
    private var number = 0.0
    /**
     * The stepper's numeric state. Clicks, setCurrentNumber and updateButtonState change it, and
     * listeners receive it.
     */
    private var currentValue = 0.0
    /**
     * Points at etEditInput or tvInput, whichever is active. All reads and writes of the shown
     * number go through it.
     */
    private var currentInput: TextView? = null
    private var step = 1
    private var position: Int = 0
    /**
     * The default bounds are plus and minus MAX_NUMBER. Every upper check uses minOf(buyMax,
     * inventory).
     */
    private var buyMax = MAX_NUMBER
    private var buyMin = -MAX_NUMBER
    private var inventory = MAX_NUMBER
    /**
     * While this is null, updateButtonState never dims or disables the plus icon.
     */
    private var availableStock: Double? = null
    /**
     * Holds the last watcher built by createTextWatcher, so updateInputViews can detach it before
     * attaching a new one.
     */
    private var textWatcher: TextWatcher? = null
    private var canInputMinus = true
    private var canAddSubOperate = true
    private var hasAuthorization = true
    /**
     * Only true makes the input focusable. Both null and false make it unfocusable.
     */
    private var editable: Boolean? = true
    private var contentIsEdit = true
    /**
     * A value of -1, or any value that is not positive, leaves the layout's own icon width.
     * contentWidth works the same way.
     */
    private var imageWidth = -1
    private var contentWidth = -1
    private var contentTextSize: Int? = null
    private var contentTextColor: Int? = null
    private var leftResources: Drawable? = null
    private var rightResources: Drawable? = null
    private var onWarnListener: OnWarnListener? = null
    private var onChangeValueListener: OnChangeValueListener? = null
    private var interceptListener: OnInterceptListener? = null
    private var onAuthorizationListener: OnAuthorizationListener? = null
    private var customCheckListener: OnCustomCheckListener? = null
    /**
     * While this is true, plus and minus presses are dropped without any callback.
     */
    private var addingCart: Boolean = false
    private var addSubViewGroupId: String? = null
    private var needCheckPositiveNegativeSame = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AddSubUtilView)
        // initView reads imageWidth, contentWidth, the colour, the size and the drawables, so it
        // must run after they are read here.
        attrs?.apply {
            editable = a.getBoolean(R.styleable.AddSubUtilView_editable, true)
            contentIsEdit = a.getBoolean(R.styleable.AddSubUtilView_contentIsEdit, true)
            canAddSubOperate = a.getBoolean(R.styleable.AddSubUtilView_canAddSubOperate, true)
            imageWidth =
                a.getDimensionPixelSize(R.styleable.AddSubUtilView_ImageWidth, -1)
            contentWidth = a
                .getDimensionPixelSize(R.styleable.AddSubUtilView_contentWidth, -1)
            contentTextSize = a
                .getDimensionPixelSize(R.styleable.AddSubUtilView_contentTextSize, -1)
            contentTextColor = a
                .getColor(R.styleable.AddSubUtilView_contentTextColor, Color.BLACK)
            leftResources = a
                .getDrawable(R.styleable.AddSubUtilView_leftResources)
            rightResources = a
                .getDrawable(R.styleable.AddSubUtilView_rightResources)
            addSubViewGroupId = a
                .getString(R.styleable.AddSubUtilView_addSubViewGroupId)
            initView(context)
        }
        // The typed array is recycled only after the last read and after initView.
        a.recycle()
        // The group sign check is on after construction. withNeedCheck or the setter turns it off.
        needCheckPositiveNegativeSame = true
    }
    fun getMExtTextWatcher() = textWatcher
    /**
     * Only replaces the stored reference and does not attach the watcher. The next
     * updateInputViews removes whatever is stored.
     */
    fun setMExtTextWatcher(mExtTextWatcher: TextWatcher?) {
        this.textWatcher = mExtTextWatcher
    }

    protected fun getMOnCustomCheckLegalNumLinster() = customCheckListener
    protected fun setMOnCustomCheckLegalNumLinster(mOnCustomCheckLegalNumLinster: OnCustomCheckListener?) {
        this.customCheckListener = mOnCustomCheckLegalNumLinster
    }

    fun getImageWidth() = imageWidth
    /**
     * These size, colour and drawable setters only store values. initView applies them once during
     * construction, so later calls do not restyle views that are already inflated.
     */
    fun setImageWidth(imageWidth: Int) {
        this.imageWidth = imageWidth
    }

    fun getContentWidth() = contentWidth
    fun setContentWidth(contentWidth: Int) {
        this.contentWidth = contentWidth
    }

    fun getContentTextSize() = contentTextSize
    fun setContentTextSize(contentTextSize: Int?) {
        this.contentTextSize = contentTextSize
    }

    fun getContentTextColor() = contentTextColor
    fun setContentTextColor(contentTextColor: Int?) {
        this.contentTextColor = contentTextColor
    }

    fun getLeftResources() = leftResources
    fun setLeftResources(leftResources: Drawable?) {
        this.leftResources = leftResources
    }

    fun getRightResources() = rightResources
    fun setRightResources(rightResources: Drawable?) {
        this.rightResources = rightResources
    }

    fun getAddSubViewGroupId() = addSubViewGroupId
    fun setAddSubViewGroupId(addSubViewGroupId: String?) {
        this.addSubViewGroupId = addSubViewGroupId
    }

    fun getNeedCheckPositiveNegativeSame() = needCheckPositiveNegativeSame
    fun setNeedCheckPositiveNegativeSame(needCheckPositiveNegativeSame: Boolean) {
        this.needCheckPositiveNegativeSame = needCheckPositiveNegativeSame
    }

    /**
     * A null argument clears the text and leaves currentValue unchanged. Otherwise the value is
     * clamped. Example: with buyMin 0, buyMax 10 and inventory 5, passing 8 shows 5 and passing -2
     * shows 0. Writing the text also fires the attached watcher.
     */
    fun setCurrentNumber(currentNumber: Double?): AddSubUtilView {
        if (currentNumber == null) {
            setDisplayText("")
        } else {
            // The lower bound is tested first, so if buyMin exceeds minOf(buyMax, inventory),
            // buyMin wins.
            currentValue = if (currentNumber < buyMin) {
                buyMin
            } else {
                minOf(buyMax, inventory, currentNumber)
            }
            setDisplayText(currentValue.doubleToPlainString())
        }
        return this
    }


    fun getContentIsEdit() = contentIsEdit
    /**
     * Only stores the flag and does not swap the visible view. withContentConfig(contentIsEdit =
     * ...) performs the swap.
     */
    fun setContentIsEdit(contentIsEdit: Boolean) {
        this.contentIsEdit = contentIsEdit
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.add_sub_layout, this)
        plusIcon = findViewById(R.id.ic_plus)
        minusIcon = findViewById(R.id.ic_minus)
        // allowOverride true makes syncText skip copying text during first setup.
        updateInputViews(contentIsEdit, true)
        plusIcon?.setOnClickListener(this)
        minusIcon?.setOnClickListener(this)
        contentTextColor?.let { getEtInput()?.setTextColor(it) }
        if (imageWidth > 0) {
            // Both icons get the same width and match the parent's height.
            val layoutParams = LayoutParams(imageWidth, LayoutParams.MATCH_PARENT)
            plusIcon?.layoutParams = layoutParams
            minusIcon?.layoutParams = layoutParams
        }
        if (contentWidth > 0) {
            val layoutParams = LayoutParams(contentWidth, LayoutParams.MATCH_PARENT)
            currentInput?.layoutParams = layoutParams
            currentInput?.layoutParams = layoutParams
        }
        contentTextColor?.let { if (it > 0) currentInput?.setTextColor(it) }
        // getDimensionPixelSize returned pixels, so the size is applied with COMPLEX_UNIT_PX.
        contentTextSize?.let { if (it > 0) currentInput?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
        leftResources?.let { minusIcon?.setImageDrawable(it) }
        rightResources?.let { plusIcon?.setImageDrawable(it) }
    }


    fun getCanInputMinus() = canInputMinus
    fun setCanInputMinus(canInputMinus: Boolean) {
        this.canInputMinus = canInputMinus
    }

    fun getInventory() = inventory

    fun getPosition() = position


    fun getBuyMax() = buyMax

    fun getCanAddSubOperate() = canAddSubOperate
    fun setCanAddSubOperate(canAddSubOperate: Boolean) {
        this.canAddSubOperate = canAddSubOperate
    }

    fun getHasAuthorization() = hasAuthorization
    fun setHasAuthorization(hasAuthorization: Boolean) {
        this.hasAuthorization = hasAuthorization
    }

    /**
     * Always the EditText, whatever the mode. getEtInput returns the active view instead, which
     * may be a plain TextView.
     */
    fun getEt_input() = etEditInput
    fun setEt_input(et_input: EditText?) {
        this.etEditInput = et_input
    }

    fun getTv_input() = tvInput
    fun setTv_input(tv_input: TextView?) {
        this.tvInput = tv_input
    }

    fun getEtInput() = currentInput
    fun setEtInput(etInput: TextView?) {
        this.currentInput = etInput
    }

    fun getEditable() = editable
    fun setEditable(editable: Boolean?) {
        this.editable = editable
    }

    private fun moveCursorToEnd() {
        val editText = this.currentInput
        if (editText is EditText) {
            // Only acts when the active view is an EditText. It places the cursor after the last
            // character.
            editText.setSelection(editText.text.toString().length)
        }
    }

    /**
     * Looks up both input views again on each call, shows one, hides the other and makes
     * currentInput point at the shown one.
     */
    private fun updateInputViews(isEdit: Boolean = contentIsEdit, allowOverride: Boolean = false) {
        etEditInput = findViewById(R.id.et_input)
        tvInput = findViewById(R.id.tv_input)
        etEditInput?.setVisibleOrGone(isEdit)
        tvInput?.setVisibleOrGone(!isEdit)

        if (isEdit) {
            currentInput = etEditInput
        } else {
            currentInput = tvInput
            // In display mode a tap on the text reaches onClick, which reports it as
            // onDisabledClick.
            currentInput?.setOnClickListener(this)
        }

        setCanEditable(editable)

        // The old watcher is removed from both views before a new one is added to the active view,
        // so a mode switch leaves one watcher from this class attached.
        etEditInput?.removeTextChangedListener(textWatcher)
        tvInput?.removeTextChangedListener(textWatcher)
        currentInput?.addTextChangedListener(createTextWatcher())

        // syncText runs before contentIsEdit is updated because it uses the old mode to pick the
        // source view.
        syncText(etEditInput, tvInput, allowOverride)
        this.contentIsEdit = isEdit
    }

    /**
     * Copies text from the view of the previous mode into the active one. Example: switching from
     * edit to display reads the EditText while contentIsEdit is still true and writes the text
     * into the TextView.
     */
    private fun syncText(etInput: EditText?, tvInput: TextView?, allowOverride: Boolean = false) {
        if (allowOverride) {
            return
        }
        val sourceText = if (contentIsEdit) {
            etInput?.text?.toString()
        } else {
            tvInput?.text?.toString()
        }

        // This write fires the newly attached watcher, so currentValue follows the carried-over
        // text.
        sourceText?.let { getEtInput()?.text = it }
    }

    private fun createTextWatcher(): TextWatcher {
        // The lambda passed to ConditionTextWatcher yields the sign agreement AND isInRange AND
        // the custom check. A missing customCheckListener counts as passing because the elvis
        // binds before &&.
        return object : ConditionTextWatcher(currentInput!!, { _, text, _ ->
            var isNumberAllow = true
            val currentTyped = text.toString()
            val currentParsed = currentTyped.toDoubleOrZeroLegacy()
            /**
             * The sign check applies only when the flag is on, a group id is set and the group
             * already holds more than one position. It compares the signs stored in groupMap.
             */
            if (needCheckPositiveNegativeSame && addSubViewGroupId != null) {
                val hasGroup = getGroup(addSubViewGroupId!!)
                if (hasGroup?.size ?: 0 > 1) {
                    isNumberAllow = isConsistent(addSubViewGroupId!!, position)
                }
            }
            isNumberAllow && isInRange(currentParsed) && customCheckListener?.checkLegal(
                currentTyped.toDoubleOrZeroLegacy()
            ) ?: true
        }) {
            override fun afterTextChanged(s: Editable?) {
                // Android calls onTextChanged before afterTextChanged, so currentValue has already
                // been updated by updateButtonState when it is reported here.
                onChangeValueListener?.onValueChanged(currentValue, position)
                // Records this position's sign. Empty or zero text stores null, which isConsistent
                // treats as agreeing with any sign.
                addSubViewGroupId?.let { putValue(it, position, parseSign(s?.toString())) }
                super.afterTextChanged(s)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                updateButtonState()
            }
        }.also {
            // Stored so the next updateInputViews can detach it.
            this.textWatcher = it
        }
    }

    private fun setCanEditable(Editable: Boolean?) {
        if (Editable == true) {
            currentInput?.isFocusable = true
        } else {
            currentInput?.isFocusable = false
        }
    }

    // true for a negative entry, false for a non-zero positive one, null otherwise
    private fun parseSign(inputValue: String?) : Boolean? {
        return when {
            // The prefix is tested before the value, so "-0" counts as negative.
            !inputValue.isNullOrEmpty() && inputValue.startsWith("-") -> true
            !inputValue.isNullOrEmpty() && inputValue.toDoubleOrZeroLegacy() != 0.0 -> false
            else -> null
        }
    }

    private fun applyInputFormat(sign: Boolean = true, decimalDigits: Int = 0, quantityIntegerDigits: Int = 6) {
        // Returns early when there is no active input. Otherwise removeDecimalWatcher runs before
        // setQuantityInput with the sign flag, the decimal digits and the integer digits.
        val target = this.currentInput ?: return
        target.removeDecimalWatcher()
        target.setQuantityInput(sign, decimalDigits, quantityIntegerDigits)
    }

    fun clearContent(): AddSubUtilView {
        // The shown text is not touched. Only removeDecimalWatcher is called on both input views.
        etEditInput?.removeDecimalWatcher()
        tvInput?.removeDecimalWatcher()
        return this
    }

    fun setInputTextColor(color: Int) {
        etEditInput?.setTextColor(color)
        tvInput?.setTextColor(color)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ic_plus) {
            // Both icons pass the same gates in order: authorization, which notifies, then the
            // interceptor and addingCart, which drop the press silently, then canAddSubOperate.
            if (!hasAuthorization) {
                onAuthorizationListener?.onUnauthorized()
                return
            }
            if (interceptListener?.shouldIntercept() == true) {
                return
            }
            if (addingCart) {
                return
            }
            if (canAddSubOperate) {
                // Example: value 9, step 1, buyMax 10, inventory 20 gives 10, which is allowed.
                // The next press gives 11, above 10, and because inventory is not below buyMax the
                // warning is onMaxReached.
                if (currentValue.addDoubles(step.toDouble())!! <= minOf(buyMax, inventory)) {
                    currentValue = currentValue.addDoubles(step.toDouble())!!
                    setDisplayText(currentValue.doubleToPlainString())
                    moveCursorToEnd()
                    onChangeValueListener?.onPlus(position, getEtInput(), currentValue)
                } else {
                    // The warning names the tighter bound. When inventory and buyMax are equal,
                    // the max is reported.
                    if (inventory < buyMax) {
                        notifyInventoryReached()
                    } else {
                        notifyMaxReached()
                    }
                }
            } else {
                // With operation disabled, presses become onDisabledClick and the value stays the
                // same.
                onChangeValueListener?.onDisabledClick(position, getEtInput())
            }
        } else if (v.id == R.id.ic_minus) {
            if (!hasAuthorization) {
                onAuthorizationListener?.onUnauthorized()
                return
            }
            if (interceptListener?.shouldIntercept() == true) {
                return
            }
            if (addingCart) {
                return
            }
            if (canAddSubOperate) {
                // Blocks only a press that would go below zero, and sends no warning. Example:
                // value 0.5 and step 1 would give -0.5, so nothing happens.
                if (!canInputMinus && (currentValue - step < 0)) {
                    return
                }
                // The test is inclusive. With buyMin 0, step 1 and currentValue 1, the press moves
                // the value to 0.
                if (currentValue - step >= buyMin) {
                    currentValue = currentValue.subtractDoubles(step.toDouble())!!
                    setDisplayText(currentValue.doubleToPlainString())
                    moveCursorToEnd()
                    onChangeValueListener?.onMinus(position, getEtInput(), currentValue)
                } else {
                    notifyMinReached()
                }
            } else {
                onChangeValueListener?.onDisabledClick(position, getEtInput())
            }
        } else if (v.id == R.id.et_input) {
            if (contentIsEdit) {
                moveCursorToEnd()
            }
        } else if (v.id == R.id.tv_input) {
            // This branch only fires in display mode, because updateInputViews registers the
            // listener on tv_input only then.
            if (!contentIsEdit) {
                onChangeValueListener?.onDisabledClick(position, getEtInput())
            }
        }
    }

    /**
     * Text passes through stringToPlainString, so what is shown may differ from num.
     */
    protected fun setDisplayText(num: String): AddSubUtilView {
        // Setting the text fires the active watcher, so updateButtonState re-reads the shown
        // number.
        currentInput?.text = num.stringToPlainString()
        return this
    }

    fun withAddingCart(isAddCartIng: Boolean? = false): AddSubUtilView {
        // Null counts as false. The flag is the same one set by setAddCartIng.
        this.addingCart = isAddCartIng ?: false
        return this
    }

    fun withNeedCheck(needCheck: Boolean): AddSubUtilView {
        this.needCheckPositiveNegativeSame = needCheck
        return this
    }

    fun withInventory(inventory: Double): AddSubUtilView {
        // Only stores the limit. The shown text and currentValue are checked against it at the
        // next setCurrentNumber, press or edit.
        this.inventory = inventory
        return this
    }

    fun withPosition(position: Int): AddSubUtilView {
        this.position = position
        return this
    }

    fun withStep(step: Int): AddSubUtilView {
        this.step = step
        return this
    }

    fun withAddSubViewGroupId(addSubViewGroupId: String): AddSubUtilView {
        this.addSubViewGroupId = addSubViewGroupId
        return this
    }

    fun withSelectAllOnFocus(isListSelect: Boolean = false): AddSubUtilView {
        etEditInput?.setSelectAllOnFocus(isListSelect)
        tvInput?.setSelectAllOnFocus(isListSelect)
        return this
    }

    fun withBuyMin(buyMin: Double): AddSubUtilView {
        this.buyMin = buyMin
        return this
    }

    fun withHasAuthorization(hasAuthorization: Boolean): AddSubUtilView {
        this.hasAuthorization = hasAuthorization
        return this
    }

    fun withOnAuthorizationListener(listener: OnAuthorizationListener?): AddSubUtilView {
        this.onAuthorizationListener = listener
        return this
    }

    fun withCanAddSubOperate(canAddSubOperate: Boolean): AddSubUtilView {
        this.canAddSubOperate = canAddSubOperate
        return this
    }

    fun withCanInputMinus(canInputMinus: Boolean): AddSubUtilView {
        this.canInputMinus = canInputMinus
        return this
    }

    /**
     * The view is swapped first so the input format lands on the new active input. A null
     * decimalSigns keeps the current format, and a null listener keeps the previous custom check.
     */
    fun withContentConfig(
        decimalSigns: Int? = null,
        contentIsEdit: Boolean? = null,
        integerSigns: Boolean = true,
        maxIntegerLength: Int = 6,
        customCheckLegalNumListener: OnCustomCheckListener? = null
    ): AddSubUtilView {
        if (contentIsEdit != null) {
            // allowOverride false lets syncText carry the existing text into the newly shown view.
            updateInputViews(contentIsEdit, false)
        }
        if (decimalSigns != null) {
            // integerSigns is passed on as applyInputFormat's sign argument.
            applyInputFormat(integerSigns, decimalSigns, maxIntegerLength)
        }
        customCheckLegalNumListener?.let {
            this.customCheckListener = it
        }
        return this
    }

    fun withBuyMax(buyMax: Double): AddSubUtilView {
        this.buyMax = buyMax
        return this
    }

    fun withOnWarnListener(onWarnListener: OnWarnListener): AddSubUtilView {
        this.onWarnListener = onWarnListener
        return this
    }

    fun withOnChangeValueListener(
        listener: OnChangeValueListener?
    ): AddSubUtilView {
        this.onChangeValueListener = listener
        return this
    }

    fun withInterceptListener(listener: OnInterceptListener): AddSubUtilView {
        this.interceptListener = listener
        return this
    }

    fun withBean(bean: Any): AddSubUtilView {
        this.inventory = inventory
        return this
    }

    fun withAvailableStock(available: Double?): AddSubUtilView {
        this.availableStock = available
        return this
    }

    private fun notifyMaxReached() {
        onWarnListener?.onMaxReached(buyMax)
    }

    private fun notifyMinReached() {
        onWarnListener?.onMinReached(buyMin)
    }

    private fun notifyInventoryReached() {
        onWarnListener?.onInventoryReached(inventory)
    }

    private fun updateButtonState() {
        val curr = getNumber()
        // The value adopted from typed text is capped by the same limit as plus presses.
        val maxLimit = minOf(buyMax, inventory)
        if (availableStock != null) {
            // Dimming applies only when availableStock is set, negativeStockCanNotBilling is on
            // and the order type equals the sales key. Example: with availableStock 3, typing 3
            // dims and disables plus, and typing 2 restores it. Negative numbers never dim it.
            if (AppSettings.negativeStockCanNotBilling && BaseConstant.orderType == OrderType.sales.key) {
                if (curr >= 0 && curr >= availableStock!!) {
                    plusIcon!!.alpha = 0.3f
                    plusIcon!!.isEnabled = false
                } else {
                    plusIcon!!.alpha = 1.0f
                    plusIcon!!.isEnabled = true
                }
            }
        }

        // Only currentValue is adjusted here; the displayed text is not rewritten. A value
        // above maxLimit warns and leaves currentValue at its previous number. Example: buyMax 10,
        // inventory 5, typing 7 gives the inventory warning.
        if (curr <= buyMin) {
            currentValue = buyMin
        } else if (curr > maxLimit) {
            if (inventory < buyMax) {
                notifyInventoryReached()
            } else {
                notifyMaxReached()
            }
        } else {
            currentValue = curr
        }
    }

    /**
     * Parses the active view's text. A null view, empty text or text that is not a number gives
     * 0.0, so clearing the field makes updateButtonState treat it as zero.
     */
    fun getNumber(): Double {
        return try {
            val text = this.currentInput?.text?.toString()
            text?.toDouble() ?: 0.0
        } catch (e: NumberFormatException) {
            0.0
        }
    }

    fun setNumber(number: Double) {
        this.number = number
    }

    fun getStep(): Int {
        return step
    }

    /**
     * Both ends are inclusive. Example: with buyMin 0, buyMax 10 and inventory 5, 5 is in range,
     * while 5.5 and -1 are not.
     */
    fun isInRange(currentNumber: Double): Boolean {
        val maxLimit = minOf(buyMax, inventory)
        val isOverMin = currentNumber >= buyMin
        return isOverMin && maxLimit >= currentNumber
    }

    fun setAddCartIng(addCartIng: Boolean) {
        addingCart = addCartIng
    }

    fun isAddingCart(): Boolean {
        return addingCart
    }

    /**
     * onMinReached comes only from minus presses. onMaxReached and onInventoryReached come from
     * plus presses and from typed values above the limit.
     */
    interface OnWarnListener {
        fun onMinReached(buyMin: Double?)
        fun onInventoryReached(inventory: Double)
        fun onMaxReached(buyMax: Double)
    }

    /**
     * onValueChanged fires after every text change, including changes made in code. onPlus and
     * onMinus carry the active view and the new value. onDisabledClick covers icon presses while
     * operation is disabled and taps on the display-only text.
     */
    interface OnChangeValueListener {
        fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?)
        fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?)
        fun onValueChanged(value: Double?, position: Int)
        fun onDisabledClick(mPosition: Int, tv: TextView?)
    }

    interface OnInterceptListener {
        /**
         * Returning true drops a plus or minus press with no callback.
         */
        fun shouldIntercept(): Boolean
    }

    fun interface OnAuthorizationListener {
        fun onUnauthorized()
    }

    interface OnCustomCheckListener {
        /**
         * Receives the typed number. Its result is ANDed into the watcher condition.
         */
        fun checkLegal(currentNum: Double): Boolean
    }

    companion object {
        /**
         * The default for buyMax and inventory. Its negation is the default buyMin.
         */
        const val MAX_NUMBER = 999999.9999

        /** The screen the steppers are on now (the sales sku list sets "addCart" when it builds its rows). */
        private var currentScene: String? = null

        fun getCurrentScene() = currentScene

        fun setCurrentScene(scene: String?) {
            currentScene = scene
        }

        @Volatile
        var groupMap: MutableMap<String, HashMap<Int, Boolean?>> = LinkedHashMap()

        // Whether the sign at mPosition agrees with every other known sign in the group
        fun isConsistent(groupId: String, mPosition: Int): Boolean {
            // Example: with signs {0: true, 1: false, 2: null}, position 0 is inconsistent because
            // of position 1, and position 2 is consistent because its own sign is null. An unknown
            // group gives true.
            val current = groupMap[groupId]?.get(mPosition)
            return groupMap[groupId]?.all {
                it.key == mPosition || current == null || it.value == current || it.value == null
            } ?: true
        }

        fun putValue(groupId: String, position: Int, currentIsNegativeNumber: Boolean?) {
            // The first put for a group id creates its map and registers it.
            val groupValues = groupMap[groupId] ?: HashMap<Int, Boolean?>().apply {
                groupMap[groupId] = this
            }
            groupValues[position] = currentIsNegativeNumber
        }

        fun getValue(groupId: String, position: Int): Boolean? {
            return groupMap[groupId]?.get(position)
        }

        fun getGroup(groupId: String): HashMap<Int, Boolean?>? {
            return groupMap[groupId]
        }

        /**
         * Empties the group but keeps the empty map under its id. A null id does nothing.
         * Afterwards getGroup returns size 0, so the watcher skips the sign check.
         */
        fun clearGroup(groupId: String?) {
            if (groupId != null) {
                groupMap[groupId]?.clear()
            }
        }
    }
}
