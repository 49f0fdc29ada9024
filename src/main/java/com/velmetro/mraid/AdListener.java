/*
 * Callbacks of the listener that AdConfig.getAdListener returns; AdActivity invokes onAdShowing,
 * onAdError and onAdClosed as an ad shows, fails or closes.
 */
package com.velmetro.mraid;

public interface AdListener {
	void onAdLoadedListener();
	void onAdCached(AdConfig.AdType type);
	void onCloseListener();
	void onAdLoadingListener();
	void onAdExpandedListner();
	void onAdClickedListener();
	void onAdShowing();
	void onAdClosed();
	void noAdListener();
	void onAdError(String message);
	void onIntegrationError(String msg);
}
