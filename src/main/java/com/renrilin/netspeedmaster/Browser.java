package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.LogCatBroadcaster;

/**
 * The internet test: opens the test page, whose address is the string resource that the layout
 * gives webView1 as its tag.
 */
public class Browser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		WebView webView = (WebView) findViewById(R.id.webView1);
		// Links open in this screen instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl((String) webView.getTag());
	}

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
			boostClass = Class.forName("com.renrilin.netspeedmaster.Boost");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(this, boostClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}
}
