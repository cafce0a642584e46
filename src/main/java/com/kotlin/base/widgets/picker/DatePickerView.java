/*
 * Concrete form of the three-column date picker with the two constructors that code and layout
 * inflation use; all behaviour is inherited.
 */
package com.kotlin.base.widgets.picker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.kotlin.base.widgets.picker.base.BaseDatePickerView;

/**
 * 年月日选择器，布局里直接使用
 */
public class DatePickerView extends BaseDatePickerView {
    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
