/*
 * Diagnostic screen that runs four checks as it is created. It marks each result by setting the
 * index2 image on one indicator view: a ping to a configurable host (c1 or c2), the active
 * network's state (a1 to a6), its transport (b1 to b3) and the mobile radio type (d1 to d4). Each
 * check marks at most one view in its row, and a view it skips keeps the image from the layout.
 * Back and the return button both open Boost; the share button offers the store link as plain
 * text.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import unnamed.LogCatBroadcaster;

public class Ping extends Activity {

	/**
	 * Grouped by row letter, each view in a row standing for one possible outcome of the same
	 * check.
	 */
	ImageView img_a1, img_a2, img_a3, img_a4, img_a5, img_a6, img_b1, img_b2,
			img_b3, img_c1, img_c2, img_d1, img_d2, img_d3, img_d4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping);

		img_a1 = (ImageView) findViewById(R.id.a1);
		img_a2 = (ImageView) findViewById(R.id.a2);
		img_a3 = (ImageView) findViewById(R.id.a3);
		img_a4 = (ImageView) findViewById(R.id.a4);
		img_a5 = (ImageView) findViewById(R.id.a5);
		img_a6 = (ImageView) findViewById(R.id.a6);
		img_b1 = (ImageView) findViewById(R.id.b1);
		img_b2 = (ImageView) findViewById(R.id.b2);
		img_b3 = (ImageView) findViewById(R.id.b3);
		img_c1 = (ImageView) findViewById(R.id.c1);
		img_c2 = (ImageView) findViewById(R.id.c2);
		img_d1 = (ImageView) findViewById(R.id.d1);
		img_d2 = (ImageView) findViewById(R.id.d2);
		img_d3 = (ImageView) findViewById(R.id.d3);
		img_d4 = (ImageView) findViewById(R.id.d4);

		// PingNow runs on the main thread, so onCreate waits until the ping process exits, at most
		// 2 s later.
		PingNow();
	}

	private void PingNow() {

		// The ping's boolean is dropped; only the image it sets counts. The ping runs first, so
		// the other rows are filled only after its process exits.
		checkConnectivity();
		checkConnectionState();
		checkConnectionType();
		checkMobileDataType();

	}

	private void checkMobileDataType() {

		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// getNetworkType is read again in every branch. Any type other than these four, LTE
		// included, leaves row d unmarked, and the radio type is read even when the active network
		// is Wi-Fi.
		if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA) {
			img_d1.setImageResource(R.drawable.index2);

		} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
			img_d2.setImageResource(R.drawable.index2);

		} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
			img_d3.setImageResource(R.drawable.index2);

		} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			img_d4.setImageResource(R.drawable.index2);

		}

	}

	private void checkConnectionType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// Null means there is no default network, which marks b3 the same as a network that is not
		// connected. A connected network of another type, such as Ethernet, marks no view in row
		// b.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// Connected to internet via WiFi
				img_b1.setImageResource(R.drawable.index2);

			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Connected to mobile network via sim card or mobile data
				img_b2.setImageResource(R.drawable.index2);

			}
		} else { // Not connected to any network
			img_b3.setImageResource(R.drawable.index2);

		}
	}

	/**
	 * Sends one echo request to the ping_host setting, 8.8.8.8 unless set, and gives up after 2 s.
	 * Exit status 0 means a reply came back.
	 */
	private boolean checkConnectivity() {
		System.out.println("executeCommand");
		Runtime runtime = Runtime.getRuntime();
		try {
			// Runtime.exec(String) splits this line on whitespace, so the ping_host value must be
			// a single token.
			Process pingProcess = runtime
					.exec("/system/bin/ping -c 1 -w 2 " + PreferenceManager
							.getDefaultSharedPreferences(this).getString("ping_host", "8.8.8.8"));
			int exitValue = pingProcess.waitFor();
			System.out.println(" mExitValue " + exitValue);
			if (exitValue == 0) {
				img_c1.setImageResource(R.drawable.index2);
				return true;
			} else {
				img_c2.setImageResource(R.drawable.index2);
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.out.println(" Exception:" + e);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(" Exception:" + e);
		}
		// Reached only when exec or waitFor throws; then neither c1 nor c2 is marked.
		return false;
	}

	private void checkConnectionState() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo == null) {

			img_a1.setImageResource(R.drawable.index2);

		} else if (networkInfo.isConnected()) {

			img_a2.setImageResource(R.drawable.index2);

		} else if (networkInfo.isAvailable()) {

			img_a3.setImageResource(R.drawable.index2);

		} else if (networkInfo.isConnectedOrConnecting()) {

			img_a4.setImageResource(R.drawable.index2);

		} else if (networkInfo.isRoaming()) {

			img_a5.setImageResource(R.drawable.index2);
		} else if (networkInfo.isFailover()) {

			img_a6.setImageResource(R.drawable.index2);
		}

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

		Class<?> boostClass = null;
		try {
			boostClass = Class.forName("com.renrilin.netspeedmaster.Boost");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

		// Boost opens with request code 0 and no transition animation; this activity is not
		// finished, so it stays behind Boost.
		Intent intent = new Intent(this, boostClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);

	}

    @Override
	public void onBackPressed() {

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
