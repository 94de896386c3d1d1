/*
 * Callback receiving a context when the app returns to the foreground.
 */
package com.renvivex.application;

import android.content.Context;

public interface OnEnterForegroundListener {

	/**
	 * app切回前台时激活
	 */
	public void onEnterForeground(Context context);
	
}
