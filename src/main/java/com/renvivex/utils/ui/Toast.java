/*
 * Shows Android toasts through one shared instance that holds the Context from init. show packs
 * the message and duration into a Bundle and posts it to a static handler. The handler cancels any
 * toast this class is still showing and then shows the new one, so rapid calls replace each other
 * instead of queueing.
 */
package com.renvivex.utils.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 提示框
 */
public class Toast {
	private static Toast instance = null;
	/**
	 * Static, so it binds to the looper of the thread that first loads this class.
	 */
	private static final MyHandler handler = new MyHandler();
	private android.widget.Toast toast = null;
	private Context context = null;

	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Toast ins = (Toast) msg.obj;
			Bundle data = msg.getData();

			String message = data.getString("message");
			int duration = data.getInt("duration");

			ins._show(message, duration);
		}
	}

	private Toast(Context context) {
		this.context = context;
	}

	/**
	 * 初始化
	 * @param context Context
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new Toast(context);
		}
	}

	private void _show(String message, int duration) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		toast = android.widget.Toast.makeText(context, message, duration);
		toast.show();
	}

	public static void show(String message, int duration) {
		if (instance == null) {
			// Calling show before init fails here, on the caller's thread, instead of later on the
			// handler.
			throw new NullPointerException("didn't inited");
		}
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putInt("duration", duration);
		Message msg = handler.obtainMessage(0, instance);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public static void show(String message) {
		show(message, android.widget.Toast.LENGTH_SHORT);
	}
}
