/*
 * Base for chart objects that keep a context and a GraphicalView and hand out a View to display.
 */
package com.alronor.temperature310.chart;

import android.content.Context;
import android.view.View;

import org.achartengine.GraphicalView;

public abstract class Chart {
    protected GraphicalView mGraphicalView = null;

    protected Context mContext;

    public abstract View getChartView();
}
