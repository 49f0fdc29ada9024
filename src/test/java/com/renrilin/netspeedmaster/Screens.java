package com.renrilin.netspeedmaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmetro.mraid.AdServerStandIn;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: press a view by its text as a user would, read which drawable a view shows, an
 * app's activity, a screen's banner.
 */
final class Screens {

	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		assertTrue(v.performClick());
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The drawable resource an ImageView shows, or 0. */
	static int image(Activity a, int id) {
		return res(((ImageView) a.findViewById(id)).getDrawable());
	}

	static int background(Activity a, int id) {
		return res(a.findViewById(id).getBackground());
	}

	/**
	 * Waits, running the main looper, until the screen's banner has asked the stand-in, which it
	 * does once the ad library's validation has passed; then no dialog may show over the screen.
	 */
	static void assertBannerAskedAndNoDialog(AdServerStandIn server) throws InterruptedException {
		for (int i = 0; i < 500 && server.requests().stream().noneMatch(r -> r.body.contains("inappad")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("the banner asked the ad server", server.requests().stream().anyMatch(r -> r.body.contains("inappad")));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("a dialog shows over the screen", d.isShowing());
		}
	}

	static ResolveInfo activity(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		return info;
	}

	static int res(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
