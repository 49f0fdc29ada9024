package com.renrilin.netspeedmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start as Android makes it: SplashScreen launched, Boost opened by it after its 4 s,
 * its banner asking the ad server with no dialog over it. Prints what Boost shows (README's start
 * command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private AdServerStandIn server;

	@Before
	public void setUp() throws Exception {
		// The ad banner's requests go to the localhost stand-in.
		server = new AdServerStandIn();
		server.pointUrlsAt(RuntimeEnvironment.getApplication());
		hostFigures();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Hands the emulated system this machine's free RAM (MemAvailable) and /data the size of this
	 * machine's temp disk, as a device's system would report its own. Total RAM Boost reads from
	 * /proc/meminfo itself.
	 */
	static void hostFigures() throws Exception {
		Matcher m = Pattern.compile("MemAvailable:\\s+(\\d+) kB")
				.matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = m.find() ? Long.parseLong(m.group(1)) * 1024 : 0;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		File disk = new File(System.getProperty("java.io.tmpdir"));
		ShadowStatFs.registerStats(Environment.getDataDirectory(),
				(int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
	}

	/** The next activity that a's code started, waiting up to 15 s for it (a thread may start it). */
	static Intent awaitStarted(Activity a) throws InterruptedException {
		Intent started = shadowOf(a).getNextStartedActivity();
		for (int i = 0; started == null && i < 150; i++) {
			Thread.sleep(100);
			started = shadowOf(a).getNextStartedActivity();
		}
		return started;
	}

	@Test
	public void splashOpensBoostWhichShowsRamAndStorage() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(R.drawable.anim_1, Screens.image(splash.get(), R.id.animation));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(R.drawable.anim_2, Screens.image(splash.get(), R.id.animation));
		splash.get().onBackPressed();
		assertTrue("back does nothing", !splash.get().isFinishing());

		Intent started = awaitStarted(splash.get());
		assertNotNull("Boost opened after 4 s", started);
		assertEquals(Boost.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		int shown = Screens.image(splash.get(), R.id.animation);
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("the animation ends with the screen", shown, Screens.image(splash.get(), R.id.animation));

		Boost boost = Robolectric.buildActivity(Boost.class, started).setup().get();
		Screens.assertBannerAskedAndNoDialog(server);
		String ramTotal = text(boost, R.id.ramtotal);
		String ramFree = text(boost, R.id.ramfree);
		String storageTotal = text(boost, R.id.occupiedSpace);
		String storageFree = text(boost, R.id.freeSpace);
		String wifi = text(boost, R.id.tv);
		System.out.println("Boost shows: RAM total " + ramTotal + ", RAM free " + ramFree
				+ "; storage total " + storageTotal + ", storage free " + storageFree
				+ "; Wi-Fi " + wifi + "; last optimized " + text(boost, R.id.editText1));

		assertTrue(ramTotal, ramTotal.matches("[1-9]\\d* MB"));
		assertTrue(ramFree, ramFree.matches("\\d+ MB"));
		assertTrue(storageTotal, storageTotal.matches("[1-9][\\d.,]* MB"));
		assertTrue(storageFree, storageFree.matches("[\\d.,]+ MB"));
		assertTrue(wifi, wifi.matches("\\d+ %"));
		ProgressBar ramBar = (ProgressBar) boost.findViewById(R.id.indicator2);
		assertEquals(Integer.parseInt(ramTotal.split(" ")[0]), ramBar.getMax());
		assertEquals(Integer.parseInt(ramFree.split(" ")[0]), ramBar.getProgress());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
