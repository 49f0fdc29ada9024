package com.velmetro.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.renrilin.netspeedmaster.Boost;
import com.renrilin.netspeedmaster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The library's host in its tests: Boost, opened as SplashScreen opens it, with its banner, 360
 * banner and smartwall. The validation that Boost's banner starts waits on Android's AsyncTask
 * threads until the test's listener is on the banner and in AdConfig, so the test hears every
 * event after it; open returns once the validation has passed and the window has the focus.
 */
final class BoostHost {

	static Boost open(AdListener listener) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<Boost> boost;
		try {
			boost = Robolectric.buildActivity(Boost.class, new Intent(app, Boost.class)).setup();
		} finally {
			ShadowPausedAsyncTask.reset();
		}
		banner(boost.get()).setNewAdListener(listener);
		AdConfig.setAdListener(listener);
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		await(() -> AdCache.isSDKEnabled(app));
		// Then the shown window gets the focus, as on a device.
		boost.windowFocusChanged(true);
		return boost.get();
	}

	static AdView banner(Activity boost) {
		return (AdView) boost.findViewById(R.id.myAdView);
	}

	/** The AdActivity that the host's Main started, as the system starts it. */
	static ActivityController<AdActivity> startedAd(Activity host) throws InterruptedException {
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(host).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AdActivity.class, started).setup();
	}

	/** Runs the main looper until the condition holds, for up to 5 s, then asserts it. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
