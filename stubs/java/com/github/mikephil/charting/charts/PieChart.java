// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Pie slices in their colours with values and x labels, a hole and a translucent ring; a highlighted slice moves out.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private boolean holeTransparent = false;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    /** Radii in percent of the pie radius. */
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /** Degrees, clockwise from the 3 o'clock position, where the first slice starts. */
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PieDataSet set() {
        return data.dataSets.get(0);
    }

    private float total() {
        float total = 0;
        for (Entry e : set().entries) total += e.getVal();
        return total == 0 ? 1 : total;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - dp(set().selectionShift) - dp(2);
    }

    private float holeRadiusPx() {
        return drawHole ? radius() * holeRadius / 100 : 0;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = set();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), hole = holeRadiusPx(), total = total();
        float angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            Entry e = set.entries.get(i);
            float sweep = e.getVal() / total * 360 * phaseY;
            double mid = Math.toRadians(angle + sweep / 2);
            float shift = highlighted != null && highlighted.getXIndex() == e.getXIndex() ? dp(set.selectionShift) : 0;
            float x = cx + (float) Math.cos(mid) * shift, y = cy + (float) Math.sin(mid) * shift;
            // A slice is a thick arc from the hole to the rim, so the hole stays see-through.
            float ring = (r + hole) / 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r - hole);
            paint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(x - ring, y - ring, x + ring, y + ring), angle + set.sliceSpace / 2,
                    Math.max(0, sweep - set.sliceSpace), false, paint);
            float tx = x + (float) Math.cos(mid) * ring, ty = y + (float) Math.sin(mid) * ring;
            drawValue(canvas, set, usePercentValues ? e.getVal() / total * 100 : e.getVal(), tx, ty);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.valueTextColor);
            paint.setTextSize(dp(set.valueTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(data.xVals.get(e.getXIndex()), tx, ty + dp(set.valueTextSize) + dp(2), paint);
            angle += sweep;
        }
        if (!drawHole) return;
        float circle = r * transparentCircleRadius / 100;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circle - hole);
        paint.setColor(transparentCircleColor);
        paint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, (circle + hole) / 2, paint);
        if (!holeTransparent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        if (data.getEntryCount() == 0) return null;
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        double dist = Math.hypot(dx, dy);
        if (dist > radius() || dist < holeRadiusPx()) return null;
        double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360 + 360) % 360;
        float start = 0;
        for (Entry e : set().entries) {
            start += e.getVal() / total() * 360;
            if (angle < start) return new Highlight(e.getXIndex(), 0);
        }
        return null;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** This stand-in shows no centre text and cannot be turned by touch. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }
}
