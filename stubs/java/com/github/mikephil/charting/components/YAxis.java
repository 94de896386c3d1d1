// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. A y axis: the value range its data sets are scaled to (no labels drawn).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency { LEFT, RIGHT }

    /** NaN: taken from the data. */
    public float minValue = Float.NaN;
    public float maxValue = Float.NaN;
    public boolean startAtZero = true;

    public void setAxisMinValue(float min) {
        this.minValue = min;
    }

    public void setAxisMaxValue(float max) {
        this.maxValue = max;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
