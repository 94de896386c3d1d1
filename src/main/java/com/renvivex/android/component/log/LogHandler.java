package com.renvivex.android.component.log;

/**
 * 日志处理
 */
public interface LogHandler {
    /**
     * 处理
     * @param level
     * @param tag
     * @param msg
     * @param throwable
     */
    public void handle(int level,String tag, String msg, Throwable throwable);
}
