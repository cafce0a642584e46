/*
 * Renders one right-hand category row in one of two forms. A row with no children is a plain
 * selectable row. A row with children shows a header plus a flow of tappable tags, one per child.
 * Taps write the tapped bean and this holder's position onto clickListener before calling it. As a
 * result, a child tag reports the child bean together with the parent row's position, which is the
 * pair RightAdapter.selectItem takes.
 */
package com.kotlin.goodscenter.adapter.tworecycleview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.flowlayout.FlowLayout
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.base.SimpleRecyclerAdapter
import com.kotlin.goodscenter.base.SimpleViewHolder
import com.kotlin.goodscenter.data.protocol.tworecycleview.SortBean
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import app.goods.edit.StateHolder

class RightSortViewHolder(
    itemView: View,
    adapter: SimpleRecyclerAdapter<SortBean>?
) : SimpleViewHolder<SortBean>(itemView, adapter) {

    var wholeView: View
    var titleView: TextView
    var titleWholeView: TextView
    var lineView: View
    var childContainer: LinearLayout

    init {
        wholeView = itemView.findViewById(R.id.rl_whole)
        titleView =  itemView.findViewById(R.id.tv_title)
        titleWholeView =  itemView.findViewById(R.id.tv_title_whole)
        lineView = itemView.findViewById(R.id.line)
        childContainer = itemView.findViewById(R.id.cantainer)
    }

    /**
     * Builds one tag of fixed width dp_107 with up to two lines of text; its tag field holds the
     * child's bigSortId and its drawable reflects the child's isSelected.
     */
    private fun addTagView(data: SortBean, flowLayout: FlowLayout, context: Context) {

        val textView = TextView(context)
        textView.isClickable = true
        textView.setTextColor(context.resources.getColor(R.color.theme_color_text_vice_99))
        textView.gravity = Gravity.CENTER
        textView.setPadding(
            DisplayUtils.getDimensionResPixels(R.dimen.dp_8),
            DisplayUtils.getDimensionResPixels(R.dimen.dp_8),
            DisplayUtils.getDimensionResPixels(R.dimen.dp_8),
            DisplayUtils.getDimensionResPixels(R.dimen.dp_8)
        )
        textView.setEms(6)
        textView.maxLines = 2
        textView.text = data.bigSortName
        textView.tag = data.bigSortId
        if (data.isSelected) {
            textView.backgroundDrawable = context.resources.getDrawable(R.drawable.shape_item_tab_select)
        } else {
            textView.backgroundDrawable = context.resources.getDrawable(R.drawable.shape_switch_tab_unselect)
        }
        flowLayout.addView(textView, LinearLayout.LayoutParams(DisplayUtils.getDimensionResPixels(R.dimen.dp_107), ViewGroup.LayoutParams.WRAP_CONTENT))
        textView.setOnClickListener {
            // data and position are written before onClick so the listener reads the values of
            // this tap, not of an earlier one.
            if (clickListener != null) {
                clickListener!!.data = data
                clickListener!!.position = position
                clickListener?.onClick(textView)
            }
        }
    }

    override fun onBind(data: SortBean) {
        titleView.text = data.bigSortName
        val context = BaseApplication.context
        // Nothing is rebound when viewType differs from StateHolder.storedValue, so such a row
        // keeps whatever the holder last showed.
        if (data.viewType == StateHolder.storedValue) {
            if (data.list == null || data.list.size == 0) {  //如果没有小分类 那么就显示普通的文本
                titleWholeView.setVisibleOrGone(false)
                childContainer.setVisibleOrGone(false)
                lineView.setVisibleOrGone(false)
                // Without children, selection is shown only by the row background.
                if (data.isSelected) {
                    wholeView.backgroundColor = context.resources.getColor(R.color.theme_color_bg_select)
                } else {
                    wholeView.backgroundColor = context.resources.getColor(R.color.white)
                }
                // The click passes the row bean itself, so RightAdapter sees matching ids and
                // treats it as a big-category tap.
                wholeView.setOnClickListener {
                    if (clickListener != null) {
                        clickListener!!.data = data
                        clickListener!!.position = position
                        clickListener?.onClick(wholeView)
                    }
                }
            } else {
                wholeView.setOnClickListener {
                    if (clickListener != null) {
                        clickListener!!.data = data
                        clickListener!!.position = position
                        clickListener?.onClick(wholeView)
                    }
                }
                // The header is hidden for the first row only (layoutPosition 0) and shown for
                // every later one.
                titleWholeView.setVisibleOrGone(layoutPosition > 0)
                childContainer.setVisibleOrGone(true)
                // With children the row stays white; selection appears only on the tags.
                wholeView.backgroundColor = context.resources.getColor(R.color.white)
                lineView.setVisibleOrGone(true)
                // Without this, a recycled holder would stack a new FlowLayout on top of the old
                // one on each bind.
                childContainer.removeAllViews()
                val flowLayout = FlowLayout(context)
                data.list.forEach {
                    addTagView(it, flowLayout, context)
                }
                childContainer.addView(flowLayout)
            }
        }
    }


}
