// Stand-in for AChartEngine's chart view (org.achartengine.GraphicalView): draws the time series as
// lines and points in the renderer's colours within its x/y ranges (else the data's), with axes,
// labels and an x grid; a horizontal drag pans the time axis when panning is on; a tap clicks the
// view, and getCurrentSeriesAndPoint() reports the point nearest that touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GraphicalView extends View {

    private static final long[] TIME_STEPS = {60000L, 300000L, 900000L, 1800000L, 3600000L, 7200000L,
            10800000L, 21600000L, 43200000L, 86400000L, 172800000L, 604800000L};

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float zoomRate = 1.5f;
    private float lastTouchX = Float.NaN;
    private float lastTouchY = Float.NaN;
    private float downX;
    private float previousX;
    private boolean panning;

    /**
     * Unlike AChartEngine's GraphicalView, which is built from a chart object, this stub takes the
     * dataset, renderer and date format directly and does all the drawing itself.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = new SimpleDateFormat(format);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The rate is only stored, because this stub has no zoom buttons and no pinch zoom;
     * AChartEngine's view uses it as the step of its zoom-in and zoom-out.
     */
    public void setZoomRate(float rate) {
        zoomRate = rate;
    }

    // ---- ranges and layout ----

    /** {xMin, xMax, yMin, yMax}: the renderer's values where set, else the data's. */
    private double[] range() {
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                xMin = Math.min(xMin, series.getX(i));
                xMax = Math.max(xMax, series.getX(i));
                yMin = Math.min(yMin, series.getY(i));
                yMax = Math.max(yMax, series.getY(i));
            }
        }
        double[] r = {
                Double.isNaN(renderer.getXAxisMin()) ? xMin : renderer.getXAxisMin(),
                Double.isNaN(renderer.getXAxisMax()) ? xMax : renderer.getXAxisMax(),
                Double.isNaN(renderer.getYAxisMin()) ? yMin : renderer.getYAxisMin(),
                Double.isNaN(renderer.getYAxisMax()) ? yMax : renderer.getYAxisMax()};
        if (r[0] > r[1]) {
            r[0] = 0;
            r[1] = 1;
        }
        if (r[2] > r[3]) {
            r[2] = 0;
            r[3] = 1;
        }
        if (r[0] == r[1]) {
            r[1] = r[0] + 1;
        }
        if (r[2] == r[3]) {
            r[3] = r[2] + 1;
        }
        return r;
    }

    /** The plot area: the view less the margins and room for the labels and titles. */
    private RectF plotArea(double[] r) {
        int[] m = renderer.getMargins();
        paint.setTextSize(renderer.getLabelsTextSize());
        float labelWidth = Math.max(paint.measureText(yLabel(r[2])), paint.measureText(yLabel(r[3])));
        float lineHeight = paint.getFontSpacing();
        int xLabelLines = dateFormat.toPattern().split("\n").length;
        float top = m[0] + titleHeight(renderer.getChartTitle(), renderer.getChartTitleTextSize());
        float left = m[1] + labelWidth + lineHeight / 2 + titleHeight(renderer.getYTitle(), renderer.getAxisTitleTextSize());
        float bottom = getHeight() - m[2] - xLabelLines * lineHeight - lineHeight / 2
                - titleHeight(renderer.getXTitle(), renderer.getAxisTitleTextSize());
        float right = getWidth() - m[3];
        return new RectF(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    private float titleHeight(String title, float size) {
        if (title == null || title.length() == 0) {
            return 0;
        }
        paint.setTextSize(size);
        return paint.getFontSpacing();
    }

    private static float toScreen(double value, double min, double max, float from, float to) {
        return (float) (from + (value - min) / (max - min) * (to - from));
    }

    private static String yLabel(double value) {
        double rounded = Math.round(value * 10) / 10.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double[] r = range();
        RectF plot = plotArea(r);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        // Chart and axis titles.
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (renderer.getChartTitle() != null && renderer.getChartTitle().length() > 0) {
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, renderer.getMargins()[0] + paint.getTextSize(), paint);
        }
        paint.setTextSize(renderer.getAxisTitleTextSize());
        if (renderer.getXTitle() != null && renderer.getXTitle().length() > 0) {
            canvas.drawText(renderer.getXTitle(), plot.centerX(), getHeight() - renderer.getMargins()[2], paint);
        }
        if (renderer.getYTitle() != null && renderer.getYTitle().length() > 0) {
            canvas.save();
            canvas.rotate(-90, renderer.getMargins()[1] + paint.getTextSize(), plot.centerY());
            canvas.drawText(renderer.getYTitle(), renderer.getMargins()[1] + paint.getTextSize(), plot.centerY(), paint);
            canvas.restore();
        }

        // Y labels.
        paint.setTextSize(renderer.getLabelsTextSize());
        float lineHeight = paint.getFontSpacing();
        double yStep = niceStep((r[3] - r[2]) / 5);
        paint.setTextAlign(renderer.getYLabelsAlign());
        float labelX = renderer.getYLabelsAlign() == Paint.Align.RIGHT ? plot.left - lineHeight / 4
                : renderer.getYLabelsAlign() == Paint.Align.LEFT ? renderer.getMargins()[1]
                : (renderer.getMargins()[1] + plot.left) / 2;
        for (double y = Math.ceil(r[2] / yStep) * yStep; y <= r[3] + yStep / 1000; y += yStep) {
            float sy = toScreen(y, r[2], r[3], plot.bottom, plot.top);
            canvas.drawText(yLabel(y), labelX, sy + paint.getTextSize() / 3, paint);
        }

        // X labels and grid.
        paint.setTextAlign(Paint.Align.CENTER);
        double xStep = xStep(r[1] - r[0]);
        double offset = TimeZone.getDefault().getOffset((long) r[0]);
        double firstX = renderer.isXRoundedLabels()
                ? Math.ceil((r[0] + offset) / xStep) * xStep - offset : r[0];
        for (double x = firstX; x <= r[1]; x += xStep) {
            float sx = toScreen(x, r[0], r[1], plot.left, plot.right);
            String[] lines = dateFormat.format(new Date((long) x)).split("\n");
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i].trim(), sx, plot.bottom + lineHeight * (i + 1), paint);
            }
            // Only vertical grid lines are drawn. This stub never reads a Y-grid setting and draws
            // no legend, while AChartEngine draws horizontal grid lines and a legend when its
            // renderer asks for them.
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getAxesColor());
                paint.setAlpha(0x60);
                canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
                paint.setColor(renderer.getLabelsColor());
            }
        }

        // Axes.
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        // Series: lines, then points.
        canvas.save();
        canvas.clipRect(plot);
        float pointSize = renderer.getPointSize();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer simple = s < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
            XYSeriesRenderer look = simple instanceof XYSeriesRenderer ? (XYSeriesRenderer) simple : null;
            paint.setColor(simple.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(look != null ? look.getLineWidth() : 1f);
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float sx = toScreen(series.getX(i), r[0], r[1], plot.left, plot.right);
                float sy = toScreen(series.getY(i), r[2], r[3], plot.bottom, plot.top);
                if (i == 0) {
                    path.moveTo(sx, sy);
                } else {
                    path.lineTo(sx, sy);
                }
            }
            canvas.drawPath(path, paint);
            if (look == null || look.getPointStyle() == null) {
                continue;
            }
            paint.setStyle(look.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            for (int i = 0; i < series.getItemCount(); i++) {
                float sx = toScreen(series.getX(i), r[0], r[1], plot.left, plot.right);
                float sy = toScreen(series.getY(i), r[2], r[3], plot.bottom, plot.top);
                // Every point style other than DIAMOND is drawn as a circle here, while
                // AChartEngine draws each of its styles (such as X, square and triangle) in its
                // own shape.
                if (look.getPointStyle() == PointStyle.DIAMOND) {
                    Path diamond = new Path();
                    diamond.moveTo(sx, sy - pointSize);
                    diamond.lineTo(sx + pointSize, sy);
                    diamond.lineTo(sx, sy + pointSize);
                    diamond.lineTo(sx - pointSize, sy);
                    diamond.close();
                    canvas.drawPath(diamond, paint);
                } else {
                    canvas.drawCircle(sx, sy, pointSize, paint);
                }
            }
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
    }

    /** A round step (1, 2 or 5 times a power of ten) near the given one. */
    private static double niceStep(double rough) {
        if (rough <= 0) {
            return 1;
        }
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / power;
        return (fraction < 1.5 ? 1 : fraction < 3.5 ? 2 : fraction < 7.5 ? 5 : 10) * power;
    }

    /** About four time labels across the range, at a round time step. */
    private double xStep(double span) {
        double rough = span / 4;
        if (!renderer.isXRoundedLabels()) {
            return rough;
        }
        for (long step : TIME_STEPS) {
            if (step >= rough) {
                return step;
            }
        }
        return Math.ceil(rough / TIME_STEPS[TIME_STEPS.length - 1]) * TIME_STEPS[TIME_STEPS.length - 1];
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downX = event.getX();
                previousX = event.getX();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal panning is handled here; vertical panning and two-finger zoom,
                // which AChartEngine's touch handling supports, have no effect in this stub.
                if (renderer.isPanXEnabled() && (panning || Math.abs(event.getX() - downX) > touchSlop)) {
                    panning = true;
                    pan(event.getX() - previousX);
                }
                previousX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!panning) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /** Shifts the shown time range so the chart follows a finger moved by dx pixels. */
    private void pan(float dx) {
        double[] r = range();
        RectF plot = plotArea(r);
        double shift = dx / plot.width() * (r[1] - r[0]);
        renderer.setXAxisMin(r[0] - shift);
        renderer.setXAxisMax(r[1] - shift);
        invalidate();
    }

    /** The point nearest the last touch, within the renderer's selectable buffer; else null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!renderer.isClickEnabled() || Float.isNaN(lastTouchX)) {
            return null;
        }
        double[] r = range();
        RectF plot = plotArea(r);
        SeriesSelection nearest = null;
        double nearestDistance = Math.max(renderer.getSelectableBuffer(), renderer.getPointSize());
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                float sx = toScreen(series.getX(i), r[0], r[1], plot.left, plot.right);
                float sy = toScreen(series.getY(i), r[2], r[3], plot.bottom, plot.top);
                double distance = Math.hypot(sx - lastTouchX, sy - lastTouchY);
                if (distance <= nearestDistance) {
                    nearestDistance = distance;
                    nearest = new SeriesSelection(s, i, series.getX(i), series.getY(i));
                }
            }
        }
        return nearest;
    }
}
