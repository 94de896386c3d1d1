/*
 * Reports home-key presses to a listener by watching the system broadcast sent when system dialogs
 * close. startWatch registers the receiver with the given context. Each broadcast is then routed
 * by its reason extra to onHomePressed or onHomeLongPressed.
 */
package com.renvivex.application.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS: reason "homekey" is a home press, "recentapps" a long
 * press (the recent apps list).
 */
public class HomeWatcher {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final BroadcastReceiver receiver;
    /**
     * Can be set before or after startWatch; broadcasts that arrive while it is null are dropped.
     */
    private OnHomePressedListener listener = null;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(REASON);
                // A broadcast with no reason, or with a reason other than the two above, calls
                // nothing.
                if (listener == null || reason == null) {
                    return;
                }
                if (reason.equals(REASON_HOME_KEY)) {
                    listener.onHomePressed();
                } else if (reason.equals(REASON_RECENT_APPS)) {
                    listener.onHomeLongPressed();
                }
            }
        };
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Nothing reaches the listener before this call.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
