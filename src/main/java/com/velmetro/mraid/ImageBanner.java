/*
 * A WebView that shows one ad described by a RemoteConfig, and turns the user's touches into
 * clicks and report requests. The constructor picks a load path from the config's count and mode:
 * it loads a URL directly, or it builds an HTML page from strings produced by decodeString and
 * loads that page. A touch-down either sets clickPending, so the next navigation or resource load
 * is sent to handleUrl, or it acts at once based on the ad type. Page-finish, error and click
 * paths call requestBanner with a numeric code; requestBanner fetches the URL stored under that
 * code on a new thread. finishClick closes every handled click by reporting it and resetting fetch
 * state on the owning AdView.
 */
package com.velmetro.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * File       : ImageBanner.java
 * Description: un image banner, c'est un webview chargé dans un layout
 */
final class ImageBanner extends WebView {
	/**
	 * Construit la bannière et charge son contenu
	 * 
	 * @param context
	 * @param widthDp
	 * @param heightDp
	 * @param handler
	 * @param adData
	 * @param animationListener
	 * @param testMode
	 * @param adView
	 * @throws Exception
	 */
	@SuppressLint({ "SetJavaScriptEnabled" })
	public ImageBanner(Context context, final int widthDp, final int heightDp, final Handler handler, RemoteConfig adData, AdViewBase.AnimationDrawListener animationListener,
			boolean testMode, AdView adView) throws Exception {
		super(context);
		try {
			// Fields are assigned before any other setup because the outer catch and the client
			// callbacks call requestBanner, which reads testMode and adData. If adView is null,
			// the NullPointerException is thrown here, so testMode is still false and
			// requestBanner goes ahead.
			listener = adView.listenerProxy;
			this.testMode = testMode;
			this.animationListener = animationListener;
			this.adView = adView;
			this.adData = adData;

			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);

			// on configure le web view
			WebSettings settings = getSettings();
			// JavaScript is on for the loaded pages, but they cannot open new windows on their
			// own. With the wide viewport off, the layout viewport follows the view's width.
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setUseWideViewPort(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(false);

			// setPluginState is only tried on API 8 and above. Any Throwable is swallowed, which
			// leaves the default plugin state.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					settings.setPluginState(WebSettings.PluginState.ON);
				}
			} catch (Throwable e) {
			}
			// The background is transparent, so any area the content does not paint shows the
			// parent.
			setBackgroundColor(Color.TRANSPARENT);

			// on crée notre webviewclient
			final WebViewClient webviewClient = new WebViewClient() {
				@Override
				public final void onLoadResource(WebView view, String url) {
					// While a click is pending, every resource except the ad's own label URL
					// counts as the click target. It goes to handleUrl, which clears the flag, and
					// loading stops so the banner does not show that target itself.
					if ((ImageBanner.this.clickPending) && (!url.equals(ImageBanner.this.adData.getLabel()))) {
						handleUrl(url);
						ImageBanner.this.stopLoading();
						return;
					}
					super.onLoadResource(view, url);
				}

				@Override
				public final boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true means the WebView never navigates by itself. After a
					// touch-down, a link to another URL goes to handleUrl. Without a pending
					// click, the same link is loaded inside this view.
					if (ImageBanner.this.clickPending && !url.equals(ImageBanner.this.adData.getLabel())) {
						handleUrl(url);
					} else {
						view.loadUrl(url);
					}

					return true;
				}

				@Override
				public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// On a load error, the code 89 request is sent first, unless the ad is
					// inactive. The handler then receives View.GONE as its message code, and only
					// the description reaches the listener.
					ImageBanner.this.requestBanner(89);
					if (handler != null) {
						handler.sendEmptyMessage(View.GONE);
						Logger.logDebug();
					}
					listener.onAdError(description);
				}

				@SuppressWarnings("static-access")
                @Override
				public final void onPageFinished(WebView view, String url) {
					// The handler gets VISIBLE before the reporting below, so the banner is shown
					// even if that reporting throws.
					if (handler != null)
						handler.sendEmptyMessage(View.VISIBLE);
					try {
						ImageBanner.this.requestBanner(14);
						// The source URLs are fetched on a separate named thread, so the UI thread
						// never waits on them. The array is then passed to clearSources. Any
						// exception in this block is only logged, so onAdLoadedListener is still
						// reached.
						if (ImageBanner.this.adData.getSources() != null && ImageBanner.this.adData.getSources().length > 0) {
							String[] tabsUrl = ImageBanner.this.adData.getSources();
							UrlFetchTask urlFetchTask = new UrlFetchTask(Utils.getRegion(), tabsUrl);
							Thread thread = new Thread(urlFetchTask, decodeString(861, -encodedData[24], encodedData[78]));
							thread.start();
							ImageBanner.this.adData.clearSources(null);
						}
					} catch (Exception e) {
						Logger.logWarningWithException(decodeString(257, encodedData[557], encodedData[0]), e);
					}
					Logger.logDebug();
					// Runs on every finished page, including pages reached through in-view
					// navigation.
					listener.onAdLoadedListener();
				}
			};

			// on applique notre webviewclient à la webview
			setWebViewClient(webviewClient);

			// appel par réflexion, disponible seulement à partir de l'API 11
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					// Looks up a public method that takes an int and a Paint, using a name built
					// by decodeString. It then invokes that method with 1 and a null Paint. A
					// missing method is ignored silently; other failures print a stack trace, and
					// construction continues either way.
					Method method = getClass().getMethod(decodeString(299, encodedData[1], encodedData[5]), Integer.TYPE, Paint.class);
					method.invoke(this, new Object[] { Integer.valueOf(1), null });
				} catch (NoSuchMethodException e) {
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// on initialise les paramètres du layout
			FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight());
			setLayoutParams(frameLayoutParams);
			// Count 4 is tested before the general count > 0 case, so it always loads the label as
			// a URL. For example, count 4 loads the label, count 2 wraps the label in an HTML
			// prefix sized to widthDp and heightDp, and count 0 falls through to the mode check. A
			// null or empty label throws, and the outer catch handles it.
			if (adData.getCount() == 4) {
				if (adData.getLabel() == null || adData.getLabel().isEmpty()) {
					throw new NullPointerException(decodeString(182, -encodedData[191], encodedData[395]));
				}
				loadUrl(adData.getLabel());
			} else if (adData.getCount() > 0) {
				StringBuilder html = new StringBuilder();
				html.append(decodeString(529, encodedData[94] - 1, encodedData[73]) + widthDp + decodeString(102, -encodedData[92], encodedData[38])
						+ heightDp + decodeString(665, -encodedData[191], encodedData[38]));

				html.append(adData.getLabel());
				loadDataWithBaseURL(null, html.toString(), decodeString(565, encodedData[17], encodedData[20]),
						decodeString(557, encodedData[31] + 1, encodedData[395]), null);
			} else if (adData.getMode().equals(decodeString(553, codeSeed & 0x17f, encodedData[20]))) {
				StringBuilder html = new StringBuilder();
				html.append(decodeString(760, encodedData[20], encodedData[73]) + adData.getInterstitialUrl()
						+ decodeString(568, codeSeed & 0x17f, encodedData[38]));
				html.append(decodeString(encodedData[395], encodedData[557], encodedData[73]) + adData.getInterstitialUrl()
						+ decodeString(432, encodedData[17], encodedData[38]) + widthDp + decodeString(102, -encodedData[92], encodedData[38])
						+ heightDp + decodeString(288, -encodedData[503], encodedData[38]));
				html.append(decodeString(172, encodedData[147], encodedData[73]) + adData.getAdKey()
						+ decodeString(codeSeed | 0x120, -encodedData[396], encodedData[148]));
				html.append(decodeString(584, encodedData[324] + 1, encodedData[73]) + adData.getBannerUrl()
						+ decodeString(encodedData[48] - 1, encodedData[31] + 1, encodedData[148]) + adData.getToken()
						+ decodeString(795, 63, encodedData[73]));
				html.append(decodeString(827, encodedData[300] - 1, encodedData[73]) + adData.getBannerUrl()
						+ decodeString(424, encodedData[774], encodedData[148]) + adData.getTrackUrl()
						+ decodeString(228, encodedData[324] + 1, encodedData[73]));
				html.append(decodeString(encodedData[20], -encodedData[503], encodedData[73]));
				html.append(decodeString(445, -encodedData[503], encodedData[73]));
				loadDataWithBaseURL(null, html.toString(), decodeString(565, encodedData[17], encodedData[20]),
						decodeString(557, encodedData[31] + 1, encodedData[395]), null);
			} else {
				// The last case builds a short page from only the ad key, the height and the
				// width.
				StringBuilder html = new StringBuilder();
				html.append(decodeString(655, encodedData[74], encodedData[73]));
				html.append(decodeString(encodedData[440], -encodedData[92], encodedData[73]) + adData.getAdKey()
						+ decodeString(encodedData[98], -encodedData[92], -encodedData[109]) + heightDp
						+ decodeString(484, encodedData[17], -encodedData[109]) + widthDp
						+ decodeString(325, -encodedData[24], -encodedData[109]));
				html.append(decodeString(445, -encodedData[503], encodedData[73]));
				// Each generated page is loaded with no base URL and no history URL. The MIME type
				// and the encoding come from decodeString.
				loadDataWithBaseURL(null, html.toString(), decodeString(565, encodedData[17], encodedData[20]),
						decodeString(557, encodedData[31] + 1, encodedData[395]), null);
			}

		} catch (Exception e) {
			// Any setup failure is logged and reported with code 89, but the constructor still
			// returns an instance. That view may then show nothing.
			Logger.logWarningWithException(decodeString(914, encodedData[113], encodedData[0]), e);
			requestBanner(89);
		}
	}

	@Override
	public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	/**
	 * Permet d'intercepter le clic et de rediriger l'utilisateur vers l'url
	 * 
	 * @param url
	 */
	@SuppressWarnings("static-access")
    private void handleUrl(String url) {
		// Uses the same lock as requestBanner; finishClick re-enters it through requestBanner,
		// which Java allows. The flag is cleared first, so a second resource from the same click
		// is not handled again.
		synchronized (this) {
			this.clickPending = false;
			// S'il existe une vraie URL
			try {
				// A null or empty URL is only logged; no browser opens and finishClick is not
				// called.
				if (url != null && !(url.equals(""))) {
					Logger.logInfo(decodeString(212, -encodedData[503], -encodedData[46]));
					String redirectQuery;
					// In test mode the raw URL opens directly. No redirect is built and
					// finishClick is skipped, so no click is reported.
					if (testMode) {
						decodeString(476, 62, encodedData[156]);
						Logger.logDebug();
						UrlIntentLauncher.openExternalUrl(getContext(), url);
						return;
					}
					if (!adData.isCacheEnabled()) {
						// Without cache, the click is routed through parameter 13. The encoded URL
						// is appended to it after a decoded separator; for example, prefix P and
						// target u give P + separator + encode(u). If parameter 13 is null or
						// empty, the plain URL is used instead.
						String adClick = URLEncoder.encode(url, decodeString(557, encodedData[31] + 1, encodedData[395]));
						redirectQuery = adData.getParam(13);
						String redirectUrl = redirectQuery + decodeString(372, -encodedData[32], -encodedData[9]) + adClick;
						if (redirectQuery == null || redirectQuery.equals("")) {
							redirectUrl = url;
						}
						new StringBuilder().append(decodeString(360, -encodedData[503], -encodedData[46])).append(redirectUrl);
						Logger.logDebug();
						UrlIntentLauncher.openExternalUrl(getContext(), redirectUrl);
						// Parameter 13 is removed after use. finishClick then runs without its own
						// code 13 request, because that parameter already served as the redirect.
						adData.removeParam(13);
						this.finishClick(false);
					} else {
						new StringBuilder().append(decodeString(360, -encodedData[503], -encodedData[46])).append(url);
						Logger.logDebug();
						UrlIntentLauncher.openExternalUrl(getContext(), url);
						// With cache enabled, the plain URL opens and finishClick sends the code
						// 13 request instead.
						this.finishClick(true);
					}
				} else {
					Logger.logError(decodeString(781, encodedData[73], -encodedData[46]));
				}
			} catch (Exception e) {
				// Failures are logged and reported with code 89. clickPending is already false by
				// this point.
				Logger.logWarningWithException(decodeString(393, encodedData[73], encodedData[94] - 1), e);
				requestBanner(89);
			}
		}
	}

	/**
	 * Intercepte le toucher pour traiter le clic sur la bannière
	 * 
	 * @param event
	 * @return true si l'événement a été consommé
	 */
	@SuppressWarnings("static-access")
    @Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is examined; every other action goes to the default dispatch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// With a positive count, the touch continues to the page after the flag is set. The
			// link that the page then follows is caught by the client above.
			if (adData.getCount() > 0) {
				clickPending = true;
			} else {
				try {
					// With no count, the touch is handled by ad type, compared case-insensitively
					// against three decoded constants. A null type throws and ends in the code 89
					// report.
					String adType = adData.getAdType();
					if (adType.equalsIgnoreCase(decodeString(encodedData[16], -encodedData[24], encodedData[756]))) {
						Logger.logInfo(decodeString(275, encodedData[387], encodedData[756]));
						// The first type sends a request whose code is the parsed config id and
						// consumes the touch without finishClick. A non-numeric id throws, which
						// leads to the code 89 report.
						requestBanner(Integer.parseInt(adData.getConfigId()));
						return true;
					} else if (adType.equalsIgnoreCase(decodeString(587, 74, encodedData[756]))) {
						Logger.logInfo(decodeString(878, encodedData[324], encodedData[756]));
						UrlIntentLauncher.openUriWithPrefix(getContext(), adData.getRewardUrl());
					} else if (adType.equalsIgnoreCase(decodeString(448, codeSeed & 0x17f, encodedData[756]))) {
						Logger.logInfo(decodeString(codeSeed - 3, encodedData[324], encodedData[756]));
						UrlIntentLauncher.shareText(getContext(), adData.getNativeUrl(), adData.getRewardUrl());
					} else {
						// An unknown type is logged and gets the default dispatch, so finishClick
						// is not called.
						Logger.logWarning(decodeString(422, encodedData[557], -encodedData[158]) + adType);
						// et dans ce cas c'est le comportement naturel qui est
						// appelé
						return super.dispatchTouchEvent(event);
					}
					// ceci est dans le cas ou tout s'est bien passé
					finishClick(true);
				} catch (Exception e) {
					Logger.logWarningWithException(decodeString(encodedData[890], -encodedData[158], encodedData[0]), e);
					requestBanner(89);
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Notifier les animations listener que y a fini
	 */
	@Override
	protected final void onAnimationEnd() {
		// The animation listener is optional and is told only after the superclass has finished
		// its own handling.
		super.onAnimationEnd();
		if (animationListener != null) {
			animationListener.onAnimationFinished();
		}
	}

	/**
	 * Runs after each completed click. With withRequest true, it first sends the code 13 request.
	 */
	private void finishClick(boolean withRequest) {
		try {
			if (withRequest) {
				requestBanner(13);
			}
			// The fallback URLs are fetched on their own thread and then passed to
			// clearFallbackSources, in the same way the sources are handled on page finish.
			if (adData.getFallbackSources() != null && adData.getFallbackSources().length > 0) {
				String[] tabsUrl = adData.getFallbackSources();
				UrlFetchTask urlFetchTask = new UrlFetchTask(Utils.getRegion(), tabsUrl);
				Thread thread = new Thread(urlFetchTask, decodeString(423, encodedData[774], encodedData[93]));
				thread.start();
				adData.clearFallbackSources(null);
			}
			// The click is reported before the AdView fields are reset. If the listener throws,
			// canFetchAd and lastAdfetchedTime keep their old values, and the exception is only
			// logged.
			listener.onAdClickedListener();
			adView.canFetchAd = true;
			adView.lastAdfetchedTime = 0;
		} catch (Exception e) {
			Logger.logWarningWithException(decodeString(323, encodedData[98], encodedData[0]), e);
		}
	}

	/**
	 * Envoie la requête associée au code donné
	 * 
	 * @param code
	 */
	@SuppressWarnings("static-access")
    private void requestBanner(final int code) {
		// Synchronized with handleUrl. The lock covers only the setup; the fetch itself runs on
		// the thread started below, outside the lock.
		synchronized (this) {
			// In test mode no request is sent for any code.
			if (testMode) {
				decodeString(859, encodedData[300] - 1, encodedData[156]);
				Logger.logDebug();
				return;
			}

			try {
				HttpPostTask.ensureConnected(getContext());
				// Code 89 is dropped while the ad is inactive; every other code is sent whatever
				// the ad's state.
				if (!adData.isActive() && code == 89) {
					decodeString(347, encodedData[90], encodedData[0]);
					Logger.logDebug();
					return;
				} else {
					Logger.logInfo(decodeString(550, encodedData[73], 33));
					// envoi de la requete
					final String data = adData.getParam(code);
					new StringBuilder().append(decodeString(93, -encodedData[396], encodedData[0])).append(code)
							.append(decodeString(593, -encodedData[396], encodedData[31])).append(data);
					Logger.logDebug();
					if (data != null && !data.equals("")) {
						// start() runs the fetch on a thread named "ib" and passes this callback
						// along with it. Once a result arrives, the code's parameter is removed.
						new LoadCallback<String>() {
							@Override
							public final void onResult(String bannerData) {
								Logger.logInfo("Banner Data: " + bannerData);
								adData.removeParam(code);
							}

							@SuppressWarnings("static-access")
                            @Override
							public final void start() {
								UrlFetchTask fetchTask = new UrlFetchTask(Utils.getRegion(), data, this);
								Thread thread = new Thread(fetchTask, "ib");
								thread.start();
							}
						}.start();
					} else {
						Logger.logInfo(decodeString(461, -encodedData[503], encodedData[0]));
					}
				}
			} catch (Exception e) {
				// Any failure, including one from ensureConnected, is only logged with its
				// message.
				Logger.logError(decodeString(683, encodedData[387], encodedData[0]) + e.getMessage());
			}
		}
	}

	// this variable indicate something is being clicked
	// and you must route the URL to the browser
	private boolean clickPending;

	// notified when the animation ends
	private AdViewBase.AnimationDrawListener animationListener;

	/**
	 * The AdView supplies the listener proxy and the layout size, and finishClick resets its fetch
	 * fields.
	 */
	private AdView adView;

	/**
	 * The config read by every load, click and request path.
	 */
	private RemoteConfig adData;

	/**
	 * When true, requestBanner sends nothing, and clicks open the raw URL without being reported.
	 */
	private boolean testMode;

	/**
	 * Receives the load, error and click events. It is taken from the AdView during construction.
	 */
	private AdListenerProxy listener;

	/**
	 * État d'attachement à la fenêtre, utilisé avant l'API 19
	 */
	private boolean attached;

	@Override
	protected final void onAttachedToWindow() {
		// The flag is updated before the superclass call, so it already holds the new state while
		// that call runs.
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected final void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Permet de savoir si le view est connecté à une window
	 */
	final boolean isWindowAttached() {
		// On API 19 and above, the platform's own answer is used; below that, the field kept by
		// the two overrides above.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? isAttachedToWindow() : attached;
	}

	/**
	 * Byte table read only by decodeString. A string is produced from a run of consecutive
	 * entries, and the run depends on that call's three keys.
	 */
	private static final byte[] encodedData = {47, 66, -23, -83, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0,
			-2, 8, 70, -75, 12, -13, 12, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 57, 27, -30, -12, 1, 10, -12, 83, -34,
			1, 36, -32, -34, -14, 70, 1, 1, 1, 1, -3, -2, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56,
			15, -50, -17, -8, 11, -4, -4, 8, 72, -72, 3, -6, 0, -2, 14, 2, 55, 14, -68, 17, 39, 3, -55, 3, 53, 3, -55,
			17, 39, 3, -41, -8, 2, -5, 85, -82, 11, -16, 22, 41, 12, 19, -66, -11, 4, -2, -2, 54, 23, 14, -50, 37, 3,
			-37, -15, 53, 3, 14, -54, -8, 2, -5, 55, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 77, -72, -9, 84, -77,
			-6, 10, 1, 51, 27, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13,
			-16, 12, -1, -4, 53, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12,
			-20, 90, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27,
			-44, 1, 4, -2, 83, -72, -3, -2, -1, 14, -13, 1, 11, -5, -3, 6, 53, 27, -65, 66, 14, -67, 0, -4, 14, 8, 40,
			53, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1,
			-4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4,
			5, -2, 39, 3, -37, -12, 12, -20, 60, 13, -52, 4, 7, 19, 27, 2, -1, 1, -55, 17, 39, 3, -41, -8, 2, -5, 85,
			-66, -11, 4, -2, -2, 54, 23, 21, -22, 53, 16, -18, 5, 70, -56, -11, 8, 2, 2, 15, 26, -10, 16, -18, 5, -17,
			-8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -68, -16, 18, -8, -5, 59, 27, -54, 0, -4, 14, 8, 40, 31,
			-71, -11, 8, 2, -14, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, 28, -86,
			15, 6, -15, 13, 47, 27, -22, 3, 14, -68, 17, 39, 3, -86, 15, 6, -15, 13, 44, 28, -34, 69, -72, -4, 79, -83,
			16, -13, 0, 85, -76, -1, 12, 0, 56, -48, 18, -8, -5, 85, -84, 4, 7, 77, -77, -6, 10, 1, 2, -1, -9, 14, -50,
			-12, 12, -20, 60, 3, 14, -56, -11, 8, 2, 47, 28, -86, 15, 6, -15, 13, 47, 27, -22, -8, -36, -7, 22, -10, 4,
			6, 69, -64, -2, 69, -83, -4, 10, 12, 70, -69, -8, -2, 83, -65, 2, -12, 1, 10, -12, 83, -64, -2, 55, -32, -4,
			85, -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3, -16, 59, 27, -58, -7, -8, 3, -4, 3, 12, 10,
			-21, 4, 7, 48, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -44, 1, 4, -2, 83, -81, 14, -10, 2, -2,
			-1, 12, -4, 8, 72, -72, -9, 84, -78, 10, 1, 57, -12, -14, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15,
			-8, 11, -4, -4, 8, 72, -66, -8, 4, 7, -7, 15, -14, 41, -20, -23, 21, -12, 31, -36, 10, 12, 21, -22, 3, -55,
			20, 0, -9, 8, 40, 3, -55, 3, 53, -30, -12, 1, 10, -12, 83, -84, 4, 7, 77, -32, -34, -14, 70, 1, 1, 1, 1,
			-44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -72,
			-3, -2, 14, -54, -8, 2, -5, 55, 3, 14, -68, 17, 39, 3, 14, -68, 3, 53, -18, 2, -4, -8, 14, 3, -16, 12, -4,
			8, 42, 1, 31, -30, -12, 1, 10, -12, 83, -34, -9, 46, -32, -34, -14, 70, 1, 1, 1, 1, -28, 7, 77, -72, -9, 84,
			-77, -6, 10, 1, -55, 17, 69, -81, 4, -7, 5, 4, 16, -12, 50, 23, -10, 12, 8, -64, -10, 4, 3, -6, 50, 23, -59,
			-1, -8, -5, 16, -12, 76, -22, 3, -44, -3, 7, 72, -64, -10, -7, 56, 23, -65, 7, -11, 2, 72, 8, -82, 0, -4,
			14, 8, 41, 23, -72, 16, -2, 1, -4, -4, 8, 46, 27, -17, 12, 8, -82, 2, 16, 39, 23, 28, -71, 4, -3, 3, 0, -11,
			59, 27, -48, 18, -8, -5, 59, 27, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70,
			-71, 8, -12, 11, -7, 4, -4, 8, 72, -66, -8, 4, 7, -7, 3, -71, 4, -3, 3, 0, -11, 56, 28, -44, -3, 7, 72, -82,
			2, 16, 39, 28, -22, 3, -37, 37, -39, -4, -12, 87, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5,
			8, 11, 56, -53, -11, 4, -2, -2, 57, 27, 2, -19, 14, -68, 20, 0, -9, 8, 40, 3, 14, -52, -4, -12, 57};

	/**
	 * A static, non-final value that is mixed into some decodeString arguments. Changing it
	 * changes which strings those calls produce.
	 */
	private static int codeSeed = 202;

	/**
	 * The length is 78 - lengthKey, the first byte is 116 - valueKey, and each following byte is
	 * the previous byte minus the next table entry plus 1, starting at index 918 - indexKey. For
	 * example, lengthKey 76 gives two bytes. lengthKey must stay below 78: at 78 the first write
	 * fails on an empty array, and above 78 the array size is negative. Each byte becomes a char
	 * with a zero high byte, and the result is interned.
	 */
	private static String decodeString(int indexKey, int lengthKey, int valueKey) {
		int decodedLen = 78 - lengthKey;
		int i = 0;
		int j = 917 - indexKey;
		byte[] data = encodedData;
		int seed = 116 - valueKey;
		byte[] rawData = new byte[decodedLen];
		if (data == null)
			seed = seed + -decodedLen + 1;
		while (true) {
			rawData[i++] = (byte) seed;
			j++;
			if (i == decodedLen) {
				String result;
				result = new String(rawData, 0);
				result = result.intern();

				return result;
			}
			seed = seed + -data[j] + 1;
		}
	}
}
