/*
 * Callback for deferred work; DelayedTaskHandler invokes it with the message's Bundle.
 */
package com.renvivex.android.component.application.activity.delayedtask;

import android.os.Bundle;

public interface DelayedTask {
	public void doDelayed(Bundle bundle);
}
