/*
 * Self-contained search bar: a FrameLayout holding a left icon, a ClearEditText and a right icon.
 * The constructor reads the drawables and hint from XML into fields, then inflates the layout into
 * itself, binds the three views and styles them before recycling the attributes. Pressing the
 * keyboard's search action hands the current text to the callback registered with setMethod.
 */
package com.kotlin.base.widgets.toolbar

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.ClearEditText

/**
 * 模块间共同搜索和筛选的主
 */
open class SearchFilterSubHeaderBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var leftIconRes: Drawable? = null
    private var rightIconRes: Drawable? = null
    private var backgroundRes: Drawable? = null
    private var editBackgroundRes: Drawable? = null
    private var hintText: CharSequence? = null

    /**
     * init always binds these before the constructor returns, so the getters below never see them
     * unassigned.
     */
    private lateinit var iconLeft: TextView
    lateinit var searchSch: ClearEditText
        private set
    private lateinit var iconRight: TextView

    val leftIcon: View
        get() = iconLeft

    val rightIcon: View
        get() = iconRight

    private var searchListener: ((key: String) -> Unit)? = null

    init {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchFilterSubHeaderBar)
        leftIconRes = array.getDrawable(R.styleable.SearchFilterSubHeaderBar_searchleftButtonRes)
        rightIconRes = array.getDrawable(R.styleable.SearchFilterSubHeaderBar_searchrightButtonRes)
        backgroundRes = array.getDrawable(R.styleable.SearchFilterSubHeaderBar_searchbagRes)
        editBackgroundRes = array.getDrawable(R.styleable.SearchFilterSubHeaderBar_searchEditbagRes)
        hintText = array.getString(R.styleable.SearchFilterSubHeaderBar_search_hint)
        // setupViews uses only the fields copied above, so every attribute read must happen before
        // this call.
        setupViews()
        array.recycle()
    }

    private fun setupViews() {
        // With this bar as the root, the layout is attached to the bar and View.inflate returns
        // the bar itself, so the background set below covers the whole bar.
        val view = View.inflate(context, R.layout.layout_filter_header_bar, this)
        bindViews(view)
        iconLeft.run {
            setVisibleOrGone(true, false)
            setDrawables(leftIconRes)
        }
        iconRight.run {
            setVisibleOrGone(true, false)
            setDrawables(rightIconRes)
        }
        view.setBackgroundDrawable(backgroundRes)
        searchSch.run {
            hint = hintText
            setBackgroundDrawable(editBackgroundRes)
            // Only IME_ACTION_SEARCH is consumed, and it returns true even when no callback is
            // registered; other actions return false so the default handling still runs.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchListener?.invoke(searchSch.text.toString())
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    private fun bindViews(view: View) {
        iconLeft = view.findViewById(R.id.iconLeft)
        searchSch = view.findViewById(R.id.searchSch)
        iconRight = view.findViewById(R.id.iconRight)
    }

    /**
     * Replaces any earlier callback; only one listener is kept.
     */
    fun setMethod(method: ((key: String) -> Unit)) {
        this.searchListener = method
    }
}
