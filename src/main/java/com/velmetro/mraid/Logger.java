package com.velmetro.mraid;

import android.util.Log;

/**
 * The library's log. doNothing, logDebug and logMessage take no text: their callers drop what
 * they built before the call.
 */
final class Logger {

	private static final String TAG = "mraid";

	static void logInfo(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	static void logError(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	static void logWarning(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	static void logErrorWithException(String message, Exception e) {
		Log.e(TAG, String.valueOf(message), e);
	}

	static void logWarningWithException(String message, Exception e) {
		Log.w(TAG, String.valueOf(message), e);
	}

	static void ignoreError(String message, Throwable t) {
		Log.d(TAG, String.valueOf(message), t);
	}

	static void doNothing() {
	}

	static void logDebug() {
	}

	static void logMessage() {
	}
}
