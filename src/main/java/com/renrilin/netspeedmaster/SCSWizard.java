/*
 * Screen for switching SCS on or off while a banner animation loops. The toggle_SCS string it
 * saves, "true" or "false", picks which button shows here, and OnReboot reads it again at boot to
 * repeat enable's work. enable enables the ConnectionStablizerReceiver component and schedules a
 * broadcast to it every second. disable marks the component disabled and cancels notification 1
 * eleven seconds later. The handler and runnable fields are shared between the banner loop and
 * that delayed cancel.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;

import unnamed.LogCatBroadcaster;

public class SCSWizard extends Activity {

	private ImageView mImageView;
	Handler handler;
	Runnable runnable;
	private Runnable imageCycle;
	int[] imageArray = { R.drawable.banner0, R.drawable.banner0,
			R.drawable.banner1, R.drawable.banner2, R.drawable.banner3,
			R.drawable.banner4, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cscwizard);

		mImageView = (ImageView) findViewById(R.id.imageView1);
		handler = new Handler();
		// imageCycle keeps its own reference because disable overwrites runnable, and onDestroy
		// needs the loop's own Runnable to stop it.
		runnable = imageCycle = new ImageCycleRunnable();
		handler.postDelayed(runnable, 100);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String scsState = prefs.getString("toggle_SCS", "");

		// An empty or unknown value matches neither branch, so both buttons keep the visibility
		// the layout gives them.
		if (scsState.equals("true")) { // True = SCS enabled & False = SCS
										// disabled

			findViewById(R.id.btndisable).setVisibility(View.VISIBLE);
			findViewById(R.id.btnenable).setVisibility(View.GONE);

		} else if (scsState.equals("false")) {

			findViewById(R.id.btnenable).setVisibility(View.VISIBLE);
			findViewById(R.id.btndisable).setVisibility(View.GONE);

		}
	}

	class ImageCycleRunnable implements Runnable {
		int i = 0;

		@Override
		public void run() {
			mImageView.setImageResource(imageArray[i]);
			i++;
			// Wraps to 1, not 0: after indices 0 to 5 at 150 ms each, the loop repeats indices 1
			// to 5, a 750 ms cycle in which banner0 appears once.
			if (i > imageArray.length - 1) {
				i = 1;
			}
			handler.postDelayed(this, 150);
		}
	}

	public void enable(View v) {

		findViewById(R.id.btndisable).setVisibility(View.VISIBLE);
		findViewById(R.id.btnenable).setVisibility(View.GONE);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("toggle_SCS", "true"); // Current state of SCS, Enabled
		editor.commit();

		// commit has just stored "true", so this read returns it and the enabling branch below
		// runs.
		SharedPreferences savedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String scsState = savedPrefs.getString("toggle_SCS", "");

		if (scsState.equals("true")) { // True = SCS enabled & False = SCS
										// disabled

			Class<?> receiverClass = null;
			try {
				receiverClass = Class
						.forName("com.renrilin.netspeedmaster.ConnectionStablizerReceiver");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			ComponentName receiver = new ComponentName(this, receiverClass);

			PackageManager pm = getPackageManager();

			// Enabled before the alarm is set, so that its first broadcast, due at once, reaches
			// the receiver; DONT_KILL_APP keeps the process alive across the change.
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
			// Same request code, flags and target as OnReboot's PendingIntent, so repeated enables
			// replace the alarm rather than add one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					new Intent(this, stabilizerClass), 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			am.setRepeating(AlarmManager.RTC,
					Calendar.getInstance().getTimeInMillis(), 1000,
					pendingIntent);

		} else if (scsState.equals("false")) {

			// Disabled, Nothing here.
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the image loop, which reposts itself on the handler the field holds; a notification
		// cancel that disable posted still runs.
		handler.removeCallbacks(imageCycle);
		super.onDestroy();
	}

	public void disable(View v) {

		// A new Handler replaces the field. The banner loop reads the field on each repost, so
		// after its next frame it posts through this handler, and onDestroy's removeCallbacks
		// still reaches it.
		handler = new Handler();
		runnable = new CancelNotificationRunnable();
		// Notification 1 is cancelled 11,000 ms after this tap.
		handler.postDelayed(runnable, 11000);

		findViewById(R.id.btnenable).setVisibility(View.VISIBLE);
		findViewById(R.id.btndisable).setVisibility(View.GONE);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("toggle_SCS", "false"); // Current state of SCS,
													// Disabled
		editor.commit();

		Class<?> receiverClass = null;
		try {
			receiverClass = Class
					.forName("com.renrilin.netspeedmaster.ConnectionStablizerReceiver");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		ComponentName receiver = new ComponentName(this, receiverClass);

		PackageManager pm = getPackageManager();

		// Broadcasts to a disabled component are not delivered, so the one-second alarm from
		// enable, which is not cancelled here, reaches no receiver.
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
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
		// Opens Boost without a transition and leaves this activity unfinished behind it; Back
		// does the same.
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

	class CancelNotificationRunnable implements Runnable {
		@Override
		public void run() {

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		}
	}
}
