// Stand-in for the AChartEngine chart library (not served by any registry): one series of (x, y) values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> mValues = new ArrayList<>();

    public void add(double x, double y) {
        mValues.add(new double[]{x, y});
    }

    public int getItemCount() {
        return mValues.size();
    }

    public double getX(int index) {
        return mValues.get(index)[0];
    }

    public double getY(int index) {
        return mValues.get(index)[1];
    }
}
