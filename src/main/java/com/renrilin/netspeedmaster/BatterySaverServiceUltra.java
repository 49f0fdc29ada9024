package com.renrilin.netspeedmaster;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * Network controller "ultra": Wi-Fi as the light one does, and mobile data too, switched the way
 * Boost.optimize switches it.
 */
public class BatterySaverServiceUltra extends BatterySaverServiceLite {

	@Override
	void switchNetwork(boolean on) {
		super.switchNetwork(on);
		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// setMobileDataEnabled is hidden, so it is looked up by reflection; where it is
			// missing mobile data is left as it is.
			Method setMobileDataEnabledMethod = ConnectivityManager.class
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(conman, on);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
