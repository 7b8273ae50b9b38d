/*
 * Stand-in for the Tapjoy SDK, which can't be had here: only the members the app calls. It keeps
 * the connection state and the activity in front; no Tapjoy server is reached.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

public class Tapjoy {
	static boolean connected = false;
	static Activity activity = null;

	public static void connect(Context context, String sdkKey) {
		connected = true;
	}

	public static void onActivityStart(Activity act) {
		activity = act;
	}

	public static void onActivityStop(Activity act) {
		if (activity == act)
			activity = null;
	}
}
