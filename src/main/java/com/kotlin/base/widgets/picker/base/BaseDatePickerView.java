/*
 * Builds three NumberPicker columns, each followed by a unit label, in one horizontal row with
 * equal weights. Every scroll in any column, and every setSelectedYear or setSelectedMonth call,
 * recomputes the last valid day from the chosen year and month, so the day column offers no day
 * the month lacks. Scrolling also reports year, month, day and that date at midnight to the single
 * registered listener. Appearance fields keep the last value set, but several reach the pickers
 * only on API 29 or later, where NumberPicker has those setters.
 */
package com.kotlin.base.widgets.picker.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

/**
 * 年 / 月 / 日三列滚轮的日期选择器。滚动任一列后修正当月天数并回调 OnDateSelectedListener；
 * 月份从 1 开始。外观（字号、颜色、分割线、标签）对三列一起生效。
 */
public abstract class BaseDatePickerView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(BaseDatePickerView view, int year, int month, int day, @Nullable Date date);
    }

    /**
     * The year range starts at 100 years either side of the current year; setSelectedYear widens
     * it when needed.
     */
    protected final NumberPicker yearPicker;
    protected final NumberPicker monthPicker;
    protected final NumberPicker dayPicker;
    private final TextView[] labels = new TextView[3];
    private OnDateSelectedListener listener;

    private float textSize;
    private float selectedTextSize;
    private float labelTextSize;
    private float lineSpacing;
    private boolean showLabel = true;
    private boolean soundEffect;
    private boolean showDivider = true;
    private int dividerColor;
    private int dividerHeight;
    private int normalItemTextColor;
    private int selectedItemTextColor;

    public BaseDatePickerView(Context context) {
        this(context, null);
    }

    public BaseDatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added to show January as 1.
        yearPicker = addColumn(0, now.get(Calendar.YEAR) - 100, now.get(Calendar.YEAR) + 100, now.get(Calendar.YEAR), "年");
        monthPicker = addColumn(1, 1, 12, now.get(Calendar.MONTH) + 1, "月");
        dayPicker = addColumn(2, 1, 31, now.get(Calendar.DAY_OF_MONTH), "日");
        // The day column was created with a maximum of 31, so in a 30-day month this first call
        // lowers it to 30.
        updateDayRange();
    }

    private NumberPicker addColumn(int index, int min, int max, int value, String label) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening a keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onColumnChanged());
        // Width 0 with weight 1 gives the three pickers equal shares of the width left after the
        // labels.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView text = new TextView(getContext());
        text.setText(label);
        labels[index] = text;
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields, so only the year, month and day set count;
        // getActualMaximum then gives 29 for a leap-year February and 28 otherwise.
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // If the current day is above the new maximum, NumberPicker lowers it, e.g. day 31 becomes
        // 30 on moving to April.
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void onColumnChanged() {
        // The day range is fixed before the listener reads the day, so a lowered day is what gets
        // reported.
        updateDayRange();
        if (listener != null) {
            listener.onDateSelected(this, getSelectedYear(), getSelectedMonth(), getSelectedDay(), getDate());
        }
    }

    /** 当前选中的日期（0 点） */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getSelectedYear(), getSelectedMonth() - 1, getSelectedDay());
        return c.getTime();
    }

    /** 当前选中的日期，格式 yyyy-M-d */
    public String getSelectedDate() {
        // Parts are not zero-padded, so the fifth of March comes out with month 3 and day 5, not
        // 03 and 05.
        return getSelectedYear() + "-" + getSelectedMonth() + "-" + getSelectedDay();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedYear() { return yearPicker.getValue(); }

    public void setSelectedYear(int year) {
        // The range grows to include the year, so the value is not held back by the old bounds.
        if (year < yearPicker.getMinValue()) yearPicker.setMinValue(year);
        if (year > yearPicker.getMaxValue()) yearPicker.setMaxValue(year);
        yearPicker.setValue(year);
        updateDayRange();
    }

    public int getSelectedMonth() { return monthPicker.getValue(); }

    public void setSelectedMonth(int month) {
        monthPicker.setValue(month);
        updateDayRange();
    }

    public int getSelectedDay() { return dayPicker.getValue(); }

    /**
     * Unlike the other setters this leaves the day range alone, since the day does not change the
     * month length.
     */
    public void setSelectedDay(int day) { dayPicker.setValue(day); }

    private NumberPicker[] columns() { return new NumberPicker[]{yearPicker, monthPicker, dayPicker}; }

    private float toPx(float size, boolean isSp) {
        // Pixel values pass through unchanged; sp values are scaled by display density and font
        // scale.
        return isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size;
    }

    /** 各项字号，isSp 为 true 时 size 按 sp 换算 */
    public void setTextSize(float size, boolean isSp) {
        textSize = toPx(size, isSp);
        // NumberPicker.setTextSize exists from API 29, so on older systems the size is only
        // stored.
        if (Build.VERSION.SDK_INT >= 29) for (NumberPicker p : columns()) p.setTextSize(textSize);
    }

    public float getTextSize() { return textSize; }

    /** 选中项字号，isSp 为 true 时 size 按 sp 换算 */
    public void setSelectedTextSize(float size, boolean isSp) { selectedTextSize = toPx(size, isSp); }

    public float getSelectedTextSize() { return selectedTextSize; }

    /** 年 / 月 / 日标签的字号（sp） */
    public void setLabelTextSize(float size) {
        labelTextSize = size;
        for (TextView label : labels) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public float getLabelTextSize() { return labelTextSize; }

    public void setShowLabel(boolean show) {
        showLabel = show;
        for (TextView label : labels) label.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowLabel() { return showLabel; }

    /** 滚动时是否播放系统点击音 */
    public void setSoundEffect(boolean enabled) {
        soundEffect = enabled;
        for (NumberPicker p : columns()) p.setSoundEffectsEnabled(enabled);
    }

    public boolean isSoundEffect() { return soundEffect; }

    public void setShowDivider(boolean show) {
        showDivider = show;
        applyDivider();
    }

    public boolean isShowDivider() { return showDivider; }

    public void setDividerColor(int color) { dividerColor = color; }

    public int getDividerColor() { return dividerColor; }

    /** 分割线高度（px） */
    public void setDividerHeight(int height) {
        dividerHeight = height;
        applyDivider();
    }

    public int getDividerHeight() { return dividerHeight; }

    private void applyDivider() {
        if (Build.VERSION.SDK_INT >= 29) {
            // A height of 0 hides the divider, so turning it off keeps dividerHeight for turning
            // it back on.
            for (NumberPicker p : columns()) p.setSelectionDividerHeight(showDivider ? dividerHeight : 0);
        }
    }

    public void setNormalItemTextColor(int color) {
        normalItemTextColor = color;
        // Only the labels take this color; the picker items are colored through
        // setSelectedItemTextColor on API 29 and later.
        for (TextView label : labels) label.setTextColor(color);
    }

    public int getNormalItemTextColor() { return normalItemTextColor; }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        if (Build.VERSION.SDK_INT >= 29) for (NumberPicker p : columns()) p.setTextColor(color);
    }

    public int getSelectedItemTextColor() { return selectedItemTextColor; }

    /** 行距，isDp 为 true 时按 dp 换算；作为每列的上下内边距 */
    public void setLineSpacing(float spacing, boolean isDp) {
        lineSpacing = isDp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics()) : spacing;
        // Half the spacing goes above and half below each column: 8 dp at density 2 gives 16 px,
        // so 8 px on each side. The float is cast to int before halving.
        for (NumberPicker p : columns()) p.setPadding(0, (int) lineSpacing / 2, 0, (int) lineSpacing / 2);
    }

    public float getLineSpacing() { return lineSpacing; }
}
