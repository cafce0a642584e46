// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView): an ImageView that pinch-zooms between its minimum
// and maximum scale, springs back on double tap, and reports single taps.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float minimumScale = 1f, maximumScale = 3f, scale = 1f;
    private int zoomTransitionDuration = 200;
    private OnViewTapListener onViewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) { this(context, null); }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor(), false);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between 1 and at most 2, where the library steps through
                // its minimum, medium and maximum scale.
                setScale(scale > 1f ? 1f : Math.min(maximumScale, 2f), true);
                return true;
            }
        });
    }

    /**
     * This stub scales the whole view about its centre without panning, while the library zooms
     * the image matrix around the gesture's focus.
     */
    private void setScale(float value, boolean animate) {
        scale = Math.max(minimumScale, Math.min(maximumScale, value));
        if (animate) animate().scaleX(scale).scaleY(scale).setDuration(zoomTransitionDuration).start();
        else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public float getMinimumScale() { return minimumScale; }

    public void setMinimumScale(float minimumScale) { this.minimumScale = minimumScale; }

    public float getMaximumScale() { return maximumScale; }

    public void setMaximumScale(float maximumScale) { this.maximumScale = maximumScale; }

    public float getScale() { return scale; }

    public void setZoomTransitionDuration(int milliseconds) { this.zoomTransitionDuration = milliseconds; }

    public void setOnViewTapListener(OnViewTapListener listener) { this.onViewTapListener = listener; }
}
