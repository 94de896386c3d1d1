/*
 * Runs the DelayedTask stored in each message's obj on this handler's thread and passes it the
 * message's data Bundle; obj must hold a DelayedTask or the cast fails.
 */
package com.renvivex.android.component.application.activity.delayedtask;

import android.os.Handler;
import android.os.Message;

public class DelayedTaskHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		DelayedTask task = (DelayedTask) msg.obj;
		task.doDelayed(msg.getData());
	}
}
