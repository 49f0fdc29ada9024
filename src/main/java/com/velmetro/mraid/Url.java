package com.velmetro.mraid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad server's addresses, one per request kind. Each caller hands the address it uses by
 * default; a setting in the library's preferences (file PREFS, one string per UrlKey name)
 * takes its place, which is how a test or a try points the library at a stand-in server.
 */
final class Url {

	/** Banner requests: rich media, in-app and image, each with a test-mode address. */
	enum UrlKey {
		rmbreq, rmbtes, inappreq, inapptes, bnreq, bntes
	}

	static final String PREFS = "mraid_url";

	private static Url instance;

	private final SharedPreferences settings;

	private Url(Context context) {
		settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static Url getInstance(Context context) {
		instance = new Url(context.getApplicationContext());
		return instance;
	}

	static String getUrl(UrlKey key, String defaultUrl) {
		Url url = instance;
		return url == null ? defaultUrl : url.settings.getString(key.name(), defaultUrl);
	}
}
