package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.LogCatBroadcaster;

public class SplashScreen extends Activity {
	private ImageView mImageView;
	Handler handler;
	Runnable runnable;
	/**
	 * anim_1 shows only on the first pass, because later passes restart at index 1 (anim_2) and
	 * end on anim_0.
	 */
	int[] imageArray = { R.drawable.anim_1, R.drawable.anim_2,
			R.drawable.anim_3, R.drawable.anim_4, R.drawable.anim_5,
			R.drawable.anim_6, R.drawable.anim_0, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// Runs su on its own thread, so that waiting for it to exit holds up neither the animation
		// nor the launch.
		new Thread() {
			@Override
			public void run() {
				checkRoot();
			}
		}.start();

		mImageView = (ImageView) findViewById(R.id.animation);

		// image animation handler
		handler = new Handler();
		runnable = new ImageAnimationRunnable();
		handler.postDelayed(runnable, 100);

		// Boost opens after 4000 ms. At 200 ms per frame, about 20 frames play before then.
		new DelayedLaunchThread().start();

	}

	class ImageAnimationRunnable implements Runnable {
		int i = 0;

		@Override
		public void run() {
			mImageView.setImageResource(imageArray[i]);
			i++;
			if (i > imageArray.length - 1) {
				i = 1;
			}
			handler.postDelayed(this, 200);
		}
	}

	class DelayedLaunchThread extends Thread {
		/**
		 * called when the internal thread is run
		 */

		@Override
		public void run() {

			// Any exception, including an interrupt during the sleep, is swallowed, and Boost is
			// not opened.
			try {
				Thread.sleep(4000);

				Context context = getBaseContext();
				// create intent to launch Main menu
				Class<?> boostClass = null;
				try {
					boostClass = Class.forName("com.renrilin.netspeedmaster.Boost");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				Intent intent = new Intent(context, boostClass);
				startActivity(intent);
				// Finishing removes the splash screen from the back stack.
				SplashScreen.this.finish();
			} catch (Exception e) {

			}

		}

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	// Simple supersu check

	private void checkRoot() {
		Process p = null;
		try {
			// Preform su to get root privilege
			p = Runtime.getRuntime().exec("su");

			// Attempt to write a file to a root-only location
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");

			// Close the terminal
			os.writeBytes("exit\n");
			// Flushing sends the buffered commands to the shell, so "exit" arrives and waitFor can
			// return.
			os.flush();
			try {
				p.waitFor();
				p.exitValue();
			} catch (InterruptedException e) {

			}
		} catch (IOException e) {

		} finally {
			// Closes the streams that exec opened, on the error path too.
			if (p != null) {
				p.destroy();
			}
		}
	}

	// Disable back button
	@Override
	public void onBackPressed() {
	}

}
