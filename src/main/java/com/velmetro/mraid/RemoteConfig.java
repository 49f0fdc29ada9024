/*
 * Wraps one ad response as a JSON object and serves its fields through getters once parseResponse
 * or parseAlternate has run. Until then every field keeps its Java default (null, 0, false). Each
 * parse method reads the shared fields through parseCommon and then its own keys. Absent or
 * JSON-null keys become null, except params, which becomes an empty object. The sources, fallback
 * sources and params can be dropped later through the clear and remove methods.
 */
package com.velmetro.mraid;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad response from the server, read into getters: parseResponse for a banner,
 * parseAlternate for a rich media ad. Sizes are in dp, the timeout in seconds. The tracking
 * addresses (sources, fallback sources, params by code) are dropped once fired.
 */
final class RemoteConfig {

	private final JSONObject json;

	private String mode;
	private String label;
	private String adKey;
	private String interstitialUrl;
	private String bannerUrl;
	private String token;
	private String trackUrl;
	private String adType;
	private String rewardUrl;
	private String nativeUrl;
	private String configId;
	private int bannerWidth;
	private int bannerHeight;
	private int timeout;
	private int count;
	private boolean ready;
	private boolean cacheEnabled;
	private boolean active;
	private String[] sources;
	private String[] fallbackSources;
	private JSONObject params;

	RemoteConfig(Context context, JSONObject json) {
		this.json = json;
	}

	/** Reads a banner response. */
	void parseResponse() throws JSONException {
		parseCommon();
		adKey = optString("adkey");
		interstitialUrl = optString("interstitial_url");
		bannerUrl = optString("banner_url");
		token = optString("token");
		trackUrl = optString("track_url");
		adType = optString("adtype");
		rewardUrl = optString("reward_url");
		nativeUrl = optString("native_url");
	}

	/** Reads a rich media response. */
	void parseAlternate() throws JSONException {
		parseCommon();
		configId = optString("config_id");
		ready = json.optBoolean("ready", false);
	}

	/**
	 * Mode is read first with getString, so a response without the type key throws before any
	 * other field is set.
	 */
	private void parseCommon() throws JSONException {
		mode = json.getString(AdView.typeKey());
		label = optString("label");
		count = json.optInt("count", 0);
		bannerWidth = json.optInt("width", 0);
		bannerHeight = json.optInt("height", 0);
		timeout = json.optInt("timeout", 0);
		cacheEnabled = json.optBoolean("cache", false);
		active = json.optBoolean("active", false);
		sources = optArray("sources");
		fallbackSources = optArray("fallback_sources");
		// Both a missing key and a JSON null make an empty object, so getParam finds nothing
		// instead of reading null.
		params = json.isNull("params") ? new JSONObject() : json.getJSONObject("params");
	}

	private String optString(String key) throws JSONException {
		// isNull is true for an absent key and for JSON null, so both give null; an empty string
		// stays an empty string.
		return json.isNull(key) ? null : json.getString(key);
	}

	/**
	 * For ["a","b"] this gives {"a","b"}. An empty array gives a zero-length array, not null,
	 * which MraidView's length check skips. A value that is not an array throws JSONException.
	 */
	private String[] optArray(String key) throws JSONException {
		if (json.isNull(key)) {
			return null;
		}
		JSONArray array = json.getJSONArray(key);
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.getString(i);
		}
		return values;
	}

	String getMode() {
		return mode;
	}

	String getLabel() {
		return label;
	}

	String getAdKey() {
		return adKey;
	}

	String getInterstitialUrl() {
		return interstitialUrl;
	}

	String getBannerUrl() {
		return bannerUrl;
	}

	String getToken() {
		return token;
	}

	String getTrackUrl() {
		return trackUrl;
	}

	String getAdType() {
		return adType;
	}

	String getRewardUrl() {
		return rewardUrl;
	}

	String getNativeUrl() {
		return nativeUrl;
	}

	String getConfigId() {
		return configId;
	}

	int getBannerWidth() {
		return bannerWidth;
	}

	int getBannerHeight() {
		return bannerHeight;
	}

	int getTimeout() {
		return timeout;
	}

	int getCount() {
		return count;
	}

	boolean isReady() {
		return ready;
	}

	boolean isCacheEnabled() {
		return cacheEnabled;
	}

	boolean isActive() {
		return active;
	}

	String[] getSources() {
		return sources;
	}

	/**
	 * Stores whatever is passed. MraidView passes null after starting the fetch, so a later
	 * onPageFinished finds no sources and does not fetch them again.
	 */
	void clearSources(String[] sources) {
		this.sources = sources;
	}

	String[] getFallbackSources() {
		return fallbackSources;
	}

	void clearFallbackSources(String[] fallbackSources) {
		this.fallbackSources = fallbackSources;
	}

	/** The address to fetch for a code (13 click, 14 impression, 89 error, or the config id). */
	synchronized String getParam(int code) {
		// Code 13 becomes key "13". The isNull check gives null for a missing key instead of
		// optString's empty string.
		String key = String.valueOf(code);
		return params == null || params.isNull(key) ? null : params.optString(key);
	}

	/**
	 * Synchronized like getParam, so a removal and a read of params never run at once on the same
	 * instance.
	 */
	synchronized void removeParam(int code) {
		if (params != null) {
			params.remove(String.valueOf(code));
		}
	}
}
