// Stand-in for Toaster (com.hjq.toast.Toaster): shows android.widget.Toast with the app's layout, gravity and offsets.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.hjq.toast.config.IToastStyle;

public final class Toaster {
    private static Application sApplication;
    private static int sGravity = Gravity.BOTTOM;
    private static IToastStyle<?> sStyle = new IToastStyle<View>() {
        @Override
        public View createView(Context context) { return null; }

        @Override
        public int getGravity() { return sGravity; }
    };

    private Toaster() {}

    public static void init(Application application) { sApplication = application; }

    public static void setGravity(int gravity) { sGravity = gravity; }

    /** The toast view is inflated from this layout; its TextView (android:id/message, or the first one) shows the text. */
    public static void setView(int layoutId) {
        sStyle = new IToastStyle<View>() {
            @Override
            public View createView(Context context) { return LayoutInflater.from(context).inflate(layoutId, null); }

            @Override
            public int getGravity() { return sGravity; }
        };
    }

    public static IToastStyle<?> getStyle() { return sStyle; }

    public static void show(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        show(params);
    }

    public static void showLong(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        params.duration = Toast.LENGTH_LONG;
        show(params);
    }

    public static void show(ToastParams params) {
        if (sApplication == null || params.text == null || params.text.length() == 0) return;
        IToastStyle<?> style = params.style != null ? params.style : sStyle;
        int duration = params.duration == Toast.LENGTH_LONG || params.text.length() > 20 && params.duration < 0
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // The toast is made and shown on the calling thread, while Toaster itself hands the
        // showing to the main thread so it can be called from any thread.
        Toast toast = Toast.makeText(sApplication, params.text, duration);
        View view = style.createView(sApplication);
        TextView textView = view == null ? null : findTextView(view);
        if (textView != null) {
            textView.setText(params.text);
            toast.setView(view);
        }
        toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        toast.show();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        View message = view.findViewById(android.R.id.message);
        if (message instanceof TextView) return (TextView) message;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
