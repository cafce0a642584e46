/*
 * Abstract RecyclerView adapter base that keeps the context it was built with and a LayoutInflater
 * made from it, for subclasses to inflate item views and to receive their items through
 * setDataList.
 */
package com.kotlin.base.adapter.drag

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.itembean.BaseItemBean

abstract class BaseAdapter<Item : BaseItemBean, VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>(){
    var context : Context
    val layoutInflater : LayoutInflater

    init {
        this.context = context
        // The inflater is made once from the constructor context, so assigning context later does
        // not change it.
        this.layoutInflater = LayoutInflater.from(context)
    }

    abstract fun setDataList(dataList: List<Item>)

}
