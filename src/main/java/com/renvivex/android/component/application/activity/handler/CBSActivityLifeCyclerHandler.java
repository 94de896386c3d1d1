/*
 * Single-method callback that receives the CBSActivity it is invoked for, letting callers attach
 * behaviour.
 */
package com.renvivex.android.component.application.activity.handler;

import com.renvivex.android.component.application.activity.CBSActivity;

/**
 *activity生命周期
 */
public interface CBSActivityLifeCyclerHandler {
    public void handler(CBSActivity activity);
}
