/*
 * Stand-in for the IDE's LogCatBroadcaster, which the IDE that built the original injects as the
 * first line of every activity. It is outside code, not this project's: here it does nothing.
 */
package unnamed;

import android.content.Context;

public class LogCatBroadcaster {

	public static void start(Context context) {
	}
}
