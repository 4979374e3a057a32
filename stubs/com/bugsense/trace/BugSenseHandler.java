// Stand-in for BugSense's BugSenseHandler: crash reporting is not rebuilt, so starting a
// session does nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
	}
}
