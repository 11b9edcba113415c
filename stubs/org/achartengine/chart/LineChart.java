// Stand-in for the AChartEngine chart library (not served by any registry): draws a plain line chart.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws the whole chart in one draw call: the margins, the two axis lines, the labels, then each
 * series clipped to the plot area; AChartEngine draws more, such as legends and tick marks.
 */
public class LineChart {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(mRenderer.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(mRenderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);

        // Margins are {top, left, bottom, right}; the plot area lies inside them.
        int[] m = mRenderer.getMargins();
        int left = x + m[1];
        int top = y + m[0];
        int right = x + width - m[3];
        int bottom = y + height - m[2];
        double minX = mRenderer.getXAxisMin();
        double minY = mRenderer.getYAxisMin();
        double xScale = (right - left) / (mRenderer.getXAxisMax() - minX);
        double yScale = (bottom - top) / (mRenderer.getYAxisMax() - minY);

        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        float textSize = mRenderer.getLabelsTextSize();
        paint.setTextSize(textSize);
        if (mRenderer.isShowLabelsY()) {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(1);
            paint.setColor(mRenderer.getYLabelsColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            int count = mRenderer.getYLabels();
            for (int i = 0; i < count; i++) {
                double value = minY + (mRenderer.getYAxisMax() - minY) * i / Math.max(count - 1, 1);
                drawText(canvas, format.format(value), left - mRenderer.getYLabelsPadding(),
                        (float) (bottom - (value - minY) * yScale) + textSize / 3, paint, 0);
            }
        }
        if (mRenderer.isShowLabelsX()) {
            paint.setColor(mRenderer.getXLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
                if (label.getKey() >= minX && label.getKey() <= mRenderer.getXAxisMax()) {
                    drawText(canvas, label.getValue(), (float) (left + (label.getKey() - minX) * xScale), bottom + textSize,
                            paint, 0);
                }
            }
        }

        canvas.save();
        canvas.clipRect(left, y, right, bottom);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
            // Screen coordinates as x0, y0, x1, y1, ...
            List<Float> points = new ArrayList<>();
            for (int k = 0; k < series.getItemCount(); k++) {
                points.add((float) (left + (series.getX(k) - minX) * xScale));
                points.add((float) (bottom - (series.getY(k) - minY) * yScale));
            }
            drawSeries(canvas, paint, points, seriesRenderer, bottom, i, 0);

            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int k = 0; k < points.size(); k += 2) {
                    canvas.drawCircle(points.get(k), points.get(k + 1), mRenderer.getPointSize(), paint);
                }
            }
            if (seriesRenderer.isDisplayChartValues()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(seriesRenderer.getChartValuesTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                drawChartValuesText(canvas, series, seriesRenderer, paint, points, i, 0);
            }
        }
        canvas.restore();
    }

    // Draws the series as a line through its points, leaving the paint in the series colour.
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer, float yAxisValue,
                           int seriesIndex, int startIndex) {
        // yAxisValue, seriesIndex and startIndex are ignored here, so no area next to the line is
        // ever filled, unlike AChartEngine, which can fill below or above the line.
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        for (int i = 0; i < points.size(); i += 2) {
            if (i == 0) {
                path.moveTo(points.get(i), points.get(i + 1));
            } else {
                path.lineTo(points.get(i), points.get(i + 1));
            }
        }
        canvas.drawPath(path, paint);
    }

    // Draws each point's value above it.
    protected void drawChartValuesText(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, Paint paint, List<Float> points,
                                       int seriesIndex, int startIndex) {
        // Every point gets a label in this stub, while AChartEngine skips a label that falls
        // closer than getDisplayChartValuesDistance to the one drawn before it.
        for (int i = 0; i < points.size(); i += 2) {
            drawText(canvas, getLabel(renderer.getChartValuesFormat(), series.getY(startIndex + i / 2)), points.get(i),
                    points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
        }
    }

    protected String getLabel(NumberFormat format, double label) {
        if (format != null) {
            return format.format(label);
        }
        return label == Math.round(label) ? String.valueOf(Math.round(label)) : String.valueOf(label);
    }

    // Draws the text with its lines one under the other, turned by extraAngle degrees around (x, y).
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        canvas.save();
        canvas.rotate(extraAngle, x, y);
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + i * paint.getTextSize(), paint);
        }
        canvas.restore();
    }
}
