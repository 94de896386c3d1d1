/*
 * Splits results in two: RESULT_OK goes to onSuccess, and any other code, including
 * RESULT_CANCELED or custom codes, goes to onCancel with the same request code and intent.
 */
package com.renvivex.application.activity;

import android.app.Activity;
import android.content.Intent;

public abstract class CBSSimpleActivityResultHandler implements CBSActivityResultHandler {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            onSuccess(requestCode, result);
        } else {
            onCancel(requestCode, result);
        }
    }

    public abstract void onCancel(int requestCode, Intent result);

    public abstract void onSuccess(int requestCode, Intent result);

}
