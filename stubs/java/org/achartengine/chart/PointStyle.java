// Stand-in for AChartEngine's point marks (org.achartengine.chart.PointStyle), drawn by GraphicalView.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND
}
