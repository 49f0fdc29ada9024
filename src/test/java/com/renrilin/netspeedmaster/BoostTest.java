/*
 * Checks the Boost main screen: defaults written on first run, the Wi-Fi, RAM and storage figures,
 * the Optimize, Clean cache and Boost RAM actions, the share, rate, email and exit intents, the
 * tools drawer, the double back press, the tool buttons and the root-gated clear-data action.
 * Before each test an AdServerStandIn is opened and pointed at the application, and it is closed
 * after each test. The freeRam and idle helpers feed Robolectric's ActivityManager and main
 * looper, so a test can change a figure and then let the screen's delayed work pick it up. Results
 * that depend on the host's su binary are branched on with suAnswers.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.click;
import static com.renrilin.netspeedmaster.Screens.image;
import static com.renrilin.netspeedmaster.SplashScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SlidingDrawer;

import com.velmetro.mraid.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

	private AdServerStandIn server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new AdServerStandIn();
		server.pointUrlsAt(app);
		SplashScreenTest.hostFigures();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private void freeRam(long mb) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Megabytes become bytes by multiplying by 1048576 (1024 × 1024): freeRam(321) gives
		// 336592896 bytes, which the screen must show as "321 MB".
		mi.availMem = mb * 1048576L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void firstRunWritesDefaultsAndResumeRefreshesTheFigures() {
		ActivityController<Boost> c = Robolectric.buildActivity(Boost.class).setup();
		Boost boost = c.get();
		assertEquals("disable", prefs().getString("PowerSaverMode", null));
		assertEquals("false", prefs().getString("toggle_SCS", null));
		assertEquals(R.drawable.led_red, image(boost, R.id.led_img));
		// "never" holds because Optimize has not yet stored a date under storedName.
		assertEquals("never", text(boost, R.id.editText1));
		// Robolectric gives a full signal unless told otherwise.
		assertEquals("100 %", text(boost, R.id.tv));
		assertEquals(R.drawable.s100, image(boost, R.id.iv));

		// Robolectric hands every rssi this fraction of the top level.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		freeRam(321);
		// ShadowStatFs uses 4096-byte blocks: 2560 total blocks make 10485760 bytes (the "10 MB"
		// shown as occupied), and 1024 available blocks make 4194304 bytes ("4 MB" free).
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 1280, 1024);
		// Pausing and resuming makes the screen read the figures again, now from the values set
		// above.
		c.pause().resume();
		// A level of 0.5 gives "50 %" and picks the s50 image.
		assertEquals("50 %", text(boost, R.id.tv));
		assertEquals(R.drawable.s50, image(boost, R.id.iv));
		assertEquals("321 MB", text(boost, R.id.ramfree));
		assertEquals("10 MB", text(boost, R.id.occupiedSpace));
		assertEquals("4 MB", text(boost, R.id.freeSpace));
	}

	@Test
	public void ledIsGreenWhenTheStabilizerIsOn() {
		// This first build is the first run; the "true" committed next is then read by a second,
		// fresh activity.
		Robolectric.buildActivity(Boost.class).setup();
		prefs().edit().putString("toggle_SCS", "true").commit();
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		assertEquals(R.drawable.led_green, image(boost, R.id.led_img));
	}

	@Test
	public void optimizeStoresTodayVibratesAndShowsTheIndicatorFor6s() {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		click(boost, "Optimize");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, prefs().getString("storedName", null));
		assertEquals(today, text(boost, R.id.editText1));
		// Optimize must have vibrated for 50 ms.
		assertEquals(50, shadowOf(RuntimeEnvironment.getApplication().getSystemService(
				android.os.Vibrator.class)).getMilliseconds());
		View indicator = boost.findViewById(R.id.pb);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		// After 6000 ms the indicator has to be gone again.
		idle(6000);
		assertEquals(View.GONE, indicator.getVisibility());
	}

	@Test
	public void cleanerShowsTheNewStorageAfter2500ms() {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		click(boost, "Clean cache");
		View blinker = boost.findViewById(R.id.blinker1);
		assertEquals(View.VISIBLE, blinker.getVisibility());
		// The new stats are registered after the click, so "8 MB" (2048 available blocks × 4096
		// bytes) proves the screen reads storage again when its 2500 ms delay runs.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 2048, 2048);
		idle(2500);
		assertEquals("8 MB", text(boost, R.id.freeSpace));
		assertEquals(View.GONE, blinker.getVisibility());
	}

	@Test
	public void deviceBoostKillsBackgroundProcessesAndShowsTheNewRamAfter2500ms() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.example.idle";
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		click(boost, "Boost RAM");
		// Robolectric records the package last passed to killBackgroundProcesses, which here is
		// the single running process set above.
		assertEquals("com.example.idle", shadowOf(am).getBackgroundPackage());
		// The RAM figure is changed after the click, so "123 MB" shows it is read again when the
		// delayed step runs.
		freeRam(123);
		idle(2500);
		assertEquals("123 MB", text(boost, R.id.ramfree));
		assertEquals(View.GONE, boost.findViewById(R.id.blinker2).getVisibility());
	}

	@Test
	public void shareRateEmailAndExit() {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		click(boost, "Share");
		// The started intent wraps the share intent in EXTRA_INTENT.
		Intent share = shadowOf(boost).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.renrilin.netspeedmaster",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// No store app: the web link opens; with one, the market link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		handle(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.renrilin.netspeedmaster")));
		click(boost, "Rate");
		assertEquals("http", shadowOf(boost).getNextStartedActivity().getData().getScheme());
		handle(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renrilin.netspeedmaster")));
		click(boost, "Rate");
		assertEquals("market", shadowOf(boost).getNextStartedActivity().getData().getScheme());
		// Checking is turned off again so the later email and home intents need no registered
		// handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		click(boost, "Contact developer");
		Intent email = shadowOf(boost).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(boost, "Exit");
		assertTrue(boost.isFinishing());
		// Exit finishes the activity and also starts a home-category intent.
		assertTrue(shadowOf(boost).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	private void handle(Intent intent) {
		// Registers a resolver for the intent so the package manager reports a handler for it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, Screens.activity("com.example.handler", "Handler"));
	}

	@Test
	public void toolsOpensTheDrawer() {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		SlidingDrawer drawer = (SlidingDrawer) boost.findViewById(R.id.slidingDrawer);
		assertFalse(drawer.isOpened());
		click(boost, "Tools");
		// The drawer opens with an animation, so 2 s of looper time lets it finish.
		idle(2000);
		assertTrue(drawer.isOpened());
	}

	@Test
	public void backTwiceWithin2sGoesHome() {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		boost.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		idle(2000);
		boost.onBackPressed();
		assertNull("a press after 2 s counts as the first", shadowOf(boost).getNextStartedActivity());
		// This press comes within 2 s of the one before, so it starts the home intent without
		// finishing the activity.
		boost.onBackPressed();
		assertTrue(shadowOf(boost).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(boost.isFinishing());
	}

	@Test
	public void toolButtonsOpenTheirScreens() {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		// Each pair gives a button label and the simple class name of the activity it must start.
		String[][] buttons = { { "Connection stabilizer", "SCSWizard" }, { "Internet test", "Browser" },
				{ "Device ID", "DeviceID" }, { "Wi-Fi", "WiFi" }, { "Ping test", "Ping" },
				{ "Battery saver", "BatterySaver" }, { "Antivirus", "Antivirus" } };
		for (String[] b : buttons) {
			click(boost, b[0]);
			assertEquals(b[0], "com.renrilin.netspeedmaster." + b[1],
					shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
			assertNull(b[0] + " opens once", shadowOf(boost).getNextStartedActivity());
		}
	}

	@Test
	public void clearDataConfirmOpensClearData1OnlyWhenSuAnswers() throws Exception {
		Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
		click(boost, "Clear browser data");
		AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Work that the positive button posts runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(boost).getNextStartedActivity();
		// The outcome depends on the host machine's su, so the expected branch is chosen with the
		// same check.
		if (suAnswers()) {
			assertEquals(ClearData1.class.getName(), started.getComponent().getClassName());
			assertNull("ClearData1 opens once", shadowOf(boost).getNextStartedActivity());
		} else {
			assertNull(started);
			assertEquals("this feature requires Root access!", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Whether su on this machine answers as Boost.checkRoot asks it (started, exit value not 255). */
	static boolean suAnswers() throws InterruptedException {
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			// The trailing exit ends the su shell, so waitFor below returns.
			os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\nexit\n");
			os.flush();
			// waitFor blocks until su exits; an exit value of 255 counts as no root.
			return su.waitFor() != 255;
		} catch (IOException e) {
			// exec throws IOException when su cannot be started, which counts as no root.
			return false;
		}
	}
}
