/*
 * Draws the progress number and an optional unit above the thumb, after the normal seek bar
 * drawing. init reserves top padding so the label has room, and setPostfix redraws with the new
 * unit.
 */
package com.zenneren.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A seek bar that writes its value and a unit (the postfix, e.g. "KM") above the thumb.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String postfix = "";

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // Room above the track for the label.
        int top = Math.round(textPaint.getTextSize() * 1.6f);
        // This only ever raises the top padding. If 12sp is 36 pixels, the minimum is round(57.6)
        // = 58, and a larger padding from the layout is kept.
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), top), getPaddingRight(), getPaddingBottom());
    }

    public void setPostfix(String postfix) {
        // Null becomes empty, which drops both the space and the unit from the label.
        this.postfix = postfix == null ? "" : postfix;
        invalidate();
    }

    public void setLeftPadding(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setRightPadding(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // The label's x is proportional to progress over the padded width. With width 500, 20
        // padding on each side and progress 50 of 100, x = 20 + 230 = 250; a max of 0 pins it to
        // the left padding.
        float x = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
        String label = getProgress() + (postfix.length() > 0 ? " " + postfix : "");
        canvas.drawText(label, x, textPaint.getTextSize(), textPaint);
    }
}
