/*
 * Lists scanned barcodes, one text row per Barcode. Each row's background shape and divider are
 * chosen by its position, so the rows read as one grouped block.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.adapter.BaseRecyclerViewAdapter
import com.kotlin.goodscenter.R

class ScanItemAdapter(context: Context) :
    BaseRecyclerViewAdapter<Barcode, ScanItemAdapter.ViewHolder>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with attachToRoot false, because RecyclerView adds the view itself.
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_item_scan_item_view,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val scanItemTitle = holder.itemView.findViewById<TextView>(R.id.tv_name)
        val rootView = holder.itemView.findViewById<View>(R.id.mRootView)
        val bottomLine = holder.itemView.findViewById<View>(R.id.mBottomLine)
        scanItemTitle.text = items[position].barcode
        // Branch order matters. A one-item list is checked first, so its only row gets the fully
        // rounded shape and no divider. Example: three items get top, center and bottom shapes,
        // with dividers under the first two.
        when {
            items.size == 1 -> {
                rootView.setBackgroundResource(R.drawable.shape_common_item_all)
                bottomLine.setVisibleOrGone(false)
            }
            position == 0 -> {
                rootView.setBackgroundResource(R.drawable.shape_common_item_top)
                bottomLine.setVisibleOrGone(true)
            }
            position == items.size - 1 -> {
                rootView.setBackgroundResource(R.drawable.shape_common_item_bottom)
                bottomLine.setVisibleOrGone(false)
            }
            else -> {
                rootView.setBackgroundResource(R.drawable.shape_common_item_center)
                bottomLine.setVisibleOrGone(true)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
