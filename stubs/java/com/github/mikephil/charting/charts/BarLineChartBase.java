// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Base of bar and line charts: one slot per x label, axes, x labels, tap by slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /** Values are drawn only when there are fewer x slots than this. */
    protected int maxVisibleValueCount = 100;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width of the slot of one x index. */
    protected float slot() {
        return (getWidth() - 2 * dp(4)) / Math.max(1, data.xVals.size());
    }

    /** Centre of the slot of x index i. */
    protected float xPos(int i) {
        return dp(4) + (i + 0.5f) * slot();
    }

    protected float contentTop() {
        return dp(16);
    }

    protected float contentBottom() {
        return getHeight() - (xAxis.enabled ? dp(xAxis.textSize) + dp(8) : dp(4));
    }

    /** The value range {min, max} of the axis the set is drawn on. */
    protected float[] yRange(DataSet<?> set) {
        YAxis axis = set.axisDependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<?> s : data.dataSets) {
            if (s.axisDependency != set.axisDependency) continue;
            for (Entry e : s.entries) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (axis.startAtZero) {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        if (!Float.isNaN(axis.minValue)) min = axis.minValue;
        if (!Float.isNaN(axis.maxValue)) max = axis.maxValue;
        // No room is added above or below the values, unlike the library's y axis, which pads the
        // range by its top and bottom space, 10% each by default.
        if (max <= min) max = min + 1;
        return new float[] {min, max};
    }

    /** Pixel y of a value in a range from yRange, scaled by the animation. */
    protected float yPos(float[] range, float value) {
        return contentBottom() - (value * phaseY - range[0]) / (range[1] - range[0]) * (contentBottom() - contentTop());
    }

    protected boolean showValues() {
        // Counts x labels, where the library compares the number of entries, times the zoom, with
        // this limit.
        return data.xVals.size() < maxVisibleValueCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only x labels are drawn here; the library also draws y-axis labels, axis lines and grid
        // lines by default.
        if (data == null || data.getEntryCount() == 0 || !xAxis.enabled) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.textColor);
        paint.setTextSize(dp(xAxis.textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.xVals.size(); i += xAxis.labelsToSkip + 1) {
            canvas.drawText(data.xVals.get(i), xPos(i), getHeight() - dp(6), paint);
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        int i = (int) Math.floor((x - dp(4)) / slot());
        if (i < 0 || i >= data.xVals.size()) return null;
        // The first set with an entry at that x wins whatever the tap's y is, where the library
        // chooses among the sets by the touch position.
        for (int d = 0; d < data.dataSets.size(); d++) {
            if (data.dataSets.get(d).getEntryForXIndex(i) != null) return new Highlight(i, d);
        }
        return null;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** This stand-in draws no borders or grid background and has no zoom or drag. */
    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }
}
