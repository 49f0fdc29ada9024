/*
 * Runs the app's main dashboard, showing free and total RAM, internal storage, Wi-Fi signal level
 * and the date of the last action, with buttons that restart the active network, ask the system to
 * trim caches, kill background processes or open other screens. onCreate and onResume refresh
 * every reading through the same helpers, and those helpers write straight into views looked up in
 * onCreate, so the lookups must come first. The optimize, cleaner and device-boost handlers each
 * store today's date and run a fade animation through delayed Runnables on the main thread. The
 * last delayed step of each one refreshes the figure that action touched. Ads are configured at
 * startup, and their listener callbacks do nothing.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetro.mraid.AdConfig;
import com.velmetro.mraid.AdListener;
import com.velmetro.mraid.AdView;
import com.velmetro.mraid.Main;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.LogCatBroadcaster;

/**
 * Activity that is also the ad listener, so it is passed both to the global ad config and to the
 * banner view.
 */
public class Boost extends Activity implements AdListener {
	
	private Vibrator mVibrator;
	TextView dateView;
	ImageView LED;
	View OptimizeAnimate;
	View CleanerAnimate;
	View DeviceBoostAnimate;
	TextView totalram;
	TextView freeram;
	/**
	 * Each action creates a new main-thread Handler and overwrites this field, so it only refers
	 * to the most recently used one; earlier posts still run.
	 */
	private Handler handler;
	private Runnable runnable;
	private ProgressBar pbram;
	/**
	 * Static so the static getWifiStrengthPercentage can reach it; it is null until onCreate
	 * assigns it, and calling the method before then ends in the caught exception and a result of
	 * 0.
	 */
	static TextView tv;
	static ImageView img;
	/**
	 * Set by the first back press and cleared two seconds later or on resume; a second press while
	 * it is true sends the user to the home screen.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	private Main main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		// Ad settings are applied before the layout is inflated and before any ad is loaded below.
		AdConfig.setAppId(291134);
  	    AdConfig.setApiKey("YOUR_API_KEY");
  	    AdConfig.setAdListener(this);
  	    AdConfig.setCachingEnabled(true);
  	    AdConfig.setPlacementId(0);
		setContentView(R.layout.activity_boost);
		totalram = (TextView) findViewById(R.id.ramtotal);
		freeram = (TextView) findViewById(R.id.ramfree);
		// These calls only fill the text labels, and their results are discarded. The pair is
		// called again below to size the bar, so memory is read twice.
		freeMem();
		getTotalRAM();
		pbram = (ProgressBar) findViewById(R.id.indicator2);
		// The maximum is set before the progress because ProgressBar clamps progress to its
		// current maximum, which is 100 by default. Without this order a free value such as 900 MB
		// would be cut to 100.
		pbram.setMax(getTotalRAM());
		pbram.setProgress(freeMem());
		OptimizeAnimate = findViewById(R.id.pb);
		CleanerAnimate = findViewById(R.id.blinker1);
		DeviceBoostAnimate = findViewById(R.id.blinker2);
		calculateStorageSpace();
		dateView = (TextView) findViewById(R.id.editText1);
		// Needs dateView from the line above; otherwise setText would throw.
		loadSavedPreferences();
		tv = (TextView) findViewById(R.id.tv);
		img = (ImageView) findViewById(R.id.iv);
		// Needs tv and img from the two lines above, and its return value is ignored here.
		getWifiStrengthPercentage(getBaseContext());
		RateUs.app_launched(this);
		
		  SharedPreferences  preferences = getSharedPreferences("prefs", 0);

	        // A missing key reads as false, so only a fresh install takes this branch. The flag is
	        // committed at once, so the defaults below are written a single time.
	        if(preferences.getBoolean("firstRun", false)==false){
	        
	        	preferences.edit().putBoolean("firstRun", true).commit();
	        //initialize defaults
	        SharedPreferences.Editor modeEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			modeEditor.putString("PowerSaverMode", "disable"); 
			modeEditor.commit();
			
			SharedPreferences.Editor scsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			scsEditor.putString("toggle_SCS", "false"); 
			scsEditor.commit();

		}
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String scsToggle = sharedPrefs.getString("toggle_SCS", "");
		// LED is only looked up in these two branches; any other stored value leaves the field
		// null and the image as the layout defines it.
		if (scsToggle.equals("true")) {
			LED = (ImageView) findViewById(R.id.led_img);
			LED.setImageResource(R.drawable.led_green);
		} else if (scsToggle.equals("false")) {
			LED = (ImageView) findViewById(R.id.led_img);
			LED.setImageResource(R.drawable.led_red);
		}
		
		
		
  	    
  	    // The banner is configured and given this activity as listener before loadAd starts the
  	    // request.
  	    AdView adView = (AdView) findViewById(R.id.myAdView);
        adView.setBannerType("inappad");
        adView.setBannerAnimation("fade");
        adView.showMRinInApp(false);
        adView.setNewAdListener(this);
  	    adView.loadAd();
  	   
  	    // The same helper object serves the 360 banner and caches the smartwall interstitial that
  	    // doubleTapAd later shows.
  	    main = new Main(this);
  	    main.start360BannerAd(this);
  	    main.startInterstitialAd(AdConfig.AdType.smartwall);
		
	}

	private void calculateStorageSpace() {
		// getting memory info
		TextView occupiedSpaceTxt = (TextView) findViewById(R.id.occupiedSpace);
		TextView freeSpaceTxt = (TextView) findViewById(R.id.freeSpace);
		ProgressBar progress = (ProgressBar) findViewById(R.id.indicator);

		// The labels treat these values as megabytes; the bar receives the total as its maximum
		// and the free space as its progress.
		float totalSpaceI = DeviceMemoryUtil.DeviceMemory.getInternalStorageSpace();
		DeviceMemoryUtil.DeviceMemory.getInternalUsedSpace();
		float freeSpaceI = DeviceMemoryUtil.DeviceMemory.getInternalFreeSpace();

		DecimalFormat decimalFormat = new DecimalFormat("#.##");

		if (occupiedSpaceTxt != null) {
			occupiedSpaceTxt.setText(decimalFormat.format(totalSpaceI) + " MB");
		}
		if (freeSpaceTxt != null) {
			freeSpaceTxt.setText(decimalFormat.format(freeSpaceI) + " MB");
		}

		if (progress != null) {
			// Casting truncates, so 12345.67 total and 2345.9 free give a bar of 2345 out of
			// 12345.
			progress.setMax((int) totalSpaceI);
			progress.setProgress((int) freeSpaceI);
		}
	}

	// Restore preferences
	private void loadSavedPreferences() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// "never" is shown until an action has stored a date under storedName.
		String string = sharedPrefs.getString("storedName", "never");

		dateView.setText(string);
	}

	/**
	 * This shows today's date in the date view, then saves value under key. The value is whatever
	 * the caller read before this call.
	 */
	private void savePreferences(String key, String value) {
		// Show today's date
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		dateView.setText(date);

		// Edit and commit
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.putString(key, value);
		editor.commit();

	}

	/**
	 * Reads the current RSSI, turns it into a percentage and, as a side effect, updates the shared
	 * text and signal icon. Any exception, such as the views not yet being assigned, yields 0.
	 */
	public static int getWifiStrengthPercentage(final Context context) {
		int percentage;
		try {
			// calculateSignalLevel with 11 levels returns 0 to 10, so the percentage is a multiple
			// of ten from 0 to 100. For example, level 7 gives 7 / 10.0 * 100 = 70.
			percentage = (int) (WifiManager.calculateSignalLevel(((WifiManager) context
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getRssi(), 11) / 10.0 * 100);

			tv.setText(percentage + " %");
			// Only multiples of ten can reach this chain, so exactly one icon branch matches.
			if (percentage == 100) {
				img.setImageResource(R.drawable.s100);
			} else if (percentage == 90) {
				img.setImageResource(R.drawable.s90);
			} else if (percentage == 80) {
				img.setImageResource(R.drawable.s80);
			} else if (percentage == 70) {
				img.setImageResource(R.drawable.s70);
			} else if (percentage == 60) {
				img.setImageResource(R.drawable.s60);
			} else if (percentage == 50) {
				img.setImageResource(R.drawable.s50);
			} else if (percentage == 40) {
				img.setImageResource(R.drawable.s40);
			} else if (percentage == 30) {
				img.setImageResource(R.drawable.s30);
			} else if (percentage == 20) {
				img.setImageResource(R.drawable.s20);
			} else if (percentage == 10) {
				img.setImageResource(R.drawable.s10);
			} else if (percentage == 0) {
				img.setImageResource(R.drawable.s00);
			}
		} catch (Exception e) {
			// The views may already have been left unchanged at this point; only the return value
			// is reset.
			percentage = 0;
		}
		return percentage;
	}

	@Override
	public void onResume()
	{  // After a pause OR at startup
		// Runs after onCreate at startup and after every return to the screen, so readings changed
		// by other screens are shown again.
		super.onResume();
		//Refresh your stuff here
		freeMem();
		getTotalRAM();
		pbram.setMax(getTotalRAM());
		pbram.setProgress(freeMem());
		getWifiStrengthPercentage(getBaseContext());
		loadSavedPreferences();
		calculateStorageSpace();
		// Clears a pending first back press so a press made before leaving does not count toward
		// the exit.
		doubleBackToExitPressedOnce = false;
	}
	
	/**
	 * Posted by optimize to hide the indicator once the network restart has had time to take
	 * effect.
	 */
	class OptimizeFadeOutTask implements Runnable {
		public void run() {
			fadeOutOptimizeIndicator();
		}
	}

	private void fadeOutOptimizeIndicator() {
		// The Wi-Fi reading is refreshed when the animation ends, after the connection may have
		// been re-established.
		getWifiStrengthPercentage(getBaseContext());
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		OptimizeAnimate.startAnimation(fadeOut);
		OptimizeAnimate.setVisibility(View.GONE);
	}

	/**
	 * Stores the date, shows the busy indicator for six seconds and restarts whichever connection
	 * is active.
	 */
	public void optimize(View v) {

		// The first call stores the date shown before the tap and puts today's date in the view;
		// the second call reads that new text, so storedName ends up holding today's date.
		savePreferences("storedName", dateView.getText().toString());
		
		savePreferences("storedName", dateView.getText().toString());

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(50);
		// animation
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		OptimizeAnimate.startAnimation(fadeIn);
		OptimizeAnimate.setVisibility(View.VISIBLE);
		handler = new Handler();
		runnable = new OptimizeFadeOutTask();
		// Removes the indicator six seconds after the tap, whether or not the restart below
		// succeeds.
		handler.postDelayed(runnable, 6000);

		// Restart the active connection
		final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so nothing is restarted in
		// that case.
		if (null != activeNetwork && activeNetwork.isConnected()) {
			// turn wifi off and on again
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// Disabling and enabling Wi-Fi back to back makes the device drop and re-join its
				// network.
				wifi.setWifiEnabled(false);
				wifi.setWifiEnabled(true);
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				// setMobileDataEnabled is not part of the public ConnectivityManager API, so it is
				// looked up by name and made accessible before being invoked.
				Method setMobileDataEnabledMethod = null;
				try {
					Class<?> conmanClass;
					try {
						conmanClass = Class.forName("android.net.ConnectivityManager");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					setMobileDataEnabledMethod = conmanClass
							.getDeclaredMethod("setMobileDataEnabled",
									boolean.class);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				// If the method is absent, mobile data is not switched off, but the task that
				// switches it on is still posted below.
				if (setMobileDataEnabledMethod != null) {
					setMobileDataEnabledMethod.setAccessible(true);
					try {
						setMobileDataEnabledMethod.invoke(conman,
								new Boolean(false));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// turn mobile data back on after a short delay
				handler = new Handler();
				runnable = new MobileDataOnTask();
				// Mobile data is switched back on two seconds after it was switched off.
				handler.postDelayed(runnable, 2000);
			}
		}
	}

	/**
	 * Repeats the reflective lookup from optimize and passes true, so a failed lookup or
	 * invocation is only printed.
	 */
	class MobileDataOnTask implements Runnable {
		public void run() {
			final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			Method setMobileDataEnabledMethod = null;
			try {
				Class<?> conmanClass;
				try {
					conmanClass = Class.forName("android.net.ConnectivityManager");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				setMobileDataEnabledMethod = conmanClass
						.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (setMobileDataEnabledMethod != null) {
				setMobileDataEnabledMethod.setAccessible(true);
				try {
					setMobileDataEnabledMethod.invoke(conman, new Boolean(true));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * availMem is in bytes, and dividing by 1048576 (1024 × 1024) gives whole megabytes; for
	 * example 524288000 bytes becomes 500.
	 */
	private int freeMem() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L;
		freeram.setText(availableMegs + " MB");
		return (int) availableMegs;
	}

	/**
	 * Takes total RAM from the kernel's meminfo, updates the label and returns megabytes. On an
	 * IOException it shows and returns 0.
	 */
	private int getTotalRAM() {
		long RamSize;
		double amount = 0.0;
		RandomAccessFile reader = null;
		String load = null;

		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			// Only the first line is read; in /proc/meminfo that line is the MemTotal entry, given
			// in kB.
			load = reader.readLine();
			reader.close();

			// Get the number
			amount = Integer.parseInt(load.replaceAll("\\D+", ""));
			// kB to MB, so 3891200 becomes 3800.
			RamSize = ((long) amount / 1024);

		} catch (IOException ex) {
			ex.printStackTrace();
			RamSize = 0;
		}
		totalram.setText(RamSize + " MB");
		return (int) RamSize;

	}

	/**
	 * Opens a share chooser with a plain-text store link to this app.
	 */
	public void shareapp(View view) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id="
						+ "com.renrilin.netspeedmaster");
		startActivity(Intent.createChooser(sendIntent, "Share with?"));
	}
	
	public void expanddrawer(View view)
	{
		SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		drawer.animateOpen();
	}
	
	/**
	 * The market: scheme opens a store app; when no activity handles it, ActivityNotFoundException
	 * falls back to the same page over the web.
	 */
	public void rateapp(View view)
	{
		 Uri uri;
		try {
			uri = Uri.parse("market://details?id=" + "com.renrilin.netspeedmaster");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.renrilin.netspeedmaster");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(goToMarket);
		}
	}
	
	/**
	 * Finishes this activity and then brings up the home screen in a new task.
	 */
	public void exitapp(View view)
	{
		finish();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Opens a chooser for sending a support email with a fixed subject and an empty body.
	 */
	public void email(View view)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Internet Speed Master");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "");
        startActivity(Intent.createChooser(emailIntent, ""));
	}
	
	/**
	 * Loads the screen class by name, and a missing class surfaces as NoClassDefFoundError. It
	 * starts with request code 0 and no animation; overridePendingTransition(0, 0) must follow
	 * startActivity to suppress the transition.
	 */
	public void openscs(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.SCSWizard");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	/**
	 * Same launch pattern as openscs, for the Browser screen.
	 */
	public void test(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.Browser");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	/**
	 * Same launch pattern as openscs, for the DeviceID screen.
	 */
	public void deviceid(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.DeviceID");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	/**
	 * Same launch pattern as openscs, for the WiFi screen.
	 */
	public void wifi(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.WiFi");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Same launch pattern as openscs, for the Ping screen.
	 */
	public void troubleshoot(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.Ping");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}
	

	/**
	 * Asks for confirmation first; only the positive button goes on to the root check, and Cancel
	 * just closes the dialog.
	 */
	public void cleardata(View view) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Confirm action")
				.setMessage(
						"This would reset all the browsers on your Device. All the data (settings, accounts, cache, cookies) will be erased! (*requires ROOT*)")
				.setPositiveButton("Confirm",
						new ClearDataConfirmListener())
				.setNegativeButton("Cancel", null).show();
	}

	class ClearDataConfirmListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			checkRoot();
		}
	}
	
	/**
	 * Probes for root by running su, feeding it one shell command followed by exit, and waiting
	 * for it to end. The ClearData1 screen opens only when the exit status is not 255; every other
	 * outcome shows the same toast.
	 */
	private void checkRoot() {
		String command = "echo \"Do I have root?\" >/system/sd/temporary.txt\n";
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
			outputStream.writeBytes(command);
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try {
				su.waitFor();
				// 255 is treated as root refused; any other status, including a failure of the
				// echo itself, counts as granted.
				if (su.exitValue() != 255) {
					Class<?> screenClass = null;
					try {
						screenClass = Class.forName("com.renrilin.netspeedmaster.ClearData1");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					Intent intent = new Intent(this, screenClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 0);
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(this, "this feature requires Root access!",Toast.LENGTH_LONG).show();
				}
			} catch (InterruptedException e) {
				Toast.makeText(this, "this feature requires Root access!",Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			// exec throws IOException when no su binary can be started, which is treated as no
			// root.
			Toast.makeText(this, "this feature requires Root access!",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same launch pattern as openscs, for the BatterySaver screen.
	 */
	public void battery(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.BatterySaver");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Same launch pattern as openscs, for the Antivirus screen.
	 */
	public void antivirus(View view) {
		Class<?> screenClass = null;
		try {
			screenClass = Class.forName("com.renrilin.netspeedmaster.Antivirus");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, screenClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	/**
	 * Stores the date, asks the package manager to free cache space and plays a blinking
	 * animation. The final step then refreshes the storage figures.
	 */
	public void cleaner(View v) {

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(50);

		savePreferences("storedName", dateView.getText().toString());
		
		savePreferences("storedName", dateView.getText().toString());
		
		// Ask the package manager to free as much cache storage as it can
		PackageManager pm = getPackageManager();
		// getDeclaredMethods on the concrete PackageManager class also finds non-public methods;
		// only the first method with a matching name is tried.
		Method[] methods = pm.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("freeStorageAndNotify")) {
				try {
					// Requesting Long.MAX_VALUE bytes asks the system to free as much cache as it
					// can.
					long desiredFreeStorage = Long.MAX_VALUE;
					// The observer is null, so no completion callback arrives; any failure is
					// swallowed and the animation still runs.
					m.invoke(pm, desiredFreeStorage, null);
				} catch (Exception e) {
				}
				break;
			}
		}
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		CleanerAnimate.startAnimation(fadeIn);
		CleanerAnimate.setVisibility(View.VISIBLE);

		// five alternating fade steps
		handler = new Handler();
		runnable = new CleanerAnimStep1Task();
		handler.postDelayed(runnable, 500);

		handler = new Handler();
		runnable = new CleanerAnimStep2Task();
		handler.postDelayed(runnable, 1000);

		handler = new Handler();
		runnable = new CleanerAnimStep3Task();
		handler.postDelayed(runnable, 1500);

		handler = new Handler();
		runnable = new CleanerAnimStep4Task();
		handler.postDelayed(runnable, 2000);

		handler = new Handler();
		runnable = new CleanerAnimStep5Task();
		handler.postDelayed(runnable, 2500);

	}

	class CleanerAnimStep1Task implements Runnable {
		public void run() {
			repeatanim1a();
		}
	}

	private void repeatanim1a() {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		CleanerAnimate.startAnimation(fadeOut);
		CleanerAnimate.setVisibility(View.GONE);
	}

	class CleanerAnimStep2Task implements Runnable {
		public void run() {
			repeatanim2a();
		}
	}

	private void repeatanim2a() {
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		CleanerAnimate.startAnimation(fadeIn);
		CleanerAnimate.setVisibility(View.VISIBLE);
	}

	class CleanerAnimStep3Task implements Runnable {
		public void run() {
			repeatanim3a();
		}
	}

	private void repeatanim3a() {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		CleanerAnimate.startAnimation(fadeOut);
		CleanerAnimate.setVisibility(View.GONE);
	}

	class CleanerAnimStep4Task implements Runnable {
		public void run() {
			repeatanim4a();
		}
	}

	private void repeatanim4a() {
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		CleanerAnimate.startAnimation(fadeIn);
		CleanerAnimate.setVisibility(View.VISIBLE);
	}

	/**
	 * The last step also recalculates storage, so the freed space appears about 2.5 seconds after
	 * the tap.
	 */
	class CleanerAnimStep5Task implements Runnable {
		public void run() {
			repeatanim5a();
			calculateStorageSpace();
		}
	}

	private void repeatanim5a() {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		CleanerAnimate.startAnimation(fadeOut);
		CleanerAnimate.setVisibility(View.GONE);
	}

	/**
	 * Stores the date, asks the system to kill background processes of each running process name
	 * and plays the same five-step blink on the boost indicator.
	 */
	public void deviceboost(View v) {

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(50);

		savePreferences("storedName", dateView.getText().toString());
		
		savePreferences("storedName", dateView.getText().toString());
	
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = am
				.getRunningAppProcesses();
		// The list comes from getRunningAppProcesses, and each processName is passed as the
		// package to kill.
		for (int i = 0; i < pids.size(); i++) {
			String packageName = pids.get(i).processName;
			am.killBackgroundProcesses(packageName);
		}

		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		DeviceBoostAnimate.startAnimation(fadeIn);
		DeviceBoostAnimate.setVisibility(View.VISIBLE);

		// five alternating fade steps
		handler = new Handler();
		runnable = new BoostAnimStep1Task();
		handler.postDelayed(runnable, 500);

		handler = new Handler();
		runnable = new BoostAnimStep2Task();
		handler.postDelayed(runnable, 1000);

		handler = new Handler();
		runnable = new BoostAnimStep3Task();
		handler.postDelayed(runnable, 1500);

		handler = new Handler();
		runnable = new BoostAnimStep4Task();
		handler.postDelayed(runnable, 2000);

		// The last step, at 2500 ms, hides the indicator and refreshes the RAM readings.
		handler = new Handler();
		runnable = new BoostAnimStep5Task();
		handler.postDelayed(runnable, 2500);

	}

	class BoostAnimStep1Task implements Runnable {
		public void run() {
			repeatanim1();
		}
	}

	private void repeatanim1() {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		DeviceBoostAnimate.startAnimation(fadeOut);
		DeviceBoostAnimate.setVisibility(View.GONE);
	}

	class BoostAnimStep2Task implements Runnable {
		public void run() {
			repeatanim2();
		}
	}

	private void repeatanim2() {
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		DeviceBoostAnimate.startAnimation(fadeIn);
		DeviceBoostAnimate.setVisibility(View.VISIBLE);
	}

	class BoostAnimStep3Task implements Runnable {
		public void run() {
			repeatanim3();
		}
	}

	private void repeatanim3() {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		DeviceBoostAnimate.startAnimation(fadeOut);
		DeviceBoostAnimate.setVisibility(View.GONE);
	}

	class BoostAnimStep4Task implements Runnable {
		public void run() {
			repeatanim4();
		}
	}

	private void repeatanim4() {
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		DeviceBoostAnimate.startAnimation(fadeIn);
		DeviceBoostAnimate.setVisibility(View.VISIBLE);
	}

	class BoostAnimStep5Task implements Runnable {
		public void run() {
			repeatanim5();
			// As in onCreate, the labels are filled first and then the bar gets its maximum before
			// its progress.
			freeMem();
			getTotalRAM();
			pbram.setMax(getTotalRAM());
			pbram.setProgress(freeMem());
		
		}
	}

	private void repeatanim5() {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		DeviceBoostAnimate.startAnimation(fadeOut);
		DeviceBoostAnimate.setVisibility(View.GONE);
	}

	/**
	 * Posted two seconds after a first back press, so a later press starts the two-press sequence
	 * over.
	 */
	class ExitHintResetTask implements Runnable {
		public void run() {
			doubleBackToExitPressedOnce = false;
		}
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			// Sends the task to the home screen instead of finishing the activity, so it stays
			// alive in the background.
			minimizeApp();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new ExitHintResetTask(), 2000);
	}
	
	/**
	 * Shows the cached smartwall ad; if that throws, it falls back to going home.
	 */
	private void doubleTapAd() {
		try {
			main.showCachedAd(AdConfig.AdType.smartwall);
		} catch (Exception e) {
			minimizeApp();
		}
	}

	private void minimizeApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	
	/**
	 * The ad listener callbacks here and below are deliberately empty, so ad events change nothing
	 * on this screen.
	 */
	@Override
	public void noAdListener() {
		
	}

	@Override
	public void onAdCached(AdConfig.AdType adtype) {
		
	}

	@Override
	public void onAdClickedListener() {
		
	}

	@Override
	public void onAdClosed() {
		
	}

	@Override
	public void onAdError(String error) {
		
	}

	@Override
	public void onAdExpandedListner() {
		
	}

	@Override
	public void onAdLoadedListener() {
		
	}

	@Override
	public void onAdLoadingListener() {
		
	}

	@Override
	public void onAdShowing() {
		
	}

	@Override
	public void onCloseListener() {
		
	}

	@Override
	public void onIntegrationError(String integrationType) {
		
	}

	


}
