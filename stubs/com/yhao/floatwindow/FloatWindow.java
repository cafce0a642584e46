// Stand-in for FloatWindow (com.yhao.floatwindow.FloatWindow): a view floating over the resumed activity's content at
// x / y, from show() until hide() (a built window starts hidden); with a filter it shows only over those activity classes.
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatWindow {
    private static FloatWindowImpl instance;

    public static B with(Context context) { return new B(context); }

    public static IFloatWindow get() { return instance; }

    public static void destroy() {
        if (instance == null) return;
        instance.hide();
        instance.application.unregisterActivityLifecycleCallbacks(instance);
        instance = null;
    }

    public static class B {
        final Application application;
        View view;
        int x;
        float yRatio;
        boolean filterShow = true;
        Class<?>[] activities;
        PermissionListener permissionListener;

        B(Context context) { application = (Application) context.getApplicationContext(); }

        public B setView(View view) { this.view = view; return this; }

        public B setX(int x) { this.x = x; return this; }

        /** screenType: Screen.height (1); ratio of the screen height. */
        public B setY(int screenType, float ratio) { this.yRatio = ratio; return this; }

        /**
         * Ignored: the view lives only inside an activity's content here. It never shows over
         * other apps or the home screen, as the library's system window can.
         */
        public B setDesktopShow(boolean show) { return this; }

        public B setFilter(boolean show, Class<?>... activities) {
            this.filterShow = show;
            this.activities = activities;
            return this;
        }

        public B setPermissionListener(PermissionListener listener) { this.permissionListener = listener; return this; }

        public void build() {
            destroy();
            instance = new FloatWindowImpl(this);
            application.registerActivityLifecycleCallbacks(instance);
            // Calls onSuccess at once with no overlay-permission check. The library asks for that
            // permission and can report onFail.
            if (permissionListener != null) permissionListener.onSuccess();
        }
    }

    private static class FloatWindowImpl extends IFloatWindow implements Application.ActivityLifecycleCallbacks {
        final Application application;
        private final B b;
        private Activity current;
        private boolean hidden = true;

        FloatWindowImpl(B b) {
            this.b = b;
            this.application = b.application;
        }

        private boolean allowed(Activity activity) {
            if (b.activities == null || b.activities.length == 0) return true;
            for (Class<?> c : b.activities) if (c.isInstance(activity)) return b.filterShow;
            return !b.filterShow;
        }

        private void attach(Activity activity) {
            detach();
            ViewGroup content = activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = b.x;
            // Only the ratio of the screen height is used; the screen type passed to setY is
            // ignored.
            lp.topMargin = (int) (activity.getResources().getDisplayMetrics().heightPixels * b.yRatio);
            content.addView(b.view, lp);
        }

        private void detach() {
            if (b.view.getParent() instanceof ViewGroup) ((ViewGroup) b.view.getParent()).removeView(b.view);
        }

        @Override
        public void show() {
            hidden = false;
            if (current != null && allowed(current)) attach(current);
        }

        @Override
        public void hide() {
            hidden = true;
            detach();
        }

        @Override
        public boolean isShowing() { return b.view.getParent() != null; }

        @Override
        public View getView() { return b.view; }

        @Override
        public void onActivityResumed(Activity activity) {
            current = activity;
            if (!hidden && allowed(activity)) attach(activity);
            else detach();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (current == activity) detach();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (current == activity) current = null;
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
}
