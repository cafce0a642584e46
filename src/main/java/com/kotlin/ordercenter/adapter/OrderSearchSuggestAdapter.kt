/*
 * Renders order search suggestions, with each row's icon picked from iconMap by item type. Type 0
 * rows are grey and regular weight and show the name alone. Type 3 rows are bold and show the name
 * alone, and other types are bold and show the name with the keyword appended. setHighlightText
 * colors the first match of keyword, so keyword must be set before rows bind.
 */
package com.kotlin.ordercenter.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.goodscenter.R as GoodsR
import com.kotlin.ordercenter.R

class OrderSearchSuggestAdapter : BaseQuickAdapter<OrderSearchSuggestItem, BaseViewHolder>(R.layout.item_order_search_suggest) {

    // 搜索关键字
    var keyword: String = ""

    /**
     * Maps suggestion type to its left icon; types with no entry, such as 0, look up null.
     */
    var iconMap: MutableMap<Int, Int> = mutableMapOf(
            1 to R.drawable.market_search_icon_order,
            2 to R.drawable.market_search_icon_kh,
            3 to R.drawable.market_search_icon_sp
    )

    override fun convert(helper: BaseViewHolder, item: OrderSearchSuggestItem?) {
        helper.run {
            val tvName = getView<TextView>(R.id.tv_name)

            if (itemView != null) {
                // Type 3 rows get no right arrow and no keyword appended to the name.
                val conditionTo3 = item?.type == 3

                // 设置图标 与 左右图标
                if (conditionTo3) {
                    tvName.setDrawableResources(iconMap[item?.type])
                } else {
                    tvName.setDrawableResources(iconMap[item?.type], null, R.drawable.arrow_right)
                }

                if (item?.type == 0){
                    // 设置文字
                    tvName.setTextColor(Color.parseColor("#666666"))
                    tvName.paint.isFakeBoldText = false
                    setHighlightText(item?.name,tvName )
                }else{
                    tvName.paint.isFakeBoldText = true
                    tvName.setTextColor(Color.parseColor("#333333"))
                    // For type 1 with name "Order " and keyword "42", the shown text is "Order 42"
                    // and "42" is highlighted.
                    setHighlightText(if (conditionTo3) item?.name else item?.name + keyword, tvName)
                }
            }
        }

    }

    /**
     * Styles only the first occurrence of keyword, from startIndex up to but not including
     * endIndex.
     */
    fun setHighlightText(item: String?, text: TextView) {
        // With keyword "ab" in "xxab", indexOf gives 2 and endIndex 4; an empty keyword gives 0 to
        // 0, an empty range.
        val startIndex = item?.indexOf(keyword) ?: -1
        val endIndex = startIndex + keyword.length
        // A null item or no match sets the plain text unstyled.
        if (startIndex > -1 && item != null) {
            text.text = item.createStyledSpannable(GoodsR.dimen.sp_14, Color.parseColor("#fc770f"), startIndex, endIndex)
        } else {
            text.text = item
        }
    }
}
