/*
 * Callback that receives a finished activity's request code, result code and result Intent;
 * CBSSimpleActivityResultHandler implements it.
 */
package com.renvivex.android.component.application.activity.handler;

import android.content.Intent;

/**
 * Activity结果回调处理接口
 *
 */
public interface CBSActivityResultHandler {
	public void onActivityResult(int requestCode,int resultCode, Intent data);
}
