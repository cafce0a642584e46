// Stand-in for Toaster (com.hjq.toast.style.LocationStyle): another style's view at a given gravity and offset.
package com.hjq.toast.style;

import android.content.Context;
import android.view.View;
import com.hjq.toast.config.IToastStyle;

public class LocationStyle implements IToastStyle<View> {
    private final IToastStyle<?> mStyle;
    private final int mGravity, mXOffset, mYOffset;

    /**
     * Both margins are dropped here, while Toaster's LocationStyle keeps them for the toast's
     * margins.
     */
    public LocationStyle(IToastStyle<?> style, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        mStyle = style;
        mGravity = gravity;
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    @Override
    public View createView(Context context) { return mStyle.createView(context); }

    @Override
    public int getGravity() { return mGravity; }

    @Override
    public int getXOffset() { return mXOffset; }

    @Override
    public int getYOffset() { return mYOffset; }
}
