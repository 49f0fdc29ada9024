package com.velmetro.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

/**
 * The overlay ad: a dialog over AdActivity holding the ad's MraidView. It shows once the ad has
 * loaded, and AdActivity's handler closes it with the activity (-3, or -4 on failure).
 */
final class OverlayAd extends Dialog {

	OverlayAd(Activity activity) {
		super(activity);
		final AdActivity host = (AdActivity) activity;
		host.dialog = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				host.finish();
			}
		});
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					show();
				} else {
					host.handler.sendEmptyMessage(msg.what);
				}
			}
		};
		setContentView(new MraidView(activity, MraidLoader.getAdConfig(), handler));
	}
}
