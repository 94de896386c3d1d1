// Stand-in for the chart library (MPAndroidChart 2.1.x): a small working replacement. Base of the charts: data, highlight, selection listener, taps, animation, texts.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected Highlight highlighted;
    protected OnChartValueSelectedListener listener;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Animation progress: share of the x range drawn, and factor on the values. */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    private final Legend legend = new Legend();
    /**
     * Empty by default in this stub, where the library's chart shows the text "Description" until
     * one is set.
     */
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the data, which is present and has entries. */
    protected abstract void drawData(Canvas canvas);

    /** The entry drawn at this point, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the named entry; a null highlight or one naming no entry clears the mark. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || data == null ? null : data.getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        if (callListener && listener != null) {
            if (e == null) listener.onNothingSelected();
            else listener.onValueSelected(e, h.getDataSetIndex(), h);
        }
        invalidate();
    }

    /** Marks the first highlight given, no listener called; null clears the mark. */
    public void highlightValues(Highlight[] highs) {
        highlightValue(highs == null || highs.length == 0 ? null : highs[0], false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTap) {
            // Tapping the entry that is already marked marks it again here, where the library
            // clears the mark and reports nothing selected.
            highlightValue(highlightAt(event.getX(), event.getY()), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(12));
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // The legend kept by getLegend is never drawn in this stub, while the library draws it by
        // default.
        drawData(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(9));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - dp(4), getHeight() - dp(4), paint);
    }

    /** Draws one value of a data set centred at x with its baseline at y, if the set shows values. */
    protected void drawValue(Canvas canvas, DataSet<?> set, float value, float x, float y) {
        if (!set.drawValues) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.valueTextColor);
        paint.setTextSize(dp(set.valueTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
        String text = data.formatter != null ? data.formatter.getFormattedValue(value) : new DecimalFormat("#.##").format(value);
        canvas.drawText(text, x, y, paint);
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public void animateX(int durationMillis) {
        runAnimation(durationMillis, null, true);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        runAnimation(durationMillis, easing, false);
    }

    private void runAnimation(int durationMillis, TimeInterpolator easing, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        if (easing != null) animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            if (x) phaseX = (Float) a.getAnimatedValue();
            else phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** This stand-in has no dragging. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }
}
