// Stand-in for the WheelPicker library view: draws its data list as rows around the selected
// item (highlighted, between indicator lines when on), keeps the selected position, and on a tap
// on a row or a drag by whole rows selects that item and calls its OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int slop;
    private List data = new ArrayList();
    private int selected, textColor = 0xFF888888, indicatorColor = 0xFFEE3333;
    private boolean indicator;
    private float downY;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40);
    }

    public void setData(List data) {
        this.data = data;
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setSelectedItemPosition(int position) {
        selected = position;
        invalidate();
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float width = 0;
        for (Object o : data) {
            width = Math.max(width, paint.measureText(String.valueOf(o)));
        }
        setMeasuredDimension(resolveSize((int) (width + paint.getTextSize()) + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((int) (rowHeight() * ROWS) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight(), cy = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = cy + (i - selected) * row;
            if (y > -row && y < getHeight() + row) {
                paint.setColor(textColor);
                paint.setAlpha(i == selected ? 255 : 96);
                paint.setFakeBoldText(i == selected);
                canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            canvas.drawLine(0, cy - row / 2, getWidth(), cy - row / 2, paint);
            canvas.drawLine(0, cy + row / 2, getWidth(), cy + row / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !data.isEmpty()) {
            float dy = event.getY() - downY;
            int p = Math.abs(dy) > slop ? selected - Math.round(dy / rowHeight())
                    : selected + Math.round((event.getY() - getHeight() / 2f) / rowHeight());
            selected = Math.max(0, Math.min(p, data.size() - 1));
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, data.get(selected), selected);
            }
        }
        return true;
    }
}
