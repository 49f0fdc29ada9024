package com.velmetro.mraid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an ad's address or text to the other apps on the device. The context may be the
 * application's, so each intent starts a new task.
 */
final class UrlIntentLauncher {

	private static final String PREFIX = "http://";

	private UrlIntentLauncher() {
	}

	/** Opens the address in the app that views it, usually the browser. */
	static void openExternalUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		start(context, intent);
	}

	/** Opens the address, adding http:// when it names no scheme. */
	static void openUriWithPrefix(Context context, String url) {
		openExternalUrl(context, Uri.parse(url).getScheme() == null ? PREFIX + url : url);
	}

	/** Lets the user pick an app to share the text with. */
	static void shareText(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(context, Intent.createChooser(intent, subject));
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.logWarningWithException("No app for " + intent.getAction(), e);
		}
	}
}
