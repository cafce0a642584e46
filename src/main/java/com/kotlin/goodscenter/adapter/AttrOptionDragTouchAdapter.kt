/*
 * Backs a SwipeRecyclerView list of InputEditItemBean rows. Each inflated row root is an
 * InputEditItemView, whose right image starts a drag when touched down. setDataList swaps in a new
 * list and refreshes all rows. bind styles each row by position and passes the bean to updateView.
 * Taps on the row or on its edit text report the row view and the bound position to
 * onItemClickListener.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.drag.BaseAdapter
import com.kotlin.base.data.protocol.itembean.InputEditItemBean
import com.kotlin.base.widgets.itemview.InputEditItemView
import com.kotlin.goodscenter.R
import com.kotlin.base.adapter.BaseItemRecycViewAdaper.OnItemClickListener
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class AttrOptionDragTouchAdapter(
    val mMenuRecyclerView: SwipeRecyclerView,
    context: Context
) :
    BaseAdapter<InputEditItemBean, AttrOptionDragTouchAdapter.ViewHolder>(context) {
    /**
     * The caller's list is kept as given, so later changes to it appear only after a notify call.
     */
    private var dataList: List<InputEditItemBean>? = null
    var onItemClickListener: OnItemClickListener<InputEditItemView>? = null

    override fun setDataList(dataList: List<InputEditItemBean>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout's root must be an InputEditItemView, because the ViewHolder constructor casts
        // itemView to it.
        val view = layoutInflater.inflate(R.layout.layout_item_category_text_view, parent, false)
        val viewHolder = ViewHolder(view)
        // This is assigned after construction. onTouch dereferences it with !!, so it must be set
        // before any touch.
        viewHolder.swipeRecyclerView = mMenuRecyclerView
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList, position)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return if (dataList != null) dataList!!.size else 0
    }

    inner class ViewHolder : RecyclerView.ViewHolder,
        View.OnTouchListener {
        var editItemView: InputEditItemView? = null
        var swipeRecyclerView: SwipeRecyclerView? = null

        constructor(itemView: View) : super(itemView) {
            editItemView = itemView as InputEditItemView
            // The touch listener is attached once per holder at creation, not on every bind.
            editItemView?.rightImage?.setOnTouchListener(this)
        }

        fun bind(mDataList: List<InputEditItemBean>?, position: Int) {
            if (!(mDataList == null || mDataList.isEmpty())) {
                val item =
                    mDataList[position]
                val isFirst = position == 0
                val isLast = position == mDataList.size

                // background type 1 for the first item, 2 for the others
                if (isFirst) {
                    editItemView?.setBackgroundType(1)
                    // The bean itself is changed here, before updateView reads it further down.
                    // Every branch sets showBottomLine to true.
                    item.showBottomLine = true
                } else if (isLast) {
                    editItemView?.setBackgroundType(2)
                    item.showBottomLine = true
                } else {
                    editItemView?.setBackgroundType(2)
                    item.showBottomLine = true
                }
                // This captures the position passed to bind, so the reported position stays that
                // of the last bind until the row is bound again.
                editItemView?.getEditText()?.setOnClickListener(
                    View.OnClickListener { v ->
                        onClick(
                            position,
                            v
                        )
                    })
                editItemView?.setOnClickListener { v -> onClick(position, v) }

                // This runs after the background type and showBottomLine are set, so the view is
                // drawn with both.
                editItemView?.updateView(item)
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                swipeRecyclerView!!.startDrag(this)
            }
            // The touch is not consumed, so the image keeps its normal touch handling.
            return false
        }

        /**
         * This reports editItemView, not the tapped view, which is left unused. Nothing happens
         * when no listener is set.
         */
        private fun onClick(position: Int, view: View) {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(editItemView, position)
            }
        }
    }

}
