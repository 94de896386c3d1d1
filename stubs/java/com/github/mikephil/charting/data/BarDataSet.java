// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Bars of one colour set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    /** Percent of each x slot left empty beside the bar. */
    public float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }
}
