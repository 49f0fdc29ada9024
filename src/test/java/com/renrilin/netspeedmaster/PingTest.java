/*
 * Opens Ping under different emulated networks and checks which of its indicator images switch to
 * index2 while the rest stay index3. Each test sets the telephony network type and the active
 * NetworkInfo. assertMarks then stores a loopback ping host, builds the activity and compares
 * every id in ALL. The reachability pair c1 and c2 is checked apart, since its result depends on
 * whether this machine has /system/bin/ping.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.image;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PingTest {

	/**
	 * Every indicator assertMarks compares one by one; c1 and c2 are left out because their mark
	 * depends on the host.
	 */
	private static final int[] ALL = { R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.a6, R.id.b1,
			R.id.b2, R.id.b3, R.id.d1, R.id.d2, R.id.d3, R.id.d4 };

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opens Ping and checks that exactly the given views show index2 and the rest keep index3.
	 * Reachability: Ping runs /system/bin/ping at this machine; where there is none (no Android here) neither c1
	 * nor c2 is marked, else its exit status marks one of them.
	 */
	private void assertMarks(int... marked) {
		// commit writes synchronously, so the host is stored before Ping reads it during setup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ping_host", "127.0.0.1").commit();
		Ping ping = Robolectric.buildActivity(Ping.class).setup().get();
		for (int id : ALL) {
			// expected becomes true when id appears anywhere in marked; for example, marked {a2,
			// b2, d1} with id b2 gives true.
			boolean expected = false;
			for (int m : marked) {
				expected |= m == id;
			}
			// The resource entry name labels the failure, so a mismatch names the view, such as
			// a3.
			assertEquals(ping.getResources().getResourceEntryName(id),
					expected ? R.drawable.index2 : R.drawable.index3, image(ping, id));
		}
		// Counts how many of c1 and c2 are marked: 0, 1 or 2.
		int reachability = (image(ping, R.id.c1) == R.drawable.index2 ? 1 : 0)
				+ (image(ping, R.id.c2) == R.drawable.index2 ? 1 : 0);
		// Expects exactly one mark when the ping binary exists and none otherwise, so two marks
		// always fail.
		assertEquals(new File("/system/bin/ping").exists() ? 1 : 0, reachability);
	}

	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void marksTheConnectedMobileNetworkAndItsType() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A connected mobile HSDPA network marks a2, b2 and d1.
		assertMarks(R.id.a2, R.id.b2, R.id.d1);
	}

	@Test
	public void marksWifiAndEdge() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi as the active network marks b1 instead of b2, and the EDGE telephony type marks
		// d4.
		assertMarks(R.id.a2, R.id.b1, R.id.d4);
	}

	@Test
	public void marksNoNetwork() {
		// No active network marks a1 and b3 and no d indicator at all.
		network(null);
		assertMarks(R.id.a1, R.id.b3);
	}
}
