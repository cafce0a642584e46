// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager.ChipsLayoutManager): lays items out in rows,
// left to right, starting a new row when one is full; scrolls vertically.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    private boolean scrollingEnabled = true;
    private int scrollOffset, contentHeight;

    private ChipsLayoutManager() {}

    public static Builder newBuilder(Context context) { return new ChipsLayoutManager().new Builder(); }

    public class Builder {
        /** Only HORIZONTAL rows are laid out. */
        public Builder setOrientation(int orientation) { return this; }

        public Builder setScrollingEnabled(boolean enabled) { scrollingEnabled = enabled; return this; }

        public ChipsLayoutManager build() { return ChipsLayoutManager.this; }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() { return true; }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, inRow = 0;
        // Every item is bound, added and laid out on each pass, even rows far below the screen,
        // and nothing is recycled while scrolling; the library lays out and keeps only the views
        // in sight.
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view), h = getDecoratedMeasuredHeight(view);
            if (inRow > 0 && x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
                inRow = 0;
            }
            layoutDecoratedWithMargins(view, getPaddingLeft() + x, getPaddingTop() + y - scrollOffset,
                    getPaddingLeft() + x + w, getPaddingTop() + y + h - scrollOffset);
            x += w;
            rowHeight = Math.max(rowHeight, h);
            inRow++;
        }
        contentHeight = y + rowHeight;
    }

    @Override
    public boolean canScrollVertically() { return scrollingEnabled; }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        int consumed = Math.max(-scrollOffset, Math.min(max - scrollOffset, dy));
        scrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
