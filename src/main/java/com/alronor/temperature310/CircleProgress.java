/*
 * Draws a small marker circle that moves around a circular track according to a percentage set
 * through setSecondaryProgress. init reads a cap radius and a stroke width from styled attributes
 * and needs a non-null AttributeSet, so the Context-only constructor throws. onSizeChanged records
 * the view size and padded bounds and resets progress to 0. onDraw turns the progress into an
 * angle, draws a ring in blue or red at that point, then fills the ring's inside white.
 */
package com.alronor.temperature310;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View{

	private static final int DEFAULT_BORDER_WIDTH = 0;
    private Paint	 mSecondaryPaint;
    private int mSecondaryProgressColor,mSecondaryCapSize;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private RectF mRectF;
    private int mSecondaryProgress;
    private int mWidth = 0;
    private int mHeight = 0;
	public CircleProgress(Context context) {
        super(context);

        init(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // Building the view from code with only a Context reaches this throw; inflating it from
        // layout XML supplies attrs.
        if (attrs == null) {
            throw new IllegalArgumentException("error type addr");
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgress,
                0,
                0);

        try {
        	// Index 1 of the CircleProgress styleable gives the cap radius (default 20) and index
        	// 0 gives the border width in pixels.
        	mSecondaryCapSize = a.getInt(1,20);
        	mBorderWidth = a.getDimensionPixelSize(0,mBorderWidth);
        } finally {
            a.recycle();
        }
		mSecondaryPaint = new Paint();
		mSecondaryPaint.setAntiAlias(true);
		mSecondaryPaint.setStyle(Paint.Style.STROKE);
		mSecondaryProgressColor = Color.parseColor("#FFFFFF");
		mSecondaryPaint.setColor(mSecondaryProgressColor);

        mRectF = new RectF();
        
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        L.i(">>>>>>>>>>>>>>>>>>");
        
        mRectF.set(
                getPaddingLeft(),
        		getPaddingTop(), 
        		w - getPaddingRight(), 
        		h - getPaddingBottom());

        mWidth = w;
        mHeight = h;
        // Any resize puts the marker back at the start position.
        mSecondaryProgress = 0;
        invalidate();
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer percent to degrees, e.g. progress 50 gives 180.
        int startAle = mSecondaryProgress  * 360 / 100;

        int radius = (getHeight() - (getPaddingLeft() * 2)) / 2;
        double angle = Math.PI / 180;

        // Offsets the angle by -205 degrees, so at progress 0 with radius 100 the marker sits at
        // (-90, 42) from the centre, left of and below it on screen.
        int secX = (int) (radius * Math.cos(angle * (startAle-205)));
        int secY = (int) (radius * Math.sin(angle * (startAle-205)));

        mSecondaryPaint.setStrokeWidth(mBorderWidth);
		mSecondaryPaint.setStyle(Paint.Style.STROKE);
        // Compares degrees, not percent: progress 28 gives 100 and stays blue, while 29 gives 104
        // and turns red.
        if(startAle <= 100){
        	mSecondaryPaint.setColor(Color.parseColor("#009ae6"));
        }else{
        	mSecondaryPaint.setColor(Color.RED);
        }
		canvas.drawCircle(secX+mWidth/2 ,secY+mHeight/2,mSecondaryCapSize, mSecondaryPaint);

		mSecondaryPaint.setStyle(Paint.Style.FILL);
		mSecondaryPaint.setColor(mSecondaryProgressColor);
		canvas.drawCircle(secX+mWidth/2 ,secY+mHeight/2,mSecondaryCapSize, mSecondaryPaint);
    }
    
    /**
     * No range check: values above 100 move the marker past a full turn.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        this.mSecondaryProgress = secondaryProgress;
        invalidate();
    }
}
