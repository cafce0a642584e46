/*
 * Binds monthly transaction summaries to list rows, showing a month label, order amount, order
 * quantity and a horizontal bar. Each row's bar width is its precent value scaled by the screen
 * width read once when the adapter is built. The month label comes from the text between the first
 * and last hyphen of the item's date.
 */
package com.kotlin.marketing.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.client.Month

/**
 * 当前文件描述： 客户交易列表数据适配器
 */
class ClientTransctionListAdapter (data: MutableList<Month> = mutableListOf()) :
    BaseQuickAdapter<Month, BaseViewHolder>(R.layout.layout_client_transction_list_item, data) {

    /**
     * Read once from the first value of DisplayUtils.getScreenMetrics() and used as the full-scale
     * bar width for every row.
     */
    var screenWidth: Int? = 0

    init {
        screenWidth = DisplayUtils.getScreenMetrics()[0].toInt()
    }

    /**
     * Returns the text between the first and last '-' of input, or null when input is null, empty
     * or has fewer than two hyphens. For example, "x-05-y" gives "05", and "a-b-c-d" gives "b-c".
     */
    private fun extractMiddleSegment(input: String?): String? {
        var result: String? = null
        if (!input.isNullOrEmpty() && input!!.contains("-")) {
            // Find the indexes of "-" in the input string
            val indexes = mutableListOf<Int>()
            for (i in input!!.indices) {
                if (input[i] == '-') {
                    indexes.add(i)
                }
            }

            // Check if at least two occurrences of "-" were found
            if (indexes.size > 1) {
                val lastIndexStart = indexes.first() + 1 // The first "-" index plus one
                val lastIndexEnd = indexes.last() // The last "-" index

                // Extract the substring
                result = input!!.substring(lastIndexStart, lastIndexEnd)
            }
        }
        return result
    }
    override fun convert(helper: BaseViewHolder, item: Month?) {
        val viewPrecentBg = helper.itemView.findViewById<View>(R.id.viewPrecentBg)
        val tv_month = helper.itemView.findViewById<TextView>(R.id.tv_month)
        val orderAmount = helper.itemView.findViewById<TextView>(R.id.orderAmount)
        val orderQuantity = helper.itemView.findViewById<TextView>(R.id.orderQuantity)
        // When no middle segment is found, the label is just "月".
        tv_month.text = "${extractMiddleSegment(item?.date) ?: ""}月"
        orderAmount.text = "${item?.orderAmount}"
        orderQuantity.text = "${item?.orderQuantity}"
         item?.precent?.let {
             // Bar width is precent times screen width, truncated to an int. For example, 0.25
             // with a width of 1080 gives 270. The width goes through its string form and
             // parseDoubleOrZero, and a null layoutParams skips the resize.
             val needWidth  = (it*screenWidth.toString().parseDoubleOrZero()).toInt()
            viewPrecentBg.layoutParams?.width = needWidth
        }



    }
}
