// Stand-in for the AChartEngine chart library (not served by any registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.text.NumberFormat;

public class XYSeriesRenderer {
    private int mColor = Color.BLUE;
    private PointStyle mPointStyle;
    private boolean mFillPoints;
    private float mLineWidth = 1;
    private float mChartValuesTextSize = 10;
    private float mChartValuesSpacing = 5;
    private boolean mDisplayChartValues;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setChartValuesTextSize(float size) {
        mChartValuesTextSize = size;
    }

    public float getChartValuesTextSize() {
        return mChartValuesTextSize;
    }

    public void setChartValuesSpacing(float spacing) {
        mChartValuesSpacing = spacing;
    }

    public float getChartValuesSpacing() {
        return mChartValuesSpacing;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    // Minimum distance in pixels between two value labels; no caller changes it.
    public int getDisplayChartValuesDistance() {
        return 100;
    }

    // No caller sets a format, so values are printed as plain numbers.
    public NumberFormat getChartValuesFormat() {
        return null;
    }
}
