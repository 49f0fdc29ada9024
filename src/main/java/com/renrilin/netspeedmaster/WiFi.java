/*
 * Lists nearby Wi-Fi access points and lets one button switch Wi-Fi on or off. Turning Wi-Fi on
 * registers WifiReceiver and starts a scan. When results arrive, the receiver sorts them by signal
 * strength, rebuilds listOfProvider from them and installs a new adapter. wifiList and
 * listOfProvider keep the same order, so a tapped row's position selects the matching scan result
 * for WiFiDialog. Ads are configured at creation, and both the return button and the back key open
 * Boost.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velmetro.mraid.AdConfig;
import com.velmetro.mraid.AdListener;
import com.velmetro.mraid.AdView;
import com.velmetro.mraid.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.LogCatBroadcaster;

public class WiFi extends Activity implements View.OnClickListener, AdListener {

	Button setWifi;
	WiFiList adapter;
	ListView listViwProvider;
	WifiManager wifiManager;
	WifiReceiver receiverWifi;
	private Handler handler;
	private Runnable runnable;
	private Main main;
	/**
	 * Display strings built from wifiList in the same order, so index i of both lists refers to
	 * the same access point.
	 */
	List<String> listOfProvider;
	/**
	 * Null until the first scan-results broadcast arrives.
	 */
	List<ScanResult> wifiList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		AdConfig.setAppId(291134);
		AdConfig.setApiKey("YOUR_API_KEY");
		AdConfig.setAdListener(this);
		AdConfig.setCachingEnabled(true);
		AdConfig.setPlacementId(0);
		setContentView(R.layout.wifi);
		AdView adView = (AdView) findViewById(R.id.myAdView);
		adView.setBannerType("inappad");
		adView.setBannerAnimation("fade");
		adView.showMRinInApp(false);
		adView.setNewAdListener(this);
		adView.loadAd();
		main = new Main(this);
		main.start360BannerAd(this);
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		listOfProvider = new ArrayList<String>();
		listViwProvider = (ListView) findViewById(R.id.list_view_wifi);
		setWifi = (Button) findViewById(R.id.btn_wifi);
		setWifi.setOnClickListener(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Scanning starts here only if Wi-Fi is already on; otherwise the list stays empty until
		// the button enables it.
		if (wifiManager.isWifiEnabled()) {
			setWifi.setText("ON");
			scaning();

		}
		listViwProvider.setOnItemClickListener(new WifiItemClickListener());

	}

	/**
	 * start scaning and register receiver
	 */
	private void scaning() {
		// One receiver instance is reused, so onPause unregisters the same object that was
		// registered.
		if (receiverWifi == null) {
			receiverWifi = new WifiReceiver();
		}
		registerReceiver(receiverWifi, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Results arrive later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast that
		// WifiReceiver handles.
		wifiManager.startScan();

	}

	@Override
	public void onClick(View v) {
		// Toggle: if Wi-Fi is off, enable it, show the list and scan; if it is on, disable it and
		// hide the list.
		if (!wifiManager.isWifiEnabled()) {
			if (wifiManager.isWifiEnabled() == false) {
				wifiManager.setWifiEnabled(true);
				setWifi.setText("ON");
				listViwProvider.setVisibility(View.VISIBLE);
				scaning();

			}
		} else {
			wifiManager.setWifiEnabled(false);
			setWifi.setText("OFF");
			listViwProvider.setVisibility(View.GONE);
		}
	}

	/**
	 * register receiver
	 */
	@Override
	protected void onResume() {

		// Registers the receiver again so scan broadcasts resume after onPause unregistered it.
		registerReceiver(receiverWifi, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		super.onResume();
	}

	@Override
	protected void onPause() {
		// receiverWifi stays null until the first scan is requested.
		if (receiverWifi != null) {
			unregisterReceiver(receiverWifi);
		}
		super.onPause();
	}

	/** Share app button click listener */
	public void shareapp(View v) 
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// Shares a plain-text store address for this package through the system chooser.
		sendIntent
				.putExtra(Intent.EXTRA_TEXT,
						new StringBuffer()
								.append("http://play.google.com/store/apps/details?id=")
								.append("com.renrilin.netspeedmaster").toString());
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share with?"));
	}

	/** return btn & return to back screen of Boost */
	public void actionreturn(View v)
	{

		Class ourClass;
		try 
		{
			// Boost is loaded by name, and a missing class is rethrown as an unchecked error.
			ourClass = Class.forName("com.renrilin.netspeedmaster.Boost");
			Intent ourIntent = new Intent(WiFi.this, ourClass);
			ourIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Zero enter and exit animations, together with FLAG_ACTIVITY_NO_ANIMATION, make the
            // switch instant.
            startActivityForResult(ourIntent, 0); overridePendingTransition(0,0);
		}
		catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	@Override
	public void onBackPressed() {

		// Back opens Boost, the same as actionreturn, instead of finishing this screen.
		Class ourClass;
		try 
		{
			ourClass = Class.forName("com.renrilin.netspeedmaster.Boost");
			Intent ourIntent = new Intent(WiFi.this, ourClass);
			ourIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(ourIntent, 0); overridePendingTransition(0,0);
		} catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * broadcast receiver to receive wifi scan results
	 */

	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			wifiList = wifiManager.getScanResults();
			// Example: levels -70, -45, -60 end up ordered -45, -60, -70.
			Collections.sort(wifiList, new WifiLevelComparator());
			// Cleared before refilling so that repeated broadcasts do not pile up duplicate rows.
			listOfProvider.clear();
			for (int i = 0; i < wifiList.size(); i++) {

				// Each row is the network name, a line break, then the access point's BSSID.
				String wifi = new StringBuffer()
						.append(new StringBuffer()
								.append(wifiList.get(i).SSID.toString())
								.append("\n").toString())
						.append(wifiList.get(i).BSSID.toString()).toString();
				listOfProvider.add(wifi);
			}
			adapter = new WiFiList(WiFi.this, listOfProvider);
			listViwProvider.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		/**
		 * sorts scan results by signal level, strongest first
		 */
		class WifiLevelComparator implements Comparator<ScanResult> {

			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {

				// A higher level returns -1 so it sorts first, and equal levels return 0.
				return (lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0
						: 1));
			}
		}
	}

	/**
	 * on item click listener of WiFi list
	 */

	class WifiItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * on item click listener
		 */

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes wifiList directly because listOfProvider was built in the same
			// sorted order.
			WiFiDialog dialog = new WiFiDialog(WiFi.this, wifiList
					.get(position).toString());
			dialog.showDialog();
		}
	}

	/**
	 * Ad events are received but ignored: every callback from here down has an empty body.
	 */
	@Override
	public void onAdLoadingListener() {

	}

	@Override
	public void onAdLoadedListener() {

	}

	@Override
	public void onAdShowing() {

	}

	@Override
	public void onAdClickedListener() {

	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdError(String message) {

	}

	@Override
	public void onAdCached(AdConfig.AdType type) {

	}

	@Override
	public void noAdListener() {

	}

	@Override
	public void onAdExpandedListner() {

	}

	@Override
	public void onCloseListener() {

	}

	@Override
	public void onIntegrationError(String message) {

	}

}
