/*
 * Robolectric tests of VpaidLayout playing a video ad that Boost's smartwall receives. The server
 * hands back a video answer holding a VAST document, read from the vast.xml resource with ${base}
 * replaced by the server's URL; then Boost opens and the AdActivity that Main starts is built. The
 * recording listener goes into AdConfig only after Boost opens, so events holds only the ad
 * activity's calls. Each test calls the shadow VideoView's listeners and moves the main looper's
 * clock with idleFor, then checks the layout's views, the tracking requests the server saw and
 * whether the activity finishes.
 */
package com.velmetro.mraid;

import static com.velmetro.mraid.BoostHost.await;
import static com.velmetro.mraid.BoostHost.startedAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.renrilin.netspeedmaster.Boost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** A video ad as Boost gets it: the stand-in answers Boost's smartwall with a VAST document. */
@RunWith(RobolectricTestRunner.class)
public class VpaidLayoutTest {

	/**
	 * Base64 text of the image served at /icon.png; setUp decodes it before handing it to the
	 * server.
	 */
	private static final String ICON_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private AdServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn();
		server.pointUrlsAt(RuntimeEnvironment.getApplication());
		server.hand("/icon.png", "image/png", Base64.decode(ICON_PNG, Base64.DEFAULT));
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String vast() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("vast.xml")) {
			// The resource writes its addresses with ${base}, and replacing that points them at
			// this test's server, as the /media.mp4 and /track URLs checked below show.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", server.url(""));
		}
	}

	/**
	 * Boost opened, the stand-in answering its smartwall with the video ad; the AdActivity Main
	 * starts. The events are AdActivity's, not those of Boost's banner, which gets the same answer.
	 */
	private ActivityController<AdActivity> play(String vast) throws Exception {
		server.handAd(new JSONObject().put(AdView.typeKey(), "video").put("vast", vast).put("id", "v1").toString());
		// Boost's own banner gets the same video answer, so it has a listener that is thrown away;
		// the listener for events is set on AdConfig only after open.
		Boost boost = BoostHost.open(RecordingListener.recording(new ArrayList<String>()));
		AdConfig.setAdListener(RecordingListener.recording(events));
		return startedAd(boost);
	}

	private static VpaidLayout layout(Activity ad) {
		// The layout is the first child of the activity's content.
		return (VpaidLayout) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void videoPlaysWithItsIconAndTrackingThenEndsItsActivity() throws Exception {
		AdActivity ad = play(vast()).get();
		VpaidLayout layout = layout(ad);
		ShadowVideoView video = shadowOf(layout.videoView);
		assertEquals(server.url("/media.mp4"), video.getVideoURIString());

		// The shadow never prepares by itself, so onPrepared is called by hand; it must start the
		// video and send /track/start.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertNotNull(server.await("/track/start", 5000));

		// The icon shows at its offset (2 s) and hides after its duration (5 s).
		await(() -> layout.iconOffset == 2);
		layout.videoView.seekTo(1999);
		idleFor(1000);
		assertEquals(View.GONE, layout.iconView.getVisibility());
		layout.videoView.seekTo(2000);
		idleFor(1000);
		assertEquals(View.VISIBLE, layout.iconView.getVisibility());
		assertNotNull(layout.iconView.getDrawable());
		assertNotNull(server.await("/track/iconview", 5000));
		// Five more seconds, the icon's duration, hide it again.
		idleFor(5000);
		assertEquals(View.GONE, layout.iconView.getVisibility());

		// Completion sends /track/complete, and once the looper runs, the activity finishes.
		video.getOnCompletionListener().onCompletion(null);
		assertNotNull(server.await("/track/complete", 5000));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.isFinishing());
	}

	/** An icon without a width is dropped; what follows it in the ad is still read. */
	@Test
	public void anIconWithoutAWidthIsDroppedAndTheRestIsRead() throws Exception {
		// Put first inside Linear, this icon has only a height; the media file after it must still
		// be found.
		String icon = "<Icons><Icon height=\"20\"><StaticResource>" + server.url("/icon.png") + "</StaticResource></Icon></Icons>";
		AdActivity ad = play(vast().replace("<Linear>", "<Linear>" + icon)).get();
		assertEquals(server.url("/media.mp4"), shadowOf(layout(ad).videoView).getVideoURIString());
	}

	@Test
	public void aTapOnTheVideoOpensItsClickThrough() throws Exception {
		AdActivity ad = play(vast()).get();
		VpaidLayout layout = layout(ad);
		shadowOf(layout.videoView).getOnPreparedListener().onPrepared(null);
		layout.videoView.performClick();
		Intent opened = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/click"), opened.getDataString());
	}

	@Test
	public void closeButtonEndsTheAdBeforeTheVideoEnds() throws Exception {
		AdActivity ad = play(vast()).get();
		VpaidLayout layout = layout(ad);
		shadowOf(layout.videoView).getOnPreparedListener().onPrepared(null);
		ViewGroup content = ad.findViewById(android.R.id.content);
		// The close button is absent right after prepare and appears after one second of looper
		// time.
		assertNull(content.findViewById(VpaidLayout.CLOSE_ID));
		idleFor(1000);

		content.findViewById(VpaidLayout.CLOSE_ID).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.isFinishing());
		assertNull(content.findViewById(VpaidLayout.CLOSE_ID));
		// Closing stops the video and must not be reported as an error.
		assertEquals(ShadowVideoView.STOP, shadowOf(layout.videoView).getCurrentVideoState());
		assertTrue(!events.contains("onAdError"));
	}

	@Test
	public void iconClickOpensItsAddressStopsTheVideoAndTheAdEndsAfterTheClickRefreshTime() throws Exception {
		AdActivity ad = play(vast()).get();
		VpaidLayout layout = layout(ad);
		shadowOf(layout.videoView).getOnPreparedListener().onPrepared(null);
		await(() -> layout.iconOffset == 2);

		layout.iconView.performClick();
		Intent opened = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/about"), opened.getDataString());
		assertEquals(ShadowVideoView.STOP, shadowOf(layout.videoView).getCurrentVideoState());
		// The icon click stops the video; the activity is still open at 44 s and finishing by 45
		// s, which brackets the click refresh time.
		idleFor(44000);
		assertTrue(!ad.isFinishing());
		idleFor(1000);
		assertTrue(ad.isFinishing());
	}

	/** The endcard comes only with a companion, which this parser finds by a hidden type value. */
	@Test
	public void endcardClosesWithItsButtonAndTheAdEndsAfterTheCloseRefreshTime() throws Exception {
		AdActivity ad = play(vast()).get();
		VpaidLayout layout = layout(ad);
		// The endcard is built and added straight to the layout, and its shadow is set to load
		// successfully before the URL is loaded.
		VpaidLayout.EndcardWebView endcard = new VpaidLayout.EndcardWebView(layout);
		layout.addView(endcard);
		shadowOf(endcard).performSuccessfulPageLoadClientCallbacks();
		endcard.loadUrl(server.url("/endcard"));
		int views = layout.getChildCount();
		// After a second, one more child follows the existing ones, at index views; it is clicked
		// next.
		idleFor(1000);
		assertEquals(views + 1, layout.getChildCount());

		layout.getChildAt(views).performClick();
		idleFor(0);
		// The click removes the endcard and shows the close button; the activity then ends between
		// 44 and 45 s later.
		assertNull(endcard.getParent());
		assertNotNull(((ViewGroup) ad.findViewById(android.R.id.content)).findViewById(VpaidLayout.CLOSE_ID));
		idleFor(44000);
		assertTrue(!ad.isFinishing());
		idleFor(1000);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void aVastErrorDocumentClosesTheActivityWithAnError() throws Exception {
		// A VAST with only an Error element has no ad to play, so the activity must finish and
		// report onAdError.
		AdActivity ad = play("<VAST version=\"3.0\"><Error><![CDATA[" + server.url("/error") + "]]></Error></VAST>").get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.isFinishing());
		assertTrue(events.contains("onAdError"));
	}
}
