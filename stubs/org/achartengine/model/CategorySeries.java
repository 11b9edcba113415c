// Stand-in for the AChartEngine chart library (not served by any registry): a list of values placed at x = 1..N.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategorySeries {
    private final List<Double> mValues = new ArrayList<>();

    // The title is not drawn: the stand-in has no legend.
    public CategorySeries(String title) {
    }

    public void addArrayValues(Double[] values) {
        Collections.addAll(mValues, values);
    }

    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries();
        for (int i = 0; i < mValues.size(); i++) {
            series.add(i + 1, mValues.get(i));
        }
        return series;
    }
}
