/*
 * Shows a full-window ad wall in a dialog. loadAd parses a server JSON reply into static fields
 * (wall URL, click, conversion, tracking and impression URLs) and launches AdActivity; the
 * constructor, given that activity, requires the stored URL and loads it in a JavaScript-enabled
 * WebView. When the page finishes loading, the dialog is shown and the click and tracking URLs are
 * fired. When the page navigates, the target opens externally and the conversion and impression
 * URLs are fired. Each of those fields is cleared once reported, so it fires at most once per
 * loadAd, and page errors, handled link taps, cancel, dismiss and the page's close call all
 * dismiss the dialog and finish the activity.
 */
package com.velmetro.mraid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * Host activity; it is finished alongside each dismiss so the ad screen closes together with
	 * the dialog.
	 */
	private final AdActivity activity;
	private final ProgressDialog progressDialog;
	/**
	 * Static so that loadAd, which has no dialog instance, can hand the parsed ad to a dialog
	 * built later; only the most recent ad is held, and a second loadAd overwrites it.
	 */
	private static String url;
	/**
	 * Fired all together on the first finished page load.
	 */
	private static String[] trackingUrls;
	/**
	 * Fired all together when the page navigates away.
	 */
	private static String[] impressionUrls;
	/**
	 * Fired on the first finished page load. loadAd stores "" for this and conversionUrl when the
	 * JSON value is null, and the isEmpty checks then treat it as absent.
	 */
	private static String clickUrl;
	private static String conversionUrl;

	// region JavaScript bridge methods
	Object jsBridge = new Object() {
		// Callable from page script but does nothing; the event name is ignored.
		@JavascriptInterface
		public void triggerEvent(String dispatchEvent) {
		}

		// Page script calls arrive off the main thread; exceptions from dismiss are swallowed so
		// the activity is still finished.
		@JavascriptInterface
		public void closewin() {
			try {
				dismiss();
			} catch (Exception e) {
				/* ignored */
			}
			activity.finish();
		}
	};
	// endregion

	protected AppWallDialog(AdActivity activity, ProgressDialog progressDialog) throws NullPointerException {
		super(activity);
		this.activity = activity;
		this.progressDialog = progressDialog;

		if (activity == null)
			throw new NullPointerException(decodeString(encodedStrings[72] - 1, 27, 157));

		// loadAd must have stored a non-empty wall URL first; an empty string fails here just like
		// null.
		if (url == null || url.isEmpty())
			throw new NullPointerException(decodeString(encodedStrings[72] - 1, (encodedStrings[72] - 1) >>> 1, 185));

		// Dialog related code
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Replaces the default dialog frame so the 7dp margin around the container is see-through.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCancelable(true);
		// The back key still cancels and reaches onCancel, but taps outside the WebView do not
		// close the ad.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(this);
		setOnDismissListener(this);

		float density = activity.getResources().getDisplayMetrics().density;
		// Converts 7dp to pixels; on a density-2.0 screen this is 7 * 2.0 = 14 px on each side.
		int margin = (int) (7.0f * density);

		// Create the container layout
		RelativeLayout containerLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLayoutParams.setMargins(margin, margin, margin, margin);
		containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		containerLayout.setLayoutParams(containerLayoutParams);

		// Create the webview
		final WebView webView = new WebView(activity);

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Script must be enabled for the page to reach jsBridge and its closewin call.
		webView.getSettings().setJavaScriptEnabled(true);

		// Exposes jsBridge to page script under a decoded name.
		webView.addJavascriptInterface(jsBridge, decodeString(encodedStrings[72] - 1, encodedStrings[23], 347));

		webView.setWebChromeClient(new WebChromeClient());

		// Set the webview client
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
					// If onPageFinished runs again while the dialog is up, this guard keeps it
					// from showing twice or reporting again.
					if (!isShowing()) {
						AppWallDialog.this.show();
						if (clickUrl != null && !clickUrl.isEmpty()) {
							reportUrls(false, clickUrl);
							clickUrl = null;
						} else {
							decodeString(44, encodedStrings[15], -encodedStrings[122]);
							Logger.doNothing();
						}
						if (trackingUrls != null && trackingUrls.length > 0) {
							reportUrls(true, trackingUrls);
							trackingUrls = null;
						} else {
							decodeString(44, encodedStrings[154], 299);
							Logger.doNothing();
						}
					}
				} catch (Exception ex) {
					try {
						dismiss();
					} catch (Exception e) {
						/* ignored */
					}
					activity.finish();
				}
			}

			@Override
			public void onReceivedError(WebView view,
			                            int errorCode,
			                            String description,
			                            String failingUrl) {
				// Logs the error and forwards it to the app's listener if one is registered; if
				// that listener throws, the inner catch still logs, and the activity is finished
				// in either case.
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
					dismiss();

					String err = "Error occurred while loading AppWall: code " + errorCode
							+ ", desc: " + description;
					Logger.logError(err);

					if (AdConfig.getAdListener() != null)
						AdConfig.getAdListener().onAdError(err);
				} catch (Throwable t) {
					String err = "Error occurred while loading AppWall: code " + errorCode
							+ ", desc: " + description;
					Logger.logError(err);
				}
				activity.finish();
			}

			// Every navigation out of the wall is handled as an ad click: the URL goes to an
			// external handler instead of this WebView, the conversion and impression URLs fire,
			// and the ad closes. Returning true stops the WebView loading it; false after a
			// failure lets it load in place.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String wallUrl) {
				boolean status;
				try {
					new StringBuilder("SmartWall Url: ").append(wallUrl);
					Logger.doNothing();
					UrlIntentLauncher.openExternalUrl(activity.getApplicationContext(), wallUrl);
					String[] conversion = null;
					// Wrapped in a one-element array because reportUrls with fireAll false fires
					// only urls[0].
					if (conversionUrl != null && !conversionUrl.isEmpty()) {
						conversion = new String[1];
						conversion[0] = conversionUrl;
						reportUrls(false, conversion);
						conversionUrl = null;
					} else {
						decodeString(-encodedStrings[321], -encodedStrings[162], 244);
						Logger.doNothing();
					}

					if (impressionUrls != null && impressionUrls.length > 0) {
						reportUrls(true, impressionUrls);
						impressionUrls = null;
					} else {
						decodeString(encodedStrings[236], -encodedStrings[162], 118);
						Logger.doNothing();
					}

					try {
						dismiss();
					} catch (Exception e) {
						/* ignored */
					}
					activity.finish();
					status = true;
				} catch (Exception e) {
					Logger.logWarningWithException("error: " + wallUrl, e);
					status = false;
				}
				return status;
			}
		});

		// Others webview configuration
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// Set layout of the webview
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		containerLayout.addView(webView);
		setContentView(containerLayout);
		webView.loadUrl(url);
	}

	/**
	 * Reached from the back key, since the dialog is cancelable.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			dismiss();
		} catch (Exception e) {
			/* ignored */
		}
		activity.finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			dismiss();
		} catch (Exception e) {
			/* ignored */
		}
		activity.finish();
	}

	protected static void loadAd(final Context context, JSONObject data, AdListenerProxy proxy) {
		try {
			// A missing status counts as 0, which fails the 200 check and goes to the proxy as an
			// error.
			final int statusCode = data.isNull(decodeString(encodedStrings[22], encodedStrings[5], encodedStrings[0] + 1))
					? 0 : data.getInt(decodeString(encodedStrings[22], encodedStrings[5], encodedStrings[0] + 1));
			final String statusMessage = data.isNull(decodeString(encodedStrings[77], encodedStrings[23], 321))
					? "" : data.getString(decodeString(encodedStrings[77], encodedStrings[23], 321));
			// Only status 200 with the expected message stores the ad; any other pair is reported
			// through proxy.dispatchError.
			if (statusCode == 200 && statusMessage.equals(decodeString(encodedStrings[1], encodedStrings[23], encodedStrings[23] | 0x90))) {
				// getString throws JSONException when the URL field is missing, which lands in the
				// catch below and calls noAdListener.
				url = data.getString(decodeString(encodedStrings[83], encodedStrings[42], encodedStrings[42] | 0x9a));
				trackingUrls = Utils.parseStringArray(decodeString(encodedStrings[26], encodedStrings[77], 290), data);
				impressionUrls = Utils.parseStringArray(decodeString(-encodedStrings[321], encodedStrings[15], encodedStrings[15] | 0x80), data);
				clickUrl = data.isNull(decodeString(encodedStrings[26], encodedStrings[5], 353))
						? "" : data.getString(decodeString(encodedStrings[26], encodedStrings[5], 353));
				conversionUrl = data.isNull(decodeString(-encodedStrings[321], encodedStrings[56], 339))
						? "" : data.getString(decodeString(-encodedStrings[321], encodedStrings[56], 339));

				// An empty URL returns silently: the other fields are already overwritten and the
				// proxy is not told.
				if (url == null || url.isEmpty())
					return;

				// Records the next ad call time only when an ad is about to be launched.
				AdCache.setNextAdCallTime(context);

				Intent intent = new Intent(context, AdActivity.class);
				// NEW_TASK lets a non-activity context start the activity; CLEAR_TOP drops
				// anything above an existing AdActivity in its task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setAction(decodeString(encodedStrings[241], encodedStrings[56], 264));
				intent.putExtra(decodeString(encodedStrings[241], encodedStrings[5], encodedStrings[5] | 0x138),
						decodeString(encodedStrings[72] - 1, encodedStrings[83], encodedStrings[0]));
				try {
					// A missing AdActivity is only logged; the proxy hears nothing.
					context.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Logger.logError(AdActivity.class.getSimpleName()
							+ decodeString(encodedStrings[3] + 1, -encodedStrings[47], encodedStrings[5]));
				}
			} else
				proxy.dispatchError(statusCode, statusMessage);
		} catch (JSONException ex) {
			// Malformed or incomplete JSON tells the proxy there is no ad; other exceptions below
			// are only logged.
			Logger.logErrorWithException(decodeString(encodedStrings[6], -encodedStrings[119], 212), ex);
			proxy.noAdListener();
		} catch (Exception ex) {
			Logger.logErrorWithException(decodeString(encodedStrings[6], encodedStrings[7] + 1, -encodedStrings[63]), ex);
		}
	}

	/**
	 * This method takes either single or multiple tracking pixels in an array.
	 *
	 * @param fireAll    if true, all urls are fired on one background thread; otherwise only the first url
	 *                   is fired through a result callback
	 * @param urls       One or more URLs via array
	 */
	private void reportUrls(boolean fireAll, final String... urls) {
		// Locks on the dialog so reports from different WebView callbacks do not interleave.
		synchronized (this) {
			try {
				// In test mode nothing is fired, only a log line.
				if (AdConfig.isTestMode())
					Logger.logInfo(decodeString(encodedStrings[72] - 1, -encodedStrings[4], encodedStrings[19]));
				else if (urls == null || urls.length == 0)
					Logger.logInfo(decodeString(encodedStrings[72] - 1, encodedStrings[118], 272));
				else {
					new StringBuilder().append(decodeString(32, encodedStrings[41], encodedStrings[83])).append(urls.toString());
					Logger.doNothing();

					if (fireAll) {
						// One background thread fetches all the given URLs.
						UrlFetchTask urlFetchTask = new UrlFetchTask(Utils.getRegion(), urls);
						new Thread(urlFetchTask, decodeString(encodedStrings[241], encodedStrings[70], 234)).start();
					} else {
						// Fires only urls[0]; start passes the callback itself to the fetch, so
						// onResult logs that one response.
						LoadCallback<String> loadCallback = new LoadCallback<String>() {

							@Override
							public void onResult(String jsonTrackResponse) {
								Logger.logInfo("Appwall Result: " + jsonTrackResponse);
							}

							@Override
							public void start() {
								UrlFetchTask urlFetchTask = new UrlFetchTask(Utils.getRegion(), urls[0], this);
								new Thread(urlFetchTask, "appwall_imp").start();
							}
						};
						// Called before the fetch thread starts, with the host activity as
						// context.
						HttpPostTask.ensureConnected(activity);
						loadCallback.start();
					}
				}
			} catch (Exception e) {
				Logger.logWarningWithException(decodeString(encodedStrings[72] - 1, encodedStrings[12], 327), e);
			}
		}
	}

	/**
	 * Byte table read by decodeString; each call reads a run beginning at its seed plus 4.
	 */
	private final static byte[] encodedStrings = {
			0x70, 0x22, 0x63, 0x54, -31, 4, 48, 24,
			-75, -12, 81, -84, 11, -14, -6, 10,
			-11, 11, -1, 54, 10, -82, 2, 5, 2, -20,
			12, 67, -67, -5, -2, 66, -75, -13, 82, -75,
			-7, 76, -47, -22, -15, 3, 1, -1, -16, -3,
			68, -38, -5, 78, -87, 1, 4, 74, -80, -9, 7,
			-2, -37, 66, -75, -7, 76, -86, 13, -16, -3,
			82, -79, -4, 9, -3, 53, 12, -53, -20, -11, 8,
			-7, -7, 5, 69, -75, 0, -9, -3, -5, 11, -1,
			40, -47, -2, 1, -5, 80, -75, -7, 76, -35, -49,
			-2, 23, -12, -13, -2, 74, -84, 11, -16, 1, -1,
			-1, -7, 12, 41, 24, -24, -3, 17, -21, -3, 0,
			-43, 1, 4, -10, 73, -68, -5, 2, -4, -14, -1,
			76, -87, 1, 4, 74, -80, -9, 7, -2, -11, 1,
			4, -10, 10, -5, -5, 2, -4, -14, -1, -36, 16,
			-2, -4, -16, -2, 1, 4, -36, -19, 9, 4, -8,
			-13, -7, 87, -84, 11, -3, 68, -69, 0, -15, 76,
			-80, -3, -7, 82, -68, -5, 67, -80, -9, 7, -2,
			60, -49, -2, 23, -12, -13, -2, 74, -87, 1,
			4, 74, -69, 0, -15, 76, -80, -3, -7, 82, -68,
			-5, 67, -80, -9, 7, -2, 60, -47, -2, 1, -5, 80,
			-75, -7, 76, -35, -49, -2, 23, -12, -13, -2, 74,
			-76, -11, 2, -1, 50, 24, -17, -2, -9, 20, -13,
			-2, 11, -12, -6, -5, -11, 1, 4, -10, 73, -68,
			-5, 2, -4, -14, -1, 76, -87, 1, 4, 74, -80,
			-9, 7, -2, -17, -2, -9, 20, -13, -2, 9, -5, -49,
			-2, -9, 20, -13, -2, 74, -82, 13, -19, 15, -14,
			-8, 81, -80, -9, 7, -2, -6, -5, 15, -5, -5, 2,
			-4, -14, -1, -38, -5, 12, -5, 2, -4, -14, -1,
			76, -87, 1, 4, 74, -80, -9, 7, -2, -5, -18,
			-7, 7, 9, 6, -16, -2, 16, -8, 0, -49, -2, -9,
			20, -13, -2, 74, -71, -15, -2, 1, -5, -11, 1,
			4, -10, 10, -24, 1, 4, -49, -2, -9, 20, -13,
			-2, -6, -5, -7, 1, 4
	};

	private static int cipherSeed = 142;

	// Each output byte is the previous one minus the next table byte minus 2, starting from 117 - startPos.
	private static String decodeString(int startPos, int length, int seed) {
		// Produces length + 2 bytes and reads length + 1 table bytes starting at index seed + 4,
		// so a seed or length running past the table end throws ArrayIndexOutOfBoundsException.
		int size = length + 2;
		int index = 0;
		byte[] data = encodedStrings;
		int pos = seed + 4;
		int value = 117 - startPos;
		byte[] decoded = new byte[size];
		int last = size - 1;
		if (data == null) {
			value = last + -pos++ - 2;
		}
		while (true) {
			// The byte cast keeps only the low 8 bits, so value may wrap; for example, value 100
			// followed by table byte -5 gives 100 + 5 - 2 = 103.
			decoded[index] = (byte) value;
			if (index == last) {
				// With a high byte of 0, each byte becomes the char of its unsigned value 0 to
				// 255; intern lets repeated decodes share one String.
				return new String(decoded, 0).intern();
			}
			byte b = data[pos];
			index++;
			pos++;
			value = value + -b - 2;
		}
	}
}
