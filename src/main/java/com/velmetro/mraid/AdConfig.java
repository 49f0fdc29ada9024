package com.velmetro.mraid;

/**
 * The app's settings for the ad library, set once before the first AdView or Main is made.
 */
public final class AdConfig {

	/** The kinds of full-screen ad; AdCache keys its cached json by their names. */
	public enum AdType {
		smartwall, interstitial, appwall, video, overlay
	}

	private static int appId;
	private static String apiKey;
	private static AdListener adListener;
	private static boolean cachingEnabled;
	private static int placementId;
	/** Test mode asks the test addresses and opens clicks directly; nothing sets it. */
	private static boolean testMode = false;
	/** Integration errors found by the validation are also shown in a dialog. */
	private static boolean showErrorDialog = true;

	private AdConfig() {
	}

	public static void setAppId(int appId) {
		AdConfig.appId = appId;
	}

	public static int getAppId() {
		return appId;
	}

	public static void setApiKey(String apiKey) {
		AdConfig.apiKey = apiKey;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static void setAdListener(AdListener adListener) {
		AdConfig.adListener = adListener;
	}

	public static AdListener getAdListener() {
		return adListener;
	}

	public static void setCachingEnabled(boolean cachingEnabled) {
		AdConfig.cachingEnabled = cachingEnabled;
	}

	public static boolean isCachingEnabled() {
		return cachingEnabled;
	}

	public static void setPlacementId(int placementId) {
		AdConfig.placementId = placementId;
	}

	public static int getPlacementId() {
		return placementId;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static boolean isShowErrorDialog() {
		return showErrorDialog;
	}
}
