/*
 * Callback given a key code and its KeyEvent, answering with a boolean.
 */
package com.renvivex.android.component.application.activity.handler;

import android.view.KeyEvent;

/**
 * 按键事件处理
 */
public interface CBSKeyEventHandler {
    public boolean keyEvent(int keyCode, KeyEvent event);
}
