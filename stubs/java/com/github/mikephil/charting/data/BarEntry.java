// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. One bar's value at an x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
