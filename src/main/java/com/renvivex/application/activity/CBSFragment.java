/*
 * Fragment giving its host cast to CBSActivity; any other host throws ClassCastException.
 */
package com.renvivex.application.activity;

import android.support.v4.app.Fragment;

public class CBSFragment extends Fragment {
    public CBSActivity getCBSActivity() {
        return (CBSActivity) getActivity();
    }
}
