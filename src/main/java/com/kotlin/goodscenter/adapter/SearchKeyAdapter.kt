/*
 * Binds each suggested search term to a text row and highlights the first occurrence of the
 * current keyword. It passes the 14sp dimension and an orange colour to createStyledSpannable for
 * that range, so keyword must be set before the list is bound or refreshed.
 */
package com.kotlin.goodscenter.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.goodscenter.R

/**
 * 搜索的关键字联想词适配器
 *
 */
class SearchKeyAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_seach_key) {

    var keyword = ""

    override fun convert(helper: BaseViewHolder, item: String?) {
        val tvContent: TextView = helper.itemView.findViewById(R.id.tv_content)
        // A null item gives -1 and falls through to plain text. For example, item "apple pie" with
        // keyword "pie" gives startIndex 6 and endIndex 9.
        val startIndex = item?.indexOf(keyword) ?: -1
        val endIndex = startIndex + keyword.length
        if (startIndex > -1) {
            val content = item.createStyledSpannable(
                    R.dimen.sp_14, Color.parseColor("#fc770f"),
                    startIndex, endIndex)
            tvContent.setText(content)
        } else {
            tvContent.setText(item)
        }
    }
}
