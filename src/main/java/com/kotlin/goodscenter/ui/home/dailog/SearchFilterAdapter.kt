/*
 * Binds each string row: it sets the name, shows the check image only on the row at selectedIndex,
 * and hides the divider on the last row.
 */
package com.kotlin.goodscenter.ui.home.dailog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.goodscenter.R

class SearchFilterAdapter constructor(select:Int) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_filter) {
    var checkIconRes=0;
    /**
     * Set by the owner, who must refresh the list afterwards. -1 or an out-of-range value checks
     * no row.
     */
    var selectedIndex:Int=select;
    override fun convert(helper: BaseViewHolder, item: String?) {
        val  itemView= helper.itemView

        val   tv_name=itemView.findViewById<TextView>(R.id.tv_name)
        val   imgCheck=itemView.findViewById<ImageView>(R.id.img_check)
        val   lineView=itemView.findViewById<View>(R.id.line)
        // 0 keeps the image defined in the layout.
        if(checkIconRes!=0)  imgCheck.setImageResource(checkIconRes)


        imgCheck.setVisibleOrGone(helper.layoutPosition==selectedIndex)
        // With three rows, the dividers show under rows 0 and 1 and are hidden under row 2.
        lineView.setVisibleOrGone(helper.layoutPosition!=data.size-1)
        helper.setText(R.id.tv_name,item)
    }
}
