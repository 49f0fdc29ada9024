package com.velmetro.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Main as Boost calls it: new Main(activity), start360BannerAd, startInterstitialAd(smartwall), showCachedAd. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final AdListener listener = RecordingListener.recording(events);
	private AdServerStandIn server;
	private Activity activity;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		server.pointUrlsAt(activity);
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.remove360BannerAd(activity);
		}
		server.close();
	}

	/** What Boost does in onCreate, caching as given. */
	private void boost(boolean caching) {
		AdConfig.setAppId(291134);
		AdConfig.setApiKey("YOUR_API_KEY");
		AdConfig.setAdListener(listener);
		AdConfig.setCachingEnabled(caching);
		AdConfig.setPlacementId(0);
		// What the validation of Boost's own AdView leaves once it has passed.
		AdCache.enableSDK(activity, true);
		new DeviceReporter(activity);
		main = new Main(activity);
		main.start360BannerAd(activity);
		main.startInterstitialAd(AdConfig.AdType.smartwall);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	private String ad(AdConfig.AdType kind) throws Exception {
		return new JSONObject().put(AdView.typeKey(), kind.toString()).put("label", "<p>ad</p>")
				.put("params", new JSONObject().put("13", server.url("/click")))
				.put("sources", new JSONArray().put(server.url("/seen"))).toString();
	}

	/** The AdActivity Main started, as the system would start it. */
	private ActivityController<AdActivity> startedAd() throws Exception {
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AdActivity.class, started).setup();
	}

	private static MraidView fullScreenView() throws Exception {
		Field field = AdActivity.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (MraidView) field.get(null);
	}

	@Test
	public void smartwallIsCachedAndShownFullScreenAndDroppedWhenClosed() throws Exception {
		server.handAd(ad(AdConfig.AdType.interstitial));
		boost(true);
		ActivityController<AdActivity> controller = startedAd();
		assertTrue(events.contains("onAdCached"));
		assertTrue(server.await("/ad/inappreq", 0).body.contains("smartwall"));
		main.showCachedAd(AdConfig.AdType.smartwall);
		assertNotNull(shadowOf(activity).getNextStartedActivity());

		MraidView view = fullScreenView();
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		await(() -> events.contains("onAdShowing") && view.isWindowAttached());
		assertNotNull(server.await("/seen", 5000));

		Object bridge = shadowOf(view).getJavascriptInterface(MraidView.BRIDGE);
		bridge.getClass().getMethod("close").invoke(bridge);
		await(() -> controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(events.contains("onAdClosed"));
		try {
			main.showCachedAd(AdConfig.AdType.smartwall);
			fail("the shown ad stays cached");
		} catch (Exception expected) {
		}
	}

	@Test
	public void withoutCachingTheAdIsShownOnlyAndItsClickOpensItsAddress() throws Exception {
		server.handAd(ad(AdConfig.AdType.interstitial));
		boost(false);
		ActivityController<AdActivity> controller = startedAd();
		Intent intent = controller.getIntent();
		assertEquals(AdActivity.launchValue(AdConfig.AdType.interstitial, true), intent.getAction());
		assertEquals(AdActivity.launchValue(AdConfig.AdType.interstitial, false),
				intent.getStringExtra(AdActivity.launchValue(null, false)));
		assertTrue(!events.contains("onAdCached"));

		fullScreenView().performClick();
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/click"), opened.getDataString());
		await(() -> events.contains("onAdClickedListener") && controller.get().isFinishing());
	}

	@Test
	public void overlayShowsOverAdActivityAndClosesWithIt() throws Exception {
		server.handAd(ad(AdConfig.AdType.overlay));
		boost(false);
		ActivityController<AdActivity> controller = startedAd();
		Dialog overlay = controller.get().dialog;
		assertTrue(overlay instanceof OverlayAd);
		ViewGroup content = overlay.findViewById(android.R.id.content);
		MraidView view = (MraidView) content.getChildAt(0);
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		await(overlay::isShowing);

		controller.userLeaving();
		assertTrue(!overlay.isShowing() && controller.get().isFinishing());
	}

	@Test
	public void videoIsCachedForTheVideoPlayerAndOpened() throws Exception {
		String vast = "<VAST version=\"2.0\"></VAST>";
		server.handAd(new JSONObject().put(AdView.typeKey(), "video").put("vast", vast).put("id", "7").toString());
		boost(false);
		assertEquals(AdActivity.launchValue(AdConfig.AdType.video, true), startedAd().getIntent().getAction());
		assertEquals(vast, main.getVideoAdJson()[0]);
		assertEquals("7", main.getVideoAdJson()[1]);
	}

	@Test
	public void bannerIsPutOnTheActivityAndTakenOff() throws Exception {
		boost(true);
		ViewGroup content = activity.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		AdView banner = (AdView) layout.getChildAt(0);
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		await(() -> server.requests().stream().anyMatch(r -> r.path.startsWith("/ad/") && !r.path.equals("/ad/inappreq")));

		main.remove360BannerAd(activity);
		assertNull(layout.getParent());
	}

	@Test
	public void noCachedAdThrows() {
		AdConfig.setCachingEnabled(true);
		main = new Main(activity);
		try {
			main.showCachedAd(AdConfig.AdType.smartwall);
			fail();
		} catch (Exception expected) {
		}
	}

	/** The library's classes read the clock that idleFor moves. */
	@Config(instrumentedPackages = "com.velmetro.mraid")
	@Test
	public void cachedAdIsShownAgainUntilItExpiresAfterTwoHours() throws Exception {
		server.handAd(ad(AdConfig.AdType.interstitial));
		boost(true);
		startedAd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		startedAd();
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/ad/inappreq")).count());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(121));
		try {
			main.showCachedAd(AdConfig.AdType.smartwall);
			fail("an expired ad is shown");
		} catch (Exception expected) {
		}
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		startedAd();
		assertEquals(2, server.requests().stream().filter(r -> r.path.equals("/ad/inappreq")).count());
	}

	@Test
	public void noAdIsReportedAndNothingIsCached() throws Exception {
		boost(true);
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
		boost(false);
		startedAd();
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		Thread.sleep(300);
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/ad/inappreq")).count());
	}
}
