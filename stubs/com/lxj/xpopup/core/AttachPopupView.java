// Stand-in for XPopup (com.lxj.xpopup.core.AttachPopupView): content next to the atView, below it or, when there is
// no room, above it (isShowUp), shifted by defaultOffsetX / defaultOffsetY.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AttachPopupView extends BasePopupView {
    protected int defaultOffsetX;
    protected int defaultOffsetY;
    public boolean isShowUp;
    private FrameLayout attachPopupContainer;

    public AttachPopupView(Context context) { super(context); }

    protected Drawable getPopupBackground() { return null; }

    /** Runs after the content is inflated. */
    protected void initPopupContent() {}

    @Override
    protected android.view.ViewGroup getContentContainer() {
        if (attachPopupContainer == null) {
            attachPopupContainer = new FrameLayout(getContext());
            addView(attachPopupContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return attachPopupContainer;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Drawable background = getPopupBackground();
        if (background != null) attachPopupContainer.setBackground(background);
        initPopupContent();
    }

    /**
     * This stub places the content with margins. It goes above only when it overflows the screen
     * below and more room lies above. Example: atView y 1800, height 100, screen 2000, content 300
     * gives top margin 1500 minus defaultOffsetY.
     */
    @Override
    protected void placeContent(View content, FrameLayout.LayoutParams params) {
        params.gravity = Gravity.TOP | Gravity.START;
        View atView = popupInfo.atView;
        if (atView == null) return;
        int[] loc = new int[2];
        atView.getLocationInWindow(loc);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int below = loc[1] + atView.getHeight();
        isShowUp = below + content.getMeasuredHeight() > screenHeight && loc[1] > screenHeight - below;
        params.leftMargin = loc[0] + defaultOffsetX;
        params.topMargin = isShowUp ? loc[1] - content.getMeasuredHeight() - defaultOffsetY : below + defaultOffsetY;
    }
}
