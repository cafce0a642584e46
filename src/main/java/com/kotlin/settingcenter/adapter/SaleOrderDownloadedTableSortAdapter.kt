/*
 * Binds sortable field rows for a downloaded sale order table, each with checkbox, lock and drag
 * handle images. convert chooses which images are visible from field_code, and draws them from
 * is_export and is_lock. The custom ViewHolder starts a SwipeRecyclerView drag when the handle
 * image is pressed. Drags start on the recyclerView given to the constructor; while it is null,
 * pressing the handle does nothing.
 */
package com.kotlin.settingcenter.adapter

import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.TemplateFieldDetail
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class SaleOrderDownloadedTableSortAdapter(var recyclerView: SwipeRecyclerView? = null):
    BaseQuickAdapter<TemplateFieldDetail, SaleOrderDownloadedTableSortAdapter.ViewHolder>(R.layout.item_rv_sale_order_downloaded_table1) {

    override fun convert(helper: ViewHolder, item: TemplateFieldDetail) {
        helper.addOnClickListener(R.id.imgViewCheck)
        helper.addOnClickListener(R.id.imgViewCheckDisabled)
        helper.addOnClickListener(R.id.imgViewLock)

        if (item.is_export == 1L) {
            helper.setImageResource(R.id.imgViewCheck, R.drawable.box_blue_selected)
        } else {
            helper.setImageResource(R.id.imgViewCheck, R.drawable.box_default)
        }
        if (item.field_code == "sortNumber") {
            helper.setGone(R.id.imgViewCheck, false)
            helper.setGone(R.id.imgViewCheckDisabled, true)
        } else {
            helper.setGone(R.id.imgViewCheck, true)
            helper.setGone(R.id.imgViewCheckDisabled, false)
        }

        helper.setText(R.id.tvName, item.field_name)
        // Only ordinary fields get a drag handle. sortNumber shows the disabled lock, orderNumber
        // shows the tappable lock, and every other field hides both locks and shows imgViewSort.
        if (item.field_code == "sortNumber") {
            helper.setGone(R.id.imgViewLock, false)
            helper.setGone(R.id.imgViewLockDisabled, true)
            helper.setGone(R.id.imgViewSort, false)
        } else if (item.field_code == "orderNumber") {
            helper.setGone(R.id.imgViewLock, true)
            helper.setGone(R.id.imgViewLockDisabled, false)
            helper.setGone(R.id.imgViewSort, false)
            // An is_lock of 1 selects the lock_open drawable; any other value selects lock.
            if (item.is_lock == 1L) {
                helper.setImageResource(R.id.imgViewLock, R.drawable.lock_open)
            } else {
                helper.setImageResource(R.id.imgViewLock, R.drawable.lock)
            }
        } else {
            helper.setGone(R.id.imgViewLock, false)
            helper.setGone(R.id.imgViewLockDisabled, false)
            helper.setGone(R.id.imgViewSort, true)
        }


    }

    /**
     * BaseQuickAdapter builds its holders through this method. Returning the inner ViewHolder is
     * what attaches the drag touch listener to each row.
     */
    override fun createBaseViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Declared inner so that onTouch can reach the adapter's recyclerView.
     */
    inner class ViewHolder(view: View): BaseViewHolder(view), View.OnTouchListener {
        init {
            // Start the drag.
            view.findViewById<View>(R.id.imgViewSort).setOnTouchListener(this)
        }
        /**
         * Starts the drag when a finger goes down on the handle. It returns false, so the touch is
         * not consumed and other handling of it still runs.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                recyclerView?.startDrag(this)
            }
            return false
        }
    }

}
