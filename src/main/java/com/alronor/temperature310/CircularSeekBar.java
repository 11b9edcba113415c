/*
 * Draws a ring-shaped track with a round-capped arc over it; setProgress only stores the value and
 * invalidates, and onDraw rebuilds the bounds from the current size on every pass, so the ring
 * follows the view's layout size.
 */
package com.alronor.temperature310;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular track with an arc for the progress, drawn clockwise from the top. The progress is in
 * degrees, out of 360.
 */
public class CircularSeekBar extends View {

    private static final int MAX = 360;
    private static final float STROKE_DP = 8;

    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress = 0;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dp stroke becomes pixels here; at density 2.0 it is 16 px, and both paints share it.
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#D8D8D8"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#1180DB"));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset on every side so the stroke stays inside the view: a 16 px
        // stroke on a 200 px view gives an oval from 8 to 192.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees starts at the top; progress 90 sweeps 360 * 90 / 360 = 90 degrees, a quarter
        // turn.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
