package com.renrilin.netspeedmaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The connection stabilizer. SCSWizard and OnReboot enable it and set an alarm that broadcasts to
 * it every second; each time it checks the connection, asks Wi-Fi to reconnect when Wi-Fi is on but
 * not connected, and posts notification 1 with the state (SCSWizard.disable cancels it).
 */
public class ConnectionStablizerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.isWifiEnabled() && (wifiInfo == null || !wifiInfo.isConnected())) {
			wifi.reconnect();
		}

		int icon;
		String state;
		NetworkInfo active = cm.getActiveNetworkInfo();
		if (active == null) {
			// no network at all
			icon = R.drawable.scs_no_internet;
			state = "No internet connection";
		} else if (active.isConnected()) {
			icon = R.drawable.scs_connected;
			state = "Connected";
		} else if (!active.isAvailable()) {
			// a network that cannot be connected to now (blocked, no service)
			icon = R.drawable.scs_no_access;
			state = "No network access";
		} else {
			// available but not connected, e.g. still connecting
			icon = R.drawable.scs_unknown;
			state = "Unknown";
		}

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle("Connection stabilizer")
				.setContentText(state)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, notification);
	}
}
