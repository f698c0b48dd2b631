/*
 * Gives the rest of the app a fixed set of static analytics calls for setup, events, timed events
 * and errors. Each call reads the logging flag and ignores its value. No event, parameter or error
 * reaches any service.
 */
package com.zenvazo.mountain_collector.util;

import android.content.Context;

import java.util.Map;

// Analytics entry points; every call is currently a no-op.
public class FlurryLogger {
	/**
	 * The private constructor means the class is only used through its static methods.
	 */
	private FlurryLogger() {
	}

	/**
	 * Set by setLogging and read by logging(); no method acts on its value, so changing it has no
	 * visible effect.
	 */
	private static boolean logging = true;
	private static final String TAG = "FlurryLogger";
	private static final boolean DEBUG = false;

	private static boolean logging() {
		return logging;
	}

	public static void setLogging(boolean enable) {
		logging = enable;
	}

	public static void init(Context context, String apiKey) {
		logging();
	}

	public static void setLogEnabled(boolean enable) {
		logging();
	}

	public static void setLogLevel(int level) {
		logging();
	}

	public static void setCaptureUncaughtExceptions(boolean enable) {
		logging();
	}

	public static void logEvent(String eventId) {
		logging();
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logging();
	}

	public static void logEvent(String eventId, boolean timed) {
		logging();
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		logging();
	}

	public static void endTimedEvent(String eventId) {
		logging();
	}

	public static void onError(String errorId, String message, String errorClass) {
		logging();
	}
}
