/*
 * Lists StockBean items with a tick box and lets the user toggle each item's isChoose flag.
 * Tapping a row flips the flag and refreshes the whole list. getSelectedItems then reads the flags
 * back.
 */
package com.kotlin.usercenter.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.usercenter.R

class StockAuthorChooseAdapter : BaseQuickAdapter<StockBean, BaseViewHolder>(R.layout.item_layout_stock_author) {
    private fun onItemChecked(item: StockBean?, adapter: StockAuthorChooseAdapter, view:View){
        // Throws if item is null. Each toggle redraws every row, not just the tapped one.
        item?.isChoose=!item?.isChoose!!
        adapter.notifyDataSetChanged()
    }
    override fun convert(helper: BaseViewHolder, item: StockBean?) {
        helper.itemView.run {
            val imgCheck=findViewById<ImageView>(R.id.img_check)
            val tvName=findViewById<TextView>(R.id.tv_name)
            val tvTingyong=findViewById<TextView>(R.id.tv_tingyong)
            if (item!=null&& item.isChoose == true) {
                imgCheck.setImageResource(R.drawable.box_blue_selected)
            } else {
                imgCheck.setImageResource(R.drawable.box_default)
            }
            tvName.setText(item?.name)
            // The tv_tingyong label shows only when status is 2.
            tvTingyong.setVisibleOrGone(item != null && item.status == 2)
            val adapter = this@StockAuthorChooseAdapter
            helper.itemView.setOnClickListener { view-> onItemChecked(item, adapter, view) }
        }
    }

    /**
     * Returns the chosen items, or every item when none is chosen. With items A, B and C where
     * only B is chosen, it returns [B]. With none chosen it returns [A, B, C].
     */
    fun getSelectedItems(): MutableList<StockBean> {
        val selectedItems: MutableList<StockBean> = java.util.ArrayList()
        for (item in data) {
            if (item.isChoose) {
                selectedItems.add(item)
            }
        }
        if (selectedItems.isEmpty()) {
            selectedItems.addAll(data)
        }
        return selectedItems
    }
}
