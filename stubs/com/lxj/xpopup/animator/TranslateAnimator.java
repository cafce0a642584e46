// Stand-in for XPopup (com.lxj.xpopup.animator.TranslateAnimator): slides the content in from one side.
package com.lxj.xpopup.animator;

import android.view.View;
import com.lxj.xpopup.enums.PopupAnimation;

public class TranslateAnimator extends PopupAnimator {
    public TranslateAnimator(View target, PopupAnimation popupAnimation) { super(target, popupAnimation); }

    private void moveOut() {
        int w = targetView.getMeasuredWidth(), h = targetView.getMeasuredHeight();
        switch (popupAnimation) {
            case TranslateFromLeft: targetView.setTranslationX(-w); break;
            case TranslateFromRight: targetView.setTranslationX(w); break;
            case TranslateFromTop: targetView.setTranslationY(-h); break;
            case TranslateFromBottom: targetView.setTranslationY(h); break;
            default: break;
        }
    }

    @Override
    public void initAnimator() { moveOut(); }

    /**
     * In this stub the content always slides back to a translation of zero, whereas XPopup's
     * animator returns it to the translation the view had when initAnimator ran.
     */
    @Override
    public void animateShow() {
        targetView.animate().translationX(0).translationY(0).setDuration(getDuration()).start();
    }

    @Override
    public void animateDismiss() {
        int w = targetView.getMeasuredWidth(), h = targetView.getMeasuredHeight();
        float x = popupAnimation == PopupAnimation.TranslateFromLeft ? -w : popupAnimation == PopupAnimation.TranslateFromRight ? w : 0;
        float y = popupAnimation == PopupAnimation.TranslateFromTop ? -h : popupAnimation == PopupAnimation.TranslateFromBottom ? h : 0;
        targetView.animate().translationX(x).translationY(y).setDuration(getDuration()).start();
    }
}
