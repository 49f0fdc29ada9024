package com.velmetro.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The banner as Boost builds it: AdConfig, an AdView in an activity, loadAd; the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final AdListener listener = RecordingListener.recording(events);
	private AdServerStandIn server;
	private Activity activity;

	/**
	 * The app's screen on a device that granted every permission the library checks (some of
	 * them, hidden in ValidationTask, are not in the manifest).
	 */
	public static class HostActivity extends Activity {
		@Override
		public int checkCallingOrSelfPermission(String permission) {
			return PackageManager.PERMISSION_GRANTED;
		}
	}
	private AdView adView;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn();
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		server.pointUrlsAt(activity);
	}

	@After
	public void tearDown() {
		if (adView != null) {
			adView.stopAd();
		}
		server.close();
	}

	/** What Boost (appId 291134) and WiFi (appId 0) do in onCreate. */
	private void boost(int appId) {
		AdConfig.setAppId(appId);
		AdConfig.setApiKey("YOUR_API_KEY");
		AdConfig.setAdListener(listener);
		AdConfig.setCachingEnabled(true);
		AdConfig.setPlacementId(0);
		adView = new AdView(activity);
		activity.setContentView(adView);
		adView.setBannerType("inappad");
		adView.setBannerAnimation("fade");
		adView.showMRinInApp(false);
		adView.setNewAdListener(listener);
		adView.loadAd();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	private JSONObject banner() throws Exception {
		JSONObject params = new JSONObject().put("13", server.url("/click")).put("14", server.url("/impression"));
		return new JSONObject().put(AdView.typeKey(), AdView.imageType()).put("count", 1)
				.put("label", "<a href=\"" + server.url("/landing") + "\">ad</a>").put("width", 320).put("height", 50)
				.put("cache", true).put("active", true).put("params", params)
				.put("sources", new JSONArray().put(server.url("/seen")))
				.put("fallback_sources", new JSONArray().put(server.url("/clicked")));
	}

	private ImageBanner loadBanner(JSONObject banner) throws Exception {
		server.handAd(banner.toString());
		boost(291134);
		await(() -> adView.getChildCount() == 1);
		return (ImageBanner) adView.getChildAt(0);
	}

	@Test
	public void refusedConfigurationIsReportedAndKeepsTheViewFromLoading() throws Exception {
		boost(0);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(events.contains("onIntegrationError"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		adView.loadAd();
		assertNull(server.await("/ad/", 1500));
	}

	@Test
	public void validatedViewFetchesAndShowsTheBanner() throws Exception {
		ImageBanner first = loadBanner(banner().put("timeout", 1));
		AdServerStandIn.Request request = server.await("/ad/", 0);
		assertEquals("POST", request.method);
		assertTrue(request.body.contains("inappad") && request.body.contains("canShowMR=false"));
		assertFalse(shadowOf(first).getAnimations().isEmpty());
		assertTrue(events.contains("onAdLoadingListener"));

		shadowOf(first).getWebViewClient().onPageFinished(first, null);
		await(() -> events.contains("onAdLoadedListener") && adView.getVisibility() == View.VISIBLE);
		assertNotNull(server.await("/impression", 5000));
		assertNotNull(server.await("/seen", 5000));

		// Regained focus starts the refresh timer, which fetches again after the response's timeout;
		// the new banner replaces the old one once its fade-in is over.
		adView.loadAd();
		await(() -> adView.getChildCount() == 2);
		ImageBanner second = (ImageBanner) adView.getChildAt(1);
		second.onAnimationEnd(); // as the view animation system does when the fade-in is over
		await(() -> adView.getChildCount() == 1 && adView.getChildAt(0) == second);
	}

	@Test
	public void noAdIsReportedAndHidesTheView() throws Exception {
		boost(291134);
		await(() -> events.contains("noAdListener"));
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void offlineDeviceGetsAnErrorAndSendsNothing() throws Exception {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		boost(291134);
		await(() -> events.contains("onAdError"));
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void unreadableResponseIsAnError() throws Exception {
		server.handAd("<html>");
		boost(291134);
		await(() -> events.contains("onAdError"));
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void clickOpensTheAdAndSendsItsTrackingWithTheToken() throws Exception {
		ImageBanner banner = loadBanner(banner());
		WebViewClient client = shadowOf(banner).getWebViewClient();
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(client.shouldOverrideUrlLoading(banner, server.url("/landing")));

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/landing"), opened.getDataString());
		await(() -> events.contains("onAdClickedListener"));
		AdServerStandIn.Request click = server.await("/click", 5000);
		assertFalse(Utils.getRegion().isEmpty());
		assertTrue(click.headers.values().stream().anyMatch(v -> v.contains(Utils.getRegion())));
		assertNotNull(server.await("/clicked", 5000));
	}
}
