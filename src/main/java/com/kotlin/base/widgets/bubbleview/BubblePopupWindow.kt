/*
 * Popup that places a BubbleRelativeLayout next to an anchor. showAtAnchor first sets the arrow
 * side, measures the content and computes window coordinates from the anchor's location. It then
 * tells the bubble where the arrow tip should sit before showing the window.
 */
package com.kotlin.base.widgets.bubbleview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 气泡提示窗：contentView 是窗口内容，bubbleView 是其中画箭头的气泡；showAtAnchor 让箭头指向锚点
 */
class BubblePopupWindow(contentView: View, private val bubbleView: BubbleRelativeLayout) :
    PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = false
    }

    /**
     * Up：气泡在锚点下方，Down：在上方，Left/Right：在右/左侧；margin 是与锚点的间距（px，可为负）
     */
    fun showAtAnchor(anchor: View, direction: BubbleStyle.ArrowDirection, margin: Int) {
        // Set before measuring because the setter adds arrow padding, which changes the measured
        // size.
        bubbleView.arrowDirection = direction
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = contentView.measuredWidth
        val h = contentView.measuredHeight
        val loc = IntArray(2)
        anchor.getLocationInWindow(loc)
        val screenW = anchor.rootView.width
        val anchorCx = loc[0] + anchor.width / 2
        val anchorCy = loc[1] + anchor.height / 2
        // Centred on the anchor and clamped into the root view's width; e.g. anchor centre 40, w
        // 200 and root width 1080 give 40 - 100 = -60, clamped to 0.
        var x = (anchorCx - w / 2).coerceIn(0, maxOf(0, screenW - w))
        var y = anchorCy - h / 2
        when (direction) {
            // Placing the bubble below or above the anchor overrides the vertical centring; for
            // side arrows x is overridden instead and y stays centred.
            BubbleStyle.ArrowDirection.Up -> y = loc[1] + anchor.height + margin
            BubbleStyle.ArrowDirection.Down -> y = loc[1] - h - margin
            BubbleStyle.ArrowDirection.Left -> x = loc[0] + anchor.width + margin
            BubbleStyle.ArrowDirection.Right -> x = loc[0] - w - margin
            BubbleStyle.ArrowDirection.None -> Unit
        }
        if (direction == BubbleStyle.ArrowDirection.Up || direction == BubbleStyle.ArrowDirection.Down) {
            // The arrow tip position is relative to the popup's left edge; in the example above
            // the tip sits 40px in, right under the anchor centre.
            bubbleView.arrowOffset = (anchorCx - x).toFloat()
        } else if (direction != BubbleStyle.ArrowDirection.None) {
            // For side arrows the tip is relative to the top edge; because y is centred on the
            // anchor, this works out to h / 2.
            bubbleView.arrowOffset = (anchorCy - y).toFloat()
        }
        showAtLocation(anchor, Gravity.START or Gravity.TOP, x, y)
    }
}
