// Stand-in for the AChartEngine chart library (not served by any registry): the view that draws a chart and pans it along x.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.LineChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final LineChart mChart;
    private final Paint mPaint = new Paint();
    private float mLastX;

    public GraphicalView(Context context, LineChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYMultipleSeriesRenderer r = mChart.getRenderer();
        if (!r.isPanXEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] m = r.getMargins();
            double units = (event.getX() - mLastX) * (r.getXAxisMax() - r.getXAxisMin()) / (getWidth() - m[1] - m[3]);
            double[] limits = r.getPanLimits();
            // Dragging right shows earlier points; the window stays inside the pan limits.
            double shift = Math.max(limits[0] - r.getXAxisMin(), Math.min(limits[1] - r.getXAxisMax(), -units));
            if (shift != 0) {
                r.setXAxisMin(r.getXAxisMin() + shift);
                r.setXAxisMax(r.getXAxisMax() + shift);
                invalidate();
            }
        }
        mLastX = event.getX();
        return true;
    }
}
