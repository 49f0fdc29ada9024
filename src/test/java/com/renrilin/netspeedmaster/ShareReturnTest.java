/*
 * Builds each of eight secondary screens in turn and presses Share, then Return, then back. Share
 * must start a chooser wrapping the Play Store link, and Return and back must each start Boost
 * exactly once. The server is pointed at the application's URLs before any screen is built, and it
 * is closed in finally even when an assertion fails mid-loop.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velmetro.mraid.AdServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each secondary screen's Share and Return buttons, and back, which opens Boost. */
@RunWith(RobolectricTestRunner.class)
public class ShareReturnTest {

	@Test
	public void shareSendsTheStoreLinkReturnAndBackOpenBoost() throws Exception {
		AdServerStandIn server = new AdServerStandIn();
		server.pointUrlsAt(RuntimeEnvironment.getApplication());
		// Any screen added to this array is put through all three checks.
		Class<?>[] screens = { SCSWizard.class, BatterySaver.class, Ping.class, WiFi.class,
				Antivirus.class, Browser.class, DeviceID.class, ClearData1.class };
		try {
			for (Class<?> c : screens) {
				@SuppressWarnings("unchecked")
				Activity screen = Robolectric.buildActivity((Class<Activity>) c).setup().get();
				click(screen, "Share");
				// The chooser is the started intent; the share intent sits in its EXTRA_INTENT.
				Intent chooser = shadowOf(screen).getNextStartedActivity();
				// c.getName() labels a failure with the screen that broke.
				assertEquals(c.getName(), Intent.ACTION_CHOOSER, chooser.getAction());
				Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("http://play.google.com/store/apps/details?id=com.renrilin.netspeedmaster",
						share.getStringExtra(Intent.EXTRA_TEXT));
				// Clearing the queue keeps the share chooser from being read as Return's start.
				shadowOf(screen).clearNextStartedActivities();

				click(screen, "Return");
				assertEquals(c.getName(), Boost.class.getName(),
						shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
				// A second queued start would mean Return opened Boost twice or also started
				// something else.
				assertNull("Boost opens once", shadowOf(screen).getNextStartedActivity());
				// Back is invoked directly rather than through a key event.
				screen.onBackPressed();
				assertEquals(c.getName(), Boost.class.getName(),
						shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
				assertNull("Boost opens once", shadowOf(screen).getNextStartedActivity());
			}
		} finally {
			server.close();
		}
	}
}
