/*
 * Checks that the Lite and Insane battery saver services follow the screen broadcasts. The screen
 * helper sends ACTION_SCREEN_OFF or ACTION_SCREEN_ON through the application and idles the main
 * looper so receivers run before the asserts. Lite must switch Wi-Fi and stop reacting once
 * destroyed. Insane must switch master sync as well.
 */
package com.renrilin.netspeedmaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverServicesTest {

	/**
	 * JUnit makes a new instance for each test, so this manager is fetched afresh from that test's
	 * application.
	 */
	private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.WIFI_SERVICE);

	private static void screen(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Robolectric delivers broadcasts on the main looper, so without this idle the receivers
		// would not yet have run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void liteSwitchesWifiWithTheScreenUntilStopped() {
		wifi.setWifiEnabled(true);
		ServiceController<BatterySaverServiceLite> lite = Robolectric.buildService(BatterySaverServiceLite.class).create();
		screen(Intent.ACTION_SCREEN_OFF);
		assertFalse(wifi.isWifiEnabled());
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(wifi.isWifiEnabled());
		// After destroy a screen-off must leave Wi-Fi on, which shows the service no longer acts
		// on the broadcast.
		lite.destroy();
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(wifi.isWifiEnabled());
	}

	/** Insane builds on Ultra (Wi-Fi, and mobile data where the platform has the switch) and adds sync. */
	@Test
	public void insaneSwitchesWifiAndSyncWithTheScreen() {
		wifi.setWifiEnabled(true);
		// Sync starts on so that turning it off at screen-off can be seen.
		ContentResolver.setMasterSyncAutomatically(true);
		ServiceController<? extends Service> insane = Robolectric.buildService(BatterySaverServiceInsane.class).create();
		screen(Intent.ACTION_SCREEN_OFF);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		insane.destroy();
	}
}
