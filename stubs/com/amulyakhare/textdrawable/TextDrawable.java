// Stand-in for TextDrawable (com.amulyakhare.textdrawable.TextDrawable): a coloured rectangle with centred text.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width, height, fontSize;

    private TextDrawable(Builder builder) {
        super(new RectShape());
        text = builder.text;
        width = builder.width;
        height = builder.height;
        fontSize = builder.fontSize;
        getPaint().setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() { return new Builder(); }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = width < 0 ? getBounds().width() : width;
        int h = height < 0 ? getBounds().height() : height;
        textPaint.setTextSize(fontSize < 0 ? Math.min(w, h) / 2f : fontSize);
        int count = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.drawText(text, w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() { return width; }

    @Override
    public int getIntrinsicHeight() { return height; }

    public static class Builder {
        private String text = "";
        private int color, textColor = 0xFFFFFFFF, width = -1, height = -1, fontSize = -1;
        /**
         * Text is drawn in Typeface.DEFAULT unless useFont is called, whereas the library's
         * builder starts from sans-serif-light.
         */
        private Typeface font = Typeface.DEFAULT;

        public Builder beginConfig() { return this; }

        public Builder endConfig() { return this; }

        public Builder textColor(int color) { this.textColor = color; return this; }

        public Builder useFont(Typeface font) { this.font = font; return this; }

        public Builder fontSize(int size) { this.fontSize = size; return this; }

        public Builder width(int width) { this.width = width; return this; }

        public Builder height(int height) { this.height = height; return this; }

        public TextDrawable buildRect(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
