// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. The legend; this stand-in draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
