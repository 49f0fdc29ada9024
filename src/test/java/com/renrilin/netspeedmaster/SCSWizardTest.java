/*
 * Exercises the stabilizer's on/off screen and its restore path after boot. The toggle_SCS
 * preference string is the shared state: SCSWizard picks its visible button from it, and Enable
 * and Disable write it. OnReboot reads it to re-enable the receiver component and re-register the
 * one-second RTC alarm that broadcasts to ConnectionStablizerReceiver. Other tests check that
 * notification 1 outlives Disable by 11 s, that the banner image loop stops with the screen, and
 * that SCSAutoStart opens OnReboot only on BOOT_COMPLETED.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.click;
import static com.renrilin.netspeedmaster.Screens.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** SCSWizard, and SCSAutoStart with OnReboot, which restore its state after boot. */
@RunWith(RobolectricTestRunner.class)
public class SCSWizardTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * The receiver component whose enabled setting the wizard and OnReboot change through
	 * PackageManager.
	 */
	private ComponentName stabilizer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		stabilizer = new ComponentName(app, ConnectionStablizerReceiver.class);
	}

	private int receiverState() {
		// The setting stays COMPONENT_ENABLED_STATE_DEFAULT until something sets it, so the tests
		// compare against ENABLED or DISABLED explicitly.
		return app.getPackageManager().getComponentEnabledSetting(stabilizer);
	}

	/** The stabilizer's alarm: wall-clock, every second, broadcasting to the receiver. */
	private void assertStabilizerAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// A 1000 ms repeat interval makes the receiver run once a second.
		assertEquals(1000, alarm.interval);
		// The saved intent targets the receiver explicitly, matching the broadcast the receiver
		// tests send.
		assertEquals(stabilizer, shadowOf(alarm.operation).getSavedIntent().getComponent());
	}

	@Test
	public void showsTheButtonThatFitsTheStoredState() {
		// The preference holds the strings "true" and "false", not a boolean.
		prefs.edit().putString("toggle_SCS", "true").commit();
		SCSWizard on = Robolectric.buildActivity(SCSWizard.class).setup().get();
		assertEquals(View.VISIBLE, on.findViewById(R.id.btndisable).getVisibility());
		assertEquals(View.GONE, on.findViewById(R.id.btnenable).getVisibility());
		prefs.edit().putString("toggle_SCS", "false").commit();
		SCSWizard off = Robolectric.buildActivity(SCSWizard.class).setup().get();
		assertEquals(View.VISIBLE, off.findViewById(R.id.btnenable).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.btndisable).getVisibility());
	}

	@Test
	public void enableStoresTrueEnablesTheReceiverAndSetsTheAlarm() {
		SCSWizard wizard = Robolectric.buildActivity(SCSWizard.class).setup().get();
		click(wizard, "Enable");
		// The alarm is peeked rather than taken, so assertStabilizerAlarm can still take it; its
		// operation is kept for the check at the end.
		PendingIntent first = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().operation;
		assertEquals("true", prefs.getString("toggle_SCS", null));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		assertStabilizerAlarm();
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.btndisable).getVisibility());

		// Enabling again keeps the broadcast that the alarm already holds.
		click(wizard, "Disable");
		click(wizard, "Enable");
		// The first PendingIntent is still uncancelled after the Disable and Enable round trip, so
		// Disable leaves it alone too.
		assertFalse(shadowOf(first).isCanceled());
	}

	@Test
	public void theImageLoopEndsWithTheScreen() {
		ActivityController<SCSWizard> wizard = Robolectric.buildActivity(SCSWizard.class).setup();
		// After 100 ms the loop shows banner0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(R.drawable.banner0, image(wizard.get(), R.id.imageView1));
		wizard.pause().stop().destroy();
		// Idling 500 ms after destroy leaves banner0 in place, so no step of the loop ran once the
		// screen ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.banner0, image(wizard.get(), R.id.imageView1));
	}

	@Test
	public void disableStoresFalseDisablesTheReceiverAndCancelsNotification1After11s() {
		// A broadcast first posts notification 1, so Disable has something to cancel.
		new ConnectionStablizerReceiver().onReceive(app, new Intent(app, ConnectionStablizerReceiver.class));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));

		SCSWizard wizard = Robolectric.buildActivity(SCSWizard.class).setup().get();
		click(wizard, "Disable");
		assertEquals("false", prefs.getString("toggle_SCS", null));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
		// After 10.9 s of main-looper time the notification is still present; 100 ms more,
		// reaching 11 s, removes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10900));
		assertNotNull(shadowOf(nm).getNotification(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void bootCompletedOpensOnReboot() {
		// USER_PRESENT is ignored, so only the boot action starts anything.
		new SCSAutoStart().onReceive(app, new Intent("android.intent.action.USER_PRESENT"));
		assertNull(shadowOf(app).getNextStartedActivity());
		new SCSAutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(OnReboot.class.getName(), started.getComponent().getClassName());
		// A receiver's context is not an activity, so starting one from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void onRebootRestoresTheStabilizerAndStartsTheSavedService() {
		// With PowerSaverMode "ultra", OnReboot starts the service through the
		// BatterySaverServiceUltra action.
		prefs.edit().putString("toggle_SCS", "true").putString("PowerSaverMode", "ultra").commit();
		OnReboot onReboot = Robolectric.buildActivity(OnReboot.class).setup().get();
		// OnReboot finishes within setup and shows no screen of its own.
		assertTrue(onReboot.isFinishing());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		assertStabilizerAlarm();
		assertEquals("com.renrilin.netspeedmaster.BatterySaverServiceUltra",
				shadowOf(app).getNextStartedService().getAction());
	}
}
