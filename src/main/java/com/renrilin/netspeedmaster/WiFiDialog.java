package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialog that WiFi opens for a row of its list: shows that network's scan result text.
 */
public class WiFiDialog {

	Activity mActivity;
	String scanResult;

	public WiFiDialog(Activity activity, String scanResult) {
		this.mActivity = activity;
		this.scanResult = scanResult;
	}

	public void showDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle("Wi-Fi network")
				.setMessage(scanResult)
				.setPositiveButton("OK", null).show();
	}
}
