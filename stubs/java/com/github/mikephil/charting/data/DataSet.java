// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Entries with their colours and value text; the charts read the fields.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet<E extends Entry> {

    public final List<E> entries;
    public List<Integer> colors = Collections.singletonList(ColorTemplate.getHoloBlue());
    public boolean drawValues = true;
    public int valueTextColor = Color.BLACK;
    /** In dp. */
    public float valueTextSize = 9f;
    public boolean highlightEnabled = true;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    /**
     * The label is ignored here, unlike the library, which keeps it for the legend.
     */
    public DataSet(List<E> entries, String label) {
        this.entries = entries;
    }

    public void setColor(int color) {
        colors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
    }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public E getEntryForXIndex(int xIndex) {
        for (E e : entries) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }
}
