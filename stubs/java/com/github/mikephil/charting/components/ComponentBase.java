// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Shared switch of the chart parts.
package com.github.mikephil.charting.components;

public class ComponentBase {

    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
