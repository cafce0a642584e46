/*
 * Header bar whose centre is a single text label with an optional trailing icon. initAttrs reads
 * the label text, its colour and the icon from XML, and getCenterView inflates the label and
 * applies them. updateCenterTextIcon can later show or hide the icon. It stores the choice, so a
 * rebuilt centre view keeps it.
 */
package com.kotlin.base.widgets.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.kotlin.base.R

/**
 * 行情大厅下选择条件的headbar
 */
open class SelectLayoutMarketHeaderBar @JvmOverloads constructor(mContext: Context, attrs: AttributeSet) : BaseMarketHeaderBar(mContext, attrs) {

    var mTitleText: CharSequence? = null
    var mTitleTextColor: Int? = null
    var mSelectText: TextView? = null
    var centerTextIcon: Drawable? = null

    //用于控制是否显示 centerTextIcon 图标
    var showCenterTextIcon: Boolean = true

    val selectText: TextView?
        get() = mSelectText

    override fun initAttrs(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SelectMarketHeaderBar)
        mTitleText = array.getText(R.styleable.SelectMarketHeaderBar_selectTextContext)
        // getColor always returns an Int, falling back to theme_color_navbar_font, so
        // mTitleTextColor is non-null once this has run.
        mTitleTextColor = array.getColor(R.styleable.SelectMarketHeaderBar_selectTextContextColor, context.resources.getColor(R.color.theme_color_navbar_font))
        centerTextIcon = array.getDrawable(R.styleable.SelectMarketHeaderBar_selectCenterTextIcon)
        array.recycle()
    }

    override fun getCenterView(): View? {
        val view = inflate(context, R.layout.layout_select_layout_market_header_bar, null)
        mSelectText = view.findViewById(R.id.select_text) as TextView?
        mTitleText.let { mSelectText?.text = it }
        mTitleTextColor?.let { mSelectText?.setTextColor(it) }
        updateCenterTextIcon()
        return view
    }
    //控制中间文字图标是否显示
    fun updateCenterTextIcon(showIcon: Boolean = showCenterTextIcon) {
        // Stores the choice first, so a later call without arguments repeats it. Showing the icon
        // when centerTextIcon is null changes nothing, while hiding it clears all four compound
        // drawables.
        this.showCenterTextIcon = showIcon
        if (showIcon) {
            centerTextIcon?.let {
                mSelectText?.setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
            }
        } else {
            mSelectText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
