/*
 * A header bar with a title and a center-right label that can carry a start drawable, where
 * tapping the title or the left icon closes the hosting Activity unless a callback replaces that.
 * initAttrs reads the texts, the drawable and two colors into fields. getCenterView then inflates
 * the layout, caches the views and applies those fields, so it depends on initAttrs having run
 * first. setTitle and setBackClickListener update the cached views afterwards.
 */
package com.kotlin.base.widgets.toolbar

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.kotlin.base.R

open class TextMarketHeaderBar(mContext: Context, attrs: AttributeSet) :
    BaseMarketHeaderBar(mContext, attrs) {
    /**
     * These values come from initAttrs. The two colors default to the navbar font color and are
     * never null once initAttrs has run.
     */
    var mTitleText: CharSequence? = null
    var centerRightText: CharSequence? = null
    var mTextView: TextView? = null
    var imageCenterRight: TextView? = null
        private set
    var centerRightImage: Drawable? = null
    var rightTextColor: Int? = null
    var leftTextColor: Int? = null

    // 与imageCenterRight为同一个View
    var tv_center_right: TextView?
        get() = imageCenterRight
        set(value) {
            // Writes the same field imageCenterRight uses, so both names always refer to one view.
            imageCenterRight = value
        }


    /**
     * 关闭界面
     */
    private fun finishActivity(context: Context) {
        // Any other context, such as a wrapper around an Activity, is ignored and nothing closes.
        if (context is Activity) {
            context.finish()
        }
    }

    /**
     * 初始化右边的value
     */
    private fun applyCenterRight() {
        // Text is set only when both the text and the view exist, otherwise the view keeps the
        // layout's text.
        centerRightText?.let {
            imageCenterRight?.let {
                imageCenterRight!!.text = centerRightText
            }
        }

        centerRightImage?.let {
            imageCenterRight?.let {
                // The drawable goes on the start side at its intrinsic size.
                imageCenterRight!!.setCompoundDrawablesWithIntrinsicBounds(
                    centerRightImage, null, null, null
                )
            }
        }
    }

    /**
     * 修改Title
     */
    private fun applyTitle() {
        // let without a null check runs even when mTitleText is null, so the title is cleared in
        // that case.
        mTitleText.let {
            mTextView?.text = mTitleText
        }
    }

    override fun initAttrs(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.TextMarketHeaderBar).apply {
            mTitleText = getText(R.styleable.TextMarketHeaderBar_textContext)
            centerRightText = getText(R.styleable.TextMarketHeaderBar_centerRightText)
            centerRightImage = getDrawable(R.styleable.TextMarketHeaderBar_centerRightImage)
            rightTextColor = getColor(
                R.styleable.TextMarketHeaderBar_rightTextColor,
                this@TextMarketHeaderBar.resources.getColor(R.color.theme_color_navbar_font)
            )
            leftTextColor = getColor(
                R.styleable.TextMarketHeaderBar_leftTextColor,
                this@TextMarketHeaderBar.resources.getColor(R.color.theme_color_navbar_font)
            )
        }
    }

    override fun getCenterView(): View? {
        val view = View.inflate(context, R.layout.layout_text_market_header_bar, null)
        mTextView = view.findViewById(R.id.text_content)
        imageCenterRight = view.findViewById(R.id.image_center_right)
        // Order matters: the views are looked up before values are applied, and mTextView is set
        // before setBackClickListener so the title also gets a click handler.
        applyTitle()
        applyCenterRight()
        setBackClickListener(null)//默认关闭界面
        // The !! relies on initAttrs having set both colors before this runs.
        mTextView?.setTextColor(leftTextColor!!)
        imageCenterRight?.setTextColor(rightTextColor!!)
        applyRightTextColor()

        return view
    }

    /**
     * 设置关闭界面的时候的回调 默认自己关闭   返回的是自定义回调返回的
     * @param method 回调方法
     */
    fun setBackClickListener(method: (() -> Unit)?) {
        // The title handler is attached only if the view exists at call time. Each call replaces
        // both handlers.
        mTextView?.let {
            mTextView?.setOnClickListener {
                method.let {
                    // A null method finishes the Activity, so setBackClickListener(null) restores
                    // the default behavior.
                    if (method == null) finishActivity(context) else method()
                }
            }
        }
        leftIcon.setOnClickListener {
            method.let {
                if (method == null) finishActivity(context) else method()
            }
        }
    }

    /**
     * 设置Title
     */
    fun setTitle(title: CharSequence) {
        // Stored before applying so that the field and the shown title stay in step.
        mTitleText = title
        applyTitle()
    }


    /**
     * 右边文字颜色
     */
    fun applyRightTextColor() {
        // Public so it can be called again after rightTextColor changes. A null color leaves
        // rightIcon as it is.
        rightIcon.apply {
            rightTextColor?.let {
                rightTextColor?.let { setTextColor(it) }
            }
        }
    }
}
