// Stand-in for StartApp's StartAppSDK: the ad service is not rebuilt, so init does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId) {
	}
}
