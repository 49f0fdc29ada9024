/*
 * Robolectric tests of BrowserActivity started by intent. Given a calendar extra, it asks first in
 * a dialog and finishes when the user declines. Given a data URI, it loads that address in the
 * WebView at the front of its content, and a result coming back to it does not finish it.
 */
package com.velmetro.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrilin.netspeedmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-app browser: an ad's address, and an ad's calendar event asked about first. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void calendarEventIsAskedAboutAndDeclineCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra(BrowserActivity.EXTRA_CALENDAR, "{}");
		Activity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.create_calendar_title), shadowOf(question).getTitle());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the negative click posted before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void addressIsShownAndTheCalendarsAnswerKeepsIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.setData(Uri.parse("http://127.0.0.1/ad"));
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		ViewGroup content = browser.findViewById(android.R.id.content);
		// The browser's WebView is the first child of the content view, and its last loaded URL
		// must be the intent's data.
		assertEquals("http://127.0.0.1/ad", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		// A result with RESULT_OK and no data comes back; the browser must keep running instead of
		// finishing.
		browser.onActivityResult(7, Activity.RESULT_OK, null);
		assertFalse(browser.isFinishing());
	}
}
