package com.renrilin.netspeedmaster;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.LogCatBroadcaster;

/**
 * The internet test: opens the test page, whose address is the string resource that the layout
 * gives webView1 as its tag.
 */
public class Browser extends BoostToolActivity {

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
}
