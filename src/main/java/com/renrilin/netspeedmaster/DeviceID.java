package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import unnamed.LogCatBroadcaster;

/**
 * Shows the device's unique id (Settings.Secure.ANDROID_ID).
 */
public class DeviceID extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_id);

		TextView uniqueId = (TextView) findViewById(R.id.unique_id_text_view);
		uniqueId.setText(Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	public void shareapp(View v) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "http://play.google.com/store/apps/details?id="
				+ "com.renrilin.netspeedmaster";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share with?"));
	}

	public void actionreturn(View v) {
		openBoost();
	}

	@Override
	public void onBackPressed() {
		openBoost();
	}

	private void openBoost() {
		Class<?> boostClass = null;
		try {
			boostClass = Class.forName("com.renrilin.netspeedmaster.Boost");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, boostClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}
}
