/*
 * Drives ConnectionStablizerReceiver directly with the same explicit intent its alarm carries,
 * after shaping Robolectric's connectivity and Wi-Fi state, and reads back the small icon of
 * notification 1 after each broadcast. One test walks the active network through connected,
 * absent, blocked and connecting states and expects a distinct icon for each. The other leaves
 * Wi-Fi enabled but disconnected and expects the broadcast to end with the configured network
 * active.
 */
package com.renrilin.netspeedmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStablizerReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * The last argument marks the info as connected only for DetailedState.CONNECTED, so BLOCKED
	 * and CONNECTING infos report not connected while keeping the given availability flag; the
	 * subtype is always 0.
	 */
	private static NetworkInfo info(NetworkInfo.DetailedState state, int type, boolean available) {
		return ShadowNetworkInfo.newInstance(state, type, 0, available, state == NetworkInfo.DetailedState.CONNECTED);
	}

	/** One broadcast as the stabilizer's alarm sends it (see SCSWizardTest); returns notification 1's icon. */
	private int broadcast() {
		new ConnectionStablizerReceiver().onReceive(app, new Intent(app, ConnectionStablizerReceiver.class));
		// Reads whatever notification is held under id 1 at this moment, so each call sees the
		// result of the latest broadcast.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n.getSmallIcon().getResId();
	}

	@Test
	public void theIconFollowsTheState() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wi-Fi is off so that only the active network info is varied between the broadcasts
		// below.
		connectivity().setActiveNetworkInfo(info(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(R.drawable.scs_connected, broadcast());
		connectivity().setActiveNetworkInfo(null);
		assertEquals(R.drawable.scs_no_internet, broadcast());
		// BLOCKED with available set to false gives the no-access icon, unlike the null info
		// above, which gives the no-internet icon.
		connectivity().setActiveNetworkInfo(info(NetworkInfo.DetailedState.BLOCKED, ConnectivityManager.TYPE_MOBILE, false));
		assertEquals(R.drawable.scs_no_access, broadcast());
		// CONNECTING is neither connected nor unavailable and maps to the unknown icon.
		connectivity().setActiveNetworkInfo(info(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(R.drawable.scs_unknown, broadcast());
	}

	@Test
	public void wifiOnButNotConnectedIsAskedToReconnect() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"home\"";
		// addNetwork returns the new network id; enabling it without disabling the others gives
		// Robolectric's Wi-Fi a network to reconnect to.
		wifi.enableNetwork(wifi.addNetwork(home), false);
		// The Wi-Fi type's info is disconnected but available while no network is active, the
		// state the test name describes.
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				info(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, true));
		connectivity().setActiveNetworkInfo(null);
		// Robolectric's Wi-Fi reconnects to the last enabled network and makes it the active one.
		assertEquals(R.drawable.scs_connected, broadcast());
		// The SSID comes back quoted, so the quotes are stripped before comparing with home.
		assertEquals("home", wifi.getConnectionInfo().getSSID().replace("\"", ""));
	}
}
