// Stand-in for the AChartEngine chart library (not served by any registry): axes, labels, margins and panning of a chart.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
    private final Map<Double, String> mXTextLabels = new TreeMap<>();
    private double mXMin, mXMax, mYMin, mYMax;
    private double[] mPanLimits;
    private boolean mPanX = true;
    private boolean mShowLabelsX = true, mShowLabelsY = true;
    private int mXLabelsColor = Color.LTGRAY, mYLabelsColor = Color.LTGRAY;
    private int mMarginsColor = Color.TRANSPARENT;
    private float mPointSize = 3;
    private float mLabelsTextSize = 10;
    private boolean mAntialiasing = true;
    private int[] mMargins = {20, 30, 10, 20};
    private int mYLabels = 5;
    private float mYLabelsPadding;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setXAxisMin(double min) {
        mXMin = min;
    }

    public double getXAxisMin() {
        return mXMin;
    }

    public void setXAxisMax(double max) {
        mXMax = max;
    }

    public double getXAxisMax() {
        return mXMax;
    }

    public void setYAxisMin(double min) {
        mYMin = min;
    }

    public double getYAxisMin() {
        return mYMin;
    }

    public void setYAxisMax(double max) {
        mYMax = max;
    }

    public double getYAxisMax() {
        return mYMax;
    }

    // {minX, maxX, minY, maxY}
    public void setPanLimits(double[] limits) {
        mPanLimits = limits;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    // The stand-in pans along x only.
    public void setPanEnabled(boolean x, boolean y) {
        mPanX = x;
    }

    public boolean isPanXEnabled() {
        return mPanX;
    }

    // The stand-in does not zoom.
    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setShowLabels(boolean x, boolean y) {
        mShowLabelsX = x;
        mShowLabelsY = y;
    }

    public boolean isShowLabelsX() {
        return mShowLabelsX;
    }

    public boolean isShowLabelsY() {
        return mShowLabelsY;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    // One y scale only, so the scale index is not used.
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public int getYLabelsColor() {
        return mYLabelsColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    // The stand-in has no background colour apart from the margins colour.
    public void setApplyBackgroundColor(boolean apply) {
    }

    // {top, left, bottom, right}
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    // The stand-in draws no legend.
    public void setShowLegend(boolean show) {
    }

    // The stand-in draws no tick marks.
    public void setShowTickMarks(boolean show) {
    }

    // The stand-in draws no numeric x labels (callers pass 0), only the text labels.
    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
        mYLabels = count;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }
}
