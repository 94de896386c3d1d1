// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. The x axis: its labels are drawn below the data.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis extends ComponentBase {

    public enum XAxisPosition { BOTTOM }

    public int textColor = Color.BLACK;
    /** In dp. */
    public float textSize = 10f;
    public int labelsToSkip = 0;

    /** The labels are always drawn below the data. */
    public void setPosition(XAxisPosition position) {
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Any size is stored as given; the library clamps the size to 6–24 dp before converting it to
     * pixels.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setLabelsToSkip(int count) {
        this.labelsToSkip = count;
    }

    /** This stand-in draws neither grid lines nor an axis line. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
