/*
 * Single-method callback that receives the CBSFragment it is invoked for, letting callers attach
 * behaviour.
 */
package com.renvivex.android.component.application.activity.handler;

import com.renvivex.android.component.application.activity.CBSFragment;

/**
 * Fragment生命周期
 */
public interface CBSFragmentLifeCyclerHandler {
    public void handler(CBSFragment fragment);
}
