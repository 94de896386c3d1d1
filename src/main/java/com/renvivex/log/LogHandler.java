/*
 * Callback receiving each L message with its level, before LOG_LEVEL filtering.
 */
package com.renvivex.log;

public interface LogHandler {
	void handleLog(int level, String tag, String msg);
}
