// Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView): a popup laid over the activity's content: it inflates
// getImplLayoutId() on first show, is added to the window (onAttachedToWindow), then onCreate; places it (placeContent),
// and reports onShow / onDismiss.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.lxj.xpopup.animator.PopupAnimator;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private View popupImplView;
    private boolean created, showing;
    private PopupAnimator animator;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    protected int getMaxWidth() { return popupInfo.maxWidth; }

    protected int getMaxHeight() { return popupInfo.maxHeight; }

    protected PopupAnimator getPopupAnimator() { return null; }

    public View getPopupImplView() { return popupImplView; }

    /** The container the impl layout is inflated into; subclasses may wrap it. */
    protected ViewGroup getContentContainer() { return this; }

    /** Sets the content's position inside the overlay. */
    protected void placeContent(View content, FrameLayout.LayoutParams params) { params.gravity = Gravity.CENTER; }

    protected void onCreate() {}

    protected void onShow() {}

    protected void onDismiss() {}

    public boolean isShow() { return showing; }

    /**
     * Runs in one synchronous pass, so onShow and the callback's onShow fire as the show animation
     * starts, not after it ends as in XPopup.
     */
    public BasePopupView show() {
        if (showing) return this;
        ViewGroup decor = (ViewGroup) activityOf(getContext()).getWindow().getDecorView();
        boolean creating = !created;
        if (creating) {
            popupImplView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), getContentContainer(), false);
            popupImplView.setClickable(true);
            ViewGroup.LayoutParams lp = popupImplView.getLayoutParams();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
            if (getMaxWidth() > 0) params.width = Math.min(getMaxWidth(), params.width > 0 ? params.width : getMaxWidth());
            if (getMaxHeight() > 0) params.height = Math.min(getMaxHeight(), params.height > 0 ? params.height : getMaxHeight());
            getContentContainer().addView(popupImplView, params);
            created = true;
        }
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (creating) {
            onCreate();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onCreated(this);
        }
        View content = getContentContainer() == this ? popupImplView : getContentContainer();
        placeContent(content, (FrameLayout.LayoutParams) content.getLayoutParams());
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? 0x7F000000 : 0);
        showing = true;
        animator = getPopupAnimator();
        if (animator != null) {
            animator.initAnimator();
            animator.animateShow();
        }
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (animator != null) animator.animateDismiss();
        // The popup is removed at once, so the dismiss animation started just above is never seen;
        // XPopup removes the view only after the animation's duration.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
    }

    public void toggle() {
        if (showing) dismiss();
        else show();
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
