/*
 * A strip that shows a filter summary and a clear button. It inflates its own layout and reads the
 * text color, background color and close icon from XML attributes, each with a fallback default.
 * Assigning data stores the bean and refreshes it at once. The refresh fills the key, value and
 * filter texts, and shows the clear button only when the formatted filter text is non-empty.
 * Tapping the button runs the bean's method. All child views are bound during init, so the other
 * methods work only after construction.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import org.jetbrains.anko.backgroundColor

/**
 * @desc 筛选提示弹出框
 */
class CommonFilterTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Backing store for data; assigning this directly does not refresh the views.
     */
    var filters: CommonFilterTipsBean? = null

    private lateinit var mFilterLayout: ConstraintLayout
    private lateinit var custom_count_txt: TextView
    private lateinit var custom_count: TextView
    private lateinit var custom_filters: TextView
    private lateinit var filter_clearn_btn: TextView

    var filterTipsColor: Int? = null

    var filterBgColor: Int? = null

    var filterCloseRes: Drawable? = null

    /**
     * Setting data, unlike setting filters, triggers refreshContent immediately.
     */
    var data: CommonFilterTipsBean?
        get() = filters
        set(value) {
            filters = value
            refreshContent()
        }


    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonFilterTipsView)

        filterTipsColor = typedArray.getColor(R.styleable.CommonFilterTipsView_filterTipsColor, resources.getColor(R.color.theme_color_grey_FFE39B71))
        filterBgColor = typedArray.getColor(R.styleable.CommonFilterTipsView_filterBgColor, resources.getColor(R.color.theme_color_main_FFFFF3E4))
        filterCloseRes = typedArray.getDrawable(R.styleable.CommonFilterTipsView_filterCloseRes)
        // A missing filterCloseRes attribute yields null, so the bundled close icon is used
        // instead.
        if(filterCloseRes == null){
            filterCloseRes = resources.getDrawable(R.drawable.tips_icon_close)
        }
        typedArray.recycle()

        initView()
    }

    private fun bindViews(view: View) {
        custom_count_txt = view.findViewById(R.id.custom_count_txt)
        custom_count = view.findViewById(R.id.custom_count)
        custom_filters = view.findViewById(R.id.custom_filters)
        filter_clearn_btn = view.findViewById(R.id.filter_clearn_btn)
        mFilterLayout = view.findViewById(R.id.mFilterLayout)
    }


    /**
     * The text is measured with "()" appended, so the brackets count toward the width. If it is
     * too wide and more than 5 characters fit, it keeps maxCharacters - 5 characters. For example,
     * 12 fitting characters give "(" + 7 characters + "...)" = 12. Otherwise the full text is
     * bracketed even if it overflows. The width is read at call time, so the result depends on the
     * view having been laid out.
     */
    fun formatFilters(filters: String?): String {
        if (filters.isNullOrEmpty()) {
            return ""
        }
        val filterText = StringBuilder()
        val textViewWidth = custom_filters.width
        val maxCharacters = DateUtils.fitTextLength(custom_filters.paint, "$filters()", textViewWidth)
        if (DateUtils.measureText(custom_filters.paint, "$filters()") > textViewWidth && maxCharacters > 5) {
            filterText.append(filters.substring(0, maxCharacters - 5))
            filterText.insert(0, "(")
            filterText.insert(filterText.length, "...)")
        } else {
            filterText.append(filters)
            filterText.insert(0, "(")
            filterText.insert(filterText.length, ")")
        }
        return filterText.toString()
    }

    fun initView() {
        // Inflating with this as root attaches the layout directly to this view, and the returned
        // view is used to look up the children.
        val contentView = View.inflate(context, R.layout.layout_filter_tips, this)
        bindViews(contentView)

        filterBgColor?.let {
            mFilterLayout.backgroundColor = it
        }

        filterTipsColor?.let {
            custom_filters.setTextColor(it)
        }

        filterCloseRes?.let {
            filter_clearn_btn.setDrawables(it)
        }

        filter_clearn_btn.setOnClickListener {
            handleClick(this, it)
        }

    }


    /**
     * A null bean leaves all three texts empty, because formatFilters returns "" for null or empty
     * filters.
     */
    fun refreshContent() {
        custom_count_txt.setText(filters?.key)
        custom_count.setText(filters?.value)
        custom_filters.setText(formatFilters(filters?.filters))
        // The clear button is visible only while there is bracketed filter text to clear.
        filter_clearn_btn.setVisibleOrGone(!custom_filters.text.toString().isNullOrEmpty())
    }

    private fun handleClick(filterView: CommonFilterTipsView, view: View) {
        // Does nothing when no bean has been set.
        filterView.filters?.method()
    }

    /**
     * Overrides the background taken from filterBgColor; a later call to initView would reapply
     * that color.
     */
    fun applyWhiteBackground() {
        mFilterLayout.setBackgroundColor(Color.parseColor("#ffffff"))
    }
}
