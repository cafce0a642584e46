/*
 * Shows SimpleListItem rows that the user can reorder by dragging. Pressing a row's drag handle
 * starts a drag on the SwipeRecyclerView given to the constructor.
 */
package com.kotlin.settingcenter.adapter

import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.settingcenter.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Desc:不支持设置宽度操作Adapter
 */
class NotSupportSetWidthAttrRvAdapter(var recyclerView: SwipeRecyclerView? = null) : BaseQuickAdapter<SimpleListItem, NotSupportSetWidthAttrRvAdapter.ViewHolder>(R.layout.item_not_support_set_width_attr_rv) {

    override fun convert(helper: ViewHolder, item: SimpleListItem) {
        //此处如果是空 则直接显示名字
        helper.setText(R.id.tvName, if (item.subValue.isNullOrEmpty()) item.value else item.subValue)
    }

    /**
     * Inner, so each holder can reach the adapter's recyclerView when its handle is touched.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view), View.OnTouchListener {

        init {
            // Only the drag handle listens for touches, so a press elsewhere on the row does not
            // start a drag.
            view.findViewById<View>(R.id.imgViewDrag).setOnTouchListener(this)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The drag starts as soon as the finger goes down; if no recyclerView was
                // supplied, nothing happens.
                recyclerView?.startDrag(this)
            }
            // Returning false leaves the event unconsumed, so the handle's other touch handling
            // still runs.
            return false
        }
    }
}
