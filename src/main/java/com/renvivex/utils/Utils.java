/*
 * Sets up the keyword checker and toast helper; call this before using either.
 */
package com.renvivex.utils;

import android.content.Context;

import com.renvivex.utils.ui.Toast;

/**
 * 初始化
 */
public class Utils {
	/**
	 * 初始化
	 * @param context Context
	 */
	public static void init(Context context) {
		SensitiveWords.init(context);
		Toast.init(context);
	}
}
