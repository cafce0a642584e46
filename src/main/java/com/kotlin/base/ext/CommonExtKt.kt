/*
 * Extension helpers shared across the app: toasts that forward to BaseApplication,
 * BigDecimal-based number formatting and arithmetic that fall back to "0" or 0.0 on bad input,
 * keyboard control, Rx scheduling with optional AutoDispose lifecycle binding, compound drawables,
 * Glide loading through GlideUtils, spannable text styling, and chainable ImmersionBar setters.
 * Several helpers are built from others here: the EditText setters run doubleToPlainString or
 * stringToPlainString before formatDecimal, the arithmetic on Double converts operands with
 * toString and hands them to the String versions, applySchedulers runs flatMapBaseResp before
 * switching threads, and createStyledSpannable and styleUnitSpannable delegate span work to
 * applySpanStyle. No mutable state is shared; only the TAG constant, exposed through tag.
 */
package com.kotlin.base.ext

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.image.DefaultImages
import autodispose2.AutoDispose.autoDisposable
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.bumptech.glide.request.RequestListener
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.R
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.rx.BaseFunc
import com.kotlin.base.rx.BooleanFunc
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.HttpErrorFunc
import com.kotlin.base.ui.activity.ScopedActivity
import com.kotlin.base.ui.fragment.ScopedFragment
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.RoundOutlineProvider
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.reflect.Method
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

private val TAG = "CommonExt"

/**
 * 标签
 */
val tag: String get() = TAG

/**
 * fullScreen is applied only when the device reports a navigation bar and a value was given; null
 * leaves the builder's setting untouched, and the same builder is returned for chaining.
 */
internal fun ImmersionBar.applyFullScreen(context: Activity, fullScreen: Boolean? = null): ImmersionBar = apply {
    if (ImmersionBar.hasNavigationBar(context) && fullScreen != null) this.fullScreen(fullScreen)
}

/**
 * 从Activity弹toast的方法
 */
fun Activity.showActivityToast(text: String?, duration: Long = 1500) {
    // If the application object is not a BaseApplication, the toast is silently dropped.
    if (applicationContext is BaseApplication) (applicationContext as BaseApplication).showAppToast(text, duration)
}

/**
 * 从Fragment弹toast的方法
 */
fun Fragment.showFragmentToast(text: String?, duration: Long = 1500) {
    // A detached fragment has a null activity, so the type check fails and nothing is shown.
    if (activity?.applicationContext is BaseApplication) (activity?.applicationContext as BaseApplication).showAppToast(text, duration)
}

/**
 * 从Context弹toast的方法
 */
fun Context.showContextToast(text: String?, duration: Long = 1500) {
    if (applicationContext is BaseApplication) (applicationContext as BaseApplication).showAppToast(text, duration)
}

/**
 * 公共toast的方法
 */
fun BaseApplication.showAppToast(text: String?, duration: Long = 1500) {
    // The Activity, Fragment and Context variants all end up here, so toast behaviour is decided
    // in one place.
    showStoreToast(text, duration)
}

/**
 * 从后往前删除满足条件的元素
 */
fun <T> java.util.ArrayList<T>.removeAllMatching(predicate: (T) -> Boolean) {
    // Indices run from size-1 down to 0, so i never points past the shrinking end. remove(current)
    // deletes the first element equal to current, which with duplicates can sit below i; e.g. [a,
    // b, a] with a matching goes [b, a] then [b].
    for (i in size - 1 downTo 0) {
        val current = get(i)
        if (predicate(current)) {
            remove(current)
        }
    }
}

/**
 * Double扩展-去除无效的位数 用于展示和提交
 */
fun Double?.doubleToPlainString(): String {
    // Null input shows as "0" instead of failing.
    if (this == null) {
        return "0"
    }
    // Also catches -0.0, since -0.0 == 0.0 is true, so negative zero never prints as "-0".
    if (this == 0.0) {
        return "0"
    }
    try {
        // Going through Double.toString uses the short decimal form (0.1 stays "0.1"). Example:
        // 100.0 → "100.0" → stripped to 1E+2 → toPlainString "100". NaN and Infinity make the
        // constructor throw, which the catch turns into "0".
        val decimal = BigDecimal(this.toString())
        return decimal.stripTrailingZeros().toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        return "0"
    }
}

/**
 * String扩展-去除无效的位数 用于展示和提交
 * 转换后不会存在科学计数法
 */
fun String?.stringToPlainString(): String {
    // Null and "" both give "0".
    if (this.isNullOrEmpty()) {
        return "0"
    }
    try {
        // The text must be a full BigDecimal literal; "1.2300" becomes "1.23", "1E3" becomes
        // "1000", and anything unparseable such as "abc" or " 1" falls into the catch and yields
        // "0".
        val decimal = BigDecimal(this)
        return decimal.stripTrailingZeros().toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        return "0"
    }
}

/**
 * 用于显示
 * Double扩展-去除无效的位数 等于0返回0
 */
fun Double?.doubleToCleanString(): String {
    if (this == null) {
        return "0"
    }
    try {
        val decimal = BigDecimal(this.toString()).stripTrailingZeros()
        if (decimal.toDouble() == 0.0) {
            return "0"
        }
        return decimal.toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        return "0"
    }
}

/**
 * 用于展示
 * String扩展-去除无效的位数 等于0返回0
 */
fun String?.stringToCleanString(): String {
    if (this.isNullOrEmpty()) {
        return "0"
    }
    try {
        val decimal = BigDecimal(this).stripTrailingZeros()
        // BigDecimal.equals compares scale as well as value, which is why the number is stripped
        // of trailing zeros before this comparison.
        if (decimal == BigDecimal(0.0)) {
            return "0"
        }
        return decimal.toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        return "0"
    }
}

/**
 * 数字相加
 */
fun Double?.addDoubles(other: Double?): Double? = this.toString().addStrings(other.toString())

/**
 * 字符串相加
 */
fun String?.addStrings(other: String?): Double? {
    // Each operand that fails to parse counts as 0, e.g. "1.5" + "abc" = 1.5. A null Double from
    // addDoubles arrives as the text "null" and is treated the same way.
    val bigDecimal1 = try { BigDecimal(this) } catch (e: Exception) { BigDecimal(0) }
    val bigDecimal2 = try { BigDecimal(other) } catch (e: Exception) { BigDecimal(0) }
    // The sum is exact in BigDecimal, but converting back to Double can reintroduce binary
    // rounding.
    return bigDecimal1.add(bigDecimal2).toDouble()
}

/**
 * 数字相除
 */
fun Double?.divideDoubles(other: String?, scale: Int = AppSettings.priceDecimal): Double? = this.toString().divideStrings(other.toString(), scale)

/**
 * 字符串相除, 舍去多余小数位
 */
fun String?.divideStrings(other: String?, scale: Int = AppSettings.priceDecimal): Double? = try { BigDecimal(this).divide(BigDecimal(other), scale, BigDecimal.ROUND_DOWN).toDouble() } catch (e: Exception) { 0.0 }

/**
 * 数字相乘
 */
fun Double?.multiplyDoubles(other: String?): Double? = this.toString().multiplyStrings(other.toString())

/**
 * 字符串相乘
 */
fun String?.multiplyStrings(other: String?): Double? = try { (BigDecimal(this) * BigDecimal(other)).toDouble() } catch (e: Exception) { 0.0 }

/**
 * 数字相减
 */
fun Double?.subtractDoubles(other: Double?): Double? = this.toString().subtractStrings(other.toString())

/**
 * 字符串相减
 */
fun String?.subtractStrings(other: String?): Double? {
    // Same zero fallback as addStrings: null - "2" gives -2.0.
    val bigDecimal1 = try { BigDecimal(this) } catch (e: Exception) { BigDecimal(0) }
    val bigDecimal2 = try { BigDecimal(other) } catch (e: Exception) { BigDecimal(0) }
    return bigDecimal1.subtract(bigDecimal2).toDouble()
}

/**
 * 从Activity隐藏虚拟键盘
 */
fun Activity.hideKeyboardFromActivity() {
    // Uses the focused view's window token; with no focused view a null token is passed.
    val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
}

/**
 * 从Fragment隐藏虚拟键盘
 */
fun Fragment.hideKeyboardFromFragment() {
    // Returns early when the fragment has no context, i.e. is not attached.
    val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    // Does nothing when the activity has no focused view.
    activity?.currentFocus?.let { inputManager.hideSoftInputFromWindow(it.windowToken, 0) }
}

/**
 * EditText扩展-禁止其使用软键盘但文字能选中可以复制
 */
fun EditText.disableSoftInput() {
    // Looks up the public setShowSoftInputOnFocus(boolean) by reflection and calls it with false,
    // so focusing no longer raises the keyboard while selection and copy still work. Any lookup or
    // invoke failure is printed and the field keeps its default behaviour.
    try {
        val cls = EditText::class.java
        val setShowSoftInputOnFocus: Method
        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
        setShowSoftInputOnFocus.isAccessible = true
        setShowSoftInputOnFocus.invoke(this, false)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * View扩展-给Lollipop(API21)及以上的版本的View圆角
 */
@RequiresApi(21)
fun View.setClipOutline(view: View) {
    // Outline and clipping are set on the view argument; the receiver itself is not changed.
    view.outlineProvider = RoundOutlineProvider()
    view.clipToOutline = true
}

/**
 * 取出BaseResp中的数据, 在io线程订阅、主线程观察(不订阅)
 */
fun <T : Any> Observable<BaseResp<T>>.applySchedulers(): Observable<T> =
    flatMapBaseResp().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * 在io线程订阅、主线程观察, 传入lifecycleProvider时随生命周期自动解除订阅
 */
fun <T : Any> Observable<T>.subscribeWithLifecycle(subscriber: BaseObserver<T>, lifecycleProvider: LifecycleOwner?) {
    // Without an owner the subscription lasts until the stream ends or the observer disposes. With
    // one, AndroidLifecycleScopeProvider disposes at the event opposite to the current state, e.g.
    // subscribed after ON_START it ends at ON_STOP.
    if (lifecycleProvider == null) {
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    } else {
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleProvider)))
                .subscribe(subscriber)
    }
}

/** 同上，observable 作为参数传入（presenter 中的写法） */
@JvmName("subscribeObservableWithLifecycle")
fun <T : Any> subscribeWithLifecycle(observable: Observable<T>, subscriber: BaseObserver<T>, lifecycleProvider: LifecycleOwner?) =
    observable.subscribeWithLifecycle(subscriber, lifecycleProvider)

/**
 * 在io线程订阅、主线程观察, 传入lifecycleProvider时随生命周期自动解除订阅, bindUntilDestroy为true时到ON_DESTROY才解除
 */
fun <T : Any> Observable<T>.subscribeWithLifecycleBinding(
    subscriber: Observer<T>,
    lifecycleProvider: LifecycleOwner? = null,
    bindUntilDestroy: Boolean? = false
) {
    // Takes a plain Observer, not only a BaseObserver; with no owner there is no automatic
    // disposal.
    if (lifecycleProvider == null) {
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    } else {
            // bindUntilDestroy true pins disposal to ON_DESTROY whatever the current state; false
            // or null uses the default opposite-event mapping, the same as subscribeWithLifecycle.
            subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                    .to(
                            if (bindUntilDestroy == true) autoDisposable(
                                AndroidLifecycleScopeProvider.from(
                                    lifecycleProvider, Lifecycle.Event.ON_DESTROY
                                )
                            )
                            else autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleProvider))
                    )
            .subscribe(subscriber)}
}

/**
 * TextView扩展-塞入Drawable
 */
fun TextView.setDrawables(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) {
    // setCompoundDrawables draws only what its bounds allow, so each non-null drawable first gets
    // bounds from its minimum width and height.
    left.setDrawableBounds()
    top.setDrawableBounds()
    right.setDrawableBounds()
    bottom.setDrawableBounds()
    setCompoundDrawables(left, top, right, bottom)
}

/**
 * TextView扩展-按资源id塞入Drawable
 */
fun TextView.setDrawableResources(
    leftResourcesId: Int? = null,
    topResourcesId: Int? = null,
    rightResourcesId: Int? = null,
    bottomResourcesId: Int? = null
) {
    // A null id leaves that side empty; all four sides are always replaced, so a side passed as
    // null clears any drawable set before.
    val left = getBoundedDrawable(leftResourcesId)
    val right = getBoundedDrawable(rightResourcesId)
    setCompoundDrawables(left, getBoundedDrawable(topResourcesId), right, getBoundedDrawable(bottomResourcesId))
}

/**
 * 按资源id取Drawable并设置边界
 */
private fun TextView.getBoundedDrawable(resourcesId: Int?): Drawable? {
    if (resourcesId == null) return null
    // Resources.getDrawable(int) throws Resources.NotFoundException for an unknown id.
    val drawable = context.resources.getDrawable(resourcesId)
    // Bounds must be set here for the same reason as in setDrawables.
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    return drawable
}

/**
 * TextView扩展-清除Drawable
 */
fun TextView.clearDrawables() = setCompoundDrawables(null, null, null, null)

/**
 * EditText扩展-塞入Double
 */
fun EditText.setPlainDoubleText(amount: Double?) = setText(amount.doubleToPlainString())

/**
 * EditText扩展-塞入Double 限制点
 */
fun EditText.setDoubleText(amount: Double?, point: Int = 2)
        = setText(amount.doubleToPlainString().formatDecimal(point))

/**
 * EditText扩展-塞入String
 */
fun EditText.setPlainStringText(amount: String?) = setText(amount.stringToPlainString())

/**
 * EditText扩展-塞入String 限制点
 */
fun EditText.setStringText(amount: String?, point: Int = 2)
        = setText(amount.stringToPlainString().formatDecimal(point))

/**
 * TextView扩展-塞入String 限制点
 */
fun TextView.setStringTextView(amount: String?, point: Int = 2)
        = setText(amount.stringToPlainString().formatDecimal(point))

/**
 * EditText扩展-获取焦点并弹出键盘
 */
fun EditText.showSoftInput2() {
    // Focus is requested first so the input method manager has a focused editor to show the
    // keyboard for.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * EditText扩展-隐藏键盘
 */
fun EditText.hideSoftInput() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this field's window token, so it works whether or not this field holds focus.
    imm.hideSoftInputFromWindow(windowToken, 0);
}

/**
 * String扩展-是否是httpUrl开头
 */
fun String?.isHttpUrl(): Boolean {
    return this != null && this.startsWith("http")
}

/**
 * ImageView的Url图片加载
 */
fun ImageView.loadImage(url: String?) {
    // Always goes through GlideUtils.loadCircleImage.
    GlideUtils.loadCircleImage(context, url, this)
}

/**
 * ImageView的Uri图片加载
 */
fun ImageView.loadUriImage(uri: Uri, defaultRes: Int = DefaultImages.commodityImageRes) {
    // defaultRes is passed for both of GlideUtils' image-resource arguments.
    GlideUtils.loadUriImage(context, uri, this, defaultRes, defaultRes)
}

/**
 * ImageView的Url图片加载, 可设置圆角、监听和尺寸
 */
fun ImageView.loadImageWithOptions(url: String?, defaultRes: Int = DefaultImages.commodityImageRes, ifRoundCorner: Boolean = false, requestListener: RequestListener<Drawable>? = null, out: Int? = null) {
    // The single out value is passed for both trailing size arguments, so width and height are the
    // same.
    GlideUtils.loadImageWithOptions(context, url, this, defaultRes, ifRoundCorner, requestListener, out, out)
}

/**
 * CircleImageView 圆形图片的Url图片加载, 可设置圆角、监听和加载用的Context
 */
fun CircleImageView.loadCircleImageWithOptions(url: String?, defaultRes: Int = DefaultImages.commodityImageRes, ifRoundCorner: Boolean = false, requestListener: RequestListener<Drawable>? = null, targetContext: Context? = null) {
    // targetContext is used when given; otherwise the view's own context.
    GlideUtils.loadImageWithOptions(targetContext ?: context, url, this, defaultRes, ifRoundCorner, requestListener)
}

/**
 * ImageView的Url图片加载, 加入默认占位图
 */
fun ImageView.loadPlaceholderImage(url: String?, defaultRes: Int = DefaultImages.goodsPictureRes) {
    // Delegates to GlideUtils.loadImageNoCache with defaultRes as the only fallback image.
    GlideUtils.loadImageNoCache(context, url, this, defaultRes)
}

/**
 * ImageView的Url图片加载, 加入默认占位图
 */
fun ImageView.loadThumbnailImage(url: String?, defaultRes: Int = DefaultImages.commodityImageRes) {
    // defaultRes fills both the placeholder and the second resource argument.
    GlideUtils.loadImageWithPlaceholder(context ,url ,this, defaultRes ,defaultRes)
}

/**
 * View静默点击监听
 */
fun View.setClickListener(listener: View.OnClickListener) = apply { setOnClickListener(listener) }

/**
 * View指定点击Action监听
 */
fun View.setClickAction(method: () -> Unit)= apply { setOnClickListener { method() } }

/**
 * String(?)扩展-$例: (null, "0.00", "63.449999999996", "35") = ( 0, 0, 63, 35)
 */
fun String?.toIntOrZero(): Int = try { BigDecimal(this).toInt() } catch (e: Exception) { 0 }

/**
 * Rx 拆解 Observable<BaseResp<T>> --> Observable<T>
 */
fun <T : Any> Observable<BaseResp<T>>.flatMapBaseResp(): Observable<T> = flatMap(BaseFunc()).onErrorResumeNext(HttpErrorFunc())

/**
 * Rx 拆解 Observable<BaseResp<T>> --> Observable<Boolean>
 */
fun <T > Observable<BaseResp<T>>.flatMapBooleanResp(): Observable<Boolean> = flatMap(BooleanFunc())

/**
 * Drawable的私有方法, 按最小宽高设置边界
 */
private fun Drawable?.setDrawableBounds() {
    // Null drawables are skipped; the others get bounds from their minimum size.
    if (this != null) setBounds(0, 0, minimumWidth, minimumHeight)
}

/**
 * 根据Context类型获取协程作用域
 */
fun Context.getCoroutineScope(): CoroutineScope = when {
    // Checked in order: a ScopedActivity is its own scope, then a ScopedFragment cast to
    // CoroutineScope, and anything else gets GlobalScope, whose coroutines are not tied to any
    // lifecycle.
    this is ScopedActivity -> this
    (this as Any) is ScopedFragment -> this as CoroutineScope
    else -> GlobalScope
}

/**
 * String?染色辅助方法, 指定区间染色
 */
fun String?.colorize(color: Int, start: Int, end: Int): SpannableString = SpannableString(this).apply {
    // start and end must lie within the text and start must not exceed end;
    // SpannableString.setSpan throws otherwise.
    setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * SpannableString扩展-样式属性辅助方法
 */
fun SpannableString?.applySpanStyle(
    theme: Int?,
    color: Int?,
    start: Int,
    end: Int,
    strong: Boolean = false
): SpannableString? =
    if (this == null) SpannableString("") else
        apply {
            // A null receiver yields a fresh empty SpannableString; otherwise every span is added
            // to this same object, which is returned. Bold is added only when strong is true.
            if (strong) setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // theme is a dimension resource id resolved to pixels through the application context;
            // EXCLUSIVE_INCLUSIVE lets text typed at the range end take the same size.
            theme?.let {
                setSpan(
                    AbsoluteSizeSpan(BaseApplication.context.resources.getDimensionPixelSize(theme)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            // Colour is applied only when given; with both theme and color null and strong false,
            // the text is returned unstyled.
            color?.let {
                setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

/**
 * String?染色辅助方法, 强制使用SpannableString扩展
 */
fun String?.createStyledSpannable(
    theme: Int?,
    color: Int?,
    start: Int,
    end: Int,
    strong: Boolean = false
): SpannableString? {
    if (this == null) return SpannableString("")
    val spannableString = SpannableString(this)
    // The return value is ignored because applySpanStyle mutates spannableString in place.
    spannableString.applySpanStyle(theme, color, start, end, strong)
    return spannableString
}

/**
 * 富文本样式, 从小数点或单位起设置字号, 单位前的部分加粗
 */
fun String?.styleDecimalPart(spSize: Int = R.dimen.theme_dimes_text_general_15dp): SpannableString? {
    if (this == null) return SpannableString("")
    val str = this
    val spannableString = SpannableString(str)
    // The first '.' takes priority over units; for '元' and '/' the last occurrence is used. With
    // none of them, start equals the length and the size span is empty.
    val start = when {
        str.contains(".") -> str.indexOf(".")
        str.contains("元") -> str.indexOfLast { it == '元' }
        str.contains("/") -> str.indexOfLast { it == '/' }
        else -> str.length
    }
    // Example "12.50元" (length 6): start is 2, so ".50元" gets the size from the spSize dimension
    // resource.
    spannableString.setSpan(AbsoluteSizeSpan(BaseApplication.context.resources.getDimensionPixelSize(spSize)), start, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    // The bold end ignores '.', so for "12.50元" the bold range is 0..5, i.e. "12.50"; with no unit
    // the whole string is bold.
    val endBold = when {
        str.contains("元") -> str.indexOfLast { it == '元' }
        str.contains("/") -> str.indexOfLast { it == '/' }
        else -> str.length
    }
    spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, endBold, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    return spannableString
}

/**
 * 给"x"、单位和"="设置字号与颜色
 */
fun String?.styleUnitSpannable(unit: String): SpannableString? {
    if (this == null) return SpannableString("")
    var spannableString = SpannableString(this)
    // Only the first occurrence of each separator is styled. Example "2x3件=6" with unit "件": "x"
    // at 1 and "=" at 4 get the 15dp size, "件" at 3 gets 12dp, all in grey #666666.
    val separators = arrayOf("x", unit, "=")
    separators.forEach {
        val start = indexOf(it)
        if (start != -1) {
            // The !! holds because applySpanStyle returns its non-null receiver, and
            // spannableString is never null here.
            spannableString = spannableString
                .applySpanStyle(
                    if (it == unit) R.dimen.theme_dimes_text_weak_12dp
                    else R.dimen.theme_dimes_text_general_15dp,
                    Color.parseColor("#666666"), start,
                    start + it.length,
                    false
                )!!
        }
    }
    return spannableString
}

/**
 * 字符串相对大小富文本
 */
fun String?.styleRelativeDecimal(): SpannableString? {
    if(this == null) return SpannableString("")
    val spannableString = SpannableString(this)
    val start = when{
        this.contains(".") -> this.indexOf(".")
        this.contains("元") -> this.indexOfLast { it == '元' }
        this.contains("/") -> this.indexOfLast { it == '/' }
        else -> this.length
    }
    // Same ranges as styleDecimalPart, but the size is relative: for "9.90/件", ".90/件" from index
    // 1 is drawn at 75% size.
    spannableString.setSpan(RelativeSizeSpan(0.75f), start, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    //加粗
    val endBold = when {
        this.contains("元") -> indexOfLast { it == '元' }
        this.contains("/") -> indexOfLast { it == '/' }
        else -> this.length
    }
    // For "9.90/件", '/' is at 4, so "9.90" is bold.
    spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, endBold, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    return spannableString
}

/**
 * Button增加绑定方法, 输入框文字变化时刷新按钮可用状态
 */
fun Button.bindButtonEnabled(et: EditText?, method: () -> Boolean) {
    // Each call adds another watcher, so binding twice runs method twice per change. The button
    // state is not set until the first text change.
    et?.addTextChangedListener(object : EmptyTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every text change, so method should be cheap.
            isEnabled = method()
        }
    })
}

/**
 * String(?)扩展-转为Double, 失败返回0
 */
@Deprecated("只做本地计算使用，不要用与显示和提交数据 用 String?.safeConvertDoubleString()")
fun String?.toDoubleOrZeroLegacy(): Double = try { BigDecimal(this).toDouble() } catch (e: Exception) { 0.0 }

/**
 * 设置状态栏字体是否为深色
 */
internal fun ImmersionBar.applyStatusBarDarkFont(isDarkFont: Boolean?): ImmersionBar = apply {
    // Null leaves ImmersionBar's current dark-font setting unchanged; the builder is returned for
    // chaining.
    isDarkFont?.let { statusBarDarkFont(isDarkFont) }
}

/**
 * Sets the status bar colour only when one is given; null keeps the builder's current colour.
 */
internal fun ImmersionBar.applyStatusBarColor(color: Int?): ImmersionBar = apply { color?.let { statusBarColor(color) } }

/**
 * 设置是否启用键盘适配
 */
internal fun ImmersionBar.applyKeyboardEnable(enable: Boolean?): ImmersionBar = apply { enable?.let { keyboardEnable(enable) } }

/**
 * View可见可消失GONE方法
 */
fun View.setVisibleOrGone(isVisible: Boolean, isGone: Boolean = true) {
    // isVisible takes priority; otherwise isGone picks GONE, which frees the layout space, and
    // false picks INVISIBLE, which keeps it.
    visibility = when {
        isVisible -> View.VISIBLE
        isGone -> View.GONE
        else -> View.INVISIBLE
    }
}
