/*
 * Line chart that draws each point as a colored ring and writes value labels with a ˚C or ˚F
 * suffix. Value labels are thinned: a point is labelled only when it is far enough, in pixels,
 * from the last labelled point, so crowded neighbours do not overlap. The ring radius comes from
 * the renderer's point size.
 */
package com.alronor.temperature310.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alronor.temperature310.sharedpref.TemperaturePreference;

import java.util.List;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CustomLineChart extends LineChart {
    private static final float SIZE = 3f;
    private float size = SIZE;

    public CustomLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
        // Ring radius follows the renderer point size, which ChartManager sets from a dimension
        // resource.
        size = renderer.getPointSize();
    }

    @Override
    protected void drawChartValuesText(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, Paint paint, List<Float> points,
                                       int seriesIndex, int startIndex) {
        // Labels are drawn in blue, separate from the series color.
        paint.setColor(Color.parseColor("#1180DB"));
        paint.setStyle(Paint.Style.FILL);

        String unit = "";

        // Unit 0 is Celsius; every other value gets ˚F.
        if (TemperaturePreference.get().getTempUnit() == 0) {
            unit = "˚C";
        } else {
            unit = "˚F";
        }

        // points is a flat list x0, y0, x1, y1, ... in pixels; prevX and prevY track the last
        // labelled point.
        if (points.size() > 1) {

            float prevX = points.get(0);
            float prevY = points.get(1);

            for (int i = 0; i < points.size(); i = i + 2) {

                // The first two points are compared directly. If they are more than 90 px apart
                // horizontally, or further apart vertically than the display distance, both get
                // labels. E.g. (100,200) and (150,180) are 50 px apart in X, so both are labelled
                // only when the distance setting is under 20.
                if (i == 2) {
                    // 시작영역 처리
                    if (Math.abs(points.get(2) - points.get(0)) > 90
                        || Math.abs(points.get(3) - points.get(1)) > renderer.getDisplayChartValuesDistance()) {

                        drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(startIndex)) + unit, points.get(0),
                                points.get(1) - renderer.getChartValuesSpacing(), paint, 0);

                        drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(startIndex + 1)) + unit, points.get(2),
                                points.get(3) - renderer.getChartValuesSpacing(), paint, 0);

                        prevX = points.get(2);
                        prevY = points.get(3);
                    }

                } else if (i > 2 && Math.abs(points.get(i)) - prevX > 90 || Math.abs(points.get(i + 1) - prevY) > renderer
                        .getDisplayChartValuesDistance()) {
                    // Reached for points after the second when they are far enough from the last
                    // labelled one. startIndex + i / 2 maps a coordinate index to a value index,
                    // e.g. i = 6 gives the fourth value.
                    drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(startIndex + i / 2)) + unit, points.get(i),
                            points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);

                    // This point becomes the reference for the next distance checks.
                    prevX = points.get(i);
                    prevY = points.get(i + 1);
                } else if (i == 0) {
                    // The first point gets its label here.
                    drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(startIndex)) + unit, points.get(0),
                            points.get(1) - renderer.getChartValuesSpacing(), paint, 0);
                }
            }
        } else {
            for (int i = 0; i < points.size(); i = i + 2) {
                drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(startIndex + i / 2)) + unit, points.get(i),
                        points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
            }
        }
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer, float yAxisValue,
                           int seriesIndex, int startIndex) {
        // The line is drawn first so the rings sit on top of it.
        super.drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex, startIndex);
        int length = points.size();

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length; i += 2) {

            // A coordinate of exactly 0 px is skipped, so points on the canvas's left or top edge
            // get no ring.
            if (points.get(i) == 0 || points.get(i + 1) == 0) {
                continue;
            }
            // A filled circle in the series color, then a white disc of half the radius, gives a
            // ring; the color is restored so later drawing keeps the series color.
            drawCircle(canvas, paint, points.get(i), points.get(i + 1));

            int color = paint.getColor();
            paint.setColor(Color.WHITE);

            drawInnerCircle(canvas, paint, points.get(i), points.get(i + 1));
            paint.setColor(color);
        }
    }

    private void drawCircle(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawCircle(x, y, size, paint);
    }

    private void drawInnerCircle(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawCircle(x, y, size / 2f, paint);
    }
}
