/*
 * Binds each row of SelectPop's list with its string, a check mark only on the row at selectedPos,
 * and a divider on every row but the last.
 */
package com.kotlin.base.widgets.select

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.R
import com.kotlin.base.ext.setVisibleOrGone

class SelectPopAdapter(select: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_filter) {
    var selectedPos: Int = select
    var checkImageRes =0
    override fun convert(helper: BaseViewHolder, item: String?) {
        val itemView:View = helper.itemView
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val imgCheck: ImageView = itemView.findViewById(R.id.img_check)
        val line=itemView.findViewById<View>(R.id.line)
        // 为0时保留布局中的默认选中图片，否则替换为指定资源。
        if(checkImageRes !=0){
          imgCheck.setImageResource(checkImageRes)
        }
        imgCheck.setVisibleOrGone(helper.layoutPosition == selectedPos)
        line.setVisibleOrGone(helper.layoutPosition !=data.size-1)
        helper.setText(R.id.tv_name, item)
    }
}
