package com.velmetro.mraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilin.netspeedmaster.R;

/**
 * The in-app browser for ads' addresses (the intent's data). When an ad asks to add a calendar
 * event (EXTRA_CALENDAR), it first asks the user, then hands the event to the calendar app.
 */
public class BrowserActivity extends Activity {

	static final String EXTRA_CALENDAR = "calendar";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		Uri uri = getIntent().getData();
		if (uri != null) {
			webView.loadUrl(uri.toString());
		}
		final String calendarJson = getIntent().getStringExtra(EXTRA_CALENDAR);
		if (calendarJson != null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.create_calendar_title)
					.setMessage(R.string.create_calendar_message)
					.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								CalendarEvent.addToCalendar(BrowserActivity.this, calendarJson);
							} catch (Exception e) {
								Logger.logWarningWithException("Calendar event not added", e);
								closeIfEmpty();
							}
						}
					})
					.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeIfEmpty();
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	/** The calendar app is done (request 7, from CalendarEvent.addToCalendar). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7) {
			closeIfEmpty();
		}
	}

	/** Opened only for the calendar question, there is no page to stay on. */
	private void closeIfEmpty() {
		if (getIntent().getData() == null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
