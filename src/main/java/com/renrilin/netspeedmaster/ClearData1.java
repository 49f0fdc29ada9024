package com.renrilin.netspeedmaster;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogCatBroadcaster;

/**
 * Opened by Boost once su answers: clears the data of every installed browser (each app that
 * opens http links) with "pm clear" through su, then lists what was cleared and what failed.
 */
public class ClearData1 extends BoostToolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_data);

		StringBuffer cleared = new StringBuffer();
		StringBuffer failed = new StringBuffer();
		for (String packageName : getBrowsers()) {
			if (clearData(packageName)) {
				cleared.append(packageName).append("\n");
			} else {
				failed.append(packageName).append("\n");
			}
		}
		TextView info = (TextView) findViewById(R.id.info);
		info.setText("Cleared:\n" + cleared + "\nFailed:\n" + failed);
	}

	/**
	 * The packages of the apps that open http links, each once.
	 */
	private List<String> getBrowsers() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_ALL);
		List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : activities) {
			if (!packages.contains(info.activityInfo.packageName)) {
				packages.add(info.activityInfo.packageName);
			}
		}
		return packages;
	}

	/**
	 * True when the su shell's "pm clear" succeeds: after "exit" the shell's exit value is that of
	 * pm. No su, or an interrupt, counts as a failure.
	 */
	private boolean clearData(String packageName) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
			outputStream.writeBytes("pm clear " + packageName + "\n");
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			return su.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
