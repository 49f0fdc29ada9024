/*
 * Receiver that opens the OnReboot activity once the boot-completed broadcast arrives, ignoring
 * other actions.
 */
package com.renrilin.netspeedmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SCSAutoStart extends BroadcastReceiver { // Starts OnReboot when
														// the device has
														// finished booting //

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			Class<?> onRebootClass = null;
			try {
				onRebootClass = Class.forName("com.renrilin.netspeedmaster.OnReboot");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			Intent onRebootIntent = new Intent(context, onRebootClass);
			// A receiver's context is not an activity, and starting an activity from it without
			// NEW_TASK throws.
			onRebootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(onRebootIntent);

		}

	}

}
