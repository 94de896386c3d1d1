/*
 * Receives each result CBSActivity gets, with its raw request and result codes.
 */
package com.renvivex.application.activity;

import android.content.Intent;

public interface CBSActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent result);
}
