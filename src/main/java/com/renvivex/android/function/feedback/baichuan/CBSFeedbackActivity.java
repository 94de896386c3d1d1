/*
 * Screen that hosts the feedback SDK's fragment in the container of the cbs_feedback_activity
 * layout. On first creation it clears any earlier fragment, fetches a fresh one and adds it. On
 * recreation it adds nothing and keeps the restored one.
 */
package com.renvivex.android.function.feedback.baichuan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.renvivex.android.component.application.activity.CBSActivity;

/**
 * 反馈界面
 *
 */
public class CBSFeedbackActivity extends CBSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbs_feedback_activity);
        // A recreated activity keeps the fragment restored with it.
        if (savedInstanceState != null) {
            return;
        }
        // Reached only on first creation, so a fragment restored with a recreated activity is
        // never cleared.
        FeedbackAPI.cleanFeedbackFragment();
        Fragment feedbackFragment = FeedbackAPI.getFeedbackFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The container exists only because setContentView ran above; adding before it would find
        // no view to attach to.
        ft.add(R.id.cbs_feedback_activity_fragment, feedbackFragment);
        ft.commit();
    }
}
