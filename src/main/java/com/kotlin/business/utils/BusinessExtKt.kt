package com.kotlin.business.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.adapter.drag.BaseAdapter
import com.kotlin.base.common.AppSettings
import com.kotlin.base.ext.doubleToCleanString
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.formatPrice as baseFormatPrice
import com.kotlin.base.ext.removeDecimalWatcher
import com.kotlin.base.ext.setDecimalInput
import com.kotlin.base.ext.setDecimalText
import com.kotlin.base.ext.setPriceInput
import com.kotlin.base.ext.setPriceText
import com.kotlin.base.ext.setQuantityInput
import com.kotlin.base.ext.setQuantityText
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.ext.toIntOrZero
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.utils.NetworkUtils
import com.kotlin.base.widgets.DecimalTextWatcher
import com.kotlin.business.R
import com.kotlin.business.data.finance.base.LedgerAccount
import java.math.BigDecimal

/**
 * 过滤掉 cardType 为 "6" 且 cpcnUserType 为 "10" 的账户
 */
fun List<LedgerAccount>.filterLedgerAccounts(): List<LedgerAccount> {
    // Copies into a new list in the same order and drops an account only when both fields match;
    // an empty input gives an empty list.
    val newList = mutableListOf<LedgerAccount>()
    forEach {
        if (!(it.cardType == "6" && it.cpcnUserType == "10")) {
            newList.add(it)
        }
    }
    return newList
}

/**
 * BigDecimal(String) throws NumberFormatException on text that is not a number. For example, "1.5"
 * times "3" gives 4.5, which is turned into a Double and passed to formatDouble.
 */
fun String.multiplyFormatted(number: String) = BigDecimal(this).multiply(BigDecimal(number)).toDouble()
.formatDouble()


/**
 * 展示QuickAdapter EmptyView
 */
fun BaseQuickAdapter<*, *>.showQuickAdapterEmptyView(
    context: Context,
    @DrawableRes imageDefaultRes: Int,
    tvDesc: String,
    isShowFilterEmpty: Boolean = false,
    backgroundColor: Int? = null,
    reTryCallBack: () -> Unit
) {
    //R.layout.layout_common_list_empty_retry_view为空数据及网络异常时显示的布局
    val emptyView =
        LayoutInflater.from(context).inflate(R.layout.layout_common_list_empty_retry_view, null)
    // All four views are looked up in the freshly inflated layout, so each call starts from an
    // unmodified layout.
    val imageDefault = emptyView.findViewById<ImageView>(R.id.image_default)
    val descView = emptyView.findViewById<TextView>(R.id.tv_desc)
    val retryView = emptyView.findViewById<TextView>(R.id.tv_retry)
    val viewRetryRoot = emptyView.findViewById<View>(R.id.viewRetryRoot)
    // The root background changes only when a color is given; otherwise the layout's own
    // background stays.
    backgroundColor?.let {
        viewRetryRoot.setBackgroundColor(it)
    }

    // When offline, the default empty image and the network message replace imageDefaultRes and
    // tvDesc, and only this branch shows the retry button and wires it to reTryCallBack.
    if (!NetworkUtils.isNetworkAvailable(context)) {
        imageDefault.setBackgroundResource(DefaultImages.emptyPageImageRes)
        descView.text = "网络连接异常，请检查网络"
        retryView.setVisibleOrGone(true)
        retryView.setOnClickListener {
            reTryCallBack()
        }
        setEmptyView(emptyView as View)
    } else {
        imageDefault.setBackgroundResource(imageDefaultRes)
        if (isShowFilterEmpty) {
            // A ViewStub can inflate only once, but emptyView is new on every call. The filter tip
            // takes the place of the description, which the next line hides.
            emptyView.findViewById<ViewStub>(R.id.filterEmptyTip).inflate()?.setVisibleOrGone(isShowFilterEmpty)
        }
        descView.setVisibleOrGone(!isShowFilterEmpty)
        descView.text = tvDesc
        retryView.setVisibleOrGone(false)
        setEmptyView(emptyView as View)
    }
}


/**
 * 展示BaseAdapter EmptyView
 */
fun BaseAdapter<*, *>.showBaseAdapterEmptyView(
    context: Context,
    @DrawableRes imageDefaultRes: Int,
    tvDesc: String, parent: ViewGroup,
    reTryCallBack: () -> Unit
) {
    //R.layout.layout_common_list_empty_retry_view为空数据及网络异常时显示的布局
    val emptyView =
        LayoutInflater.from(context).inflate(R.layout.layout_common_list_empty_retry_view, null)
    // Same logic as the quick-adapter version, but without a background or filter option. Each
    // call appends a newly inflated view to parent instead of setting it on the adapter.
    val imageDefault = emptyView.findViewById<ImageView>(R.id.image_default)
    val descView = emptyView.findViewById<TextView>(R.id.tv_desc)
    val retryView = emptyView.findViewById<TextView>(R.id.tv_retry)

    if (!NetworkUtils.isNetworkAvailable(context)) {
        imageDefault.setBackgroundResource(DefaultImages.emptyPageImageRes)
        descView.text = "网络连接异常，请检查网络"
        retryView.setVisibleOrGone(true)
        retryView.setOnClickListener {
            reTryCallBack()
        }
        parent.addView(emptyView)
    } else {
        imageDefault.setBackgroundResource(imageDefaultRes)
        descView.text = tvDesc
        retryView.setVisibleOrGone(false)
        parent.addView(emptyView)
    }
}

/**
 * 设置数量
 */
fun TextView.setNumberText(number: String) {
    // The decimal count for quantities comes from AppSettings.quantityDecimal; for prices it
    // comes from getRetryCount().
    setQuantityText(number, AppSettings.quantityDecimal)
}

/**
 * 设置价格
 */
fun TextView.setPriceText(price: String) {
    // The two-argument call resolves to the imported base setPriceText, not to this one-argument
    // overload, so there is no recursion.
    setPriceText(price, AppSettings.priceDecimal)
}

fun TextView.setFormattedPrice(price: String) {
    setText(price.formatAmount())
}

fun TextView.setDecimalPrice(price: String, decimal: Int) {
    setDecimalText(price, decimal)
}

/**
 * integerDigits defaults from AmountLimitManager.quantityDecimals, but the decimal count
 * passed on is AppSettings.priceDecimal.
 */
fun EditText.setEditNumberFilter(
    sign: Boolean = false,
    integerDigits: Int? = AmountLimitManager.quantityDecimals,
    overRangeListener: DecimalTextWatcher.OverRangeListener? = null,
    callback: EditNumberFilterCallback? = null
) {
    setPriceInput(
        sign,
        integerDigits,
        AppSettings.priceDecimal,
        overRangeListener
    )
    // A null callback also overwrites any earlier tag, and then isEditNumberLegal returns true.
    setTag(R.id.tv_tag_editnumberfiltercallback, callback)
}

/**
 * Whether the input may be used: the callback given to setEditNumberFilter says so, or none was given.
 */
fun EditText.isEditNumberLegal(): Boolean =
    (getTag(R.id.tv_tag_editnumberfiltercallback) as EditNumberFilterCallback?)?.isPriceLegal(this, this) ?: true

fun TextView.setSignedNumberText(sign: Boolean = false) {
    setPriceInput(
        sign,
        AppSettings.priceDecimal
    )
}

/**
 * Integer input still passes AppSettings.quantityDecimal as its decimal count; integerDigits
 * defaults to 8.
 */
fun EditText.setEditIntegerFilter(
    sign: Boolean = false,
    integerDigits: Int = 8,
    overRangeListener: DecimalTextWatcher.OverRangeListener? = null
) {
    setQuantityInput(
        sign, integerDigits, AppSettings.quantityDecimal, overRangeListener
    )
}

fun TextView.setSignedIntegerText(sign: Boolean = false) {
    setQuantityInput(sign, AppSettings.quantityDecimal)
}

/**
 * Treats the text as hundredths. For example, "1234" becomes 1234.0 / 100 = 12.34.
 */
fun String.parseCentsAsDouble(): Double {
    return parseDoubleOrZero() / 100
}

fun String.formatCents(): String {
    // Does the same division by 100 and then formats the result with doubleToCleanString.
    return (parseDoubleOrZero() / 100).doubleToCleanString()
}

fun String?.formatQuantity(quantity_decimal: Int = AppSettings.quantityDecimal): String {
    // Calls the aliased base formatPrice on the same receiver. formatQuantity and formatPrice
    // differ only in their default decimal count.
    return baseFormatPrice(quantity_decimal)
}

fun String?.formatPrice(price_decimal: Int = AppSettings.priceDecimal): String {
    return baseFormatPrice(price_decimal)
}

fun EditText.clearEditText() {
    removeDecimalWatcher()
}

fun TextView.clearTextView() {
    removeDecimalWatcher()
}

fun String?.parseDoubleOrZero(): Double {
    return toDoubleOrZeroLegacy()
}

/**
 * Without JvmName, this function and the String? extension above would both compile to a static
 * parseDoubleOrZero(String) in the same file class and clash.
 */
@JvmName("parseTextDoubleOrZero")
fun parseDoubleOrZero(text: String?): Double = text.parseDoubleOrZero()

fun Double?.formatDouble(): String {
    return doubleToPlainString()
}

fun String?.formatAmount(): String {
    return stringToPlainString()
}

fun String?.parseInt(): Int {
    return toIntOrZero()
}

/**
 * 限制输入框的小数位数
 */
fun EditText.setEditDigitsFilter(
    sign: Boolean = false,
    integerDigits: Int = AmountLimitManager.priceDecimals
) {
    // The integerDigits default comes from AmountLimitManager.priceDecimals, while
    // setSignedDigitsText defaults to 8.
    setDecimalInput(
        sign,
        integerDigits
    )
}

fun TextView.setPlainPriceText(price: String) {
    setPriceText(price)
}

fun TextView.setSignedDigitsText(sign: Boolean = false, integerDigits: Int = 8) {
    setDecimalInput(
        sign,
        integerDigits
    )
}
