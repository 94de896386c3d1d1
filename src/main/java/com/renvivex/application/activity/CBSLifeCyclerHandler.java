/*
 * Parameterless callback that CBSActivity runs on resume, pause or destroy.
 */
package com.renvivex.application.activity;

public interface CBSLifeCyclerHandler {
    void handler();
}
