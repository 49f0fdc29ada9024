/*
 * Turns each Wi-Fi display string into one row of the wifi_list layout, picking the text by the
 * row's position in the list given at construction.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for List of WiFi
 */

public class WiFiList extends ArrayAdapter<String> {

	Activity mActivity;
	List<String> wifiName;
	private LayoutInflater inflater;

	/**
	 * Keeps wifiNames by reference, so rows reflect later changes to the caller's list.
	 */
	public WiFiList(Activity activity, List<String> wifiNames) {
		super(activity, R.layout.wifi_list, wifiNames);

		mActivity = activity;

		inflater = LayoutInflater.from(mActivity);
		this.wifiName = wifiNames;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View row;
		// A new row is inflated on every call; parent supplies layout parameters without attaching
		// the row.
		row = inflater.inflate(R.layout.wifi_list, parent, false);

		TextView providerText = (TextView) row.findViewById(R.id.txt_wifi_provider);
		// Shows the two-line SSID and BSSID string built by WiFi's receiver.
		providerText.setText(wifiName.get(position));
		return row;
	}

}
