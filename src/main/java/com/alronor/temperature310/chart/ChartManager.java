/*
 * Turns a list of temperature readings into one line chart and caches it. getDataSet builds the
 * chart once through applyChart. applyChart first fills the dataset, converting each reading to
 * the display unit and storing the count, minimum and maximum in fields. It then builds the
 * renderer, which reads those fields, so the dataset step must run first. The renderer shows an
 * 11-point window over the newest readings, labels each point with its date and time, and fixes
 * the Y range by temperature unit; the cached list is returned until removeSingleData clears it.
 */
package com.alronor.temperature310.chart;

import android.content.Context;
import android.graphics.Color;

import com.alronor.temperature310.L;
import com.alronor.temperature310.R;
import com.alronor.temperature310.Temperature;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartManager {
    private Context mContext;
    private Utils mUtils;
    /**
     * Held weakly so the manager and its cached chart can be garbage collected; getInstance then
     * builds a fresh one with an empty cache.
     */
    private static WeakReference<ChartManager> sWeakInstance = null;

    private static final String HOUR_MINUTE_FORMAT = "HH:mm";
    private static final String MONTH_DAY_FORMAT = "MM.dd";

    /**
     * Converted values, sorted ascending after mXaxisValues is copied, so index 0 holds the
     * minimum and the last index the maximum.
     */
    private ArrayList<Double> mDataSet;

    /**
     * Converted values in the input's original order; these become the plotted series.
     */
    private Double[] mXaxisValues;
    private double mChartMaxValue, mChartMinValue;

    private double MIN_TEMPATURE_VALUE = 32.5;
    private double MAX_TEMPATURE_VALUE = 41.9;

    /**
     * Number of points visible at once across the X axis.
     */
    private double X_AXIS_MAX = 11;

    private double X_ASIX_CENTER_VALUE = X_AXIS_MAX / 2;
    private int X_TOTAL_COUNT = 0;
    private int MIN_Y_AXIS = 0;

    /**
     * Half-step offset so axis bounds fall between points at whole-number X positions, e.g. 0.5 to
     * 11.5 frames points 1 to 11.
     */
    private double ENTIRE_X_ASIX_CENTER_VALUE = 0.5;

    /**
     * Cache of built charts; applyChart adds the single chart it builds.
     */
    private ArrayList<Chart> mSingleData = new ArrayList<Chart>(1);

    public ChartManager(Context context) {
        // Keeps the application context, so this long-lived manager does not retain an activity.
        mContext = context.getApplicationContext();
        mXaxisValues = new Double[0];
        mUtils = new Utils();
    }

    /**
     * Synchronized so concurrent callers share one instance while it is still strongly reachable
     * somewhere.
     */
    public synchronized static ChartManager getInstance(Context context) {
        ChartManager instance = (sWeakInstance == null) ? null : sWeakInstance.get();
        if (instance == null) {
            instance = new ChartManager(context);
            sWeakInstance = new WeakReference<ChartManager>(instance);
        }

        return instance;
    }

    /**
     * Returns the cached list when it is non-empty, ignoring temperatureList; otherwise builds the
     * chart. Synchronized, so a second caller on the same instance waits and then gets the cache.
     */
    public synchronized ArrayList<Chart> getDataSet(List<Temperature> temperatureList) {
        if (mSingleData != null && mSingleData.size() > 0) {
            return mSingleData;
        }

        L.e("temperatureList size : " + temperatureList.size());
        for (Temperature temperatures : temperatureList) {
            L.e("temperatures : " + temperatures.temperature);
        }

        mSingleData.clear();

        applyChart(temperatureList);

        return mSingleData;
    }

    /**
     * LineChart 적용
     *
     * @param temperatureList 차트에 반영 할 데이터들
     */
    private void applyChart(List<Temperature> temperatureList) {
        // The dataset must be built before the renderer, because getLineChartRenderer reads
        // X_TOTAL_COUNT and mChartMaxValue set here.
        XYMultipleSeriesDataset lineChartDataSet = getLineChartDataset(temperatureList);

        XYMultipleSeriesRenderer lineChartRenderer = getLineChartRenderer(temperatureList);

        SingleLineChart lineChart = new SingleLineChart(mContext, lineChartRenderer, lineChartDataSet);

        Utils.checkNotNull(lineChart);

        mSingleData.add(lineChart);
    }

    /**
     * 데이터 셋팅
     *
     * @param temperatures 차트에 적용하려는 데이터
     * @return 차트에 들어 갈 데이터 셋
     */
    private XYMultipleSeriesDataset getLineChartDataset(List<Temperature> temperatures) {

        XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();

        CategorySeries categorySeries = new CategorySeries("");

        mDataSet = new ArrayList<>();

        for (int i = 0; i < temperatures.size(); i++) {
            // rtnTempUnitvalue returns a string in the chosen unit; parseDouble throws
            // NumberFormatException if it is not numeric.
            mDataSet.add(Double.parseDouble(mUtils.rtnTempUnitvalue(temperatures.get(i).temperature, false)));
        }

        // Copied before sorting so the plotted series keeps reading order.
        mXaxisValues = mDataSet.toArray(new Double[temperatures.size()]);

        // 정렬
        Collections.sort(mDataSet);

        // An empty list has no min and max.
        if (mDataSet.size() > 0) {
            // With an empty list the previous min and max stay in the fields.
            mChartMaxValue = mDataSet.get(mDataSet.size() - 1);
            mChartMinValue = mDataSet.get(0);
        }

        // The resulting XY series puts value k at X = k + 1, matching the labels placed by
        // setXLabelText.
        categorySeries.addArrayValues(mXaxisValues);

        // Point count that drives the X window and pan limits in the renderer.
        X_TOTAL_COUNT = mXaxisValues.length;

        L.e("X_TOTAL_COUNT : " + X_TOTAL_COUNT);

        //축 CENTER값
        X_ASIX_CENTER_VALUE = X_AXIS_MAX / 2;

        multipleSeriesDataset.addSeries(categorySeries.toXYSeries());

        return multipleSeriesDataset;
    }

    /**
     * Renderer 설정
     *
     * @param temperatures 차트에 적용하려는 데이터
     * @return Renderer
     */
    private XYMultipleSeriesRenderer getLineChartRenderer(List<Temperature> temperatures) {
        XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();

        XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
        xySeriesRenderer.setColor(Color.parseColor("#e77127"));
        xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        xySeriesRenderer.setFillPoints(false);
        xySeriesRenderer.setLineWidth(Utils.convertDpToPixel(2.5f));
        xySeriesRenderer.setChartValuesTextSize(Utils.convertDpToPixel(12f));
        xySeriesRenderer.setChartValuesSpacing(Utils.convertDpToPixel(10f));
        xySeriesRenderer.setDisplayChartValues(true);

        L.e("X 축 최소값 : " + (X_TOTAL_COUNT - X_AXIS_MAX + ENTIRE_X_ASIX_CENTER_VALUE) + " X 축 최대값 : " + X_TOTAL_COUNT);

        // Raises the maximum by 30%, e.g. 38.0 becomes about 49.4.
        mChartMaxValue = mChartMaxValue + (mChartMaxValue * 0.3f);

        // Fewer than 11 points shows the fixed range 0.5 to 11.5, so points start at the left.
        // Otherwise the last 11 are shown: with 20 points, 9.5 to 20.5 frames points 10 to 20.
        if (X_TOTAL_COUNT < X_AXIS_MAX) {
            multipleSeriesRenderer.setXAxisMin(ENTIRE_X_ASIX_CENTER_VALUE);
            multipleSeriesRenderer.setXAxisMax(X_AXIS_MAX + ENTIRE_X_ASIX_CENTER_VALUE);
        } else {
            multipleSeriesRenderer.setXAxisMin(X_TOTAL_COUNT - X_AXIS_MAX + ENTIRE_X_ASIX_CENTER_VALUE);
            multipleSeriesRenderer.setXAxisMax(X_TOTAL_COUNT + ENTIRE_X_ASIX_CENTER_VALUE);
        }

        // Unit 0 uses 32.5 to 41.9; any other unit scales these bounds, giving 87.75 to about
        // 108.94.
        if (TemperaturePreference.get().getTempUnit() == 0) {
            multipleSeriesRenderer.setYAxisMin(MIN_TEMPATURE_VALUE);
            multipleSeriesRenderer.setYAxisMax(MAX_TEMPATURE_VALUE);
        } else {
            multipleSeriesRenderer.setYAxisMin(MIN_TEMPATURE_VALUE * 2.7f);
            multipleSeriesRenderer.setYAxisMax(MAX_TEMPATURE_VALUE * 2.6f);
        }

        L.d("-X_AXIS_MAX + ENTIRE_X_ASIX_CENTER_VALUE : " + (-(X_ASIX_CENTER_VALUE - 1)) + " mChartMaxValue : " + mChartMaxValue);

        // Pan limits in the order xMin, xMax, yMin, yMax. Panning stays between 0.5 and count +
        // 0.5 horizontally, and the Y limits use the unscaled bounds whatever the unit.
        double[] panlLimits = new double[4];
        panlLimits[0] = ENTIRE_X_ASIX_CENTER_VALUE;
        panlLimits[1] = X_TOTAL_COUNT + ENTIRE_X_ASIX_CENTER_VALUE;
        panlLimits[2] = MIN_TEMPATURE_VALUE;
        panlLimits[3] = MAX_TEMPATURE_VALUE;

        multipleSeriesRenderer.setPanLimits(panlLimits);

        multipleSeriesRenderer.setShowLabels(true, true);
        multipleSeriesRenderer.setXLabelsColor(Color.BLACK);
        multipleSeriesRenderer.setYLabelsColor(0, Color.BLACK);
        multipleSeriesRenderer.setMarginsColor(Color.WHITE);
        multipleSeriesRenderer.setPointSize(mContext.getResources().getDimensionPixelSize(R.dimen.linechart_circle_size));

        // Adds one text label per reading; setXLabels(0) in setChartCommonSettings hides numeric X
        // labels, so only these show.
        setXLabelText(multipleSeriesRenderer, temperatures);

        multipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);

        setChartCommonSettings(multipleSeriesRenderer);

        return multipleSeriesRenderer;
    }

    /**
     * Chart 공통 설정
     *
     * @param multipleSeriesRenderer LineChart
     */
    public void setChartCommonSettings(XYMultipleSeriesRenderer multipleSeriesRenderer) {
        // Shared look: margins from dimension resources, horizontal panning only, no zoom, legend
        // or tick marks, and 12 Y labels.
        multipleSeriesRenderer.setAntialiasing(true);
        multipleSeriesRenderer.setLabelsTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.chart_label_text_size));
        multipleSeriesRenderer.setApplyBackgroundColor(true);

        // Margins are top, left, bottom, right; left and bottom leave room for the Y labels and
        // the two-line X labels.
        multipleSeriesRenderer.setMargins(new int[]{0, mContext.getResources().getDimensionPixelSize(R.dimen.linechart_margin_left),
                mContext.getResources().getDimensionPixelSize(R.dimen.linechart_margin_bottom), 0});
        multipleSeriesRenderer.setMarginsColor(Color.WHITE);
        multipleSeriesRenderer.setZoomEnabled(false, false);
        // Only X panning, within the limits set in getLineChartRenderer.
        multipleSeriesRenderer.setPanEnabled(true, false);

        multipleSeriesRenderer.setShowLegend(false);
        multipleSeriesRenderer.setShowTickMarks(false);
        multipleSeriesRenderer.setXLabels(0);
        multipleSeriesRenderer.setYLabels(12);

        multipleSeriesRenderer.setYLabelsPadding(Utils.convertDpToPixel(12f));
    }

    /**
     * Labels point i + 1 with two lines, e.g. 03.15 above 09:30, so each X position shows its
     * reading's date and time.
     */
    public void setXLabelText(XYMultipleSeriesRenderer multipleSeriesRenderer, List<Temperature> temperatureList) {
        if (temperatureList == null || temperatureList.size() <= -1) {
            return;
        }

        for (int i = 0; i < temperatureList.size(); i++) {
            StringBuilder builder = new StringBuilder(convertDate(temperatureList.get(i).date, MONTH_DAY_FORMAT)).append("\n")
                    .append(convertDate(temperatureList.get(i).date, HOUR_MINUTE_FORMAT));

            multipleSeriesRenderer.addXTextLabel(i + 1, builder.toString());
        }
    }

    /**
     * Formats epoch milliseconds in the default time zone and locale, with a new formatter for
     * each call so none is shared between threads.
     */
    private String convertDate(long milliSeconds, String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new Date(milliSeconds));
    }

    /**
     * single data 삭제
     */
    public void removeSingleData() {
        // Clearing the cache makes the next getDataSet rebuild from the list it is given.
        if (mSingleData != null)
            mSingleData.clear();
    }
}
