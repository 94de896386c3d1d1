/*
 * A TextView showing the time left until a deadline as minutes:seconds.hundredths. setDeadline
 * stores the deadline and draws it once. start posts a message to a handler that redraws and
 * reposts itself every 30 ms until stop removes it.
 */
package com.renvivex.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownView extends TextView {
	private long deadLine = 0;

	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			CountDownView instance = (CountDownView) msg.obj;
			instance.refreshText();

			// A fresh message is sent because the one being dispatched is still in use and cannot
			// be queued again.
			Message newMsg = obtainMessage();
			newMsg.copyFrom(msg);

			sendMessageDelayed(newMsg, 30);
		}
	}

	private final MyHandler handler = new MyHandler();

	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置截止时间
	 * @param deadline 与 System.currentTimeMillis() 同步的时间戳
	 */
	public void setDeadline(long deadline) {
		this.deadLine = deadline;
		setText(getTime(System.currentTimeMillis(), deadLine));
	}

	/**
	 * 启动刷新
	 */
	public void start() {
		// Each start call begins its own 30 ms chain; stop removes all of them, since they share
		// what 0.
		Message message = handler.obtainMessage(0, this);
		handler.sendMessageDelayed(message, 30);
	}

	/**
	 * 停止刷新
	 */
	public void stop() {
		handler.removeMessages(0);
	}

	private void refreshText() {
		setText(getTime(System.currentTimeMillis(), deadLine));
	}

	private String getTime(long curTime, long endTime) {
		long timeSpan = endTime - curTime;
		if (timeSpan < 0) {
			timeSpan = 0;
		}
		// Example: 83456 ms left gives 01:23.45. Milliseconds are cut to hundredths, minutes do
		// not wrap at 60, and a passed deadline shows 00:00.00.
		int milliSecond = (int) (timeSpan % 1000);
		int second = (int) ((timeSpan / 1000) % 60);
		int minute = (int) ((timeSpan / 1000) / 60);
		return String.format("%02d:%02d.%02d", minute, second, milliSecond / 10);
	}
}
