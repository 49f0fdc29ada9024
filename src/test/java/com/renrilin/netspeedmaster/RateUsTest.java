/*
 * Calls RateUs.app_launched on a plain activity and checks when it opens its dialog and what its
 * three buttons do. The "rateus" preferences are used to read the launch count and the
 * dontshowagain flag, and to backdate date_firstlaunch. launch() detects a new dialog by comparing
 * ShadowDialog's latest dialog before and after the call, so a launch that opens none returns
 * null.
 */
package com.renrilin.netspeedmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Mode 0 is MODE_PRIVATE; the tests read and write RateUs's keys in this file directly.
		prefs = activity.getSharedPreferences("rateus", 0);
	}

	/** A launch as Boost.onCreate makes it; returns the dialog it opened, or null. */
	private Dialog launch() {
		Dialog before = ShadowDialog.getLatestDialog();
		RateUs.app_launched(activity);
		Dialog after = ShadowDialog.getLatestDialog();
		// Identity is compared rather than null, because an earlier dialog stays the latest until
		// a new one is created.
		return after == before ? null : after;
	}

	private void firstLaunchDaysAgo(int days) {
		// 86400000 ms is one day; the L suffix makes the product long, since in int it would
		// overflow from 25 days up.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - days * 86400000L).commit();
	}

	private static void press(Dialog dialog, String text) {
		Screens.find(dialog.getWindow().getDecorView(), text).performClick();
	}

	@Test
	public void afterTwoLaunchesAndTwoDaysContinueOpensTheStore() {
		// The first launch records the date and count and opens nothing.
		assertNull(launch());
		// Backdating puts the first launch 3 days back, past the two-day wait, so the next launch
		// opens the dialog.
		firstLaunchDaysAgo(3);
		Dialog dialog = launch();
		assertTrue(dialog.isShowing());
		press(dialog, "Continue");
		// Continue starts a market: URI for the app's own package.
		assertEquals("market://details?id=com.renrilin.netspeedmaster",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withNoStoreAppContinueOnlyClosesTheDialog() {
		launch();
		firstLaunchDaysAgo(3);
		Dialog dialog = launch();
		assertTrue(dialog.isShowing());
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// Continue has no store to open and must still close the dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		press(dialog, "Continue");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noDialogWithinTwoDaysOfTheFirstLaunch() {
		launch();
		firstLaunchDaysAgo(1);
		// One day is within the wait, so no dialog opens, yet the count still rises to 2.
		assertNull(launch());
		assertEquals(2, prefs.getLong("launch_count", 0));
	}

	@Test
	public void remindMeLaterClosesItAndNeverStopsItForGood() {
		launch();
		firstLaunchDaysAgo(3);
		Dialog dialog = launch();
		press(dialog, "Remind me later");
		assertFalse(dialog.isShowing());

		// After Remind me later, the next launch opens the dialog again.
		dialog = launch();
		press(dialog, "Never");
		assertFalse(dialog.isShowing());
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertNull(launch());
		// Four launches leave the count at 3: once dontshowagain is set, the last launch neither
		// counts nor opens a dialog.
		assertEquals(3, prefs.getLong("launch_count", 0));
		// The latest dialog is still the one closed with Never, so the last launch built none.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
