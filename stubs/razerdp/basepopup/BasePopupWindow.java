// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow): a full-screen android.widget.PopupWindow with a dimmed
// background; the subclass's onCreateContentView() sits at the popup gravity, plays its show/dismiss animations.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.kotlin.base.common.AppManager;

public abstract class BasePopupWindow {
    private final Context context;
    private final PopupWindow popupWindow;
    private final FrameLayout root;
    private final View contentView;
    private int popupGravity = Gravity.CENTER;
    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;
    private OnDismissListener onDismissListener;
    private boolean dismissing;
    private boolean alignBackground, autoLocate;
    private int alignBackgroundGravity = Gravity.TOP;

    /** Told when the popup has gone. */
    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
        public boolean onBeforeDismiss() { return true; }
    }

    public BasePopupWindow(Context context) { this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); }

    /** width / height size the content view when it has no layout params of its own. */
    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x99000000);
        contentView = onCreateContentView();
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            FrameLayout.LayoutParams params = lp == null
                    ? new FrameLayout.LayoutParams(width, height)
                    : new FrameLayout.LayoutParams(lp.width, lp.height);
            params.gravity = popupGravity;
            root.addView(contentView, params);
            contentView.setClickable(true);
        }
        root.setOnClickListener(v -> { if (outSideDismiss) dismiss(); });
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(() -> {
            dismissing = false;
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() { return null; }

    protected Animation onCreateDismissAnimation() { return null; }

    /** Inflates a layout for onCreateContentView(). */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    public Context getContext() { return context; }

    public View getContentView() { return contentView; }

    public PopupWindow getPopupWindow() { return popupWindow; }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) { return contentView == null ? null : (T) contentView.findViewById(id); }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.popupGravity = gravity;
        placeContent(gravity);
        return this;
    }

    private void placeContent(int gravity) {
        if (contentView != null && contentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = gravity;
        }
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) { this.outSideDismiss = outSideDismiss; return this; }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        popupWindow.setFocusable(backPressEnable);
        return this;
    }

    public BasePopupWindow setBackgroundColor(int color) { root.setBackgroundColor(color); return this; }

    /** Full screen: the dim background covers the status bar too. */
    public BasePopupWindow setPopupWindowFullScreen(boolean fullScreen) { popupWindow.setClippingEnabled(!fullScreen); return this; }

    /** Aligned: when shown at an anchor, the background starts below the anchor (the drop-down placement does that). */
    public BasePopupWindow setAlignBackground(boolean alignBackground) { this.alignBackground = alignBackground; return this; }

    public BasePopupWindow setAlignBackgroundGravity(int gravity) { this.alignBackgroundGravity = gravity; return this; }

    /** Auto-locate: shown above the anchor when there is no room below it. */
    public BasePopupWindow setAutoLocatePopup(boolean autoLocate) { this.autoLocate = autoLocate; return this; }

    /** No blur on this host: the background is dimmed either way. */
    public BasePopupWindow setBlurBackgroundEnable(boolean blurBackgroundEnable) { return this; }

    public BasePopupWindow setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public boolean isShowing() { return popupWindow.isShowing(); }

    /** Shows over the whole window of the activity (of its context, else the one in front). */
    public void showPopupWindow() {
        if (isShowing()) return;
        View decor = activityOf(context).getWindow().getDecorView();
        placeContent(popupGravity);
        popupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        startShowAnimation();
    }

    /** Shows below the anchor, filling the space under it (above it when aligned so, or when auto-located and low). */
    public void showPopupWindow(View anchorView) {
        if (isShowing()) return;
        if (anchorView == null) {
            showPopupWindow();
            return;
        }
        int[] loc = new int[2];
        anchorView.getLocationInWindow(loc);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        boolean above = autoLocate && loc[1] + anchorView.getHeight() > screenHeight * 2 / 3
                || alignBackground && alignBackgroundGravity == Gravity.BOTTOM;
        // at an anchor BOTTOM means below it: shown under the anchor, the content sits at the top of the space there
        placeContent(!above && (popupGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? popupGravity & ~Gravity.VERTICAL_GRAVITY_MASK | Gravity.TOP : popupGravity);
        if (above) {
            popupWindow.setHeight(loc[1]);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            popupWindow.setHeight(screenHeight - loc[1] - anchorView.getHeight());
            popupWindow.showAsDropDown(anchorView);
        }
        startShowAnimation();
    }

    private void startShowAnimation() {
        Animation animation = onCreateShowAnimation();
        if (animation != null && contentView != null) contentView.startAnimation(animation);
    }

    public void dismiss() {
        if (!isShowing() || dismissing) return;
        if (onDismissListener != null && !onDismissListener.onBeforeDismiss()) return;
        Animation animation = onCreateDismissAnimation();
        if (animation == null || contentView == null) {
            popupWindow.dismiss();
            return;
        }
        dismissing = true;
        contentView.startAnimation(animation);
        contentView.postDelayed(popupWindow::dismiss, animation.getDuration());
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // made with the application's context: the activity in front (the app's stack of its activities)
        return context instanceof Activity ? (Activity) context : AppManager.Companion.getInstance().getTopActivity();
    }
}
