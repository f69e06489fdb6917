/*
 * Thin wrappers over android.util.Log: log, debug and info print only when
 * ExchangeConstants.DEBUG_MODE is true, while warn, error and fatal always print.
 */
package com.es.common;

import android.util.Log;

/**
 * 日志，调试信息只在 DEBUG_MODE 下输出
 */
public class ExchangeLogger {

	/**
	 * Writes at info level, the same as info(tag, msg).
	 */
	public static void log(String tag, String msg) {
		if (ExchangeConstants.DEBUG_MODE)
			Log.i(tag, msg);
	}

	public static void log(String tag, String msg, Exception e) {
		if (ExchangeConstants.DEBUG_MODE)
			Log.i(tag, msg, e);
	}

	public static void debug(String tag, String msg) {
		if (ExchangeConstants.DEBUG_MODE)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (ExchangeConstants.DEBUG_MODE)
			Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Exception e) {
		Log.w(tag, msg, e);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	/**
	 * Writes at error level, identical to error(tag, msg).
	 */
	public static void fatal(String tag, String msg) {
		Log.e(tag, msg);
	}
}
