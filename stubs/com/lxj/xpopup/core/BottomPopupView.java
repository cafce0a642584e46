// Stand-in for XPopup (com.lxj.xpopup.core.BottomPopupView): content at the bottom, full width, sliding up.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.TranslateAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * This stub has no drag-to-dismiss, unlike XPopup's BottomPopupView, which can be dragged down to
 * close.
 */
public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) { super(context); }

    @Override
    protected void placeContent(View content, FrameLayout.LayoutParams params) {
        params.gravity = Gravity.BOTTOM;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected PopupAnimator getPopupAnimator() { return new TranslateAnimator(getPopupImplView(), PopupAnimation.TranslateFromBottom); }
}
