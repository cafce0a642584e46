/*
 * Turns a list of attributes into read-only rows, where each row is an inflated item layout
 * showing the attribute name above its options as fixed-size tags in a wrapping container.
 * showAttrs appends rows below any existing ones, so a caller wanting a fresh display clears the
 * view first.
 */
package com.kotlin.goodscenter.weiget.attrs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AutoLineFeedLinearSelectLayout
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.goodscenter.R

class AttrShowListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun showAttrs(attrs: List<Attr?>) {
        for(attr in  attrs){
               if(null == attr) continue

               // Null attributes, and attributes whose options are null, are skipped without
               // adding a row.
               val options = attr.options ?: continue
                // Inflating with a null root means the row's layout params come from the addView
                // call at the end of the loop.
                var attrView  = LayoutInflater.from(context).inflate( R.layout.layout_attr_item_view,null) as LinearLayout
                (attrView.findViewById(R.id.title) as TextView ).text = "${attr.attrName}"
                val tagContainer: ViewGroup  = attrView.findViewById( R.id.mContanier) as AutoLineFeedLinearSelectLayout

               for(option in options){
                   var selectView = SelectTagView(context)
                   // Each tag carries its optionId as the view tag and is made non-clickable, so
                   // the tags only display.
                   selectView.setTag(option.optionId)
                   selectView.setTagName("${option.value}")
                   selectView.setClickable(false)
                   val horizontalSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
                   selectView.setTagNamePadding(horizontalSize,0,horizontalSize,0)
                   // Measuring with UNSPECIFIED in both directions gives the tag's natural width
                   // including its padding. That width is then fixed in the layout params, while
                   // the height comes from R.dimen.dp_32.
                   val wrapSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED)
                   selectView.measure(wrapSpec, wrapSpec)
                   val width = selectView.measuredWidth
                   val height = DisplayUtils.getDimensionResPixels(R.dimen.dp_32)
                   tagContainer.addView(selectView, ViewGroup.LayoutParams(width,height))
               }

                addView(attrView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
