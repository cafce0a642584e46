/*
 * Builder collects settings through chained setters that each return the builder, and show() turns
 * them into one list popup. show() builds the list view with the items, the click listener and the
 * horizontal offset, and applies a custom layout only when one was set. It then hands the view to
 * an XPopup builder anchored at the anchor view, where focusable decides the shadow background and
 * width the maximum width. withItems must be called before show(), since show() asserts that the
 * listener is non-null.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.view.View
import com.kotlin.base.data.protocol.SimpleListItem
import com.lxj.xpopup.XPopup

/**
 * 下拉选择列表：挂在 anchor 下方的 CommomSelectListPopuView，点选一项后回调并关闭
 */
object CommonPopu {

    class Builder(private val context: Context) {
        private var anchor: View? = null
        private var width = 0
        private var offsetX = 0
        private var focusable = true
        private var outsideTouchable = true
        private var items: List<SimpleListItem>? = null
        private var listener: CommomSelectListPopuView.ItemClickListener? = null
        private var layoutId = 0

        /** false 时弹出时不遮暗背景，让下面的输入框保持可用 */
        fun setFocusable(focusable: Boolean) = apply { this.focusable = focusable }

        fun setOffsetX(offsetX: Int) = apply { this.offsetX = offsetX }

        fun setAnchorView(anchor: View) = apply { this.anchor = anchor }

        /** 列表宽度（px），0 为默认宽度 */
        fun setWidth(width: Int) = apply { this.width = width }

        /** true 时点列表外关闭（点击选中项总会关闭） */
        fun setOutsideTouchable(outsideTouchable: Boolean) = apply { this.outsideTouchable = outsideTouchable }

        fun withItems(items: List<SimpleListItem>?, listener: CommomSelectListPopuView.ItemClickListener) = apply {
            this.items = items
            this.listener = listener
        }

        fun withLayoutId(layoutId: Int) = apply { this.layoutId = layoutId }

        fun show(): CommomSelectListPopuView {
            val popup = CommomSelectListPopuView(context)
                .withDataList(items)
                .withItemClickListener(listener!!)
                .addOffset(offsetX, 0)
            // A layout id of 0 means none was set, so the list view keeps its own layout.
            if (layoutId != 0) popup.withLayoutId(layoutId)
            XPopup.Builder(context)
                .atView(anchor)
                .hasShadowBg(focusable)
                .maxWidth(width)
                .asCustom(popup)
                .show()
            return popup
        }
    }
}
