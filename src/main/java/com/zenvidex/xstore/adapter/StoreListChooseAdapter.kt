/*
 * Lists Store entries in a RecyclerView, inflating each row from layout_store_list_choose_item and
 * showing the store's name in tv_title.
 */
package com.zenvidex.xstore.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.ui.adapter.BaseRecyclerViewAdapter
import com.zenvidex.xstore.R
import com.zenvidex.xstore.data.protocol.Store

class StoreListChooseAdapter(context: Context) :
    BaseRecyclerViewAdapter<Store, StoreListChooseAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.layout_store_list_choose_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base adapter's binding runs first, then the title is set from the same position.
        super.onBindViewHolder(holder, position)
        val itemView = holder.itemView
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val iv_select = itemView.findViewById<ImageView>(R.id.iv_select)
        // items is the list held by BaseRecyclerViewAdapter, and position must be within its
        // bounds.
        tvTitle.text = items.get(position).name

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
