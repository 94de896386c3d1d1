// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Bars with their values; a highlighted bar is drawn darker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int sets = data.dataSets.size();
        for (int d = 0; d < sets; d++) {
            BarDataSet set = data.dataSets.get(d);
            float[] range = yRange(set);
            // The sets share each slot side by side, leaving barSpacePercent of it empty.
            float width = slot() * (1 - set.barSpacePercent / 100) / sets;
            for (BarEntry e : set.entries) {
                float left = xPos(e.getXIndex()) - width * sets / 2 + d * width;
                float top = Math.min(yPos(range, e.getVal()), yPos(range, 0));
                float bottom = Math.max(yPos(range, e.getVal()), yPos(range, 0));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(e.getXIndex()));
                canvas.drawRect(left, top, left + width, bottom, paint);
                if (set.highlightEnabled && highlighted != null && highlighted.getDataSetIndex() == d
                        && highlighted.getXIndex() == e.getXIndex()) {
                    // The overlay is always translucent black here, whatever highlight colour the
                    // set has, where the library uses the set's highlight colour and alpha.
                    paint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(left, top, left + width, bottom, paint);
                }
                if (showValues()) {
                    float y = drawValueAboveBar ? top - dp(3) : top + dp(set.valueTextSize) + dp(2);
                    drawValue(canvas, set, e.getVal(), left + width / 2, y);
                }
            }
        }
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** This stand-in draws no shadow behind the bars. */
    public void setDrawBarShadow(boolean enabled) {
    }
}
