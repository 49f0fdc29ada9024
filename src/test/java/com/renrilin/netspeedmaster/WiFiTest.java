/*
 * Robolectric tests of the WiFi screen, run against the shadow WifiManager with an AdServerStandIn
 * opened before and closed after each test. One test turns Wi-Fi on, then flips it through the
 * button twice, checking the manager, the ON/OFF text and whether the network list shows. The
 * other gives the shadow two scan results, sends the scan-results broadcast and checks the list's
 * order and the dialog that a row opens.
 */
package com.renrilin.netspeedmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velmetro.mraid.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WiFiTest {

	/**
	 * A new server for each test; pointUrlsAt gets the application before any activity is built,
	 * so the screen's banner requests can reach it.
	 */
	private AdServerStandIn server;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn();
		server.pointUrlsAt(RuntimeEnvironment.getApplication());
		// The same system service the activity uses, so the tests can set Wi-Fi here and read back
		// what the button changed.
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Sets the SSID both as the string field and as WifiSsid bytes, so the name reads the same
	 * either way; level is the signal in dBm, where less negative is stronger.
	 */
	private static ScanResult network(String ssid, String bssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(StandardCharsets.UTF_8)));
		result.BSSID = bssid;
		result.level = level;
		return result;
	}

	@Test
	public void theBannerLoadsAndTheButtonShowsOnOffAndSwitchesWifi() throws Exception {
		// Wi-Fi starts on, so the button first reads ON; each click flips the manager and the
		// text, and OFF also hides the list.
		wifi.setWifiEnabled(true);
		WiFi screen = Robolectric.buildActivity(WiFi.class).setup().get();
		Screens.assertBannerAskedAndNoDialog(server);
		Button button = (Button) screen.findViewById(R.id.btn_wifi);
		assertEquals("ON", button.getText().toString());
		button.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals("OFF", button.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.list_view_wifi).getVisibility());
		button.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("ON", button.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_view_wifi).getVisibility());
	}

	@Test
	public void scanResultsListStrongestFirstAndARowOpensItsDialog() {
		wifi.setWifiEnabled(true);
		// The weak network is given first, so the order checked below shows the screen sorts by
		// level: -40 comes before -80.
		ScanResult weak = network("far", "00:00:00:00:00:01", -80);
		ScanResult strong = network("near", "00:00:00:00:00:02", -40);
		shadowOf(wifi).setScanResults(Arrays.asList(weak, strong));
		WiFi screen = Robolectric.buildActivity(WiFi.class).setup().get();
		// The screen fills its list on this broadcast; idling the main looper delivers it before
		// the list is read.
		screen.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) screen.findViewById(R.id.list_view_wifi);
		assertEquals(2, list.getAdapter().getCount());
		// Each row is the SSID and the BSSID joined by a newline.
		assertEquals("near\n00:00:00:00:00:02", list.getAdapter().getItem(0));
		assertEquals("far\n00:00:00:00:00:01", list.getAdapter().getItem(1));

		// After sorting, position 1 is the weaker network, so its dialog must show far in quotes
		// and its BSSID.
		list.performItemClick(null, 1, 1);
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains("SSID: \"far\"") && shown.contains("BSSID: 00:00:00:00:00:01"));
	}
}
