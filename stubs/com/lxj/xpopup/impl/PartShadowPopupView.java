// Stand-in for XPopup (com.lxj.xpopup.impl.PartShadowPopupView): full-width content directly under the atView, with
// the shadow only below it, sliding down from the atView.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.TranslateAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) { super(context); }

    @Override
    protected void placeContent(View content, FrameLayout.LayoutParams params) {
        params.gravity = Gravity.TOP;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        View atView = popupInfo.atView;
        if (atView == null) return;
        int[] loc = new int[2];
        atView.getLocationInWindow(loc);
        // Padding moves only the content, because show() colours the whole overlay, so the shadow
        // still covers the atView and everything above it, unlike XPopup, whose shadow starts
        // below the atView.
        setPadding(0, loc[1] + atView.getHeight(), 0, 0);
    }

    @Override
    protected PopupAnimator getPopupAnimator() { return new TranslateAnimator(getPopupImplView(), PopupAnimation.TranslateFromTop); }
}
