// Stand-in for AChartEngine's per-series look (org.achartengine.renderer.SimpleSeriesRenderer).
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
