package com.velmetro.mraid;

/**
 * Holds the interstitial's parsed response from Main until AdActivity's MraidView shows it.
 */
final class MraidLoader {

	private static RemoteConfig adConfig;

	private MraidLoader() {
	}

	static RemoteConfig getAdConfig() {
		return adConfig;
	}

	static void setAdConfig(RemoteConfig config) {
		adConfig = config;
	}

	/** AdActivity calls this with null when it closes. */
	static void clearAdConfig(RemoteConfig config) {
		adConfig = config;
	}
}
