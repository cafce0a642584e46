// Stand-in for Toaster (com.hjq.toast.ToastParams): one toast's text, duration and style.
package com.hjq.toast;

import com.hjq.toast.config.IToastStyle;

public class ToastParams {
    public CharSequence text;
    public int duration = -1;
    public IToastStyle<?> style;
}
