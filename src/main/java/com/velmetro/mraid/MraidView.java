package com.velmetro.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The WebView that shows a rich media ad: as a banner in an AdView, or full screen in
 * AdActivity. Either way it tells its handler 0 when the ad is shown and -4 when it fails (the
 * AdView's handler reads these as visible and gone); full screen, -3 closes it.
 */
class MraidView extends WebView {

	/** The name the ad's script reaches the bridge by. */
	static final String BRIDGE = "mraidBridge";

	private final AdView adView;
	private final RemoteConfig adData;
	private final AdListenerProxy listener;
	private final Handler handler;
	/** The address the ad last asked to open; the click opens it. */
	private String clickUrl;
	private boolean attached;

	/** A banner in the given AdView. */
	MraidView(Context context, AdView adView, RemoteConfig adData, AdListenerProxy listener) {
		this(context, adView, adData, listener, adView.handler);
		setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
	}

	/** Full screen in AdActivity, reporting to its handler. */
	MraidView(Activity activity, RemoteConfig adData, Handler handler) {
		this(activity, null, adData, new AdListenerProxy(handler, AdConfig.getAdListener()), handler);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private MraidView(Context context, AdView adView, RemoteConfig adData, AdListenerProxy listener,
			final Handler handler) {
		super(context);
		this.adView = adView;
		this.adData = adData;
		this.listener = listener;
		this.handler = handler;
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void open(String url) {
				clickUrl = url;
				post(new Runnable() {
					@Override
					public void run() {
						handleClick();
					}
				});
			}

			@JavascriptInterface
			public void close() {
				handler.sendEmptyMessage(-3);
			}

			@JavascriptInterface
			public void createCalendarEvent(String calendarJson) {
				Intent intent = new Intent(getContext(), BrowserActivity.class);
				intent.putExtra(BrowserActivity.EXTRA_CALENDAR, calendarJson);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		}, BRIDGE);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				clickUrl = url;
				handleClick();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(0);
				String[] sources = MraidView.this.adData.getSources();
				if (sources != null && sources.length > 0) {
					new Thread(new UrlFetchTask(Utils.getRegion(), sources), "mraid").start();
					MraidView.this.adData.clearSources(null);
				}
				MraidView.this.listener.onAdLoadedListener();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				handler.sendEmptyMessage(-4);
				if (MraidView.this.adView != null) {
					MraidView.this.listener.onAdError(description);
				}
			}
		});
		setOnClickListener(new ClickListener(this));
		String label = adData == null ? null : adData.getLabel();
		if (label == null || label.isEmpty()) {
			Logger.logWarning("No rich media ad to show.");
			handler.sendEmptyMessage(-4);
		} else if (label.startsWith("http://") || label.startsWith("https://")) {
			loadUrl(label);
		} else {
			// The mraid script AdView fetched, when it has one, goes before the ad's markup.
			String script = Utils.getUserId();
			String html = (script == null || script.isEmpty() ? "" : "<script>" + script + "</script>") + label;
			loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Opens the ad's address (the one it asked to open, else its click address) and tells the
	 * listener; full screen, the ad then closes.
	 */
	void handleClick() {
		String url = clickUrl != null ? clickUrl : adData.getParam(13);
		if (url == null || url.isEmpty()) {
			Logger.logWarning("No address to open.");
			return;
		}
		clickUrl = null;
		UrlIntentLauncher.openExternalUrl(getContext(), url);
		listener.onAdClickedListener();
		if (adView == null) {
			handler.sendEmptyMessage(-3);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}

	final boolean isWindowAttached() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? isAttachedToWindow() : attached;
	}

	/** A tap on the ad opens it (handleClick). */
	static final class ClickListener implements View.OnClickListener {
		final MraidView owner;

		ClickListener(MraidView view)
		{
			owner = view;
		}

		@Override
		public final void onClick(View view)
		{
			this.owner.handleClick();
		}
	}
}
