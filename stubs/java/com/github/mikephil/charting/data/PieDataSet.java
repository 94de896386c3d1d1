// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. The slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    /** Degrees left empty between slices. */
    public float sliceSpace = 0f;
    /** In dp: how far a highlighted slice moves out. */
    public float selectionShift = 12f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * The value is stored as given; the library keeps it within 0–45 degrees.
     */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
