/*
 * Rounds and formats decimal numbers, and sets up EditText and TextView fields for numeric input.
 * Each set*Input function picks a signed or unsigned decimal keyboard, builds a DecimalTextWatcher
 * from an integer-digit count and a decimal count, stores it under the
 * tv_tag_decimalinputtextwatcher tag, and attaches it. removeDecimalWatcher reads that same tag to
 * detach it. The set*Text functions pass text through formatDecimal, so unparseable values show as
 * "0".
 */
package com.kotlin.base.ext

import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.utils.NumberUtils
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.widgets.DecimalTextWatcher
import com.kotlin.base.widgets.DecimalTextWatcher.OverRangeListener
import java.math.BigDecimal

/**
 * Rounds half-up to quantityDecimal places, so 1.005 becomes 1.01 at two places; null yields 0.0.
 */
fun Double?.roundDouble(quantityDecimal: Int = 2): Double {
    if (this == null) {
        return 0.0
    }
    // Building from toString keeps the short decimal text, whereas BigDecimal(this) would see
    // 1.005 as 1.00499... and round it to 1.00.
    val big = BigDecimal(this.toString())
    return big.setScale(quantityDecimal, BigDecimal.ROUND_HALF_UP).toDouble()
}

/**
 * Null or empty text, text that isNumeric rejects, and any exception while formatting all give "0".
 */
fun String?.formatDecimal(quantityDecimal: Int = 4): String {
    try {
        if (!StringValidator.isNumeric(this)) {
            return "0"
        }
        if (this == null || this.isEmpty()) {
            return "0"
        } else {
            val r = NumberUtils.formatStringWithPrecision(this, quantityDecimal)
            // A null result makes r!! throw, and the catch below turns that into "0" as well.
            return r!!.stringToPlainString()
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return "0"
}

/**
 * Same as formatDecimal but with no default, so the caller must always pass the price precision.
 */
fun String?.formatPrice(priceDecimal: Int): String {
    return formatDecimal(priceDecimal)
}

/**
 * Detaches only the watcher stored under the tag by a set*Input call; listeners added any other
 * way stay attached.
 */
fun EditText.removeDecimalWatcher() {
    var watcher = getTag(R.id.tv_tag_decimalinputtextwatcher)
    if (watcher != null && watcher is DecimalTextWatcher) {
        removeTextChangedListener(watcher)
    }
}

fun TextView.removeDecimalWatcher() {
    var watcher = getTag(R.id.tv_tag_decimalinputtextwatcher)
    if (watcher != null && watcher is DecimalTextWatcher) {
        removeTextChangedListener(watcher)
    }
}

/**
 * Always allows two decimal places; sign adds the signed flag so that a minus sign can be typed.
 */
fun EditText.setDecimalInput(sign: Boolean = false, integerDigits: Int = 8) {
    if (sign) {
        inputType = InputType.TYPE_CLASS_NUMBER.or(
            InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
    } else {
        inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }
    val watcher = DecimalTextWatcher(this, integerDigits, 2)
    // The tag keeps only the latest watcher, so if this runs twice, removeDecimalWatcher detaches
    // only the second watcher.
    setTag(R.id.tv_tag_decimalinputtextwatcher, watcher)
    addTextChangedListener(watcher)
}

/**
 * integerDigits is nullable here and is passed to the watcher as is, along with the optional
 * overRangeListener.
 */
fun EditText.setPriceInput(
    sign: Boolean = false,
    integerDigits: Int? = 8,
    priceDecimal: Int,
    overRangeListener: OverRangeListener? = null
) {
    if (sign) {
        inputType = InputType.TYPE_CLASS_NUMBER.or(
            InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
    } else {
        inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }
    val watcher = DecimalTextWatcher(this, integerDigits, priceDecimal, overRangeListener)
    setTag(R.id.tv_tag_decimalinputtextwatcher, watcher)
    addTextChangedListener(watcher)
}

fun EditText.setQuantityInput(
    sign: Boolean = false,
    integerDigits: Int = 8,
    quantityDecimal: Int,
    overRangeListener: OverRangeListener? = null
) {
    if (sign) {
        inputType = InputType.TYPE_CLASS_NUMBER.or(
            InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
    } else {
        inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }
    val watcher = DecimalTextWatcher(this, integerDigits, quantityDecimal, overRangeListener)
    setTag(R.id.tv_tag_decimalinputtextwatcher, watcher)
    addTextChangedListener(watcher)
}

fun TextView.setDecimalInput(sign: Boolean = false, integerDigits: Int = 8) {
    if (sign) {
        inputType = InputType.TYPE_CLASS_NUMBER.or(
            InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
    } else {
        inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }
    val watcher = DecimalTextWatcher(this, integerDigits, 2)
    setTag(R.id.tv_tag_decimalinputtextwatcher, watcher)
    addTextChangedListener(watcher)
}

/**
 * Fixes the integer part at 8 digits and passes no over-range listener, unlike the EditText
 * version.
 */
fun TextView.setPriceInput(sign: Boolean = false, priceDecimal: Int) {
    if (sign) {
        inputType = InputType.TYPE_CLASS_NUMBER.or(
            InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
    } else {
        inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }
    val watcher = DecimalTextWatcher(this, 8, priceDecimal)
    setTag(R.id.tv_tag_decimalinputtextwatcher, watcher)
    addTextChangedListener(watcher)
}

/**
 * Takes quantityDecimal before integerDigits, the reverse of the EditText version, so positional
 * calls differ.
 */
fun TextView.setQuantityInput(
    sign: Boolean = false,
    quantityDecimal: Int,
    integerDigits: Int = 8
) {
    if (sign) {
        inputType = InputType.TYPE_CLASS_NUMBER.or(
            InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
    } else {
        inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }

    val watcher = DecimalTextWatcher(this, integerDigits, quantityDecimal)
    setTag(R.id.tv_tag_decimalinputtextwatcher, watcher)
    addTextChangedListener(watcher)
}

/**
 * Always formats to two decimals; the overload below takes the precision as a parameter.
 */
fun TextView.setPriceText(price: String){
    this.text = price.formatDecimal(2)
}

fun TextView.setQuantityText(number: String, quantityDecimal: Int) {
    this.text = number.formatDecimal(quantityDecimal)
}

fun TextView.setPriceText(price: String, priceDecimal: Int) {
    this.text = price.formatDecimal(priceDecimal)
}

fun TextView.setDecimalText(price: String, decimal: Int) {
    this.text = price.formatDecimal(decimal)
}
