// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. The x labels and data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class ChartData<S extends DataSet<? extends Entry>> {

    public final List<String> xVals;
    public final List<S> dataSets;
    /** Null: values are shown as numbers. */
    public PercentFormatter formatter;

    public ChartData(List<String> xVals, List<S> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public void setValueTextSize(float size) {
        for (S s : dataSets) s.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        for (S s : dataSets) s.valueTextColor = color;
    }

    public void setDrawValues(boolean enabled) {
        for (S s : dataSets) s.drawValues = enabled;
    }

    /**
     * The formatter is kept on the data object, null included; the library instead hands a
     * non-null formatter to each data set and ignores null.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    /** The entry the highlight names, or null when its data set or x index has none. */
    public Entry getEntryForHighlight(Highlight h) {
        int i = h.getDataSetIndex();
        return i < 0 || i >= dataSets.size() ? null : dataSets.get(i).getEntryForXIndex(h.getXIndex());
    }

    public int getEntryCount() {
        int n = 0;
        for (S s : dataSets) n += s.entries.size();
        return n;
    }
}
