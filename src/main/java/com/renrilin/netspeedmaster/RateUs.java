/*
 * Decides on each app launch whether to ask for a store rating, keeping its counters in the
 * private "rateus" preferences. app_launched bumps the launch count, records the first launch time
 * once, and shows a dialog built in code when both thresholds are met. It hands its editor to the
 * dialog so that Never can set dontshowagain, after which every later call returns at once.
 * Continue opens the store page; Remind only closes the dialog.
 */
package com.renrilin.netspeedmaster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateUs {

	private static String PACKAGE_NAME = "com.renrilin.netspeedmaster";

	private static final String TITLE = "Internet Speed Master";

	/**
	 * Both limits must hold: with 2 and 2, the earliest prompt comes on the second or a later
	 * launch made at least two days after the first.
	 */
	private static final int DAYS_UNTIL_PROMPT = 2;
	private static final int LAUNCHES_UNTIL_PROMPT = 2;

	public static void app_launched(Context mContext) {

		SharedPreferences prefs = mContext.getSharedPreferences("rateus", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 is both the missing-key default and the unset marker, so the first call stores the
		// current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The product is computed in int: 2 days is 172,800,000 ms, but 25 days, 2,160,000,000
			// ms, would overflow int, so DAYS_UNTIL_PROMPT must stay at 24 or below.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// show returns at once, so this commit saves the counter and first-launch time while the
		// dialog is still open; Never later commits again through the same editor.
		editor.commit();
	}

	public static void showRateDialog(Context mContext,
			final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("    Tell us what you think    ");

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText(" ");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button continueButton = new Button(mContext);
		continueButton.setText("Continue");
		continueButton.setOnClickListener(new GoToStoreListener(mContext, dialog));
		ll.addView(continueButton);

		Button remindButton = new Button(mContext);
		remindButton.setText("Remind me later");
		remindButton.setOnClickListener(new RemindLaterListener(dialog));
		ll.addView(remindButton);

		Button neverButton = new Button(mContext);
		neverButton.setText("Never");
		neverButton.setOnClickListener(new NeverShowAgainListener(editor, dialog));
		ll.addView(neverButton);

		dialog.setContentView(ll);
		dialog.show();
	}

	static class GoToStoreListener implements View.OnClickListener {
		private final Dialog dialog;
		private final Context mContext;

		GoToStoreListener(Context mContext, Dialog dialog) {
			this.mContext = mContext;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// If no app handles market: URIs, startActivity throws ActivityNotFoundException and the
			// dialog only closes.
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + PACKAGE_NAME)));
			} catch (ActivityNotFoundException e) {
			}
			dialog.dismiss();
		}
	}

	static class RemindLaterListener implements View.OnClickListener {
		private final Dialog dialog;

		RemindLaterListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Nothing is written, so the counters still pass both thresholds and the dialog
			// returns on the next launch; the same holds after Continue.
			dialog.dismiss();
		}
	}

	static class NeverShowAgainListener implements View.OnClickListener {
		private final SharedPreferences.Editor editor;
		private final Dialog dialog;

		NeverShowAgainListener(SharedPreferences.Editor editor, Dialog dialog) {
			this.editor = editor;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (editor != null) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
			}
			dialog.dismiss();
		}
	}
}
