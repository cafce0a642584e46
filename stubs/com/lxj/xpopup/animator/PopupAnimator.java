// Stand-in for XPopup (com.lxj.xpopup.animator.PopupAnimator): animates a popup's content in and out.
package com.lxj.xpopup.animator;

import android.view.View;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class PopupAnimator {
    public View targetView;
    public PopupAnimation popupAnimation;

    public PopupAnimator(View target, PopupAnimation popupAnimation) {
        this.targetView = target;
        this.popupAnimation = popupAnimation;
    }

    public abstract void initAnimator();
    public abstract void animateShow();
    public abstract void animateDismiss();

    /**
     * Fixed at 250 ms in this stub, whereas XPopup reads the duration from its global
     * animation-duration setting.
     */
    public int getDuration() { return 250; }
}
