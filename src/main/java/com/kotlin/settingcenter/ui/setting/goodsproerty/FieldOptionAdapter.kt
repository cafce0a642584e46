/*
 * Shows a list of editable input rows that the user can reorder by dragging. setDataList stores
 * the list and refreshes the view. Each view holder binds one row by its position. A touch
 * listener on the row's right image asks the SwipeRecyclerView to start dragging that row. The
 * SwipeRecyclerView passed to the constructor is given to every holder when it is created, so it
 * must be the list this adapter is attached to.
 */
package com.kotlin.settingcenter.ui.setting.goodsproerty

import android.view.LayoutInflater
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.drag.BaseAdapter
import com.kotlin.base.data.protocol.itembean.BaseItemBean
import com.kotlin.base.data.protocol.itembean.InputEditItemBean
import com.kotlin.base.widgets.itemview.InputEditItemView
import com.kotlin.settingcenter.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class FieldOptionAdapter(val mMenuRecyclerView:SwipeRecyclerView,context: Context) : BaseAdapter<InputEditItemBean, FieldOptionAdapter.ViewHolder>(context) {


    /**
     * Null until setDataList is first called; until then getItemCount reports 0, so no rows are
     * bound.
     */
    private var items: List<InputEditItemBean>? = null

    override fun setDataList(dataList: List<InputEditItemBean>) {
        this.items = dataList
        super.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // The root of this layout is cast to InputEditItemView in ViewHolder, so a layout with a
        // different root type throws when the holder is created.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_field_input_edit_view,parent,false)

        return ViewHolder(view).apply {
            recyclerView = mMenuRecyclerView
        }

    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnTouchListener {

        var recyclerView:SwipeRecyclerView?=null

        var editView: InputEditItemView? = itemView as InputEditItemView?

        init {
            editView?.rightImage?.setOnTouchListener(this)
        }

        /**
         * Does nothing for a null or empty list. Position 0 gets background type 1 and every other
         * row gets type 2, and every bean gets a bottom line before updateView draws it.
         */
        fun bind(mDataList: List<InputEditItemBean>?, position: Int) {

            mDataList?.takeIf {
                it.size > 0
            }?.apply {
                val bean = this[position]
                val isFirst = position == 0
                val listSize = this.size
                // 背景类型：1 为首项，2 为其余项
                if (isFirst) {
                    editView?.setBackgroundType(1)
                    bean.showBottomLine = true
                } else {
                    editView?.setBackgroundType(2)
                    bean.showBottomLine = true
                }

                editView?.updateView(bean)

            }

        }
        /**
         * Returning false leaves the event unconsumed, so the image still runs its own touch
         * handling after the drag has started.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // 按下右侧图标时交给列表处理
            when (event.action) {
                MotionEvent.ACTION_DOWN -> recyclerView!!.startDrag(this)
            }
            return false
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items, position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }


}
