/*
 * Static facade over Android's Log that also forwards each message to registered LogHandler
 * objects. Every public call goes through one lazily created instance. Its private methods first
 * pass the level, tag and message to all handlers, unfiltered, and then write to Log only when
 * LOG_LEVEL is at least the message's level. LOG_LEVEL is a public static field shared by all
 * callers, changed directly or through setLogLevel.
 */
package com.renvivex.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class L {
	
	/**
	 * Divider line written by es, ws, is, ds and vs at their respective levels.
	 */
	private static final String SPLITER = "------------------------------";

	/**
	 * A message is printed when LOG_LEVEL is at least its level. With DEBUG (4), ERROR through
	 * DEBUG print and VERBOS (5) is dropped; NONE silences Log but not the handlers.
	 */
	public static final int NONE = 0;
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOS = 5;

	public static int LOG_LEVEL = DEBUG;

	private static L instance = null;

	/**
	 * Duplicates are allowed: a handler added twice receives each message twice, and RemoveHandler
	 * drops one occurrence.
	 */
	private List<LogHandler> handlers = new ArrayList<LogHandler>();

	private L() {
	}

	private static L getInstance() {
		if (instance == null) {
			instance = new L();
		}
		return instance;
	}

	/**
	 * Handlers receive the message before null is replaced, so they may see null; only Log gets
	 * "<no message>".
	 */
	private void logError(String tag, String msg) {
		this.handleLog(ERROR, tag, msg);
		if (LOG_LEVEL >= ERROR) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.e(tag, msg);
		}
	}
	
	private void logWarn(String tag, String msg) {
		this.handleLog(WARN, tag, msg);
		if (LOG_LEVEL >= WARN) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.w(tag, msg);
		}
	}
	
	private void logInfo(String tag, String msg) {
		this.handleLog(INFO, tag, msg);
		if (LOG_LEVEL >= INFO) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.i(tag, msg);
		}
	}
	
	private void logDebug(String tag, String msg) {
		this.handleLog(DEBUG, tag, msg);
		if (LOG_LEVEL >= DEBUG) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.d(tag, msg);
		}
	}
	
	private void logVerbose(String tag, String msg) {
		this.handleLog(VERBOS, tag, msg);
		if (LOG_LEVEL >= VERBOS) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.v(tag, msg);
		}
	}

	/**
	 * Handlers get the message without the trace. Log gets the message, a newline, then the stack
	 * frames.
	 */
	private void logError(String tag, String msg, Throwable throwable) {
		this.handleLog(ERROR, tag, msg);
		if (LOG_LEVEL >= ERROR) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.e(tag, msg + "\n" + this.getThrowableString(throwable));
		}
	}
	
	private void logWarn(String tag, String msg, Throwable throwable) {
		this.handleLog(WARN, tag, msg);
		if (LOG_LEVEL >= WARN) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.w(tag, msg + "\n" + this.getThrowableString(throwable));
		}
	}
	
	private void logInfo(String tag, String msg, Throwable throwable) {
		this.handleLog(INFO, tag, msg);
		if (LOG_LEVEL >= INFO) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.i(tag, msg + "\n" + this.getThrowableString(throwable));
		}
	}
	
	private void logDebug(String tag, String msg, Throwable throwable) {
		this.handleLog(DEBUG, tag, msg);
		if (LOG_LEVEL >= DEBUG) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.d(tag, msg + "\n" + this.getThrowableString(throwable));
		}
	}
	
	private void logVerbose(String tag, String msg, Throwable throwable) {
		this.handleLog(VERBOS, tag, msg);
		if (LOG_LEVEL >= VERBOS) {
			if (msg == null) {
				msg = "<no message>";
			}
			Log.v(tag, msg + "\n" + this.getThrowableString(throwable));
		}
	}

	/**
	 * Handlers run in registration order on the caller's thread; an exception from one stops the
	 * rest and skips the Log write.
	 */
	private void handleLog(int level, String tag, String msg) {
		for (LogHandler handler : handlers) {
			handler.handleLog(level, tag, msg);
		}
	}

	/**
	 * Only the frames are appended, not the throwable's class or message. Two frames give
	 * "f1\nf2\n", with a trailing newline.
	 */
	private String getThrowableString(Throwable throwable) {
		StringBuilder builder = new StringBuilder();
		for (StackTraceElement ste : throwable.getStackTrace()) {
			builder.append(ste.toString());
			builder.append("\n");
		}

		return builder.toString();
	}
	
	public static int getLogLevel() {
		return LOG_LEVEL;
	}
	
	/**
	 * No range check: 5 or more prints every level, and 0 or less prints none.
	 */
	public static void setLogLevel(int logLevel) {
		LOG_LEVEL = logLevel;
	}
	
	/**
	 * Creates the shared instance if needed, so handlers can be registered before any message is
	 * logged.
	 */
	public static void AddHandler(LogHandler handler) {
		L.getInstance().handlers.add(handler);
	}
	
	public static void RemoveHandler(LogHandler handler) {
		L.getInstance().handlers.remove(handler);
	}
	
	public static void e(String tag, String msg) {
		L.getInstance().logError(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		L.getInstance().logWarn(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		L.getInstance().logInfo(tag, msg);
	}
	
	public static void d(String tag, String msg) {
		L.getInstance().logDebug(tag, msg);
	}
	
	public static void v(String tag, String msg) {
		L.getInstance().logVerbose(tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable throwable) {
		L.getInstance().logError(tag, msg, throwable);
	}
	
	public static void w(String tag, String msg, Throwable throwable) {
		L.getInstance().logWarn(tag, msg, throwable);
	}
	
	public static void i(String tag, String msg, Throwable throwable) {
		L.getInstance().logInfo(tag, msg, throwable);
	}
	
	public static void d(String tag, String msg, Throwable throwable) {
		L.getInstance().logDebug(tag, msg, throwable);
	}
	
	public static void v(String tag, String msg, Throwable throwable) {
		L.getInstance().logVerbose(tag, msg, throwable);
	}
	
	/**
	 * Each of these writes the divider at one level, through the same path as an ordinary message.
	 */
	public static void es(String tag) {
		L.getInstance().logError(tag, SPLITER);
	}
	
	public static void ws(String tag) {
		L.getInstance().logWarn(tag, SPLITER);
	}
	
	public static void is(String tag) {
		L.getInstance().logInfo(tag, SPLITER);
	}
	
	public static void ds(String tag) {
		L.getInstance().logDebug(tag, SPLITER);
	}
	
	public static void vs(String tag) {
		L.getInstance().logVerbose(tag, SPLITER);
	}
}
