/*
 * Stacks one ScanItemView per barcode group, each full width and wrapping its height.
 * showBarcodeLists clears existing children first, so every call replaces the display, and an
 * empty list leaves the view empty.
 */
package com.kotlin.goodscenter.weiget.scan

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.kotlin.base.data.protocol.goods.edit.BarcodeLists

class ScanListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {


    init {
        orientation = VERTICAL
    }

    fun showBarcodeLists(mBarcodeLists: ArrayList<BarcodeLists>) {
        removeAllViews()
        for(lists in mBarcodeLists){
            // Each group gets its own ScanItemView, so a swipe deletion in one group re-renders
            // only that item view.
            val scanItemView = ScanItemView(context)
            scanItemView.renderBarcodeLists(lists)
            addView(scanItemView, createItemParams())
        }
    }


    private fun createItemParams(): LinearLayout.LayoutParams  = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

}
