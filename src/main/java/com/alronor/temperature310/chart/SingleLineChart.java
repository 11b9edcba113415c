/*
 * Wraps a prepared dataset and renderer and lazily builds the GraphicalView that shows them with
 * CustomLineChart. The view is reused while the weak reference still holds it; mGraphicalView also
 * keeps it strongly reachable for as long as this chart is.
 */
package com.alronor.temperature310.chart;

import android.content.Context;
import android.view.View;

import com.alronor.temperature310.temperature.Utils;

import java.lang.ref.WeakReference;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 하나의 차트 객체
 **/
public class SingleLineChart extends Chart {
    private XYMultipleSeriesRenderer mRenderer;
    private XYMultipleSeriesDataset mDataset;

    private WeakReference<GraphicalView> mWeekInstance;

    public SingleLineChart(Context context, XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset) {
        this.mRenderer = renderer;
        this.mDataset = dataset;
        this.mContext = context;
    }

    @Override
    public View getChartView() {
        Utils.checkNotNull(mDataset);
        Utils.checkNotNull(mRenderer);

        // Reuse avoids creating a second view for the same chart data.
        if (mWeekInstance != null && mWeekInstance.get() != null) {
            return mWeekInstance.get();
        }

        // A new CustomLineChart is made whenever the view has to be rebuilt.
        mGraphicalView = new GraphicalView(mContext, new CustomLineChart(mDataset, mRenderer));

        Utils.checkNotNull(mGraphicalView);

        if (mWeekInstance == null || mWeekInstance.get() == null) {
            mWeekInstance = new WeakReference<GraphicalView>(mGraphicalView);
        }

        return mWeekInstance.get();
    }
}
