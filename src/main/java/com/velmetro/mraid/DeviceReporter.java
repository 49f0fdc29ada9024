package com.velmetro.mraid;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.Locale;

/**
 * Made once the validation has passed: stores in Utils what the device tells about itself.
 * Its region is the token every tracking fetch carries.
 */
final class DeviceReporter {

	DeviceReporter(Context context) {
		Locale locale = Locale.getDefault();
		Utils.setRegion(locale.getCountry());
		Utils.setLocale(locale.toString());
		Utils.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
		Utils.setScaleFactor(context.getResources().getDisplayMetrics().density);
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				Utils.setLatitude(String.valueOf(location.getLatitude()));
				Utils.setLongitude(String.valueOf(location.getLongitude()));
			}
		} catch (Exception e) {
			// Without a location permission the position stays unknown.
			Logger.ignoreError("No location", e);
		}
	}
}
