package com.renrilin.netspeedmaster;

import android.content.ContentResolver;

/**
 * Network controller "insane": Wi-Fi and mobile data as the ultra one does, and background sync
 * too.
 */
public class BatterySaverServiceInsane extends BatterySaverServiceUltra {

	@Override
	void switchNetwork(boolean on) {
		super.switchNetwork(on);
		ContentResolver.setMasterSyncAutomatically(on);
	}
}
