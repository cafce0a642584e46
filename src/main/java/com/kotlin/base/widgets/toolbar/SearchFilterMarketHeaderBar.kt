/*
 * Builds the centre of a market header bar as a search field with a scan icon and a right-hand
 * icon. initAttrs copies the hint, right icon, left search icon and field background from XML into
 * fields. getCenterView later inflates the layout and applies whatever those fields hold, so the
 * attributes only take effect if initAttrs has run first. Typing toggles the scan icon, and taps
 * on the field's left drawable are passed on to onDrawableLeftListener.
 */
package com.kotlin.base.widgets.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.EmptyTextWatcher

/**
 *
 *  description  搜索和多条件筛选
 *
 */
open class SearchFilterMarketHeaderBar @JvmOverloads constructor(mContext: Context, attrs: AttributeSet) : BaseMarketHeaderBar(mContext, attrs) {

    var searchHintText: CharSequence? = null
    /**
     * Null until getCenterView inflates the layout; searchBar returns this same view, typed as
     * EditText.
     */
    var searchTextView: ClearEditText? = null
    var barImageRight: Drawable? = null
    var searchLeftIcon: Drawable? = null
    var searchBgRes: Drawable? = null

    private var imageRightView: TextView? = null
    var img_saoma: ImageView? = null

    /**
     * Read each time the left drawable is tapped rather than when the view is built, so it can be
     * set or replaced after getCenterView has run.
     */
    var onDrawableLeftListener: ClearEditText.OnDrawableLeftListener? = null

    val imageRight: View?
        get() = imageRightView

    val searchBar: EditText?
        get() = searchTextView

    override fun initAttrs(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SearchFilterMarketHeaderBar)
        searchHintText = array.getText(R.styleable.SearchFilterMarketHeaderBar_searchHintText)
        barImageRight = array.getDrawable(R.styleable.SearchFilterMarketHeaderBar_barImageRight)
        searchLeftIcon = array.getDrawable(R.styleable.SearchFilterMarketHeaderBar_searchLeftIcon)
        searchBgRes = array.getDrawable(R.styleable.SearchFilterMarketHeaderBar_searchBgRes)
        array.recycle()
    }

    override fun getCenterView(): View? {
        // Inflated with no parent, so whoever receives the view from getCenterView must attach it.
        val view = inflate(context, R.layout.layout_search_filter_market_header_bar, null)
        searchTextView = view.findViewById(R.id.search_goods_sch) as ClearEditText?
        imageRightView = view.findViewById(R.id.image_right_icon) as TextView?
        img_saoma = view.findViewById(R.id.img_saoma) as ImageView?
        searchHintText?.let { searchTextView?.hint = it }
        searchBgRes?.let { searchTextView?.setBackgroundDrawable(it) }
        // The 14dp drawable padding is set only together with a custom left icon; without one, the
        // layout's own values stay.
        if (searchLeftIcon != null) {
            searchTextView?.setCompoundDrawablesWithIntrinsicBounds(searchLeftIcon, null, null, null)
            searchTextView?.compoundDrawablePadding = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        }
        // Shows the scan icon only while the field is empty: clearing the text passes true, and
        // typing "a" passes false.
        searchTextView?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()
                img_saoma?.setVisibleOrGone(keyword.isNullOrEmpty())
            }
        })
        searchTextView?.setOnDrawableLeftListener { onDrawableLeftListener?.onDrawableLeft() }
        // Without a barImageRight attribute, the right view keeps whatever drawables the layout
        // gives it.
        if (barImageRight != null) {
            imageRightView?.setDrawables(barImageRight)
        }
        return view
    }

}
