/*
 * Checks the BatterySaver screen's four mode buttons. The mode stored under "PowerSaverMode"
 * decides which button shows the highlight background. Clicking a mode moves the highlight, stores
 * that mode and changes the services. Each service action is SERVICE plus Lite, Ultra or Insane,
 * and Robolectric's queues of stopped and started services are read in order. Those reads pin
 * Ultra then Insane being stopped before Lite starts, and Disabled stopping all three while
 * starting none.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.background;
import static com.renrilin.netspeedmaster.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

	private static final String SERVICE = "com.renrilin.netspeedmaster.BatterySaverService";
	/**
	 * The four buttons the highlight helper checks; every one not chosen must show
	 * shadow_btn_theme.
	 */
	private static final int[] BUTTONS = { R.id.btn_disable, R.id.btn_lite, R.id.btn_ultra, R.id.btn_insane };

	private final Application app = RuntimeEnvironment.getApplication();

	/** Only the button with this id shows battery_saver_theme; the others shadow_btn_theme. */
	private static void assertHighlighted(BatterySaver screen, int id) {
		for (int button : BUTTONS) {
			assertEquals(button == id ? R.drawable.battery_saver_theme : R.drawable.shadow_btn_theme,
					background(screen, button));
		}
	}

	@Test
	public void highlightsTheStoredMode() {
		// The value is committed before the activity is built so the new screen reads "ultra" when
		// it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PowerSaverMode", "ultra").commit();
		assertHighlighted(Robolectric.buildActivity(BatterySaver.class).setup().get(), R.id.btn_ultra);
	}

	@Test
	public void aModeHighlightsItselfStoresItStopsTheOthersAndStartsItsService() {
		BatterySaver screen = Robolectric.buildActivity(BatterySaver.class).setup().get();
		click(screen, "Lite: Wi-Fi");
		assertHighlighted(screen, R.id.btn_lite);
		// The Lite button stores "light", not the button's label.
		assertEquals("light", PreferenceManager.getDefaultSharedPreferences(app).getString("PowerSaverMode", null));
		// Each getNextStoppedService call takes the next intent from the queue, so these two lines
		// fix the stop order.
		assertEquals(SERVICE + "Ultra", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(SERVICE + "Insane", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(SERVICE + "Lite", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void disableStopsAllThree() {
		BatterySaver screen = Robolectric.buildActivity(BatterySaver.class).setup().get();
		click(screen, "Disabled");
		assertHighlighted(screen, R.id.btn_disable);
		assertEquals("disable", PreferenceManager.getDefaultSharedPreferences(app).getString("PowerSaverMode", null));
		assertEquals(SERVICE + "Ultra", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(SERVICE + "Insane", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(SERVICE + "Lite", shadowOf(app).getNextStoppedService().getAction());
		// An empty started-service queue shows Disabled starts nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
