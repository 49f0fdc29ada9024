package com.velmetro.mraid;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The app's entry to the full-screen ads and the 360 banner. A full-screen response names its
 * kind (an AdConfig.AdType name) under the response's type key; a video one holds its VAST
 * document under "vast" and its id under "id".
 */
public class Main extends AdCache {

	/** The latest Main; AdActivity drops the shown ad's cache through it when it closes. */
	static Main main;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdListenerProxy listener;
	private AdView banner360;

	public Main(Activity activity) {
		super(activity);
		listener = new AdListenerProxy(handler, AdConfig.getAdListener());
		Url.getInstance(activity);
		main = this;
	}

	/**
	 * Fetches a full-screen ad of the type and shows it; with caching on it is kept first and the
	 * listener told onAdCached. An unexpired cached one is shown instead of fetching, and nothing
	 * is done before the next-call time.
	 */
	@Override
	public void startInterstitialAd(final AdConfig.AdType type) {
		try {
			long next = type == AdConfig.AdType.video ? getNextVideoAdCallTime(context) : getNextAdCallTime(context);
			if (next > System.currentTimeMillis()) {
				Logger.logInfo("Next ad call not before " + next);
				return;
			}
			if (isAdAvailable(type)) {
				showCached(type);
				return;
			}
			HttpPostTask.ensureConnected(context);
			List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
			fields.add(new BasicNameValuePair(AdView.typeKey(), type.toString()));
			fields.add(new BasicNameValuePair("placement_id", AdConfig.getPlacementId() + ""));
			String url = AdConfig.isTestMode() ? Url.getUrl(Url.UrlKey.inapptes, AdView.inAppTestUrl()) : Url.getUrl(Url.UrlKey.inappreq, AdView.inAppRequestUrl());
			LoadCallback<String> callback = new LoadCallback<String>() {
				@Override
				public void onResult(final String response) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onAdResponse(type, response);
						}
					});
				}
			};
			new Thread(new HttpPostTask(context, callback, fields, url, 0L, true), "Main").start();
		} catch (Exception e) {
			Logger.logWarningWithException("Full-screen ad not requested", e);
			listener.onAdError(e.getMessage());
		}
	}

	private void onAdResponse(AdConfig.AdType type, String response) {
		try {
			if (response == null || response.isEmpty()) {
				listener.onAdError("Error occurred while retriving ad.");
				return;
			}
			JSONObject json = new JSONObject(response);
			if (json.isNull(AdView.typeKey())) {
				listener.noAdListener();
				return;
			}
			if (AdConfig.isCachingEnabled()) {
				// A video is kept by saveVideoJson, under the same name, when it is shown.
				if (type != AdConfig.AdType.video) {
					saveJson(type, response);
				}
				setSmartWallAd(type == AdConfig.AdType.smartwall);
				if (AdConfig.getAdListener() != null) {
					AdConfig.getAdListener().onAdCached(type);
				}
			}
			parseAdJson(response);
		} catch (Exception e) {
			Logger.logWarningWithException("error occurred while parsing ad", e);
			listener.onAdError("Error occurred while retriving ad.");
		}
	}

	/** Shows the ad of a response by its kind. */
	@Override
	protected void parseAdJson(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String kind = json.isNull(AdView.typeKey()) ? "" : json.getString(AdView.typeKey());
			if (kind.equals(AdConfig.AdType.appwall.toString())) {
				AppWallDialog.loadAd(context, json, listener);
			} else if (kind.equals(AdConfig.AdType.video.toString())) {
				saveVideoJson(json.getString("vast"), json.isNull("id") ? "" : json.getString("id"));
				setNextVideoAdCall();
				startAdActivity(AdConfig.AdType.video);
			} else if (kind.equals(AdConfig.AdType.interstitial.toString())
					|| kind.equals(AdConfig.AdType.overlay.toString())) {
				RemoteConfig config = new RemoteConfig(context, json);
				config.parseAlternate();
				MraidLoader.setAdConfig(config);
				setNextAdCallTime(context);
				startAdActivity(AdConfig.AdType.valueOf(kind));
			} else {
				listener.noAdListener();
			}
		} catch (Exception e) {
			Logger.logWarningWithException("error occurred while showing ad", e);
			listener.onAdError("Error occurred while showing ad.");
		}
	}

	/** Starts AdActivity with its own action and extra for the kind. */
	private void startAdActivity(AdConfig.AdType kind) {
		Intent intent = new Intent(context, AdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setAction(AdActivity.launchValue(kind, true));
		if (kind != AdConfig.AdType.video) {
			intent.putExtra(AdActivity.launchValue(null, false), AdActivity.launchValue(kind, false));
		}
		context.startActivity(intent);
	}

	/** Shows the cached, unexpired ad of the type; throws when there is none. */
	@Override
	public void showCachedAd(AdConfig.AdType type) throws Exception {
		if (!isAdAvailable(type)) {
			throw new Exception("No cached ad: " + type);
		}
		showCached(type);
	}

	private void showCached(AdConfig.AdType type) {
		if (type == AdConfig.AdType.video) {
			startAdActivity(type);
		} else {
			parseAdJson(getJson(type));
		}
	}

	/**
	 * Puts the 360 banner on the activity, at the bottom (placement id 0) or the top, once its
	 * next-call time has come.
	 */
	@Override
	public void start360BannerAd(final Activity activity) {
		try {
			if (banner360 != null || getNext360AdCallTime() > System.currentTimeMillis()) {
				return;
			}
			setNext360AdCallTime();
			banner360 = new AdView(activity, AdConfig.getAdListener());
			RelativeLayout layout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(AdConfig.getPlacementId() == 0 ? PLACEMENT_BOTTOM : PLACEMENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(banner360, params);
			activity.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			banner360.loadAd();
		} catch (Exception e) {
			Logger.logWarningWithException("360 banner not started", e);
			listener.onAdError(e.getMessage());
		}
	}

	/** Takes the 360 banner off the activity. */
	@Override
	public void remove360BannerAd(final Activity activity) {
		if (banner360 == null) {
			return;
		}
		banner360.stopAd();
		ViewGroup layout = (ViewGroup) banner360.getParent();
		if (layout != null && layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		banner360 = null;
	}
}
