/*
 * Robolectric tests of AdView as Boost hosts it through BoostHost. Each test queues an answer on
 * AdServerStandIn with handAd, opens Boost and idles the main looper through await until the
 * banner's events or children appear. It then checks the requests the server recorded. The
 * listener is a proxy that appends each AdListener method name to events, so the checks look for
 * names such as onAdLoadedListener. banner builds image-banner JSON whose tracking URLs point back
 * at the server, and loadBanner serves it and returns the ImageBanner that the view adds.
 */
package com.velmetro.mraid;

import static com.velmetro.mraid.BoostHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The banner in Boost's layout, as Boost sets it up; the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	/**
	 * The test thread polls this list through await while the view's callbacks append to it,
	 * possibly from other threads.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final AdListener listener = RecordingListener.recording(events);
	private AdServerStandIn server;
	private Activity boost;
	private AdView adView;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn();
		server.pointUrlsAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * When a test needs an ad, handAd must come before this: opening Boost starts its banner's
	 * fetch, and with nothing queued that fetch ends in no ad.
	 */
	private void openBoost() throws InterruptedException {
		boost = BoostHost.open(listener);
		adView = BoostHost.banner(boost);
	}

	private JSONObject banner() throws Exception {
		// Keys 13 and 14 get the /click and /impression URLs, which the tests later wait for on
		// the server.
		JSONObject params = new JSONObject().put("13", server.url("/click")).put("14", server.url("/impression"));
		return new JSONObject().put(AdView.typeKey(), AdView.imageType()).put("count", 1)
				.put("label", "<a href=\"" + server.url("/landing") + "\">ad</a>").put("width", 320).put("height", 50)
				.put("cache", true).put("active", true).put("params", params)
				.put("sources", new JSONArray().put(server.url("/seen")))
				.put("fallback_sources", new JSONArray().put(server.url("/clicked")));
	}

	private ImageBanner loadBanner(JSONObject banner) throws Exception {
		server.handAd(banner.toString());
		openBoost();
		// The view adds the banner as a child once the response is handled; exactly one child
		// means the first banner is in place.
		await(() -> adView.getChildCount() == 1);
		return (ImageBanner) adView.getChildAt(0);
	}

	/** An app id below 100 is refused: a view made with it tells so and fetches nothing. */
	@Test
	public void refusedConfigurationIsReportedAndKeepsTheViewFromLoading() throws Exception {
		// Boost opens first with its valid id, so all of its banner's requests carry a type; only
		// then is the id lowered to 99 for the new view.
		openBoost();
		AdConfig.setAppId(99);
		AdView refused = new AdView(boost);
		// The refusal is shown as a dialog through the main looper, so await idles the looper
		// until the dialog exists.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
		assertTrue(events.contains("onIntegrationError"));
		dialog.dismiss();
		refused.loadAd();
		// Gives any fetch that loadAd might start time to reach the server before the request list
		// is checked.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// Its requests would be the only ones without a banner type.
		assertTrue(server.requests().stream().noneMatch(r -> r.body.contains(AdView.typeKey() + "=null")));
	}

	@Test
	public void validatedViewFetchesAndShowsTheBanner() throws Exception {
		// A timeout of 1 makes the refresh further down come within about a second.
		ImageBanner first = loadBanner(banner().put("timeout", 1));
		AdServerStandIn.Request request = server.requests().stream()
				.filter(r -> r.body.contains(AdView.typeKey() + "=inappad")).findFirst().get();
		assertEquals("POST", request.method);
		assertTrue(request.body.contains("canShowMR=false") && request.body.contains("app_id=291134"));
		// A non-empty animation list is the fade-in started on the new banner.
		assertFalse(shadowOf(first).getAnimations().isEmpty());
		assertTrue(events.contains("onAdLoadingListener"));

		// The shadow WebView never finishes a load by itself; calling onPageFinished is what leads
		// the view to report loaded, show itself and send the /impression and /seen tracking.
		shadowOf(first).getWebViewClient().onPageFinished(first, null);
		await(() -> events.contains("onAdLoadedListener") && adView.getVisibility() == View.VISIBLE);
		assertNotNull(server.await("/impression", 5000));
		assertNotNull(server.await("/seen", 5000));

		// Regained focus starts the refresh timer, which fetches again after the response's timeout;
		// the new banner replaces the old one once its fade-in is over.
		adView.loadAd();
		// Two children: the old banner stays until the new one's fade-in ends.
		await(() -> adView.getChildCount() == 2);
		ImageBanner second = (ImageBanner) adView.getChildAt(1);
		second.onAnimationEnd(); // as the view animation system does when the fade-in is over
		await(() -> adView.getChildCount() == 1 && adView.getChildAt(0) == second);
		// Once removed, the old banner is held by nothing of the view's.
		WeakReference<ImageBanner> removed = new WeakReference<ImageBanner>(first);
		// Clearing the test's own reference leaves only the weak one, so repeated gc can clear it
		// if nothing else holds the banner; 50 tries of 20 ms cap the wait at about a second.
		first = null;
		for (int i = 0; i < 50 && removed.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(removed.get());
	}

	/**
	 * A loadAd made while the view's validation runs: once it passes, the view fetches and then
	 * refreshes at the response's timeout, 1 s, not every other tick.
	 */
	@Test
	public void loadAdDuringValidationRefreshesAtTheResponsesTimeout() throws Exception {
		openBoost();
		server.handAd(banner().put("timeout", 1).toString());
		AdView view = new AdView(boost);
		view.setBannerType(AdView.imageType());
		view.showMRinInApp(false); // unlike Main's 360 banner, which asks for the same type
		view.loadAd();
		// Counts only this view's fetches, which are told apart by canShowMR=false.
		Predicate<AdServerStandIn.Request> mine = r -> r.body.contains(AdView.typeKey() + "=" + AdView.imageType())
				&& r.body.contains("canShowMR=false");
		// The second request is the first refresh; two more within 3 s of it means a refresh about
		// every second, not every 2 s or slower.
		await(() -> server.requests().stream().filter(mine).count() >= 2);
		long second = System.currentTimeMillis();
		await(() -> server.requests().stream().filter(mine).count() >= 4);
		view.stopAd();
		assertTrue(System.currentTimeMillis() - second < 3000);
	}

	@Test
	public void noAdIsReportedAndHidesTheView() throws Exception {
		openBoost();
		// Nothing was queued with handAd, so the server's answer counts as no ad.
		await(() -> events.contains("noAdListener"));
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void offlineDeviceGetsAnErrorAndSendsNothing() throws Exception {
		// A null active network makes the device look offline, so the view must report an error
		// before it sends anything.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		openBoost();
		await(() -> events.contains("onAdError"));
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void unreadableResponseIsAnError() throws Exception {
		// An HTML fragment where JSON is expected cannot be parsed, so it must end in onAdError
		// with no child added.
		server.handAd("<html>");
		openBoost();
		await(() -> events.contains("onAdError"));
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void clickOpensTheAdAndSendsItsTrackingWithTheToken() throws Exception {
		ImageBanner banner = loadBanner(banner());
		WebViewClient client = shadowOf(banner).getWebViewClient();
		// A touch down comes before the link's load, in the order a real tap gives;
		// shouldOverrideUrlLoading must then take the landing URL instead of loading it in the
		// banner.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(client.shouldOverrideUrlLoading(banner, server.url("/landing")));

		Intent opened = shadowOf(boost).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/landing"), opened.getDataString());
		await(() -> events.contains("onAdClickedListener"));
		AdServerStandIn.Request click = server.await("/click", 5000);
		// The region must not be empty, or the header check below would match any header, since
		// every string contains the empty string.
		assertFalse(Utils.getRegion().isEmpty());
		assertTrue(click.headers.values().stream().anyMatch(v -> v.contains(Utils.getRegion())));
		assertNotNull(server.await("/clicked", 5000));
	}
}
