// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Lines through the entries, straight or cubic; a highlighted x gets a vertical line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int d = 0; d < data.dataSets.size(); d++) {
            LineDataSet set = data.dataSets.get(d);
            float[] range = yRange(set);
            // animateX draws the first phaseX share of the points.
            int n = (int) Math.ceil(set.entries.size() * phaseX);
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = xPos(set.entries.get(i).getXIndex());
                ys[i] = yPos(range, set.entries.get(i).getVal());
            }
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                if (i == 0) {
                    path.moveTo(xs[0], ys[0]);
                } else if (set.drawCubic) {
                    // Control points follow the direction from the point before to the point after.
                    int before = Math.max(i - 2, 0), after = Math.min(i + 1, n - 1);
                    float k = set.cubicIntensity;
                    path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * k, ys[i - 1] + (ys[i] - ys[before]) * k,
                            xs[i] - (xs[after] - xs[i - 1]) * k, ys[i] - (ys[after] - ys[i - 1]) * k, xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            // No circles are drawn at the points, unlike the library, whose line sets draw them by
            // default.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.lineWidth));
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            if (showValues()) {
                for (int i = 0; i < n; i++) drawValue(canvas, set, set.entries.get(i).getVal(), xs[i], ys[i] - dp(4));
            }
            if (set.highlightEnabled && highlighted != null && highlighted.getDataSetIndex() == d) {
                Entry e = set.getEntryForXIndex(highlighted.getXIndex());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.highLightColor);
                // Only a vertical line marks the highlight here; the library also draws a
                // horizontal one through the value by default.
                canvas.drawLine(xPos(e.getXIndex()), contentTop(), xPos(e.getXIndex()), contentBottom(), paint);
            }
        }
    }
}
