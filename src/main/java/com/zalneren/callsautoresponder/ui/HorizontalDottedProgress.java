package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalneren.keywordmarketingautoresponder.R;

/**
 * A row of dots with one of them highlighted: the page indicator of the tutorial (Help moves it with
 * showNext / showPrevious) and the "please wait" row of the backup screens.
 */
public class HorizontalDottedProgress extends View {
    private static final int DEFAULT_COUNT = 3;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = DEFAULT_COUNT;
    private int dotPosition = 0;

    public HorizontalDottedProgress(Context context) {
        this(context, null);
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.delim));
        activePaint.setColor(ContextCompat.getColor(context, R.color.apptheme_color_accent));
    }

    public int getCount() {
        return count;
    }

    /** Sets the number of dots; the highlighted dot stays inside the new range. */
    public void setCount(int count) {
        this.count = Math.max(count, 0);
        dotPosition = Math.max(0, Math.min(dotPosition, this.count - 1));
        requestLayout();
        invalidate();
    }

    public int getDotPosition() {
        return dotPosition;
    }

    /** Highlights the next dot; stays on the last one. */
    public void showNext() {
        if (dotPosition < count - 1) {
            dotPosition++;
            invalidate();
        }
    }

    /** Highlights the previous dot; stays on the first one. */
    public void showPrevious() {
        if (dotPosition > 0) {
            dotPosition--;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dotSize = (int) (12 * getResources().getDisplayMetrics().density);
        int width = getPaddingLeft() + getPaddingRight() + count * dotSize * 2;
        int height = getPaddingTop() + getPaddingBottom() + dotSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // Each dot gets an equal cell of the width; the dot is centred in its cell.
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 4f;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            canvas.drawCircle(cx, cy, i == dotPosition ? radius * 1.4f : radius,
                    i == dotPosition ? activePaint : dotPaint);
        }
    }
}
