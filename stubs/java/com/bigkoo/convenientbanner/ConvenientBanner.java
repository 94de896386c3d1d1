// Stand-in for the ConvenientBanner library view: a FrameLayout showing one page at a time, each
// made by the holder creator from one data entry, with a row of indicator dots (unselected,
// selected drawables) at the bottom; a horizontal swipe turns to the next or previous page and a
// click on a page calls the OnItemClickListener with its position.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private final FrameLayout pages;
    private final LinearLayout dots;
    private final int slop;
    private int[] indicator;
    private int current;
    private float downX;
    private OnItemClickListener listener;

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        pages = new FrameLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @SuppressWarnings("unchecked")
    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        pages.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View page = holder.createView(getContext());
            holder.UpdateUI(getContext(), i, data.get(i));
            final int position = i;
            page.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            pages.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        current = 0;
        show();
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicator = ids;
        show();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void show() {
        dots.removeAllViews();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
            if (indicator != null) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(indicator[i == current ? 1 : 0]);
                dot.setPadding(6, 6, 6, 6);
                dots.addView(dot);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = pages.getChildCount();
        if (event.getAction() == MotionEvent.ACTION_UP && n > 0 && Math.abs(event.getX() - downX) > slop) {
            // Each swipe jumps one whole page with no sliding animation, unlike the library's
            // banner, whose pages follow the finger and slide into place.
            current = (current + (event.getX() < downX ? 1 : n - 1)) % n;
            show();
        }
        return true;
    }
}
