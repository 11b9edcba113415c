// Stand-in for the AChartEngine chart library (not served by any registry): the point marker styles used.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
