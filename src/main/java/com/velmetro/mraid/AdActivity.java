/*
 * Full-screen host for four ad kinds, chosen in onCreate by matching the launch intent's action
 * and a string extra against constants that decodeString builds: an MRAID interstitial web view,
 * an app wall dialog, a VPAID video layout and an overlay. A Handler is passed to the
 * interstitial's MraidView and to the video's VpaidLayout, and its messages either replace the
 * progress dialog with the ad or close the activity. The extra stored in onCreate later steers
 * back-key, leave-hint and pause handling. onDestroy reports the close, calls Main.deleteJson for
 * the shown type and tears down the shared web view, while launchValue gives Main the same
 * constants that onCreate expects.
 */
package com.velmetro.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdActivity extends Activity {
	/**
	 * Built in the constructor so it exists before onCreate passes it on; its what codes are 0
	 * (show the ad), -3 (close) and -4 (close and report an error).
	 */
	Handler handler;
	/**
	 * Difference table read by decodeString; each string is identified only by the three arguments
	 * passed with it.
	 */
	private static final byte[] table = new byte[] { 12, -98, -45, 80, -22, -12, 1, -10, 20, -3, -12, 5, 67, -75, -12, 81, -81, -1, 76, -38, -35, -16, -3, 0, 1, -12, -37, 33, -36, -19, 9, -15, 11, -13, -7, 87, -81, -1, 40, -35, -16, -3, 0, 1, -12, -21, 3, -3, -12, 77, -67, -5, 5, -12, -37, 66, -78, -5, 6, 69, -69, -7, 1, 0, -10, 73, -72, 3, -10, -5, 1, -22, -24, -47, -2, 1, -5, 80, -75, -7, 76, -35, -37, 33, -36, -19, 9, -15, 11, -13, -7, 87, -68, -1, -4, -10, 73, -82, -4, 11, -16, -2, -37, 33, -36, -19, 9, -15, 0, -7, 61, 24, -87, 1, 4, 48, 24, -28, 10, -19, -4, 27, -12, -13, -2, 74, -56, -21, 3, -3, -12, 77, -35, -37, 66, -70, -3, -16, -3, 0, 1, -12, 18, -1, 19, -22, 19, -20, -3, 19, -4, -5, -1, -2, -1, -12, -37, 12, -5, -7, -7, 5, 69, -16, -2, -2, -2, 1, 9, -22, -37, 12, -5, -7, -7, 5, 55, -2, -2, -2, -53, 19, -4, -13, -6, 9, -8, -1, 76, -75, -12, 81, -81, -1, 76, -38, -35, -16, -3, 0, 1, -12, -17, -2, -9, 20, -13, -2, 9, -5, -5, -18, -7, 7, 9, 5, -12, 13, -5, -28, 10, -19, -4, -5, 20, -13, -2, -2, 20, -13, -20, -3, 49, -37, 66, -71, -15, -2, 1, -5 };

	int counter = 0;
	private Intent intent;
	Dialog dialog;
	/**
	 * Holds the intent extra, replaced by a fixed constant in video mode; stays null if onCreate
	 * fails before reading it.
	 */
	private String extra;
	/**
	 * Used both as is and masked in decodeString arguments, so changing it alters several decoded
	 * strings at once.
	 */
	private static int offset = 205;
	/**
	 * Static, so it outlives one instance; the onDestroy of any instance destroys and nulls
	 * whichever view was created last.
	 */
	private static WebView webView;
	/**
	 * Set only when onCreate reaches a recognised branch; a null value makes onDestroy skip the
	 * close callback and the Main cleanup.
	 */
	private AdConfig.AdType adType;

	private VpaidLayout vpaidLayout;
	private ProgressDialog progressDialog;
	private FrameLayout container;
	private AppWallDialog appWallDialog;
	private OverlayAd overlayAd;
	/**
	 * Set in onCreate and cleared in onDestroy; it is shared by all instances.
	 */
	private static boolean active = false;

	public AdActivity() {
		handler = new Handler() {
			@Override
			public final void handleMessage(Message mes) {
				switch (mes.what) {

				// Ad ready: the container built in onCreate replaces the progress dialog as the
				// content view; any exception closes the activity instead.
				case 0:
					try {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						AdActivity.this.setContentView(container);
						if (AdConfig.getAdListener() != null) {
							AdConfig.getAdListener().onAdShowing();
						}
					} catch (Exception e) {
						AdActivity.this.finish();
					}
					break;
				case -3:

					try {
						if (dialog != null)
							dialog.dismiss();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						AdActivity.this.finish();
					} catch (Exception e) {
						AdActivity.this.finish();
					}
					break;

				// Unlike -3, an exception here is swallowed without calling finish, and onAdError
				// fires only after finish.
				case -4:
					try {
						if (dialog != null)
							dialog.dismiss();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						AdActivity.this.finish();
						if (AdConfig.getAdListener() != null) {
							AdConfig.getAdListener().onAdError(
									"Error occurred while loading ad.");
						}
					} catch (Exception e) {
					}
					break;

				default:
					break;
				}
			}
		};

	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null action or a null extra reaching equals throws, lands in the empty catch and falls
		// through to finish below.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			active = true;
			this.intent = getIntent();
			String action = this.intent.getAction();
			this.extra = this.intent.getStringExtra(decodeString(table[111],
					table[27] - 1, offset + 1));
			// The interstitial branch needs both the matching action and the matching extra; the
			// extra is compared ignoring case.
			if (action.equals(decodeString(table[111] + 1, 44, 211))
					&& this.extra.equalsIgnoreCase(decodeString(table[121],
							table[0], table[115]))) {
				this.adType = AdConfig.AdType.interstitial;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// The progress dialog stays up until handler case 0 makes the container the
				// content view.
				this.progressDialog = ProgressDialog.show(this, null,
						decodeString(table[142], table[32], 152));
				this.container = new FrameLayout(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				this.container.setLayoutParams(lp);
				// Only attached to the container here, not yet shown; it is kept in the static
				// field so onDestroy can destroy it.
				webView = new MraidView(this, MraidLoader.getAdConfig(), handler);
				webView.setLayoutParams(lp);
				this.container.addView(webView);
				return;
			} else {
				if (action.equals(decodeString(-table[45], table[27] - 1, 198))
						&& this.extra.equalsIgnoreCase(decodeString(-table[117],
								table[23], -table[92]))) {
					this.adType = AdConfig.AdType.appwall;
					HttpPostTask.ensureConnected(this);
					try {
						// Hardware acceleration is requested only on API 11 and up, and any
						// Throwable is ignored so the app wall still opens.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
									WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
						}
					} catch (Throwable e) {
					}
					this.progressDialog = ProgressDialog.show(this, null,
							decodeString(table[144], table[32], 166));
					// The app wall receives the progress dialog, and onAdShowing fires at once
					// instead of waiting for a handler message.
					this.appWallDialog = new AppWallDialog(this,
							this.progressDialog);
					if (AdConfig.getAdListener() != null) {
						AdConfig.getAdListener().onAdShowing();
					}
					return;
				}

				else if (action.equals(decodeString(table[111] - 1, -table[180], 142))) {
					// The video branch matches on the action alone; the intent's extra is not
					// checked.
					this.progressDialog = ProgressDialog.show(this, null,
							decodeString(table[142], table[32], 152));
					this.adType = AdConfig.AdType.video;
					// Overwrites the extra with a fixed constant, which is the one that
					// onBackPressed's last branch matches.
					this.extra = decodeString(table[121], -table[45], offset & 0x3be);
					try {
						active = true;
						getWindow().setFormat(PixelFormat.TRANSLUCENT);
						getWindow()
										.addFlags(
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						Uri uri = this.intent.getData();
						StringBuilder sb = new StringBuilder();
						sb.append(decodeString(table[217] + 1, table[23],
								-table[1])).append(uri);
						Logger.doNothing();
						// On API 18 and up the sensor may choose either landscape direction; older
						// releases are held in one landscape orientation.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						requestWindowFeature(Window.FEATURE_NO_TITLE);
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						XmlParser vastParser = VastAdTask.createParser();
						// Receives the parser, the handler, the intent's data URI and the progress
						// dialog, and is made the content view before start is called.
						vpaidLayout = new VpaidLayout(this,
								vastParser, handler, uri, null,
								progressDialog);

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						params.setMargins(0, 0, 0, 0);
						vpaidLayout.setLayoutParams(params);

						setContentView(vpaidLayout);

						vpaidLayout.start();
					} catch (Exception e) {
						// Any setup failure is logged and closes the activity.
						Logger.logErrorWithException(decodeString(-table[4], -table[45], table[38]+1), e);
						this.finish();
					}
					return;
				}

				else if (this.extra.equals(decodeString(table[121] - 1, table[217] + 1, 163)) ||
						this.extra.equals(decodeString(table[121], table[46], table[55]))
						|| this.extra.equals(decodeString(table[121], table[46], 148))
						|| this.extra.equals(decodeString(table[121], table[46], 150))) {
					// Reached only after the action failed the three checks above; any of four
					// extras selects overlay, the OverlayAd is built once and no content view is
					// set.
					this.adType = AdConfig.AdType.overlay;
					if (overlayAd == null) {
						overlayAd = new OverlayAd(this);
					}
					return;
				}
			}

		} catch (Exception e) {
		}
		// Reached when nothing matched or an exception was thrown; because adType is still null,
		// onDestroy skips the close callback.
		this.finish();
	}

	@Override
	protected void onUserLeaveHint() {
		try {
			// Only the overlay extras react here: leaving the app dismisses the overlay and closes
			// the activity, and other modes do not finish.
			if (extra != null) {
				if (extra.equals(decodeString(table[121] - 1, table[217] + 1, 163))
						|| extra.equals(decodeString(
								table[121], table[46], table[55]))
						|| extra.equals(decodeString(
								table[121], table[46], 148))
						|| extra.equals(decodeString(
								table[121], table[46], 150))) {
					if (overlayAd != null)
						overlayAd.dismiss();
					this.finish();
				}
			}
		} catch (Exception e) {
			this.finish();
		}
		super.onUserLeaveHint();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Every pause drops the progress dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		
			try {
				if (vpaidLayout != null) {
					// Detaches and empties the video layout; a null parent throws, and the inner
					// catch logs it so the rest of the pause is unaffected.
					ViewGroup parent = (ViewGroup) vpaidLayout.getParent();
					parent.removeView(vpaidLayout);
					vpaidLayout.removeAllViews();
					Logger.logInfo(decodeString(-table[74], table[142], 113));
				}
			} catch (Exception e) {
				Logger.ignoreError(
						decodeString(-table[186], table[142], table[142] | 0xc5),
						e);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// super.onBackPressed is never called, so Back does nothing for overlay, interstitial,
			// video or unknown extras; only the app wall extra dismisses its dialogs and finishes.
			if ((this.extra != null)
					&& (this.extra.equals(decodeString(table[121] - 1, table[217] + 1, 163)) ||
					this.extra.equals(decodeString(
							table[121], table[46], table[55]))
							|| this.extra.equals(decodeString(
									table[121], table[46], 148))
							|| this.extra.equals(decodeString(
									table[121], table[46], 150)))) {
			} else if ((this.extra != null)
					&& (this.extra.equals(decodeString(-table[117],
							table[23], -table[92])))) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (appWallDialog != null)
					appWallDialog.dismiss();
				this.finish();
			} else if (((this.extra != null)
					&& (this.extra.equals(decodeString(table[121],
							table[0], table[115])))) || ((this.extra != null) && (this.extra.equals(decodeString(table[121],
											-table[45],
											offset & 0x3be)))))
				;
		} catch (Exception e) {
			Logger.logWarningWithException(decodeString(table[23],
					table[114],
							table[59]), e);

		}
	}

	@Override
	protected void onDestroy() {
		try {
			decodeString(table[118], table[23],
					-table[4]);
			Logger.doNothing();
			// Cleared first so isActive turns false even if later cleanup throws.
			active = false;
			if ((AdConfig.getAdListener() != null) && (this.adType != null)) {
				AdConfig.getAdListener().onAdClosed();
			}
			Main ms = Main.main;
			if ((ms != null) && (this.adType != null)) {
				// A smartwall flag on Main takes priority over adType: the smartwall data is
				// deleted and the flag is reset.
				if (ms.isSmartwallAd()) {
					ms.deleteJson(AdConfig.AdType.smartwall);
					ms.setSmartWallAd(false);
				} else {
					ms.deleteJson(this.adType);
				}
			} else {
				decodeString(table[217], table[23],
						table[23] | 0x32);
				Logger.doNothing();
			}
			// The ad config is cleared, then the shared web view is stopped, emptied, destroyed
			// and nulled so a later instance never touches a destroyed view.
			MraidLoader.clearAdConfig(null);
			if(webView != null) {
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			Logger.ignoreError(
					decodeString(table[213], table[114],
							176), e);
		} catch (Throwable e) {
			// Errors as well as exceptions are swallowed so super.onDestroy below always runs.
			Logger.ignoreError(
					decodeString(table[213], table[144],
							table[23]), e);
		}
		super.onDestroy();
	}

	/**
	 * With overlapping instances, the first onDestroy already makes this false.
	 */
	static boolean isActive() {
		return active;
	}

	/**
	 * What Main starts this activity with, by onCreate's own expressions: the extra's key (type
	 * null), the interstitial or first overlay extra; the video action, else the interstitial
	 * one (onCreate names no overlay action, any other than video's will do).
	 */
	static String launchValue(AdConfig.AdType type, boolean action) {
		if (!action) {
			return type == null ? decodeString(table[111], table[27] - 1, offset + 1)
					: type == AdConfig.AdType.interstitial ? decodeString(table[121], table[0], table[115])
					: decodeString(table[121] - 1, table[217] + 1, 163);
		}
		// Every type other than video, app wall included, gets the interstitial action; onCreate's
		// app wall check uses its own expression, which is not produced here.
		return type == AdConfig.AdType.video ? decodeString(table[111] - 1, -table[180], 142)
				: decodeString(table[111] + 1, 44, 211);
	}

	// Builds a string from the running differences stored in the table.
	private static String decodeString(int lengthOffset, int valueOffset, int start) {
		int outIndex = 0;
		// Reads begin at start+4 and length is 30 minus lengthOffset, so lengthOffset must be at
		// most 29 and indexes through start+length+2 must exist, or the array accesses throw.
		int keyIndex = start + 4;
		int value = valueOffset + 65;
		int length = 30 - lengthOffset;
		byte[] key = table;
		byte[] out = new byte[length];
		if (key == null) {
			value = value + -keyIndex++ - 2;
		}
		while (true) {
			// Stores only the low eight bits of value, so sums outside the byte range wrap.
			out[outIndex++] = (byte) value;
			if (outIndex == length) {
				// String(byte[], int) with high byte 0 maps each byte to a char from 0 to 255 with
				// no charset; intern returns the pooled instance.
				return new String(out, 0).intern();
			}
			// Subtracts the table byte and 2: a value of 100 with a byte of -5 becomes 100 + 5 - 2
			// = 103.
			value = value + -key[keyIndex++] - 2;
		}
	}
}
