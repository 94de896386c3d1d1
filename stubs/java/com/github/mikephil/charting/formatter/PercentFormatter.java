// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Shows a value as a percentage, e.g. 25 as "25 %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {

    public String getFormattedValue(float value) {
        // The library's formatter always shows one decimal and groups thousands, so 25 gives "25.0
        // %" there.
        return new DecimalFormat("#.#").format(value) + " %";
    }
}
