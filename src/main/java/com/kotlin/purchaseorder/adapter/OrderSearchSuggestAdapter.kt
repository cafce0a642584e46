/*
 * Builds search-suggestion rows by choosing a left icon from the item type, a text style and an
 * orange highlight on the current keyword. Type 0 is shown grey and regular, and any other type is
 * dark and bold. Type 3 gets no right arrow, and its name is shown as is. Other non-zero types
 * show the name followed by keyword, so keyword should be set before rows are bound.
 */
package com.kotlin.purchaseorder.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.ext.applySpanStyle
import com.kotlin.base.ext.setDrawableResources
import android.text.SpannableString
import com.kotlin.purchaseorder.R

class OrderSearchSuggestAdapter :
    BaseQuickAdapter<OrderSearchSuggestItem, BaseViewHolder>(R.layout.p_item_order_search_suggest) {

    /**
     * One keyword is shared by every row; when it is empty, indexOf returns 0, so the highlight
     * span runs from 0 to 0 and covers no text.
     */
    var keyword: String = ""
    var iconMap: MutableMap<Int, Int> = mutableMapOf(1 to R.drawable.procurement_search_icon_order,
         2 to R.drawable.procurement_search_icon_kh, 3 to R.drawable.procurement_search_icon_sp)

     override fun convert(helper: BaseViewHolder, item: OrderSearchSuggestItem?) {
        val mTextView: TextView = helper.itemView.findViewById(R.id.tv_name)
        val isCommodity = (item?.type == 3)
        // A null type, or a type with no entry in iconMap (such as 0), gives no left icon.
        val leftIconRes = item?.type?.let { iconMap[it] }
        if(isCommodity){
            mTextView.setDrawableResources(leftIconRes)
        } else {
            mTextView.setDrawableResources(leftIconRes, null, R.drawable.arrow_right)
        }
        if(item?.type == 0){
            mTextView.setTextColor(Color.parseColor("#666666"))
            mTextView.paint.isFakeBoldText = false
            val text = item.name
            highlightKeyword(text, mTextView)
        } else {
            mTextView.paint.isFakeBoldText = true
            mTextView.setTextColor(Color.parseColor("#333333"))
            val name = item?.name
            // For example, name "Li" with keyword "ab" gives "Liab", and the highlight then falls
            // on "ab".
            var text = if(item?.type == 3) name else name + keyword
            highlightKeyword(text, mTextView)
        }
    }

    fun highlightKeyword(item: String?, text : TextView) {
        // Only the first match is highlighted; with a null item the start is -1, and the plain
        // text is set instead.
        val startPos: Int = item?.indexOf(keyword) ?: -1
        val endPos = startPos + keyword.length
        if (item != null && startPos > -1) {
            val spannableString = SpannableString(item).applySpanStyle(
                theme = com.kotlin.goodscenter.R.dimen.sp_14,
                color = Color.parseColor("#fc770f"),
                start = startPos,
                end = endPos
            )
            text.text = spannableString
        } else {
            text.text = item
        }
    }

}
