/*
 * Restores saved background work after boot, then closes itself. It reads two strings from the
 * default preferences. When toggle_SCS is "true" it enables the ConnectionStablizerReceiver
 * component and schedules a broadcast to it every second. PowerSaverMode picks which of three
 * services to start by action. Missing keys read as empty strings and match no branch, so nothing
 * starts; "false" and "disable" do nothing either.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;

import unnamed.LogCatBroadcaster;

public class OnReboot extends Activity { // Run this code when a device /
											// system starts. //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_reboot);

		// finish only schedules the close; the rest of onCreate still runs, so the restore below
		// completes while the activity does not stay open.
		finish();

		SharedPreferences sharedPref1 = PreferenceManager
				.getDefaultSharedPreferences(this);
		String scsToggle = sharedPref1.getString("toggle_SCS", "");

		if (scsToggle.equals("true")) {

			// When device is booting run SCS AutoON without us to enable it
			// manually //

			Class<?> receiverClass = null;
			try {
				receiverClass = Class
						.forName("com.renrilin.netspeedmaster.ConnectionStablizerReceiver");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			ComponentName receiver = new ComponentName(this, receiverClass);

			PackageManager pm = getPackageManager();

			// Broadcasts to a disabled component are not delivered, so the receiver is enabled
			// before the alarm is set; DONT_KILL_APP keeps the app's process alive across the
			// state change.
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			Class<?> stabilizerClass = null;
			try {
				stabilizerClass = Class
						.forName("com.renrilin.netspeedmaster.ConnectionStablizerReceiver");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			// Request code 0, no flags and the same target class make this PendingIntent equal to
			// the one SCSWizard.enable builds, so AlarmManager replaces the existing alarm instead
			// of adding a second.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					new Intent(this, stabilizerClass), 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// RTC counts wall-clock time and does not wake the device; the first broadcast is due
			// now, then one every 1000 ms.
			am.setRepeating(AlarmManager.RTC,
					Calendar.getInstance().getTimeInMillis(), 1000,
					pendingIntent);

		} else if (scsToggle.equals("false")) {

			// Disabled, Nothing here.
		}

		SharedPreferences sharedPref2 = PreferenceManager
				.getDefaultSharedPreferences(this);
		String powerSaverMode = sharedPref2.getString("PowerSaverMode", "");

		if (powerSaverMode.equals("disable")) {

			// Disabled, Nothing here.
		} else if (powerSaverMode.equals("light")) {

			// Network Controller light
			// On boot start BatterySaverServiceLite without enabling it manually

			Intent NCL = new Intent();
			NCL.setAction("com.renrilin.netspeedmaster.BatterySaverServiceLite");
			NCL.setPackage(getPackageName());
			startService(NCL);

		} else if (powerSaverMode.equals("ultra")) {

			// Network Controller ultra
			// On boot start BatterySaverServiceUltra without enabling it manually

			Intent NCU = new Intent();
			NCU.setAction("com.renrilin.netspeedmaster.BatterySaverServiceUltra");
			NCU.setPackage(getPackageName());
			startService(NCU);

		} else if (powerSaverMode.equals("insane")) {

			// Network Controller insane
			// On boot start BatterySaverServiceInsane without enabling it manually

			Intent NCI = new Intent();
			NCI.setAction("com.renrilin.netspeedmaster.BatterySaverServiceInsane");
			NCI.setPackage(getPackageName());
			startService(NCI);

		}
	}
}
