// Stand-in for the ConvenientBanner click listener: called with the clicked page's position.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
