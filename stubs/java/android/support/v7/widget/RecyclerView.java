// Stand-in for the support-library RecyclerView (recyclerview-v7 is not served): a ScrollView over
// a vertical LinearLayout that holds one ViewHolder per adapter item. setAdapter and
// notifyDataSetChanged create holders for new items, drop the surplus and rebind every item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    public static abstract class LayoutManager {
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.bind();
            }
        }
    }

    private final LinearLayout list;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Ignored in this stub, which always stacks items vertically. The real RecyclerView lays out
     * nothing without a layout manager.
     */
    public void setLayoutManager(LayoutManager layout) {
        // the stand-in always lays the items out as a vertical list
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        adapter.view = this;
        holders.clear();
        list.removeAllViews();
        bind();
    }

    @SuppressWarnings("unchecked")
    private void bind() {
        // Here every item gets a holder and is rebound on each change, unlike the real
        // RecyclerView, which binds only visible items and recycles holders.
        int n = adapter.getItemCount();
        while (holders.size() < n) {
            ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            holders.add(holder);
            list.addView(holder.itemView);
        }
        while (holders.size() > n) {
            list.removeView(holders.remove(holders.size() - 1).itemView);
        }
        for (int i = 0; i < n; i++) {
            adapter.onBindViewHolder(holders.get(i), i);
        }
    }
}
