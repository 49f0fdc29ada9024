package com.velmetro.mraid;

import android.os.Handler;

/**
 * Hands each ad event to the app's listener on the handler's thread, so calls from worker
 * threads reach the listener where the views live. A null listener drops the events.
 */
final class AdListenerProxy {

	/** The server's code for "no ad to serve"; a response without a code means the same. */
	private static final int NO_AD = 204;

	private final Handler handler;
	private final AdListener listener;

	AdListenerProxy(Handler handler, AdListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	private void post(Runnable event) {
		if (listener == null) {
			return;
		}
		if (handler == null) {
			event.run();
		} else {
			handler.post(event);
		}
	}

	void onIntegrationError(final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIntegrationError(message);
			}
		});
	}

	void onAdError(final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAdError(message);
			}
		});
	}

	void onCloseListener() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCloseListener();
			}
		});
	}

	void noAdListener() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.noAdListener();
			}
		});
	}

	/** A server error: "no ad" (its code, or no code at all) goes to noAdListener, the rest to onAdError. */
	void dispatchError(int code, String message) {
		if (code == 0 || code == NO_AD) {
			noAdListener();
		} else {
			onAdError(message);
		}
	}

	void onAdLoadingListener() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoadingListener();
			}
		});
	}

	void onAdLoadedListener() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoadedListener();
			}
		});
	}

	void onAdClickedListener() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAdClickedListener();
			}
		});
	}
}
