/*
 * Binds InputEditItemBean entries into InputEditItemView rows with BaseQuickAdapter.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.itembean.InputEditItemBean
import com.kotlin.base.widgets.itemview.InputEditItemView
import com.kotlin.goodscenter.R

class CategoryAddAdapter : BaseQuickAdapter<InputEditItemBean, BaseViewHolder>(R.layout.item_category_add_list_item) {

    override fun convert(helper: BaseViewHolder?, item: InputEditItemBean?) {
        val currentItemView = helper?.itemView?.findViewById<InputEditItemView>(R.id.attr_value)
        // Returns early on null or empty data, before helper is dereferenced with !!.
        if (mData.isNullOrEmpty()) {
            return
        }
        // Flags are set on the bean found at adapterPosition in mData, while the view is then
        // filled from the item passed in.
        val currentItem = mData.get(helper!!.adapterPosition)
        val isFirst = helper.adapterPosition == 0
        val isLast = helper.adapterPosition == mData.size - 1
        // The first row gets background type 1 and the rest type 2. Every row gets its bottom line
        // on.
        if (isFirst) {
            currentItemView?.setBackgroundType(1)
            currentItem.showBottomLine = true
        } else {
            currentItemView?.setBackgroundType(2)
            currentItem.showBottomLine = true
        }
        currentItemView?.updateView(item)
    }

}
