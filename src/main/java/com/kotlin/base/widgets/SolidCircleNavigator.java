/*
 * Draws a horizontal row of filled circles in solidCircleColor and, on top, one filled indicator
 * circle in circleColor whose centre x moves between them, serving as a MagicIndicator pager
 * navigator. initCirclePoints computes the circle centres on layout, on attach and when radius or
 * spacing change, then places indicatorX on the circle at selectedIndex. With followTouch on,
 * onPageScrolled slides the indicator between neighbours as the pager scrolls; with it off,
 * onPageSelected makes it jump. When touchable, a tap is mapped to the circle nearest in x and
 * reported through OnCircleClickListener.
 */
package com.kotlin.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import com.kotlin.base.widgets.keyboard.DisplayUtils;

/**
 * 背景是实心圆，前景圆圈为可移动的圆圈指示器
 */
public class SolidCircleNavigator extends View implements IPagerNavigator {
    private int circleColor;
    /**
     * Gap in pixels between the edges of adjacent circles; 8dp by default.
     */
    private int circleSpacing;
    /**
     * Added only to the measured size and to the first circle's x offset; both kinds of circle are
     * painted with FILL style.
     */
    private int strokeWidth;
    private Paint paint;
    private int radius;
    private List<PointF> circlePoints = new ArrayList<>();
    /**
     * Current x of the indicator centre. It is recomputed from circlePoints and read by
     * drawIndicator.
     */
    private float indicatorX;
    private int solidCircleColor;
    /**
     * Index of the circle the indicator is placed on when points are rebuilt. It must be below
     * circleCount, or the lookup in initCirclePoints throws.
     */
    private int selectedIndex;
    /**
     * When true, the indicator follows scroll offsets; when false, it only jumps on page
     * selection.
     */
    private boolean followTouch = true;
    private Interpolator startInterpolator = new LinearInterpolator();
    private OnCircleClickListener circleClickListener;
    /**
     * False until it is set directly or a click listener is added.
     */
    private boolean touchable;
    private float downX;
    private float downY;
    /**
     * Scaled touch slop from ViewConfiguration; a press that moves further than this is not
     * treated as a tap.
     */
    private int touchSlop;
    private int circleCount;


    public SolidCircleNavigator(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initSizes(context);
    }

    private void drawCircles(Canvas canvas) {
        paint.setColor(solidCircleColor);
        paint.setStyle(Paint.Style.FILL);
        int size = circlePoints.size();
        for (int i = 0; i < size; i++) {
            PointF pointF = circlePoints.get(i);
            canvas.drawCircle(pointF.x, pointF.y, radius, paint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
        if (circlePoints.size() > 0) {
            // The indicator is drawn at the same rounded vertical centre as the circles.
            canvas.drawCircle(indicatorX, (int) (getHeight() / 2.0f + 0.5f), radius, paint);
        }
    }

    private void initSizes(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Default radius 3dp, spacing 8dp and stroke 1dp, converted to pixels.
        radius = DisplayUtils.INSTANCE.dp2px(context, 3.0f);
        circleSpacing = DisplayUtils.INSTANCE.dp2px(context, 8.0f);
        strokeWidth = DisplayUtils.INSTANCE.dp2px(context, 1.0f);
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int val = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = val;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Wrap-content height is one diameter plus a stroke on each side plus vertical
                // padding: radius 6 px and stroke 2 px give 16 px.
                result = radius * 2 + strokeWidth * 2 + getPaddingTop() + getPaddingBottom();
                break;
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int val = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = val;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Wrap-content width is circleCount diameters, two strokes and circleCount - 1
                // gaps, plus horizontal padding. Three circles of radius 6 with stroke 2 and
                // spacing 16 give 36 + 4 + 32 = 72 px.
                result = circleCount * radius * 2 + (strokeWidth * 2) + (circleCount - 1) * circleSpacing
                        + getPaddingLeft() + getPaddingRight();
                break;
        }
        return result;
    }

    private void initCirclePoints() {
        circlePoints.clear();
        if (circleCount > 0) {
            // Centres sit on the rounded vertical middle and step right by one diameter plus
            // spacing. With radius 6, stroke 2, spacing 16 and no padding, x is 7, 35, 63.
            int y = (int) (getHeight() / 2.0f + 0.5f);
            int xOffset = radius * 2 + circleSpacing;
            int x = radius + (int) (strokeWidth / 2.0f + 0.5f) + getPaddingLeft();
            for (int i = 0; i < circleCount; i++) {
                PointF circlePoint = new PointF(x, y);
                circlePoints.add(circlePoint);
                x += xOffset;
            }
            // Every rebuild replaces any mid-scroll indicator position with the selected circle's
            // centre.
            indicatorX = circlePoints.get(selectedIndex).x;
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        initCirclePoints();
        invalidate();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCircles(canvas);
        drawIndicator(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (followTouch) {
            if (circlePoints.isEmpty()) {
                return;
            }
            // Clamping keeps the last page from looking up position + 1 past the list. There
            // current and next are the same circle, so the indicator stays put.
            int currentPosition = Math.min(circlePoints.size() - 1, position);
            int nextPosition = Math.min(circlePoints.size() - 1, position + 1);
            PointF current = circlePoints.get(currentPosition);
            PointF next = circlePoints.get(nextPosition);
            // Position 1 with offset 0.5 and the default linear interpolator gives 35 + (63 - 35)
            // * 0.5 = 49.
            indicatorX = current.x + (next.x - current.x) * startInterpolator.getInterpolation(positionOffset);
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // selectedIndex is updated in both modes so that a later rebuild puts the indicator on
        // this page. The jump itself happens only when followTouch is off, and it needs
        // circlePoints to contain position.
        selectedIndex = position;
        if (!followTouch) {
            indicatorX = circlePoints.get(position).x;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is consumed only when touchable, and its coordinates are recorded
                // for the check on release.
                if (touchable) {
                    downX = x;
                    downY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if the finger moved no more than touchSlop on
                // each axis. The nearest circle is chosen by x alone, and on a tie the lower index
                // wins because the comparison is strict. With no circles, index 0 is reported.
                if (circleClickListener != null && Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                    float max = Float.MAX_VALUE;
                    int index = 0;
                    for (int i = 0; i < circlePoints.size(); i++) {
                        PointF pointF = circlePoints.get(i);
                        float offset = Math.abs(pointF.x - x);
                        if (offset < max) {
                            max = offset;
                            index = i;
                        }
                    }
                    circleClickListener.onClick(index);
                }
                break;
        }
        // Up and other events still pass to View's default handling.
        return super.onTouchEvent(event);
    }

    public OnCircleClickListener getCircleClickListener() {
        return circleClickListener;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public int getCircleSpacing() {
        return circleSpacing;
    }

    public int getRadius() {
        return radius;
    }

    public int getSolidCircleColor() {
        return solidCircleColor;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isFollowTouch() {
        return followTouch;
    }

    public boolean isTouchable() {
        return touchable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Points are rebuilt on every layout because their y depends on the view's height.
        initCirclePoints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        // Adding a listener turns touch handling on; setTouchable(false) can still turn it off
        // afterwards.
        if (!touchable) {
            touchable = true;
        }
        this.circleClickListener = circleClickListener;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /**
     * Circle positions are not rebuilt here. The new count takes effect on the next onLayout or
     * onAttachToMagicIndicator.
     */
    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        // Positions are rebuilt at once because the step between centres depends on spacing.
        initCirclePoints();
        invalidate();
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Radius changes both the step between centres and the first x offset, so points are
        // rebuilt now.
        initCirclePoints();
        invalidate();
    }

    public void setSolidCircleColor(int solidCircleColor) {
        this.solidCircleColor = solidCircleColor;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        // A null interpolator falls back to a new LinearInterpolator, so onPageScrolled always has
        // one to call.
        if (startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // This only redraws; circle x positions pick up the new stroke at the next layout or the
        // next radius or spacing change.
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * index is the position of the tapped circle, counted from 0 at the left.
     */
    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
