/*
 * Robolectric tests of Main as Boost uses it, with Boost opened through BoostHost. Most tests
 * queue an interstitial, overlay or video answer before Boost opens, then take the AdActivity that
 * Main starts with startedAd, built as the system would build it. Later calls go through the
 * static Main.main; mainOnBoost instead makes a new Main on Boost once Boost's first answers are
 * drained and the events cleared. The checks cover started intents, the full-screen MraidView read
 * by reflection, the smartwall requests the server saw and the cache's ten-second wait and
 * two-hour expiry.
 */
package com.velmetro.mraid;

import static com.velmetro.mraid.BoostHost.await;
import static com.velmetro.mraid.BoostHost.startedAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.renrilin.netspeedmaster.Boost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Main as Boost calls it: Boost's own smartwall and 360 banner, and Main's calls on Boost's
 * activity, new Main(activity) as Boost makes it, for what Boost does not ask.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final AdListener listener = RecordingListener.recording(events);
	private AdServerStandIn server;
	private Boost boost;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn();
		server.pointUrlsAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** The smartwall requests that reached the stand-in, once Boost's own has. */
	private List<AdServerStandIn.Request> smartwallRequests() throws InterruptedException {
		// A smartwall fetch names its type in the body as typeKey=smartwall, so counting these
		// counts Main's fetches.
		String smartwall = AdView.typeKey() + "=" + AdConfig.AdType.smartwall;
		// Waits for at least one such request, Boost's own, so the count is never taken before it
		// arrives.
		await(() -> server.requests().stream().anyMatch(r -> r.body.contains(smartwall)));
		return server.requests().stream().filter(r -> r.body.contains(smartwall)).collect(Collectors.toList());
	}

	/**
	 * Boost opened, its smartwall and banner answered with no ad (the events start after); then
	 * Main as Boost makes it, caching as given.
	 */
	private Main mainOnBoost(boolean caching) throws InterruptedException {
		boost = BoostHost.open(listener);
		smartwallRequests();
		await(() -> events.contains("noAdListener"));
		// Nothing was queued, so Boost's smartwall and banner both get no ad; clearing after
		// noAdListener leaves only the events the test's own Main causes.
		events.clear();
		AdConfig.setCachingEnabled(caching);
		return new Main(boost);
	}

	private String ad(AdConfig.AdType kind) throws Exception {
		return new JSONObject().put(AdView.typeKey(), kind.toString()).put("label", "<p>ad</p>")
				.put("params", new JSONObject().put("13", server.url("/click")))
				.put("sources", new JSONArray().put(server.url("/seen"))).toString();
	}

	/**
	 * AdActivity keeps its MraidView in a static field named webView, so reflection reads it with
	 * a null target.
	 */
	private static MraidView fullScreenView() throws Exception {
		Field field = AdActivity.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (MraidView) field.get(null);
	}

	@Test
	public void smartwallIsCachedAndShownFullScreenAndDroppedWhenClosed() throws Exception {
		// Queued before Boost opens so that Boost's smartwall gets it; the answer's type is
		// interstitial although the request asks for smartwall.
		server.handAd(ad(AdConfig.AdType.interstitial));
		boost = BoostHost.open(listener);
		ActivityController<AdActivity> controller = startedAd(boost);
		assertTrue(smartwallRequests().get(0).body.contains("app_id=291134&api_key=YOUR_API_KEY"));
		// Showing the cached smartwall must start another activity on Boost.
		Main.main.showCachedAd(AdConfig.AdType.smartwall);
		assertNotNull(shadowOf(boost).getNextStartedActivity());

		MraidView view = fullScreenView();
		// The shadow WebView loads nothing, so onPageFinished is called by hand; the ad then
		// reports showing and fetches its /seen source.
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		await(() -> events.contains("onAdShowing") && view.isWindowAttached());
		assertNotNull(server.await("/seen", 5000));

		// The page's JavaScript bridge is registered under MraidView.BRIDGE; calling its close
		// method by reflection is what the ad's own close would do.
		Object bridge = shadowOf(view).getJavascriptInterface(MraidView.BRIDGE);
		bridge.getClass().getMethod("close").invoke(bridge);
		await(() -> controller.get().isFinishing());
		// The lifecycle is run to destroy, as the system would after finishing, before the close
		// event and the cache are checked.
		controller.pause().stop().destroy();
		assertTrue(events.contains("onAdClosed"));
		// A second show must throw, because the ad that was shown and closed is gone from the
		// cache.
		try {
			Main.main.showCachedAd(AdConfig.AdType.smartwall);
			fail("the shown ad stays cached");
		} catch (Exception expected) {
		}
	}

	@Test
	public void withoutCachingTheAdIsShownOnlyAndItsClickOpensItsAddress() throws Exception {
		Main main = mainOnBoost(false);
		server.handAd(ad(AdConfig.AdType.interstitial));
		// With caching off, the ad is only shown, so onAdCached must never be recorded.
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		ActivityController<AdActivity> controller = startedAd(boost);
		Intent intent = controller.getIntent();
		assertEquals(AdActivity.launchValue(AdConfig.AdType.interstitial, true), intent.getAction());
		assertEquals(AdActivity.launchValue(AdConfig.AdType.interstitial, false),
				intent.getStringExtra(AdActivity.launchValue(null, false)));
		assertTrue(!events.contains("onAdCached"));

		// A click on the full-screen view must open the /click URL from the ad's params as a VIEW
		// intent and finish AdActivity.
		fullScreenView().performClick();
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/click"), opened.getDataString());
		await(() -> events.contains("onAdClickedListener") && controller.get().isFinishing());
	}

	@Test
	public void overlayShowsOverAdActivityAndClosesWithIt() throws Exception {
		server.handAd(ad(AdConfig.AdType.overlay));
		boost = BoostHost.open(listener);
		ActivityController<AdActivity> controller = startedAd(boost);
		// The overlay is a Dialog held by AdActivity, with the MraidView as the first child of its
		// content.
		Dialog overlay = controller.get().dialog;
		assertTrue(overlay instanceof OverlayAd);
		ViewGroup content = overlay.findViewById(android.R.id.content);
		MraidView view = (MraidView) content.getChildAt(0);
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		await(overlay::isShowing);

		// userLeaving is the path taken when the user leaves the app, for example with Home; the
		// overlay must be dismissed and AdActivity finishing.
		controller.userLeaving();
		assertTrue(!overlay.isShowing() && controller.get().isFinishing());
	}

	@Test
	public void videoIsKeptForTheVideoPlayerAndOpened() throws Exception {
		String vast = "<VAST version=\"2.0\"></VAST>";
		// A video answer carries its VAST document under vast, plus an id; Main keeps them as the
		// first and second entries of getVideoAdJson.
		server.handAd(new JSONObject().put(AdView.typeKey(), "video").put("vast", vast).put("id", "7").toString());
		boost = BoostHost.open(listener);
		assertEquals(AdActivity.launchValue(AdConfig.AdType.video, true), startedAd(boost).getIntent().getAction());
		assertEquals(vast, Main.main.getVideoAdJson()[0]);
		assertEquals("7", Main.main.getVideoAdJson()[1]);
	}

	@Test
	public void bannerIsPutOnTheActivityAndTakenOff() throws Exception {
		boost = BoostHost.open(listener);
		ViewGroup content = boost.findViewById(android.R.id.content);
		// Main adds its banner layout as the last child of Boost's content, with the AdView first
		// inside it and aligned to the parent's bottom.
		RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		AdView banner = (AdView) layout.getChildAt(0);
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// Waits until some /ad/ request other than /ad/inappreq has arrived, so the removal comes
		// after the banner has asked for an ad.
		await(() -> server.requests().stream().anyMatch(r -> r.path.startsWith("/ad/") && !r.path.equals("/ad/inappreq")));

		Main.main.remove360BannerAd(boost);
		// Removal detaches the whole layout from Boost, not only the AdView.
		assertNull(layout.getParent());
	}

	/** The library's classes read the clock that idleFor moves. */
	@Config(instrumentedPackages = "com.velmetro.mraid")
	@Test
	public void cachedAdIsShownAgainUntilItExpiresAfterTwoHours() throws Exception {
		server.handAd(ad(AdConfig.AdType.interstitial));
		boost = BoostHost.open(listener);
		startedAd(boost);
		// 11 s of looper time passes the ten-second wait after a shown ad, so the next call is
		// allowed; it is served from the cache and the request count stays 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Main.main.startInterstitialAd(AdConfig.AdType.smartwall);
		startedAd(boost);
		assertEquals(1, smartwallRequests().size());

		// 121 minutes passes the two-hour lifetime, so showCachedAd throws and the next call
		// fetches again, making the count 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(121));
		try {
			Main.main.showCachedAd(AdConfig.AdType.smartwall);
			fail("an expired ad is shown");
		} catch (Exception expected) {
		}
		Main.main.startInterstitialAd(AdConfig.AdType.smartwall);
		startedAd(boost);
		assertEquals(2, smartwallRequests().size());
	}

	@Test
	public void noAdIsReportedAndNothingIsCached() throws Exception {
		Main main = mainOnBoost(true);
		// Caching is on but nothing was queued, so the answer is no ad and the cache stays empty.
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		await(() -> events.contains("noAdListener"));
		try {
			main.showCachedAd(AdConfig.AdType.smartwall);
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void nextAdCallWaitsTenSecondsAfterAnAdIsShown() throws Exception {
		server.handAd(ad(AdConfig.AdType.interstitial));
		boost = BoostHost.open(listener);
		startedAd(boost);
		Main.main.startInterstitialAd(AdConfig.AdType.smartwall);
		// 300 ms is well inside the ten-second wait, so this call must not have sent a second
		// smartwall request.
		Thread.sleep(300);
		assertEquals(1, smartwallRequests().size());
	}
}
