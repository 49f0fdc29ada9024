/*
 * Base for the tool screens that Boost opens: shareapp offers the app's store address through a
 * chooser, and both actionreturn and the back key go to Boost through openBoost, which replaces
 * the default back behaviour.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A tool screen that Boost opens: Share sends the app's store link, and Return and back open
 * Boost without an animation.
 */
public abstract class BoostToolActivity extends Activity {

	public void shareapp(View v) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "http://play.google.com/store/apps/details?id="
				+ "com.renrilin.netspeedmaster";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share with?"));
	}

	public void actionreturn(View v) {
		openBoost();
	}

	@Override
	public void onBackPressed() {
		openBoost();
	}

	private void openBoost() {
		Class<?> boostClass = null;
		try {
			// Boost is looked up by name at run time; if it is missing, the checked exception is
			// rethrown as an unchecked NoClassDefFoundError.
			boostClass = Class.forName("com.renrilin.netspeedmaster.Boost");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, boostClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		// Together with the NO_ANIMATION flag, a zero transition drops the switch animation.
		overridePendingTransition(0, 0);
	}
}
