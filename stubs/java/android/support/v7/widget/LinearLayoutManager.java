// Stand-in for the support-library LinearLayoutManager: marks the vertical list RecyclerView
// always shows.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * The context is ignored in this stub.
     */
    public LinearLayoutManager(Context context) {
    }
}
