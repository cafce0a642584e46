/*
 * Collects top-level Kotlin extension helpers shared by screens: drawable bounds, image loading
 * through GlideUtils, soft-keyboard control, toasts routed to BaseApplication, text spans,
 * number-to-text conversion, status-bar settings and Rx response unwrapping. The functions are
 * independent and keep no state of their own; the only global they read is
 * BaseApplication.context, used to resolve dimension resources for size spans. Several helpers
 * feed one another: the EditText and TextView number setters run their input through
 * doubleToPlainString or stringToPlainString first, and the string span helper hands its result to
 * applySpanStyle.
 */
package com.zenvidex.xstore.talrinor.home

import android.app.Activity
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment

import app.image.DefaultImages

import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.R
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.rx.BaseFunc
import com.kotlin.base.rx.BooleanFunc
import com.kotlin.base.rx.HttpErrorFunc
import com.kotlin.base.ui.activity.ScopedActivity
import com.kotlin.base.ui.fragment.ScopedFragment
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.RoundOutlineProvider

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.rxjava3.core.Observable

import java.lang.reflect.Method
import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

fun <T> java.util.ArrayList<T>.removeMatchingItems(predicate: (T) -> Boolean) {
    // Walks from the last index down to 0 so that removing an element shifts only indices already
    // visited; a forward loop would skip the element that slides into the removed slot.
    for (index in lastIndex downTo 0) {
        val item = get(index)
        if (predicate(item)) {
            remove(item)
        }
    }
}

/**
 * View 控件圆角 api>=21
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
infix fun View.setRoundedOutline(view: View) {
    // The outline provider and clipping are applied to the argument view; the receiver is not
    // touched.
    view.outlineProvider = RoundOutlineProvider()
    view.clipToOutline = true
}

fun TextView.setCompoundDrawablesWithBounds(
    leftDrawable: Drawable? = null,
    topDrawable: Drawable? = null,
    rightDrawable: Drawable? = null,
    bottomDrawable: Drawable? = null
) {
    // setCompoundDrawables draws nothing for a drawable without bounds, so each non-null drawable
    // first gets bounds from (0,0) to its minimum width and height; null drawables pass through
    // and leave that side empty.
    setDrawableBounds(leftDrawable)
    setDrawableBounds(topDrawable)
    setDrawableBounds(rightDrawable)
    setDrawableBounds(bottomDrawable)
    setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
}

/**
 * 相对textView 设置上下左右4个图片 屏幕适配
 */
fun TextView.setCompoundDrawablesByRes(
    leftResourcesId: Int? = null,
    topResourcesId: Int? = null,
    rightResourcesId: Int? = null,
    bottomResourcesId: Int? = null
) {

    setCompoundDrawables(
            createBoundsDrawable(leftResourcesId), createBoundsDrawable(topResourcesId),
             createBoundsDrawable(rightResourcesId),  createBoundsDrawable(bottomResourcesId)
    )

}

private fun TextView.createBoundsDrawable(resId: Int?): Drawable? {
    // Resolves the resource through the TextView's own context and sizes it the same way
    // setDrawableBounds does; a null id gives a null drawable, so that side is cleared.
    return resId?.let { context.resources.getDrawable(it)?.apply { setBounds(0, 0, minimumWidth, minimumHeight) } }
}

private fun setDrawableBounds(drawable: Drawable?) {
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
}

fun TextView.clearCompoundDrawables() {
    // Passing null for all four sides removes every compound drawable.
    setCompoundDrawables(null, null, null, null)
}
/**
 * 加载图片（带默认图片）
 */
fun ImageView.loadImage(url: String?, holderRes: Int = DefaultImages.commodityImageRes) {
    // The same holderRes is passed for both image slots GlideUtils takes here.
    GlideUtils.loadImageWithPlaceholder(
            context, url, this, holderRes, holderRes
    )
}


/**
 * 加载圆角图片
 * @param url 图片链接
 * @param holderRes 默认图片
 *
 */
fun ImageView.loadRoundedImage(url: String?, holderRes: Int = DefaultImages.commodityImageRes, roundedCorner: Boolean = false) {
    GlideUtils.loadImageWithOptions(
            context, url, this, holderRes,roundedCorner = roundedCorner

    )
}
/**
 * 加载头像圆角图片
 * @param url 图片链接
 * @param holderRes 默认图片
 *
 */
fun CircleImageView.loadCircleImage(url: String?, holderRes: Int = DefaultImages.commodityImageRes, roundedCorner: Boolean = false) {
    GlideUtils.loadImageWithOptions(
            context,url, this, holderRes,roundedCorner = roundedCorner

    )

}

/**
 * 显示编辑框键盘
 */
fun EditText.showEditTextKeyboard() {
    // Focus is requested before asking for the keyboard, because the input method is shown for the
    // focused view; SHOW_IMPLICIT marks the request as not explicitly made by the user.
    requestFocus()

    val inputManager: InputMethodManager =
            context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.showSoftInput(this, SHOW_IMPLICIT)
}

/**
 * 隐藏编辑框键盘
 */
fun EditText.hideEditTextKeyboard() {
    val inputManager: InputMethodManager =
            context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * fragment 隐藏键盘
 */
fun Fragment.hideFragmentKeyboard() {
    // Returns early when the fragment has no context, for example when it is detached, and does
    // nothing when the activity has no focused view whose window token could be used.
    val inputManager =
        context?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    activity?.currentFocus?.let {
        inputManager.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

/**
 * activity 隐藏键盘
 */
fun Activity.hideActivityKeyboard() {
    val inputManager =
        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
}

/**
 * Activity 显示Toast
 */
fun Activity.showActivityToast(text: String?, duration: Long = 1500) {
    // Each toast helper does nothing unless the application object is a BaseApplication; the
    // duration is passed on unchanged to showStoreToast.
    val baseApp = applicationContext
    if (baseApp is BaseApplication) {
        baseApp.showAppToast(text, duration)
    }
}

/**
 * Fragment 显示Toast
 */
fun Fragment.showFragmentToast(text: String?, duration: Long = 1500) {
    val baseApp = activity?.applicationContext
    if (baseApp is BaseApplication) {
        baseApp.showAppToast(text, duration)
    }
}

/**
 * Context 显示Toast
 */
fun Context.showContextToast(text: String?, duration: Long = 1500) {
    val baseApp = applicationContext
    if (baseApp is BaseApplication) {
        baseApp.showAppToast(text, duration)
    }
}

fun EditText.disableSoftInputOnFocus() {
    try {
        // Looks up the public setShowSoftInputOnFocus(boolean) by reflection and calls it with
        // false; if the method is missing or the call fails, the exception is printed and the
        // EditText stays as it was.
        val cls = EditText::class.java
        val setShowSoftInputOnFocus: Method? =
            cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
        setShowSoftInputOnFocus?.let {
            it.isAccessible = true
            it.invoke(this, false)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun String?.colorText(color: Int, start: Int, end: Int): SpannableString {
    return SpannableString(this).apply {
        // start and end must lie within the text, or setSpan throws an IndexOutOfBoundsException.
        setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun SpannableString?.applySpanStyle(
    px: Int?,
    color: Int?,
    start: Int,
    end: Int,
    bold: Boolean = false
): SpannableString? {
    // A null receiver returns a new empty SpannableString rather than null; otherwise the receiver
    // itself is changed and returned.
    if (this == null) return SpannableString("")
    if (bold) {
        setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    px?.let {
        // px is a dimension resource id, resolved to pixels through BaseApplication.context.
        // SPAN_EXCLUSIVE_INCLUSIVE makes the size also cover text later inserted at end.
        setSpan(
            AbsoluteSizeSpan(BaseApplication.context.resources.getDimensionPixelSize(it)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }
    color?.let {
        setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

fun String?.applySpanToString(
        px: Int?,
        color: Int?,
        start: Int,
        end: Int,
        bold: Boolean = false
): SpannableString? {
    if (this == null) return SpannableString("")
    return SpannableString(this).apply {
        // The result of applySpanStyle is not used here; the spans land on the new
        // SpannableString, which apply returns.
        this.applySpanStyle(px, color, start, end, bold)
    }
}

/**
 * 小数点（或“元”、“/”）之后的文字设置大小（px），之前的部分加粗
 */
fun String?.applyUnitSpan(px: Int = R.dimen.theme_dimes_text_general_15dp): SpannableString {
    if (this == null) return SpannableString("")

    return SpannableString(this).apply {
        // The size span starts at the first '.', otherwise at the last '元', otherwise at the last
        // '/'; with none of them it starts at length and covers nothing. For "12.50元", begin is 2,
        // so ".50元" gets the size px.
        val begin = when {
            contains(".") -> {
                indexOf(".")
            }
            contains("元") -> {
                lastIndexOf("元")
            }
            contains("/") -> {
                lastIndexOf("/")
            }
            else -> {
                length
            }
        }

        setSpan(
            AbsoluteSizeSpan(BaseApplication.context.resources.getDimensionPixelSize(px)),
            begin, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The bold span ends at the last '元' or '/', whether or not a '.' is present, otherwise at
        // length. For "12.50元", end is 5 and "12.50" is bold; for "30/件", begin and end are both
        // 2, so "/件" is resized and "30" is bold.
        val end = when {
            contains("元") -> {
                lastIndexOf("元")
            }
            contains("/") -> {
                lastIndexOf("/")
            }
            else -> {
                length
            }
        }

        setSpan(StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

}

fun View.setVisibleOrGone(visible: Boolean, needGone: Boolean = true) {
    // GONE gives up the view's layout space; INVISIBLE, chosen when needGone is false, hides it
    // but keeps the space.
    this.visibility = when {
        visible -> View.VISIBLE
        needGone -> View.GONE
        else -> View.INVISIBLE
    }
}

infix fun ImmersionBar.setKeyboardEnable(enable: Boolean?): ImmersionBar {
    // Each infix setter leaves the ImmersionBar setting untouched when given null and returns the
    // same builder, so calls can be chained.
    enable?.apply {
        this@setKeyboardEnable.keyboardEnable(this)
    }
    return this
}

infix fun ImmersionBar.setStatusBarColor(color: Int?): ImmersionBar {
    color?.apply {
        this@setStatusBarColor.statusBarColor(this)
    }
    return this
}

infix fun ImmersionBar.setStatusBarDarkFont(isDarkFont: Boolean?): ImmersionBar {
    isDarkFont?.apply {
        this@setStatusBarDarkFont.statusBarDarkFont(this)
    }
    return this
}

fun ImmersionBar.setImmersionFullScreen(context: Activity, fullScreen: Boolean? = null): ImmersionBar {
    // fullScreen is applied only on devices that report a navigation bar, and only when a non-null
    // value is given.
    if (ImmersionBar.hasNavigationBar(context)) {
        fullScreen?.apply {
            this@setImmersionFullScreen.fullScreen(this)
        }
    }
    return this
}

/**
 * 显示Toast
 */
fun BaseApplication.showAppToast(text: String?, duration: Long = 1500) {
    showStoreToast(text, duration)
}

fun Context.getCoroutineScope(): CoroutineScope {
    // ScopedActivity and ScopedFragment are returned as their own scopes; any other Context gets
    // GlobalScope, which is not cancelled with a screen.
    return when (this) {
        is ScopedActivity -> this
        is ScopedFragment -> this
        else -> {
            GlobalScope
        }
    }
}

fun Double?.doubleToPlainString(): String{
    return if (this==null) "0" else try {
        // Building from toString() keeps the short decimal form, e.g. 0.1 stays "0.1" instead of
        // the exact binary expansion; 100.0 becomes "100" after stripping zeros, 1.50 becomes
        // "1.5", and null becomes "0".
        BigDecimal(this.toString()).stripTrailingZeros().toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        "0"
    }
}

/**
 * 本地计算使用，不要用与显示和提交数据 用 String?.safeConvertDoubleString()
 */
@Deprecated("只做本地计算使用，不要用与显示和提交数据 用 String?.safeConvertDoubleString()")
fun String?.safeToDouble(): Double {
    return try {
        // A null or non-numeric string throws inside BigDecimal and yields 0.0.
        BigDecimal(this).toDouble()
    } catch (e: Exception){
        0.0
    }
}

fun String?.safeToInt():Int{
    return try {
        // The fraction is dropped, so "3.9" gives 3; null or non-numeric text gives 0.
        BigDecimal(this).toInt()
    } catch (e: Exception){
        0
    }
}

fun String?.stringToPlainString(): String{
    // Null and "" map to "0", "2.500" to "2.5" and unparsable text such as "abc" to "0" after
    // printing the stack trace.
    return if (this==null || this.isEmpty()) "0" else try {
        BigDecimal(this).stripTrailingZeros().toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        "0"
    }
}

infix fun EditText.setDoubleText(text: Double?) {
    // Null becomes "0" in the field rather than an empty field.
    setText(text.doubleToPlainString())
}

infix fun EditText.setStringText(text: String?) {
    setText(text.stringToPlainString())
}

fun TextView.setFormattedDouble(text: Double?,point:Int = 2) {
    // The value is normalized to a plain string before formatDecimal gets it, so null is formatted
    // from "0".
    setText(text.doubleToPlainString().formatDecimal(point))
}

fun TextView.setFormattedString(text: String?,point: Int = 2) {
    setText(text.stringToPlainString().formatDecimal(point))
}

fun <T : Any> Observable<BaseResp<T>>.flatMapBaseResp(): Observable<T> =
        this.flatMap(BaseFunc()).onErrorResumeNext(HttpErrorFunc())

/**
 * No error handler is attached here; errors reach the subscriber as they are.
 */
fun <T> Observable<BaseResp<T>>.flatMapToBoolean(): Observable<Boolean> = this.flatMap(BooleanFunc())

/**
 * 输入框文本变化时，根据 method 的结果
 * 更新Button的可用状态
 */
fun Button.bindButtonEnabled(et: EditText?, method:() -> Boolean) {
    // With a null EditText no listener is added. The button's state is recomputed on each text
    // change only, so it keeps its current state until the first edit.
    et?.apply {
        addTextChangedListener(object : EmptyTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                this@bindButtonEnabled.isEnabled = method.invoke()
            }
        })
    }
}

fun View.setClickListenerChained(listener: View.OnClickListener): View {
    // setOnClickListener replaces any earlier listener; the view is returned so further calls can
    // be chained.
    this.setOnClickListener(listener)
    return this
}

fun View.setClickCallback(method:() -> Unit): View {
    setOnClickListener {
        method.invoke()
    }
    return this
}
