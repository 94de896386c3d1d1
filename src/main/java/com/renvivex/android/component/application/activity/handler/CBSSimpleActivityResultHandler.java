/*
 * Splits an activity result into two abstract callbacks: only RESULT_OK reaches onSuccess, and
 * every other result code, including RESULT_CANCELED and custom codes, reaches onCancel with the
 * same request code and Intent.
 */
package com.renvivex.android.component.application.activity.handler;

import android.app.Activity;
import android.content.Intent;

public abstract class CBSSimpleActivityResultHandler implements CBSActivityResultHandler {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			onSuccess(requestCode, data);
		} else {
			onCancel(requestCode, data);
		}
	}

	/**
	 * 成功
	 */
	public abstract void onSuccess(int requestCode, Intent data);

	/**
	 * 取消或失败
	 */
	public abstract void onCancel(int requestCode, Intent data);
}
