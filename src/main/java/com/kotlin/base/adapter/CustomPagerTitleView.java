/*
 * Extends the library title view so that selection also switches the text size, in pixels, after
 * the base class has applied its colours.
 */
package com.kotlin.base.adapter;

import android.content.Context;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 页签标题：选中时用 selectedColor / selectedSize（px），未选中时用 normalColor / normalSize；size 为 0 时不改字号
 */
public class CustomPagerTitleView extends SimplePagerTitleView {
    private int mSelectedSize;
    private int mNormalSize;

    public CustomPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // A size of 0 or less leaves the current size, so a title can change colour only.
        if (mSelectedSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedSize);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (mNormalSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
    }

    public int getSelectedSize() { return mSelectedSize; }

    /**
     * The value is only stored here and takes effect at the next onSelected call.
     */
    public void setSelectedSize(int selectedSize) { mSelectedSize = selectedSize; }

    public int getNormalSize() { return mNormalSize; }

    public void setNormalSize(int normalSize) {
        mNormalSize = normalSize;
        // The normal size is also applied at once, so a title starts at that size before any
        // deselect.
        if (normalSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
    }
}
