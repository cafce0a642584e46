/*
 * Builds a header bar with a left and a right TextView button around a FrameLayout that subclasses
 * fill through getCenterView. The constructor reads drawables and texts from the
 * BaseMarketHeaderBar styleable, then lets the subclass read its own attributes in initAttrs. It
 * then inflates the shared layout, places the center view, applies texts, icons and background,
 * and finally calls afterInit. The class also offers helpers to toggle EditText focus and to hide
 * or show the soft keyboard.
 */
package com.kotlin.base.widgets.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.R

abstract class BaseMarketHeaderBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are read-only aliases for the bound button views, usable once bindViews has run inside
     * the constructor.
     */
    val leftIcon: TextView
        get() = icon_left
    val rightIcon: TextView
        get() = icon_right

    /**
     * 获取中间内容区域，这个View 必须自己实现。
     */
    abstract fun getCenterView(): View?
    protected var rightButtonRes: Drawable? = null
    /**
     * The attribute values read here become the defaults that updateLeftText and updateRightText
     * use when called without arguments.
     */
    private var leftButtonRes: Drawable? = null
    private var leftButtonText: CharSequence? = null
    private var rightButtonText: CharSequence? = null
    private var bagRes: Drawable? = null

    /**
     * These views are assigned in bindViews before getCenterView is called, so subclasses may use
     * them there.
     */
    lateinit var icon_left: TextView
    lateinit var frame_content: FrameLayout
    lateinit var icon_right: TextView

    var contentView: View? = null

    init {
        // The array stays open through initAttrs and initView and is recycled only after both
        // return. initAttrs and getCenterView run from this constructor, before subclass property
        // initialisers, so they must not rely on subclass fields.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseMarketHeaderBar)
        // getDrawable and getText yield null when the attribute is absent in XML, and the rest of
        // initialisation accepts null.
        leftButtonRes = typedArray.getDrawable(R.styleable.BaseMarketHeaderBar_leftButtonRes)
        rightButtonRes = typedArray.getDrawable(R.styleable.BaseMarketHeaderBar_rightButtonRes)
        bagRes = typedArray.getDrawable(R.styleable.BaseMarketHeaderBar_bagRes)
        rightButtonText = typedArray.getText(R.styleable.BaseMarketHeaderBar_rightButtonText)
        leftButtonText = typedArray.getText(R.styleable.BaseMarketHeaderBar_leftButtonText)
        initAttrs(attrs)
        initView()
        typedArray.recycle()
    }

    abstract fun initAttrs(attrs: AttributeSet?)
    private fun initView() {
        // Inflating with this as the root attaches the layout and returns the root itself, so
        // contentView is this bar.
        contentView = View.inflate(context, R.layout.layout_market_header_bar, this)
        bindViews(contentView!!)
        //把自己的view加入到统一风格的头部中
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // A null getCenterView() leaves frame_content empty; otherwise the view fills the frame.
        getCenterView()?.let { frame_content.addView(it, params) }
        updateLeftText()
        updateRightText()
        // A null bagRes, when no attribute is set, leaves the bar with no background drawable.
        contentView?.setBackgroundDrawable(bagRes)
        afterInit()
    }

    private fun bindViews(contentView: View) {
        icon_left = contentView.findViewById(R.id.icon_left)
        frame_content = contentView.findViewById(R.id.frame_content)
        icon_right = contentView.findViewById(R.id.icon_right)
    }

    /**
     * This hook runs last in construction, after texts, icons and background are applied.
     */
    open fun afterInit() {}
    /**
     * An empty or null text clears the label. The drawable is placed on the left side of the text,
     * and null removes it.
     */
    private fun updateLeftText(leftText: CharSequence? = leftButtonText, lefttRes: Drawable? = leftButtonRes) {
        if (!TextUtils.isEmpty(leftText)) {
            icon_left.text = leftText
        } else {
            icon_left.text = ""
        }

        icon_left.setCompoundDrawablesWithIntrinsicBounds(lefttRes, null, null, null)
    }

    /**
     * A null EditText makes this a no-op. Focus is requested only when enabling, and disabling
     * just clears focusability.
     */
    fun setEditTextFocusable(mEdittext: EditText?, isFocusable: Boolean) {
        mEdittext?.isFocusable = isFocusable
        if (isFocusable && mEdittext != null) {
            mEdittext.requestFocus()
        }
    }

    //EditText屏蔽系统键盘的弹出
    fun hideSoftInput(mEdittext: EditText?, context: Context) {

        val cls = EditText::class.java
        try {
            // The method is looked up by reflection. Any failure is printed and ignored, and the
            // keyboard is still hidden below.
            val setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType!!)
            setShowSoftInputOnFocus.isAccessible = true
            setShowSoftInputOnFocus.invoke(mEdittext, false)
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEdittext?.windowToken, 0) //强制隐藏键盘
    }

    fun showSoftInput(editText: EditText?, context: Context?) {
        // If either argument is null, nothing happens. Flag 0 requests the keyboard without
        // forcing it.
        if (editText != null && context != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }
    }

    /**
     * This follows the same rules as updateLeftText. It is public so callers can change the right
     * button after construction, and its drawable also goes on the left side of its text.
     */
    fun updateRightText(rightText: CharSequence? = rightButtonText, rightRes: Drawable? = rightButtonRes) {
        if (!TextUtils.isEmpty(rightText)) {
            icon_right.text = rightText
        } else {
            icon_right.text = ""
        }

        icon_right.setCompoundDrawablesWithIntrinsicBounds(rightRes, null, null, null)
    }

    /**
     * Because contentView is this bar, this replaces the background that was set from bagRes.
     */
    fun setBackgroundResId(resourceId: Int) {
        contentView?.setBackgroundResource(resourceId)
    }
}
