/*
 * Screen that shows Settings.Secure.ANDROID_ID in a text view, with share and return from
 * BoostToolActivity.
 */
package com.renrilin.netspeedmaster;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import unnamed.LogCatBroadcaster;

/**
 * Shows the device's unique id (Settings.Secure.ANDROID_ID).
 */
public class DeviceID extends BoostToolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_id);

		TextView uniqueId = (TextView) findViewById(R.id.unique_id_text_view);
		// If getString returns null, the TextView shows empty text.
		uniqueId.setText(Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}
}
