/*
 * Static logging facade with two outputs per call. Each call first hands the raw level, tag,
 * message and throwable to every registered LogHandler, whatever LOG_LEVEL is, and then writes to
 * Android Log only when LOG_LEVEL is at least the message's level. Log output has null or empty
 * messages replaced with a placeholder, and throwable variants append the stack frames one per
 * line. The separator methods log a fixed dashed line through the same path.
 */
package com.renvivex.android.component.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志组件
 */
public final class L {

    /**
     * Ordered so that a higher LOG_LEVEL lets more through: NONE (0) stops all Log output and
     * VERBOS (5) passes every level.
     */
    public static final int NONE = 0;
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOS = 5;
    /**
     * Null until the first addHandler call, which is why handleLog and removeHandler check it
     * before use.
     */
    private static List<LogHandler> handlers;

    private static final String SPLITER = "------------------------------";

    private L() {

    }

    /**
     * Default DEBUG (4) passes ERROR through DEBUG to Log but holds back VERBOS messages.
     */
    private static int LOG_LEVEL = DEBUG;

    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Clamps out-of-range values instead of rejecting them, e.g. 9 becomes VERBOS (5) and -3
     * becomes NONE (0); handlers are unaffected by the level.
     */
    public static void setLogLevel(int logLevel) {

        if (logLevel > VERBOS) {
            logLevel = VERBOS;
        } else if (logLevel < NONE) {
            logLevel = NONE;
        }

        LOG_LEVEL = logLevel;
    }

    /**
     * 添加处理
     * @param handler
     */
    public static void addHandler(LogHandler handler){
        if(handlers == null){
            handlers = new ArrayList<LogHandler>();
        }

        // Duplicates are kept, so a handler added twice is called twice per message; removeHandler
        // drops one occurrence per call.
        handlers.add(handler);
    }

    /**
     * 删除处理
     * @param handler
     */
    public static void removeHandler(LogHandler handler){
        if(handlers != null) {
            handlers.remove(handler);
        }
    }

    public static void e(String tag, String msg) {
        // Handlers are notified before the level check, so they see every message even at NONE,
        // and they receive the raw msg, which may be null or empty.
        handleLog(ERROR, tag, msg, null);

        // A message passes when LOG_LEVEL is at or above its level, e.g. with LOG_LEVEL WARN (2)
        // an ERROR (1) is written since 2 >= 1.
        if (LOG_LEVEL >= ERROR) {
            Log.e(tag, validateMessage(msg));
        }
    }

    public static void w(String tag, String msg) {
        handleLog(WARN, tag, msg, null);

        if (LOG_LEVEL >= WARN) {
            Log.w(tag, validateMessage(msg));
        }
    }

    public static void i(String tag, String msg) {
        handleLog(INFO, tag, msg, null);

        if (LOG_LEVEL >= INFO) {
            Log.i(tag, validateMessage(msg));
        }
    }

    public static void d(String tag, String msg) {
        handleLog(DEBUG, tag, msg, null);

        if (LOG_LEVEL >= DEBUG) {
            Log.d(tag, validateMessage(msg));
        }
    }

    public static void v(String tag, String msg) {
        handleLog(VERBOS, tag, msg, null);

        // Written only when LOG_LEVEL is VERBOS, so the default DEBUG level keeps these out of
        // Log.
        if (LOG_LEVEL >= VERBOS) {
            Log.v(tag, validateMessage(msg));
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        handleLog(ERROR, tag, msg, e);

        if (LOG_LEVEL >= ERROR) {
            // The text after the newline is built by getThrowableString, which reads only the
            // stack frames of e.
            Log.e(tag, validateMessage(msg) + "\n"
                    + getThrowableString(e));
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        handleLog(WARN, tag, msg, e);

        if (LOG_LEVEL >= WARN) {
            Log.w(tag, validateMessage(msg) + "\n"
                    + getThrowableString(e));
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        handleLog(INFO, tag, msg, e);

        if (LOG_LEVEL >= INFO) {
            Log.i(tag, validateMessage(msg) + "\n"
                    + getThrowableString(e));
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        handleLog(DEBUG, tag, msg, e);

        if (LOG_LEVEL >= DEBUG) {
            Log.d(tag, validateMessage(msg) + "\n"
                    + getThrowableString(e));
        }
    }

    public static void v(String tag, String msg, Throwable e) {
        handleLog(VERBOS, tag, msg, e);

        if (LOG_LEVEL >= VERBOS) {
            Log.v(tag, validateMessage(msg) + "\n"
                    + getThrowableString(e));
        }
    }

    /**
     * Goes through e(), so handlers also receive SPLITER as the message at ERROR level.
     */
    public static void es(String tag) {
        e(tag, SPLITER);
    }

    public static void ws(String tag) {
        w(tag, SPLITER);
    }

    public static void is(String tag) {
        i(tag, SPLITER);
    }

    public static void ds(String tag) {
        d(tag, SPLITER);
    }

    public static void vs(String tag) {
        v(tag, SPLITER);
    }
    /**
     * 处理日志
     * @param level
     * @param tag
     * @param msg
     * @param e
     */
    private static void handleLog(int level,String tag, String msg, Throwable e){
        if(handlers != null){
            for(LogHandler handler : handlers){
                handler.handle(level, tag, msg, e);
            }
        }
    }

    /**
     * Keeps Log output from being blank: null gives "(null message)" and "" gives "(empty
     * message)"; other strings pass unchanged.
     */
    private static String validateMessage(String msg) {
        if (msg == null) {
            msg = "(null message)";
        } else if (msg.equals("")) {
            msg = "(empty message)";
        }

        return msg;
    }

    private static String getThrowableString(Throwable e) {
        StringBuilder sb = new StringBuilder();

        // Each frame is followed by a newline, so the result ends with one, and a throwable with
        // no frames yields "".
        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
