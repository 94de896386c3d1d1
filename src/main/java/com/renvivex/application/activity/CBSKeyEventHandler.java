/*
 * Key-down hook; returning true consumes the key in CBSActivity.
 */
package com.renvivex.application.activity;

import android.view.KeyEvent;

public interface CBSKeyEventHandler {
    boolean keyEvent(int keyCode, KeyEvent event);
}
