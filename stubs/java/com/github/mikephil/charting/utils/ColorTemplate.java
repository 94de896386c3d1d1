// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Preset colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
