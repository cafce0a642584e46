/*
 * LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, prints it and returns.
 * A mismatch between adapter data and the RecyclerView's state then ends that layout pass instead
 * of crashing the app.
 */
package com.kotlin.base.widgets

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 线性布局管理器：数据在布局中途变化引起的越界不再使列表崩溃
 */
open class CommonLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Same value as RecyclerView.VERTICAL, so callers can pass the orientation through this
         * class.
         */
        const val VERTICAL = RecyclerView.VERTICAL
    }
}
