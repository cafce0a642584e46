// Stand-in for TwinklingRefreshLayout 1.x (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): wraps its content view;
// pulling down past the header height refreshes, pulling up (or reaching the end with auto load-more) loads more; the
// listener hears onRefresh / onLoadMore and finishRefreshing / finishLoadmore end them.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;

public class TwinklingRefreshLayout extends FrameLayout {
    private final FrameLayout headerContainer;
    private final FrameLayout bottomContainer;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private PullListener listener;
    private View target;
    private boolean enableRefresh = true, enableLoadmore = true, autoLoadMore, enableOverScroll = true;
    private boolean refreshing, loadingMore;
    private final float headHeight, maxHeadHeight, bottomHeight, maxBottomHeight;
    private final int touchSlop;
    private float downY;
    private int dragMode; // 0 none, 1 pulling down, 2 pulling up
    private float offset;

    public TwinklingRefreshLayout(Context context) { this(context, null, 0); }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // XML attributes are not read here, so these heights and the enable flags change only in
        // code, while the library takes them from the layout.
        headHeight = 80 * density;
        maxHeadHeight = 120 * density;
        bottomHeight = 60 * density;
        maxBottomHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        bottomContainer = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) target = getChildAt(0);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore();
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) { this.listener = refreshListener; }

    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headerContainer.removeAllViews();
        if (headerView != null) headerContainer.addView(headerView.getView());
    }

    public void setBottomView(IBottomView bottomView) {
        this.bottomView = bottomView;
        bottomContainer.removeAllViews();
        if (bottomView != null) bottomContainer.addView(bottomView.getView());
    }

    public void setEnableRefresh(boolean enableRefresh) { this.enableRefresh = enableRefresh; }

    public void setEnableLoadmore(boolean enableLoadmore) { this.enableLoadmore = enableLoadmore; }

    public void setAutoLoadMore(boolean autoLoadMore) { this.autoLoadMore = autoLoadMore; }

    /**
     * Stored only: no bounce at either end follows a fling here, unlike the library's overscroll.
     */
    public void setEnableOverScroll(boolean enableOverScroll) { this.enableOverScroll = enableOverScroll; }

    /** Shows the header and refreshes as if pulled. */
    public void startRefresh() {
        if (refreshing || loadingMore || !enableRefresh) return;
        refreshing = true;
        setOffset(headHeight, 1);
        if (headerView != null) headerView.startAnim(maxHeadHeight, headHeight);
        if (listener != null) listener.onRefresh(this);
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || !enableLoadmore) return;
        loadingMore = true;
        setOffset(bottomHeight, 2);
        if (bottomView != null) bottomView.startAnim(maxBottomHeight, bottomHeight);
        if (listener != null) listener.onLoadMore(this);
    }

    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        Runnable end = () -> {
            setOffset(0, 1);
            if (headerView != null) headerView.reset();
        };
        if (headerView != null) headerView.onFinish(end::run);
        else end.run();
        if (listener != null) listener.onFinishRefresh();
    }

    public void finishLoadmore() {
        if (!loadingMore) return;
        loadingMore = false;
        if (bottomView != null) bottomView.onFinish();
        setOffset(0, 2);
        if (bottomView != null) bottomView.reset();
        if (listener != null) listener.onFinishLoadMore();
    }

    /**
     * Offsets jump straight to the value here, where the library animates the header, footer and
     * content to it.
     */
    private void setOffset(float value, int mode) {
        offset = value;
        FrameLayout container = mode == 1 ? headerContainer : bottomContainer;
        if (container.getLayoutParams() != null) {
            container.getLayoutParams().height = (int) value;
            container.requestLayout();
        }
        if (target != null) target.setTranslationY(mode == 1 ? value : -value);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (target == null || refreshing || loadingMore) return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !target.canScrollVertically(-1)) dragMode = 1;
                else if (dy < -touchSlop && enableLoadmore && !target.canScrollVertically(1)) dragMode = 2;
                return dragMode != 0;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A finger that lands where no child takes it comes here alone: keep it and judge its drag here.
        if (dragMode == 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) onInterceptTouchEvent(ev);
        if (dragMode == 0) return ev.getActionMasked() == MotionEvent.ACTION_DOWN && target != null || super.onTouchEvent(ev);
        // The pull is half the finger's travel in a straight line, while the library damps it with
        // a decelerating curve.
        float dy = Math.abs(ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    setOffset(Math.min(dy, maxHeadHeight), 1);
                    if (headerView != null) headerView.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                    if (listener != null) listener.onPullingDown(this, offset / headHeight);
                } else {
                    setOffset(Math.min(dy, maxBottomHeight), 2);
                    if (bottomView != null) bottomView.onPullingUp(offset / bottomHeight, maxBottomHeight, bottomHeight);
                    if (listener != null) listener.onPullingUp(this, offset / bottomHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = dragMode;
                dragMode = 0;
                if (mode == 1) {
                    if (headerView != null) headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
                    if (listener != null) listener.onPullDownReleasing(this, offset / headHeight);
                    if (offset >= headHeight) startRefresh();
                    else setOffset(0, 1);
                } else {
                    if (bottomView != null) bottomView.onPullReleasing(offset / bottomHeight, maxBottomHeight, bottomHeight);
                    if (listener != null) listener.onPullUpReleasing(this, offset / bottomHeight);
                    if (offset >= bottomHeight) startLoadMore();
                    else setOffset(0, 2);
                }
                return true;
        }
        return true;
    }
}
