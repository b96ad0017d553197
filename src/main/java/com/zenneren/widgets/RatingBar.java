/*
 * Paints five grey stars and fills them from the score, which can also be set by touch. setScore
 * clamps and redraws, onDraw rounds to half stars and clips each star's fill, buildStar reuses one
 * Path for every star, and onTouchEvent turns the touch position into a whole star count.
 */
package com.zenneren.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a score from 0 to 5 in half-star steps. When scroll-to-select is on (the
 * default) a touch or drag sets the score in whole stars.
 */
public class RatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_FILLED = Color.rgb(0xFF, 0xB3, 0x00);
    private static final int COLOR_EMPTY = Color.rgb(0xCC, 0xCC, 0xCC);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float score;
    private boolean scrollToSelect = true;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getScore() {
        return score;
    }

    /**
     * Clamped to 0..5.
     */
    public void setScore(float score) {
        this.score = Math.max(0, Math.min(STAR_COUNT, score));
        invalidate();
    }

    public void setScrollToSelect(boolean scrollToSelect) {
        this.scrollToSelect = scrollToSelect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 20dp per star plus padding; resolveSize lets an exact or at-most size from the
        // parent win.
        int starSize = Math.round(20 * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars are square, sized by the tighter of width per star or height; a size of zero or
        // less draws nothing.
        float size = Math.min(width / STAR_COUNT, height);
        if (size <= 0) return;
        // Shown in half-star steps: 3.3 shows three stars, 3.5 three and a half.
        float shown = Math.round(score * 2) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * size;
            float top = getPaddingTop() + (height - size) / 2f;
            buildStar(left, top, size);
            paint.setColor(COLOR_EMPTY);
            canvas.drawPath(star, paint);
            // This is the share of star i to fill. Scores from 3.25 up to just under 3.75 give
            // shown 3.5, so stars 0 to 2 get 1, star 3 gets 0.5 and star 4 gets 0; 3.75 rounds to
            // 4.
            float fill = Math.max(0, Math.min(1, shown - i));
            if (fill > 0) {
                int save = canvas.save();
                // The clip limits the filled colour to the left part of the cell, so a half fill
                // colours the star's left half over the grey one.
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(COLOR_FILLED);
                canvas.drawPath(star, paint);
                canvas.restoreToCount(save);
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size * 0.48f;
        float inner = outer * 0.4f;
        // Ten points at 36-degree steps, starting straight up and alternating an outer radius of
        // 0.48 of the cell with an inner radius of 40% of that, traced as one closed star.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollToSelect || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = getWidth() - getPaddingLeft() - getPaddingRight();
                if (width > 0) {
                    float starWidth = width / STAR_COUNT;
                    // Rounds up to the star under the finger. With a 200-pixel width and no
                    // padding each star is 40 wide, so x = 85 gives ceil(2.125) = 3; touches left
                    // of the first star are raised to 1.
                    int stars = (int) Math.ceil((event.getX() - getPaddingLeft()) / starWidth);
                    setScore(Math.max(1, Math.min(STAR_COUNT, stars)));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // performClick on release keeps click listeners and accessibility click events
                    // working for touch selection.
                    performClick();
                }
                // Returning true on down keeps the gesture's move and up events coming to this
                // view.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
