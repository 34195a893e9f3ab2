// Stand-in for AChartEngine's data series (org.achartengine.model.XYSeries): x/y points in the
// order they were added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] {x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    /** Index of the first point whose x is the key, or -1. */
    public synchronized int getIndexForKey(double key) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i)[0] == key) {
                return i;
            }
        }
        return -1;
    }
}
