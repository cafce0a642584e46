/*
 * A FrameLayout that inflates a label/content pair of TextViews and fills them from the labelText
 * and contentText XML attributes. Only the content can be changed afterwards, through
 * setContentText; the label keeps its XML value.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.kotlin.base.R

class LabelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mLabelTv: TextView
    private lateinit var mContentTv: TextView

    private var label: CharSequence? = null
    private var content: CharSequence? = null

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.LabelText)

        label = attributes.getText(R.styleable.LabelText_labelText)
        content = attributes.getText(R.styleable.LabelText_contentText)

        // Runs after both texts have been copied out of the attributes, so recycling afterwards is
        // harmless. Attributes that are absent leave the layout's own text untouched.
        setupViews()

        attributes.recycle()
    }

    private fun setupViews() {
        val view = View.inflate(context, R.layout.layout_label_textview, this)
        findViews(view)
        label?.let {
            mLabelTv.text = it
        }
        content?.let {
            mContentTv.text = it
        }
    }

    private fun findViews(view: View) {
        mLabelTv = view.findViewById(R.id.mLabelTv)
        mContentTv = view.findViewById(R.id.mContentTv)
    }

    /**
     * Replaces any content given in XML; it relies on init having bound mContentTv.
     */
    fun setContentText(text: String) {
        mContentTv.text = text
    }
}
